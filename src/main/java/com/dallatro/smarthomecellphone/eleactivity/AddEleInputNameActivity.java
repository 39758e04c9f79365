/*
 * Lets the user type a name, filtered to the characters a regex allows and limited to 1 to 20
 * characters, and returns it to the calling activity. onCreate reads the optional "name" extra
 * before findView, because findView fills the field from it after attaching the filter. The title
 * bar's save button runs the confirm listener, which checks the length, stores the trimmed name as
 * the result and finishes.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddEleInputNameActivity extends BaseActivity {
	private EditText nameInput;
	private String initialName;

	/**
	 * Leaves initialName null when there is no intent or no "name" extra, and the field then
	 * starts empty.
	 */
	private void readNameExtra() {
		Intent intent = getIntent();
		if (intent != null) {
			initialName = intent.getStringExtra("name");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.addele_name_activity);
		initTitleBar();
		readNameExtra();
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		nameInput = (EditText) findViewById(R.id.ele_name_edtTxt);

		// Only Chinese characters, letters and digits may be typed in
		nameInput.addTextChangedListener(new TextWatcher() {
			String textBeforeChange = "";
			String textAfterChange = "";

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				textAfterChange = s.toString();
				Matcher matcher = Pattern.compile(
						"([\u4e00-\u9FA5\uF900-\uFA2D]|[a-zA-Z0-9])+")
						.matcher(s.toString());
				// Only edits that make the text longer are checked, so deletions always go
				// through. Reverting to the shorter old text calls this watcher again, and that
				// nested call skips the check, so there is no loop. Example: typing "ab" into
				// "ab-" fails the match, and the field is set back to "ab" with the cursor at the
				// end.
				if (textBeforeChange.length() < textAfterChange.length()) {
					if (!matcher.matches()) {
						nameInput.setText(textBeforeChange);
						Selection.setSelection(nameInput.getText(),
								nameInput.getText().length());
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

				textBeforeChange = s.toString();
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// The preset name also passes through the filter. If it holds any character outside the
		// pattern, it is rejected and the field stays empty.
		if (initialName != null) {
			nameInput.setText(initialName);
		}
	}

	public void returnName() {
		Intent intent = new Intent();
		String name = nameInput.getText().toString();
		if (name == null || name.equals(""))
			return;
		else {
			intent.putExtra("name", name.trim());

			this.setResult(0, intent);
		}
	}

	public View.OnClickListener createConfirmListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nameString = nameInput.getText().toString();;
				if (nameString == null)
					nameString = "";
				// An empty field or one over 20 characters only shows a toast and keeps the screen
				// open. Because this check runs first, returnName's empty-name early return is
				// never reached from here.
				if (nameString.length() < 1 || nameString.length() > 20) {
					ToastUtil.showLong(AddEleInputNameActivity.this,
							getString(R.string.ele_add_name_length));
				} else {
					returnName();
					finish();
				}
			}
		};
		return listener;
	}

	public void initTitleBar() {
		ActionBar indicatorTitleBar = new ActionBar(this);
		indicatorTitleBar.setTitle(getString(R.string.ele_add_lbl_name));
		indicatorTitleBar.setSaveListener(createConfirmListener());
	}
}
