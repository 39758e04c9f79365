/*
 * Saves one Account in the private preference file "landalia_account", one string key per field,
 * and rebuilds it when asked; a single lazily created instance serves the app. getActiveAccount
 * takes the presence of the "accountId" key as the sign that an account was saved, and
 * setActiveAccount always writes that key.
 */
package com.landalia.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.landalia.entity.Account;

/**
 * Keeps the active P2P account in the app's preferences, so it survives a restart.
 */
public class AccountManager {

    private static final String PREFS = "landalia_account";

    private static AccountManager instance;

    /**
     * Synchronized so two threads calling at the same time cannot create two instances.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /** The saved account, or null when none was saved. */
    public Account getActiveAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("accountId")) {
            return null;
        }
        // Each missing field falls back to "", matching the defaults of a new Account.
        Account account = new Account();
        account.accountId = prefs.getString("accountId", "");
        account.sessionId = prefs.getString("sessionId", "");
        account.userId = prefs.getString("userId", "");
        account.countryCode = prefs.getString("countryCode", "");
        account.phone = prefs.getString("phone", "");
        account.email = prefs.getString("email", "");
        account.verifyType = prefs.getString("verifyType", "");
        return account;
    }

    public void setActiveAccount(Context context, Account account) {
        // commit() writes synchronously, so a getActiveAccount that follows sees the whole
        // account.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("accountId", account.accountId)
                .putString("sessionId", account.sessionId)
                .putString("userId", account.userId)
                .putString("countryCode", account.countryCode)
                .putString("phone", account.phone)
                .putString("email", account.email)
                .putString("verifyType", account.verifyType)
                .commit();
    }
}
