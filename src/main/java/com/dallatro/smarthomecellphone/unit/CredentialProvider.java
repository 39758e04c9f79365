/*
 * Each value is built on first request and cached in a static field, so it lasts for the whole
 * process and every caller gets the same one; synchronized stops two threads from building two
 * different values.
 */
package com.dallatro.smarthomecellphone.unit;

import java.security.SecureRandom;

/**
 * The camera (P2P) account the app registers for itself when the gateway has none: a fresh
 * e-mail address and password, made once per run, that MainActivity registers and then saves on
 * the gateway with addP2PAccount.
 */
public class CredentialProvider {
    private static final String DOMAIN = "mail.example";
    private static final char[] CHARS = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
    private static final SecureRandom random = new SecureRandom();
    private static String email;
    private static String password;

    private static String randomText(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        return sb.toString();
    }

    public static synchronized String getEmail() {
        if (email == null) {
            // Joins "p2p", the time in milliseconds and four characters drawn from the 36
            // lowercase letters and digits, so two runs started in the same millisecond most
            // likely still differ.
            email = "p2p" + System.currentTimeMillis() + randomText(4) + "@" + DOMAIN;
        }
        return email;
    }

    public static synchronized String getPassword() {
        if (password == null) {
            password = randomText(10);
        }
        return password;
    }
}
