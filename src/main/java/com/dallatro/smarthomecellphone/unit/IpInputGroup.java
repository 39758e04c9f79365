/*
 * Manages four EditText boxes that together hold one dotted IPv4 address inside a given container
 * layout. Each box gets an IpTextWatcher that warns and resets the box to 255 when a typed value
 * falls outside 0 to 255. The watcher also moves focus forward when a box reaches three characters
 * and back when a box is emptied. setIp and setIpReadOnly split an address string into the boxes,
 * and getIp joins them back with dots, writing 0 for any empty box. The container must hold the
 * four expected view IDs, since the watchers are attached during construction.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dallatro.smarthomecellphone.R;

public class IpInputGroup {
	private Context context;
	private LinearLayout container;
	/**
	 * Package-private, so the inner watcher shares the same four boxes; the index order is the
	 * octet order.
	 */
	EditText[] editTexts = new EditText[4];
	
	public IpInputGroup(Context context, LinearLayout container){
		this.context = context;
		this.container = container;
		initEditTexts();
	}
	
	private void initEditTexts(){
		int[] viewIds = new int[]{
				R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4
		};
		for(int i = 0; i < editTexts.length; i++){
			editTexts[i] = (EditText) container.findViewById(viewIds[i]);
			editTexts[i].addTextChangedListener(new IpTextWatcher(editTexts[i]));
		}
	}
	
	public void enableAll(){
		for(int i = 0; i < editTexts.length; i++){
			editTexts[i].setEnabled(true);
		}
	}
	
	/**
	 * Clearing also disables every box, so enableAll must be called before the user can type
	 * again.
	 */
	public void clearAll(){
		for(int i = 0; i < editTexts.length; i++){
			editTexts[i].setEnabled(false);
			editTexts[i].setText(null);
		}
	}
	
	public void setIp(String ip){
		// Dots become commas before splitting because split takes a regular expression, in which a
		// bare dot matches any character. The address must have at most four parts, since each
		// part indexes editTexts directly; with fewer parts, the remaining boxes keep their text.
		String[] ips = ip.replace(".", ",").split(",");
		for(int i = 0; i < ips.length; i++){
			editTexts[i].setText(ips[i]);
		}
	}
	
	/**
	 * Uses the same split as setIp, then locks each filled box against editing.
	 */
	public void setIpReadOnly(String ip){
		String[] ips = ip.replace(".", ",").split(",");
		for(int i = 0; i < ips.length; i++){
			editTexts[i].setText(ips[i]);
			editTexts[i].setEnabled(false);
			editTexts[i].setTextColor(Color.parseColor(""));
		}
	}
	
	public String getIp(){
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < editTexts.length; i++){
			if(i == 0) {
				if(editTexts[i].getText() != null && !editTexts[i].getText().toString().equals("")){
					buffer.append(editTexts[i].getText().toString().trim());
				}else{
					buffer.append("0");
				}
			} else {
				if(editTexts[i].getText() != null && !editTexts[i].getText().toString().equals("")){
					buffer.append("." + editTexts[i].getText().toString().trim());
				}else{
					buffer.append(".0");
				}
			}
		}
		return buffer.toString();
	}
	
	class IpTextWatcher implements TextWatcher{
		private EditText editText;
		
		public IpTextWatcher(EditText editText){
			this.editText = editText;
		}
		@Override
		public void afterTextChanged(Editable text) {
			try{
				if(text == null || (text.toString().equals("") 
						&& text.toString().length() > 0) ){
					;
				} else {
					// Non-numeric text makes parseInt throw, and the catch swallows it so the
					// focus logic still runs. setText("255") fires this watcher again with an
					// in-range value, and the early return skips the focus moves for the rejected
					// text.
					int ipval = Integer.parseInt(text.toString());
					if(ipval > 255 || ipval < 0){
						ToastUtil.showShortResource(context,
								R.string.PORT_VALUE_SIDE);
						editText.setText("255");
						return;
					}
				}
			} catch (Exception ex){}
			
			// Three characters is the longest octet, so focus moves to the next box, and emptying
			// a box moves focus back so backspace runs across boxes. The last box never advances
			// and the first never moves back.
			if(text.length() == 3) {
				if(editText == editTexts[0]) editTexts[1].requestFocus();
				else if(editText == editTexts[1]) editTexts[2].requestFocus();
				else if(editText == editTexts[2]) editTexts[3].requestFocus();
			} else if(text.length() == 0) {
				if(editText == editTexts[3]) editTexts[2].requestFocus();
				else if(editText == editTexts[2]) editTexts[1].requestFocus();
				else if(editText == editTexts[1]) editTexts[0].requestFocus();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
	}
}
