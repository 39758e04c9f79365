/*
 * One precompiled pattern decides: null gives false, "00:1a:2B:3c:4D:5e" passes, and dashes, five
 * pairs or a trailing colon fail.
 */
package com.dallatro.smarthomecellphone.unit;

import java.util.regex.Pattern;

/**
 * Checks a MAC address as MacAddressInput builds it: six pairs of hex digits joined by colons.
 */
public class MacValidator {
    private static final Pattern MAC = Pattern.compile("^[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}$");

    public static boolean isValid(String mac) {
        return mac != null && MAC.matcher(mac).matches();
    }
}
