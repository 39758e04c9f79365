/*
 * Asks the host for its "about" details and shows them in a dialog, putting the version into one
 * text field and the svn number into the other. onCreate sets the layout, builds the loading
 * spinner and then calls loadAboutInfo. That method shows the spinner and sends the "about"
 * command tagged with what 1001. The handler closes the spinner, fills both fields when status is
 * 12, and otherwise shows the reply's message as a toast.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutHostDialog extends MessageDialog{
	private Context context;
	private AboutHostDialog self;
	private SendDataDialog loadingHelper;

	public AboutHostDialog(Context context){
		super(context, R.style.dialog2);
		// requestFeature only works before any content is set, so it runs here in the constructor,
		// ahead of setContentView in onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		setCancelable(true);
		self = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_about_host);
		// The spinner has to exist before loadAboutInfo runs, because that method calls showDialog
		// on it.
		loadingHelper = new SendDataDialog(context);
		loadAboutInfo();
	}

	/*
	 * 业务处理网络回调Handler
	 * */
	private Handler handler = new JsonResponseHandler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadingHelper.dismissDialog();
			switch (msg.what) {
			case 1001:
				// status, json and msg are fields of the JsonResponseHandler, read only after
				// super.handleMessage has run.
				if(status == 12){
					JSONObject obj = null;
					EditText edUserName = (EditText) self.findViewById(R.id.edUserName);
					EditText edPwd = (EditText) self.findViewById(R.id.edPwd);
					try {
						obj = json.getJSONObject("data");
						edUserName.setText(obj.getString("version"));
						// The int is turned into text first, because setText(int) would treat the
						// number as a resource id.
						edPwd.setText(obj.getInt("svn")+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
					ToastUtil.showLong(context, this.msg);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void loadAboutInfo(){
		Message msg = handler.obtainMessage();
		msg.what = 1001;
		loadingHelper.showDialog();
		sendMessage("about", msg);
	}
}
