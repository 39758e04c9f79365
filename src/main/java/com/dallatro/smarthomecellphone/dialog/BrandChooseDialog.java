/*
 * Shows brands in an index list: onCreate converts each brand address to pinyin, sorts the pinyin
 * names together with single-letter section headers, and hands the resulting rows to
 * IndexListAdapter. A column of letter labels is built the first time the window gains focus, once
 * the root layout has a measured height, and touching it scrolls the list to that letter's header
 * row. Typing in the search box or pressing the search button replaces the adapter's rows with
 * those whose address starts with the typed text. Tapping a row reports its Label to the
 * OnBrandSelectListener and closes the dialog. setBrands must be called before the dialog is first
 * shown, because onCreate reads that list.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.IndexListAdapter;
import com.dallatro.smarthomecellphone.model.Label;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * 可选择品牌的对话框
 * 
 */
public class BrandChooseDialog extends Dialog {

	private ListView listView;
	private IndexListAdapter adapter;
	private LinearLayout rootLayout;
	private TextView letterHint;
	private OnBrandSelectListener listener;
	private EditText searchEdit;

	private final String logTag = "ChooseBrandDialog";

	/**
	 * Order of the touch column: index i covers the vertical band from i * sectionHeight to (i +
	 * 1) * sectionHeight, so the 27 entries split the column height evenly.
	 */
	private String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Maps a letter to the row position of its header in filteredBrands; filled in onCreate, read
	 * by the touch handler to scroll, and checked by filterBrands to decide when to return null.
	 */
	private HashMap<String, Integer> letterIndex;
	/**
	 * Source list supplied by setBrands; buildSectionLetters overwrites each label's alias with
	 * its pinyin.
	 */
	private List<Label> brands = null;
	/**
	 * Full row list shown by default, with header labels interleaved with brands in sorted pinyin
	 * order; search results are separate lists, and the touch handler compares the adapter's items
	 * against this exact reference to restore it.
	 */
	private List<Label> filteredBrands = new ArrayList<Label>();

	private Context context;
	/**
	 * Pixel height of one letter band, set once in onWindowFocusChanged and zero until then.
	 */
	private int sectionHeight;
	// 用于标记是否对字母表进行布局了
	private boolean measured = false;

	public BrandChooseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choose_brand);
		rootLayout = (LinearLayout) this.findViewById(R.id.layout);
		listView = (ListView) this.findViewById(R.id.listView);
		letterHint = (TextView) this.findViewById(R.id.tv);
		letterHint.setVisibility(View.GONE);
		searchEdit = (EditText) findViewById(R.id.search_etxt);
		searchEdit.addTextChangedListener(createTextWatcher());

		// The brand list must already be set here; buildSectionLetters returns headers and pinyin
		// names sorted together, and buildFilteredList turns them into header rows and brand rows
		// in that order.
		buildFilteredList(buildSectionLetters(brands));
		letterIndex = new HashMap<String, Integer>();
		// When several rows carry the same letter address, the later position overwrites the
		// earlier one in the map.
		for (int i = 0; i < letters.length; i++) {
			for (int j = 0; j < filteredBrands.size(); j++) {
				if (filteredBrands.get(j).getAddress().equals(letters[i])) {
					letterIndex.put(letters[i], j);
				}
			}
		}
		adapter = new IndexListAdapter(this.context, filteredBrands);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes the adapter's current items, which may be a search result
				// rather than filteredBrands. The dialog closes on every tap, with or without a
				// listener.
				if (listener != null && adapter != null && adapter.items != null) {
					listener.onSelected(adapter.items.get(position));
				}
				dismiss();
			}
		});

		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String filterString = searchEdit.getText().toString();
				// An empty box leaves the current rows unchanged, whereas the text watcher would
				// show every row.
				if (filterString == null || filterString.equals(""))
					return;

				// A key equal to an indexed letter makes filterBrands return null, which ends up
				// as an empty list on screen.
				ArrayList<Label> letterFilterPersons = filterBrands(filterString);
				if (letterFilterPersons == null) {
					letterFilterPersons = new ArrayList<Label>();
				}

				adapter.setItems(letterFilterPersons);
			}
		});
	}

	private TextWatcher createTextWatcher() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String filterString = s.toString();
				findPosition(filterString);

				// Runs on every edit, so the list follows each keystroke; clearing the box shows
				// every row again, headers included, because every address starts with an empty
				// prefix.
				ArrayList<Label> letterFilterPersons = filterBrands(filterString);
				if (letterFilterPersons == null) {
					letterFilterPersons = new ArrayList<Label>();
				}
				adapter.setItems(letterFilterPersons);
			}
		};
	}

	/**
	 * Returns the first row whose address starts with key, or 0 when none does; for example, with
	 * rows whose addresses are H and Haier, key Ha gives 1.
	 */
	private int findPosition(String key) {
		for (int j = 0; j < filteredBrands.size(); j++) {
			if (filteredBrands.get(j).getAddress().startsWith(key)) {
				return j;
			}
		}
		return 0;
	}

	/**
	 * The prefix match is case-sensitive against each row's address. It returns null, not an empty
	 * list, when key is exactly a letter that has a header, so callers must handle null.
	 */
	private ArrayList<Label> filterBrands(String key) {
		ArrayList<Label> letterFilterPersons;
		if (letterIndex.containsKey(key)) {
			letterFilterPersons = null;
		} else {
			letterFilterPersons = new ArrayList<Label>();
			for (int j = 0; j < filteredBrands.size(); j++) {
				if (filteredBrands.get(j).getAddress().startsWith(key)) {
					letterFilterPersons.add(filteredBrands.get(j));
				}
			}
		}
		return letterFilterPersons;
	}

	public void setListener(OnBrandSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Entries of length 1 become new header Labels; every other entry is a pinyin name and pulls
	 * in each brand whose alias equals it, so brand rows follow the sorted order from
	 * buildSectionLetters.
	 */
	private void buildFilteredList(String[] letters) {
		for (int i = 0; i < letters.length; i++) {
			if (letters[i].length() != 1) {
				for (int k = 0; k < brands.size(); k++) {
					if (letters[i].equals(brands.get(k).getAlias())) {
						brands.get(k).setAlias(brands.get(k).getAlias());
						filteredBrands.add(brands.get(k));
					}

				}
			} else
				filteredBrands.add(new Label(letters[i]));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, but the measured flag limits the letter column to one build;
		// by the time focus arrives rootLayout has a measured height, e.g. 810 px over 27 letters
		// gives 30 px per band.
		if (!measured) {
			// 按字母个数平分高度来布局，兼容各个机型的情况
			sectionHeight = rootLayout.getMeasuredHeight() / letters.length;
			layoutLetters();
			measured = true;
		}
	}

	// 将字符串数组组织成一个有序的列表
	public String[] buildSectionLetters(List<Label> originItems) {
		// The TreeSet keeps one sorted copy of each first pinyin initial. The result holds those
		// initials plus every brand's pinyin, sorted case-insensitively so each initial lands just
		// before the names it starts: if the initials come back as G and H and the names are haier
		// and geli, the result is [G, geli, H, haier].
		TreeSet<String> sections = new TreeSet<String>();
		String[] sectionLetters;
		for (Label item : originItems) {
			sections.add(TextUtil.toPinyinInitials(item.getAddress()).substring(0, 1));
		}

		// Sized for one slot per distinct initial plus one per brand; identical pinyin names each
		// keep their own slot.
		sectionLetters = new String[sections.size() + originItems.size()];

		Iterator<String> iter = sections.iterator();
		int i = 0;
		while (iter.hasNext()) {
			sectionLetters[i] = iter.next();
			i++;
		}

		// 把每个品牌名称的拼音也依次加入到排序条目中
		String[] itemName = new String[originItems.size()];
		for (int j = 0; j < originItems.size(); j++) {
			// Writes the pinyin into each source label's alias, which buildFilteredList later
			// matches against the sorted names.
			originItems.get(j).setAlias(TextUtil.toPinyin(originItems.get(j).getAddress().toString()));
			itemName[j] = TextUtil.toPinyin(originItems.get(j).getAddress().toString());
		}

		// Pinyin names go right after the initials, and the combined array is sorted afterwards.
		System.arraycopy(itemName, 0, sectionLetters, sections.size(), itemName.length);
		// 排序
		Arrays.sort(sectionLetters, String.CASE_INSENSITIVE_ORDER);
		return sectionLetters;
	}

	public void layoutLetters() {
		// Each label gets exactly one band's height, so the touch math in onTouch, y /
		// sectionHeight, maps back to the right letter.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, sectionHeight);
		// The target font size is the band height less 4, passed to setTextSize, which reads it as
		// scaled pixels.
		float personsLetterLabelTextSize = sectionHeight - 4;

		for (int i = 0; i < letters.length; ++i) {
			TextView letterLabel = new TextView(context);
			letterLabel.setLayoutParams(params);
			letterLabel.setTextSize(personsLetterLabelTextSize);
			letterLabel.setText(letters[i]);
			letterLabel.setPadding(10, 0, 10, 0);

			// Letters that have a header row in the list are drawn black, the rest grey.
			if (hasBrand(letters[i])) {
				letterLabel.setTextColor(Color.parseColor("#000000"));
			} else {
				letterLabel.setTextColor(Color.parseColor("#aaaaaa"));
			}

			// getTextSize reports pixels; when that exceeds the target, the size is scaled by
			// target over pixels so the pixel height returns to the target: a 30 px band gives 26
			// sp, which at a scale of 2 is 52 px, so the size becomes 26 * 26 / 52 = 13 sp, i.e.
			// 26 px.
			float textSize = letterLabel.getTextSize();
			if (textSize > personsLetterLabelTextSize) {
				letterLabel.setTextSize(personsLetterLabelTextSize * personsLetterLabelTextSize / textSize);
			}

			Log.i(logTag, "height:" + sectionHeight);
			Log.i(logTag, "textsize:" + letterLabel.getTextSize());
			Log.i(logTag, "getHeight:" + DensityUtil.dpToPx(context, 30));
			rootLayout.addView(letterLabel);
			rootLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Maps the touch to a band, e.g. y = 95 with 30 px bands gives index 3, C;
					// indexes outside 0 to 26 are ignored and only the hint handling below runs.
					int letterIdx = (int) (event.getY() / sectionHeight);
					if (letterIdx > -1 && letterIdx < letters.length) {
						String key = letters[letterIdx];

						if (letterIndex.containsKey(key)) {
							// This is a reference comparison: any search result list is swapped
							// back to filteredBrands so that pos, taken from letterIndex, indexes
							// the rows on screen.
							if (adapter.items == null || adapter.items != filteredBrands) {
								adapter.setItems(filteredBrands);
								Log.v(logTag, "refresh newPersons");
							}
							int pos = letterIndex.get(key);
							if (listView.getHeaderViewsCount() > 0) {
								listView.setSelectionFromTop(pos + listView.getHeaderViewsCount(), 0);// 有header时特殊处理
							} else {
								// 滚动ListView到对应位置
								listView.setSelectionFromTop(pos, 0);
							}

							// 对外显示对应字母信息
							letterHint.setVisibility(View.VISIBLE);
							letterHint.setText(letters[letterIdx]);

						}
					}

					// The hint stays visible while the finger moves and is hidden on release.
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						letterHint.setVisibility(View.GONE);
						break;
					default:
						break;
					}
					// Returning true consumes the down event, so the layout keeps receiving the
					// move and up events of the gesture.
					return true;
				}
			});
		}
	}

	/**
	 * True when some row's address equals the letter, meaning a header exists for it;
	 * layoutLetters uses this to choose the label color.
	 */
	private boolean hasBrand(String ch) {
		boolean result = false;
		for (int i = 0; i < filteredBrands.size(); i++) {
			if (filteredBrands.get(i).getAddress().equals(ch)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Must be called before the dialog is first shown; onCreate overwrites the labels' aliases
	 * with their pinyin.
	 */
	public void setBrands(ArrayList<Label> brands) {
		this.brands = brands;
	}

	/**
	 * Receives the Label of the tapped row just before the dialog dismisses itself.
	 */
	public interface OnBrandSelectListener {
		public void onSelected(Label brand);
	}

}
