/*
 * Stand-in for the intercom SDK (com.sipphone.sdk): an address field a call can be placed from —
 * its text is the SIP address, the displayed name is the name of the other side.
 */
package com.sipphone.sdk;

public interface AddressType {
    CharSequence getText();

    String getDisplayedName();
}
