/*
 * Treats six EditTexts in a given layout as one MAC address entry. Each field gets a watcher that
 * moves focus forward once two characters are typed and back once the field is emptied. setValue
 * spreads a delimited string over the fields, and getValue joins them with colons, giving null
 * unless every field holds exactly two characters.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dallatro.smarthomecellphone.R;

public class MacAddressInput {
	EditText[] editTexts = new EditText[6];
	private Context context;
	private LinearLayout layout;

	public MacAddressInput(Context context, LinearLayout layout) {
		this.context = context;
		this.layout = layout;
		initViews();
	}

	private void initViews() {
		int[] edittextIds = new int[] {
				R.id.editText1, R.id.editText2, R.id.editText3,
				R.id.editText4, R.id.editText5, R.id.editText6 };
		for (int i = 0; i < editTexts.length; i++) {

			// Field i is found by the i-th id, so the order of this array fixes the order of the
			// address parts and of the focus moves.
			editTexts[i] = (EditText) layout.findViewById(edittextIds[i]);
			editTexts[i].addTextChangedListener(new EditTextFocusWatcher(
					editTexts[i]));
		}
	}

	public void setValue(String macAddress) {
		// Dots and commas both separate parts; "AA.BB,CC" fills three fields and clears the last
		// three.
		String[] list = macAddress.replace(".", ",").split(",");
		for (int i = 0; i < list.length; i++) {
			editTexts[i].setText(list[i]);
		}
		if (list.length < editTexts.length) {
			for (int i = list.length; i < editTexts.length; i++) {
				editTexts[i].setText("");
			}
		}
	}

	public String getValue() {
		StringBuffer macAddress = new StringBuffer();
		for (int i = 0; i < editTexts.length; i++) {
			if (i == 0) {
				// Example: fields AA, BB, CC, DD, EE, FF give "AA:BB:CC:DD:EE:FF"; a single empty
				// field gives null.
				if (editTexts[i].getText() != null && editTexts[i].getText().toString().length() == 2) {
					macAddress.append(editTexts[i].getText().toString().trim());
				} else {
					return null;
				}
			} else {
				if (editTexts[i].getText() != null && editTexts[i].getText().toString().length() == 2) {
					macAddress.append(":" + editTexts[i].getText().toString().trim());
				} else {
					return null;
				}
			}
		}
		return macAddress.toString();
	}

	/**
	 * Each instance remembers its own field so afterTextChanged can tell which neighbour to focus.
	 */
	class EditTextFocusWatcher implements TextWatcher {
		private EditText editText;

		public EditTextFocusWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// The last field has no forward target and the first has no backward target, so focus
			// stays put there.
			if (editable.length() == 2) {
				if (editText == editTexts[0]) {
					editTexts[1].requestFocus();
				} else if (editText == editTexts[1]) {
					editTexts[2].requestFocus();
				} else if (editText == editTexts[2]) {
					editTexts[3].requestFocus();
				} else if (editText == editTexts[3]) {
					editTexts[4].requestFocus();
				} else if (editText == editTexts[4]) {
					editTexts[5].requestFocus();
				}
			} else if (editable.length() == 0) {
				if (editText == editTexts[5]) {
					editTexts[4].requestFocus();
				} else if (editText == editTexts[4]) {
					editTexts[3].requestFocus();
				} else if (editText == editTexts[3]) {
					editTexts[2].requestFocus();
				} else if (editText == editTexts[2]) {
					editTexts[1].requestFocus();
				} else if (editText == editTexts[1]) {
					editTexts[0].requestFocus();
				}
			}
		}

	}
}
