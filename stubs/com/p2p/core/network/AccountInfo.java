/*
 * Stand-in for the P2P camera SDK's login result (com.p2p.core.network): the fields of a P2P
 * account login reply, as P2PClient.parseLoginResult reads them.
 */
package com.p2p.core.network;

public class AccountInfo {
    public String errorCode;
    public String accountId;
    public String sessionId;
    public String userId;
    public String email;
    public String phone;
    public String countryCode;
    public String verifyType;

    @Override
    public String toString() {
        return "AccountInfo [errorCode=" + errorCode + ", accountId=" + accountId + ", sessionId="
                + sessionId + ", userId=" + userId + ", email=" + email + ", phone=" + phone
                + ", countryCode=" + countryCode + ", verifyType=" + verifyType + "]";
    }
}
