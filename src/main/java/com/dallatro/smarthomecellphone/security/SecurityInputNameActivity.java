/*
 * Edits a security item's name, pre-filled from the "name" extra. A TextWatcher undoes any change
 * that lengthens the text into something not made entirely of CJK ideographs, ASCII letters and
 * digits. Confirming accepts 2 to 8 characters and returns the trimmed name with result code 0.
 */
package com.dallatro.smarthomecellphone.security;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityInputNameActivity extends BaseActivity {

    private String originalName;
    private EditText nameEdit;
    private int nameId;

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            originalName = intent.getStringExtra("name");
            nameId = intent.getIntExtra("id", -1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this,R.layout.security_name_activity);
        setupTitleBar();
        readIntent();

        findView();
    }

    @Override
    public void findView() {
        super.findView();
        nameEdit = (EditText) findViewById(R.id.scene_name_edtTxt);
        nameEdit.addTextChangedListener(new TextWatcher() {

            // Text before and after the latest change, compared to tell typing or pasting apart
            // from deleting.
            String oldName = "";
            String newName = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newName = s.toString();

                String regEx = "([\u4e00-\u9fa5\uf900-\ufa2d]|[a-zA-Z0-9])+";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(s.toString());
                // Only changes that lengthen the text are checked, so deleting always passes, even
                // down to an empty field.
                if (oldName.length() < newName.length()) {
                    if (!m.matches()) {
                        // For example, typing "!" after "a" gives "a!", which fails and is
                        // restored to "a" with the cursor at the end. The restore fires the
                        // watcher again, but "a!" to "a" shortens the text, so the check does not
                        // repeat.
                        nameEdit.setText(oldName);
                        CharSequence text = nameEdit.getText();
                        Selection.setSelection(nameEdit.getText(), text.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldName = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        if (originalName != null) {
            // Set after the watcher is attached, so originalName is itself checked; a name
            // containing a space is replaced by the field's previous content.
            nameEdit.setText(originalName);
        }
    }

    public void saveName() {
        Intent intent = new Intent();
        String name = nameEdit.getText().toString();
        // Empty text sets no result. The validation rejects spaces, so the trim rarely changes
        // anything.
        if (null != name && !name.equals("")) {
            intent.putExtra("name", name.trim());
            // Result code 0; the caller must match this value.
            setResult(0, intent);
        }
    }

    public View.OnClickListener createConfirmListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                if (name == null) {
                    name = "";
                }
                int length = name.length();
                // Length counts characters, so "客厅" (2) passes while "a" and a nine-character name
                // show the toast.
                if (length >= 2 && length <= 8) {
                    saveName();
                    finish();
                } else {
                    ToastUtil.showLong(SecurityInputNameActivity.this, getString(R.string.SECURITY_NAME_LENGTH));
                }
            }
        };
    }

    public void setupTitleBar() {
        ActionBar bar = new ActionBar(this);
        bar.setTitle(getString(R.string.anfang_set));
        bar.setSaveListener(createConfirmListener());
    }
}
