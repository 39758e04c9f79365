/*
 * Lists the question strings from AppConstants.questionIds, each with a checkbox, and reports
 * every check change to OnQuestionCheckListener along with the question text. Two paths reach the
 * listener: tapping the row toggles its checkbox in onItemClick, while tapping the checkbox itself
 * goes through itemClickListener, which QuestionChoiceAdapter receives.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.QuestionChoiceAdapter;
import com.dallatro.smarthomecellphone.unit.AppConstants;

import java.util.ArrayList;

/**
 * 常见问题选择
 * 
 * 
 */
public class QuestionDialog extends Dialog {

	private ListView listView;
	QuestionChoiceAdapter adapter;
	ArrayList<String> items;
	private Context context;

	private OnQuestionCheckListener checkListener;

	public interface OnQuestionCheckListener {
		public void onCheckChanged(String item, boolean checked);
	}

	public QuestionDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_question);
		listView = (ListView) findViewById(R.id.lv);
		loadQuestions();
	}

	/**
	 * Rebuilds items and a new adapter on each call; the string resource ids are resolved through
	 * the context in array order.
	 */
	public void loadQuestions() {
		items = new ArrayList<String>();
		for (int i = 0; i < AppConstants.questionIds.length; i++) {
			items.add(context.getString(AppConstants.questionIds[i]));
		}
		adapter = new QuestionChoiceAdapter(context, items);
		adapter.setCheckClickListener(itemClickListener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row layout must contain a CheckBox with id checked_cb; its new state is read
				// after the toggle and passed on.
				CheckBox cb = (CheckBox) view.findViewById(R.id.checked_cb);
				cb.setChecked(!cb.isChecked());
				if (checkListener != null) {
					checkListener.onCheckChanged(items.get(position), cb.isChecked());
				}
			}

		});
	}

	/**
	 * Handles taps on the checkbox itself, which has already changed state by the time onClick
	 * runs; its tag must hold the row position as text for Integer.parseInt.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof CheckBox) {
				int pos = Integer.parseInt(v.getTag().toString());
				CheckBox cb = (CheckBox) v;
				if (checkListener != null) {
					checkListener.onCheckChanged(items.get(pos), cb.isChecked());
				}
			}
		}
	};

	/**
	 * May be set after showing, since both paths check for null on each event.
	 */
	public void setListener(OnQuestionCheckListener listener) {
		this.checkListener = listener;
	}
}
