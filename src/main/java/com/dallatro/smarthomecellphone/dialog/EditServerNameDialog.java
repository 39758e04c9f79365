/*
 * Asks for a new server name in a text field, prefilled with initialName when that is non-empty. A
 * tap on the edit button hands the trimmed text to a StringCallback. The listener is read at tap
 * time, so setListener may be called at any point before the tap. Both buttons dismiss the dialog,
 * and the edit button does so even when no listener is set.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.Callbacks;

public class EditServerNameDialog extends Dialog {
    private Context context;

    public EditText nameEdit;

    private String initialName;
    private Callbacks.StringCallback listener;

    public EditServerNameDialog(Context context, int flag, String initialName) {
        super(context, R.style.dialog2);

        this.initialName = initialName;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit_server_name);

        initViews();
    }

    private void initViews() {
        Button returnBtn = (Button) findViewById(R.id.returnBtn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        this.nameEdit = (EditText) findViewById(R.id.newNameET);
        if (this.initialName != null && !this.initialName.equals("")) {
            nameEdit.setText(this.initialName);
        }

        Button editBtn = (Button) findViewById(R.id.editBtn);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field still reaches the listener as an empty string; only a missing
                // listener skips the call.
                if (nameEdit.getText() != null && listener != null) {
                    listener.onResult(nameEdit.getText().toString().trim());
                }

                dismiss();
            }
        });
    }

    public void setListener(Callbacks.StringCallback listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
