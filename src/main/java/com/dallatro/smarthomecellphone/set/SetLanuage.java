/*
 * Language picker: tapping a row marks it and records the pending choice in lanege, locale and
 * config, and the action bar's save button applies it. Saving switches the locale of the app's
 * Resources, stores config (0 follow system, 1 English, 2 Chinese) in AppPreferences and sends
 * setLang to the host. The reply, handled by setLanbackHandler, restarts MainActivity with
 * CLEAR_TOP and a config-change action. Tapping the language already stored closes the screen
 * without saving.
 */
package com.dallatro.smarthomecellphone.set;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.MainActivity;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLanuage  extends BaseActivity {

	private ImageView followSystemCheck;// 跟随系统
	private ImageView chineseCheck;// 中文
	private ImageView englishCheck;// 英文
	/**
	 * Pending language code for the host, "en" or "cn"; it stays empty until a row other than the
	 * stored language is tapped, which is also when flagLan turns true.
	 */
	private String lanege = "";
	private Locale locale = Locale.SIMPLIFIED_CHINESE;
	/**
	 * Preference value to store, using the same 0, 1 and 2 meanings as the cases in findView.
	 */
	private int config = 2;
	private boolean flagLan = false;// 语言是否改变了,用于退出时,记录标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_set_language);
		findView();

	}

	/**
	 * 语言更改返回处理
	 */
	private Handler setLanbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = "";
			JSONObject reply;
			// The reply is parsed only to pull out msg for logging; status is read but not used,
			// and a parse failure leaves message empty.
			if (null != msg.obj) {
				try {
					reply = new JSONObject(msg.obj.toString());
					reply.getInt("status");
					if (!reply.isNull("msg")) {
						message = reply.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			switch (msg.what) {
				case R.string.control_back_result:
					loadingDialog.dismissDialog();
					Logger.logInfo("setLanback=", message);
					Intent intent = new Intent(SetLanuage.this, MainActivity.class);//清除栈中MainActivity之上的Activity
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction("com.dallatro.app.configchange");
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 创建语言选项的点击监听
	 */
	private View.OnClickListener createLanguageClickListener() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap is ignored unless ClickGuard.allowClick() returns true.
				if (com.f.a.d.ClickGuard.allowClick()) {
					// Row tags set in findView: "system", "cn" or "en".
					String tag = v.getTag().toString();
					int nowlan = AppPreferences.getLanguage(SetLanuage.this);
					Logger.logInfo("语言:" + tag, "/onClick选择语言:" + tag + "/当前语言lan:" + nowlan);

					LanguageSwitcher.getSystemLanguage();
					//当前语言就是选择的语言,直接finish ，不修改
					if ((tag.equals("en") && nowlan == 1)
							|| (tag.equals("cn") && nowlan == 2)
							|| (tag.equals("system") && nowlan == 0)
							) {
						flagLan = false;
						finish();
						return;
					} else {//切换新语言
						flagLan = true;
						// All three marks are cleared before the tapped row is marked, so only one
						// row is ever shown as checked.
						followSystemCheck.setImageResource(R.drawable.lan_uncheck);
						englishCheck.setImageResource(R.drawable.lan_uncheck);
						chineseCheck.setImageResource(R.drawable.lan_uncheck);

						if (tag.equals("en")) {
							englishCheck.setImageResource(R.drawable.lan_check);
							lanege = "en";
							locale = Locale.ENGLISH;
							config = 1;
						} else if (tag.equals("cn")) {
							chineseCheck.setImageResource(R.drawable.lan_check);
							lanege = "cn";
							locale = Locale.SIMPLIFIED_CHINESE;
							config = 2;
						} else {

							// The locale is worked out now from the system language, but config
							// stays 0 so that the stored choice remains follow-system.
							followSystemCheck.setImageResource(R.drawable.lan_check);
							// 跟随系统语言: 系统为中文时用中文, 否则用英文
							if (LanguageSwitcher.getSystemLanguage().equals("cn")) {
								locale = Locale.SIMPLIFIED_CHINESE;
								lanege = "cn";
							} else {
								locale = Locale.ENGLISH;
								lanege = "en";
							}
							config = 0;

						}

					}
				}
			}

		};
		return listener;
	}

	/**
	 * 服务端重新设置语言
	 * @param language 语言标识
	 * @param newLocale 语言
	 * @param config 配置项目
	 *
	 */
	private void saveLanguageConfig(String language,Locale newLocale,int config ){
		Logger.logInfo("saveLanConfig", language + ",locale" + newLocale + ",preferenceConfig:" + config);
		// Switches the app's Resources locale before the host reply restarts MainActivity.
		applyLocale(newLocale);// 改变app语言
		AppPreferences.saveLanguage(this, config);
		// Choosing English, for example, sends "setLang?lang=en", and the reply reaches
		// setLanbackHandler as control_back_result.
		sendDatatoServer("setLang?lang=" + language, buildResultMessage());
	}

	public void showLanguageDialog() {
		ActionBar bar = new ActionBar(this);
		bar.setTitle(getString(R.string.language));
		bar.setSaveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save applies a change only after a row other than the stored language was
				// tapped; otherwise it just closes the screen.
				if(flagLan){
					saveLanguageConfig(lanege,locale,config);
				}else{
					finish();
				}
			}
		});
	}

	@Override
	public void findView() {
		showLanguageDialog();
		final RelativeLayout followSystem = findViewById(R.id.relative_follow_system);
		final RelativeLayout setChinese = findViewById(R.id.relative_set_chinese);
		final RelativeLayout setenglish = findViewById(R.id.relative_set_english);

		followSystem.setTag("system");
		setChinese.setTag("cn");
		setenglish.setTag("en");
		View.OnClickListener listener = createLanguageClickListener();
		followSystem.setOnClickListener(listener);
		setChinese.setOnClickListener(listener);
		setenglish.setOnClickListener(listener);

		followSystemCheck = (ImageView) findViewById(R.id.check_system);
		chineseCheck = (ImageView) findViewById(R.id.check_cn);
		englishCheck = (ImageView) findViewById(R.id.check_en);
		// Marks the stored preference when the screen opens; any other value leaves all rows
		// unmarked.
		int language = AppPreferences.getLanguage(this);

		Logger.logInfo("showLan=", language + "");
		switch (language) {
			case 0:// 跟随系统
				followSystemCheck.setImageResource(R.drawable.lan_check);
				break;
			case 1:// 英文
				englishCheck.setImageResource(R.drawable.lan_check);
				break;
			case 2:// 中文
				chineseCheck.setImageResource(R.drawable.lan_check);
				break;
		}
	}

	private void applyLocale(Locale locale) {
		Logger.logInfo("setLan:", locale.getLanguage());
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Sets the locale on the current configuration and writes it back with
		// updateConfiguration, so strings loaded from these Resources after this use the new
		// language.
		configuration.locale = locale;
		resources.updateConfiguration(configuration, dm);
	}

	private Message buildResultMessage() {
		Message msg = setLanbackHandler.obtainMessage();
		// The code is a string resource id, matched by the handler's only case.
		msg.what = R.string.control_back_result;
		return msg;
	}

}
