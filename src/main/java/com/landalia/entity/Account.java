/*
 * Plain serializable holder of one P2P account's fields. AccountManager copies every field to and
 * from preferences one by one, so a field added here must be added there as well.
 */
package com.landalia.entity;

import java.io.Serializable;

/**
 * The P2P camera account in use, as AccountManager stores it. accountId "517400" is the anonymous
 * account.
 */
public class Account implements Serializable {
    /**
     * Every field starts as "", so a new Account has no null text.
     */
    public String accountId = "";
    public String sessionId = "";
    public String userId = "";
    public String countryCode = "";
    public String phone = "";
    public String email = "";
    public String verifyType = "";

    @Override
    public String toString() {
        return "Account [accountId=" + accountId + ", sessionId=" + sessionId + ", userId=" + userId
                + ", countryCode=" + countryCode + ", phone=" + phone + ", email=" + email
                + ", verifyType=" + verifyType + "]";
    }
}
