/*
 * Controls a single on/off water device. The button sends an on or off request based on the local
 * isOn flag. The handler built in init flips that flag only after a reply with status 1 arrives,
 * and at the same time updates the button label and the animated water image. A failed reply
 * leaves all three unchanged and shows the server's message instead.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水龙头设备控制页面
 *
 */
public class Faucet extends BaseEleActivity {
	/** 开关按钮 */
	private Button bt_onoff;
	/** 水流图片 */
	private ImageView imv_water;
	/** 是否开启 */
	private boolean isOn = false;
	/** 水流动画 */
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_faucet);
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(backLabel, electricName);
		init();
	}

	private void init() {
		bt_onoff = (Button) findViewById(R.id.btn_induction_poweroff);
		imv_water = (ImageView) findViewById(R.id.img_water);
		// Starts in the off state: the image is hidden and the button offers "on", matching isOn =
		// false.
		imv_water.setVisibility(View.INVISIBLE);
		isOn = false;
		bt_onoff.setText(R.string.ele_on);
		bt_onoff.setOnClickListener(createToggleListener());
		animation = AnimationUtils.loadAnimation(this, R.anim.anim_water);
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// These are the defaults when the reply is not valid JSON or lacks a field: status
				// 0 counts as failure and the generic error text is shown.
				String faild = getString(R.string.ERROR);
				int status = 0;
				JSONObject obj = null;
				try {
					obj = new JSONObject(msg.obj.toString());
					status = obj.getInt("status");
					faild = obj.getString("msg");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (msg.what) {

				case R.string.control_back_result:

					System.out.println("控制返回");
					loadingDialog.dismissDialog();
					if (status != 1) {
						ToastUtil.showLong(Faucet.this, faild);
					} else {
						// The reply does not say which state was reached, so the local flag is
						// simply inverted; a successful reply while off turns the water image and
						// its animation on.
						if (!isOn) {
							isOn = true;
							bt_onoff.setText(R.string.ele_off);
							imv_water.setVisibility(View.VISIBLE);
							imv_water.startAnimation(animation);
						} else {
							isOn = false;
							bt_onoff.setText(R.string.ele_on);
							imv_water.clearAnimation();
							imv_water.setVisibility(View.INVISIBLE);
						}
					}
					break;
				}

			}
		};
	}

	/** 开关监听器 */
	protected OnClickListener createToggleListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isOn) {
					sendOn();
				} else {
					sendOff();
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
