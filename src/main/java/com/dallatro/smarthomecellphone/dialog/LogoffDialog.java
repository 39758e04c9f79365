/*
 * Shows a message with an exit button and a log-in-again button, all supplied through the
 * constructor and bound in onCreate. A null or empty message keeps the layout's own text. A null
 * listener leaves its button without a click handler, so tapping it does nothing.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

public class LogoffDialog extends Dialog {

	private Context context;
	private String message;
	private View.OnClickListener exitListener;
	private View.OnClickListener loginListener;
	private TextView msgText;
	private Button exitButton;
	private Button loginButton;

	/**
	 * The dialog adds no dismiss of its own to either button, so each listener must close the
	 * dialog if it should disappear.
	 */
	public LogoffDialog(Context context, String message, View.OnClickListener exitListener,
                        View.OnClickListener loginListener) {
		super(context, R.style.dialog2);
		this.context = context;
		this.message = message;
		this.exitListener = exitListener;
		this.loginListener = loginListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_logoff_notifications);
		initViews();
	}

	private void initViews() {
		msgText = (TextView) findViewById(R.id.tv2);
		exitButton = (Button) findViewById(R.id.btn_exit);
		loginButton = (Button) findViewById(R.id.btn_again_login);
		if (message != null && !message.equals("")) {
			msgText.setText(message);
		}
		if (exitListener != null) {
			exitButton.setOnClickListener(exitListener);
		}
		if (loginListener != null) {
			loginButton.setOnClickListener(loginListener);
		}
	}
}
