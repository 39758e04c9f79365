/*
 * An EditText used as an SDK AddressType: the typed text serves as the address, while
 * displayedName is stored beside it and stays null until setDisplayedName is called. Only the XML
 * constructor exists, so this view is created from layouts.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A SIP address to call: the text is the address URI, and the name shown for the other side is
 * kept beside it.
 */
public class AddressText extends EditText implements com.sipphone.sdk.AddressType {
    private String displayedName;

    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayedName(String displayedName) {
        this.displayedName = displayedName;
    }

    public String getDisplayedName() {
        return displayedName;
    }
}
