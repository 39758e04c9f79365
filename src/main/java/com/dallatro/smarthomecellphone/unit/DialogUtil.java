/*
 * Returns AlertDialog builders with a title and one or two buttons, unshown, so callers can add a
 * message or view before calling show. The static EditText and Spinner fields are public holders
 * for other code, and nothing here assigns them.
 */
package com.dallatro.smarthomecellphone.unit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

public class DialogUtil {
    public static EditText firstEditText = null;
    public static EditText secondEditText = null;
    public static Spinner selectSpinner = null;

    /**
     * button1 becomes the positive button and button2 the negative one, so their on-screen
     * placement follows platform convention.
     */
    public static AlertDialog.Builder buildTwoButtonDialog(Context context, String title,
                                                           String button1Text, DialogInterface.OnClickListener btn1Listener,
                                                           String button2Text, DialogInterface.OnClickListener btn2Listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(button1Text, btn1Listener)
                .setNegativeButton(button2Text, btn2Listener);
    }

    public static AlertDialog.Builder buildOneButtonDialog(Context context, String title,
                                                           String button1Text,
                                                           DialogInterface.OnClickListener btn1Listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(button1Text, btn1Listener);
    }
}
