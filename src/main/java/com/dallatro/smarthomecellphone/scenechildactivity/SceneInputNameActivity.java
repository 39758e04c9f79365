/*
 * Lets the user enter or change a scene name, starting from the "name" extra, and returns it
 * trimmed in the "name" result extra. A text watcher reverts any edit that lengthens the text into
 * something outside the allowed characters. The title-bar save listener checks the length, then
 * calls saveName and finishes.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SceneInputNameActivity extends BaseActivity{

	private EditText nameEditText;
	/**
	 * Holds the incoming name and, after a save click, the text that was typed.
	 */
	private String sceneName;
	private void loadNameExtra(){
		Intent intent = getIntent();
		if(intent != null){
			sceneName = intent.getStringExtra("name");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.scene_name_activity);
		setupTitleBar();
		loadNameExtra();
		findView();
	}
	
	@Override
	public void findView() {
		super.findView();
		nameEditText = (EditText) findViewById(R.id.scene_name_edtTxt);
		
		// The watcher is attached before the initial text is set, so a passed-in name with
		// disallowed characters is rejected and the field stays empty.
		nameEditText.addTextChangedListener(new TextWatcher() {
            private String previousText = "";
            private String currentText = "";
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s.toString();
                String string =s.toString();
                // Valid text is one or more characters, each a CJK ideograph from the two listed
                // ranges or an ASCII letter or digit; spaces and punctuation fail.
                Pattern p = Pattern.compile("([\u4e00-\u9fa5\uf900-\ufa2d]|[a-zA-Z0-9])+");
                Matcher m = p.matcher(string);
                // Only growing edits are checked, so deleting never reverts. Restoring
                // previousText triggers the watcher again, but that nested change is shorter, so
                // the check is skipped and no loop occurs.
                if(previousText.length()<currentText.length())
                {
                        boolean flag= m.matches();
                        if(flag)
                        {
                        }
                        else
                        {
                                // 新输入的字符不合法时恢复为之前的文本
                                nameEditText.setText(previousText);
                                Selection.setSelection(nameEditText.getText(), nameEditText.getText().length());
                        }
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the text just before each change so it can be restored.
                previousText = s.toString();
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
				
		if(sceneName != null){
			nameEditText.setText(sceneName);
		}
	}
	
	
	public void saveName(){
		Intent resultData = new Intent();
		Log.i("输入情景模式名称:=", sceneName);
		// The click listener already requires 1 to 20 characters, counted before trimming, so an
		// empty name sets no result only when called some other way.
		if(sceneName == null || sceneName.equals("")){
		}else {
			resultData.putExtra("name", sceneName.trim());
			setResult(RESULT_CANCELED, resultData);
		}
	
	}
	
	public View.OnClickListener createSaveListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = nameEditText.getText().toString();
				Log.i("输入情景模式名称:=", name);
				sceneName = name;
				if (name == null)
					name = "";
				// Names outside 1 to 20 characters show a message and keep the screen open.
				if (name.length() < 1 || name.length() > 20) {
					ToastUtil.showLong(SceneInputNameActivity.this, getString(R.string.SCENE_NAME_LENGTH));	
				}else{
					saveName();
					SceneInputNameActivity.this.finish();
				}
			}
		};
	}
	
	public void setupTitleBar() {
		ActionBar actionBar = new ActionBar(this);
		actionBar.setTitle(getString(R.string.scene_name));
		actionBar.setSaveListener(createSaveListener());
	}
}
