/*
 * Stand-in for the P2P camera SDK's account client (com.p2p.core.network.P2PClient). There is no
 * P2P account server here: accounts live in this process. A login succeeds locally (an account
 * seen for the first time is created), a wrong password for a registered account gives 3; a
 * register stores the account. Replies are JSON objects with "error_code" and the account fields,
 * read by parseLoginResult / parseResult. Error codes: 0 ok, 3 bad password, 4 bad e-mail,
 * 6 phone used, 7 e-mail used, 9 bad phone.
 */
package com.p2p.core.network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class P2PClient {

    private static P2PClient instance;

    private static final class LocalAccount {
        String accountId;
        String password;
        String email = "";
        String phone = "";
        String countryCode = "0";
    }

    private final Map<String, LocalAccount> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static synchronized P2PClient getInstance(Context context) {
        if (instance == null) {
            instance = new P2PClient();
        }
        return instance;
    }

    /** Logs in with an e-mail, a phone number or an account id. */
    public synchronized JSONObject login(String account, String password) {
        JSONObject reply = new JSONObject();
        try {
            LocalAccount local = accounts.get(account);
            if (local == null) {
                local = newAccount(account, password);
                if (account != null && account.contains("@")) {
                    local.email = account;
                } else {
                    local.phone = account == null ? "" : account;
                }
                accounts.put(account, local);
            } else if (!local.password.equals(password)) {
                reply.put("error_code", "3");
                return reply;
            }
            reply.put("error_code", "0");
            reply.put("account_id", local.accountId);
            reply.put("session_id", String.valueOf(random.nextInt(Integer.MAX_VALUE)));
            reply.put("user_id", String.valueOf(random.nextInt(Integer.MAX_VALUE)));
            reply.put("email", local.email);
            reply.put("phone", local.phone);
            reply.put("country_code", local.countryCode);
            reply.put("verify_type", local.email.length() > 0 ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reply;
    }

    /** 0 when the phone number can be registered, 6 when it is taken, 9 when it is not a number. */
    public synchronized Integer checkPhone(String countryCode, String phone) {
        if (phone == null || !phone.matches("[0-9]{5,15}")) {
            return 9;
        }
        if (accounts.containsKey(phone)) {
            return 6;
        }
        return 0;
    }

    /**
     * Registers an account under its e-mail (when one is given) or its phone number. The verify
     * code and the extra flag are not checked: there is no SMS service here.
     */
    public synchronized JSONObject register(String type, String email, String countryCode, String phone,
                                            String password, String confirmPassword, String verifyCode,
                                            String flag) {
        String code;
        boolean byEmail = email != null && email.length() > 0;
        String key = byEmail ? email : phone;
        if (byEmail && !email.matches("[^@\\s]+@[^@\\s]+")) {
            code = "4";
        } else if (key == null || key.length() == 0) {
            code = "9";
        } else if (accounts.containsKey(key)) {
            code = byEmail ? "7" : "6";
        } else {
            LocalAccount local = newAccount(key, password);
            local.email = byEmail ? email : "";
            local.phone = phone == null ? "" : phone;
            local.countryCode = countryCode == null || countryCode.length() == 0 ? "0" : countryCode;
            accounts.put(key, local);
            code = "0";
        }
        JSONObject reply = new JSONObject();
        try {
            reply.put("error_code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reply;
    }

    private LocalAccount newAccount(String key, String password) {
        LocalAccount local = new LocalAccount();
        local.accountId = String.valueOf(1000000 + ((key == null ? 0 : key.hashCode()) & 0x7fffffff) % 9000000);
        local.password = password == null ? "" : password;
        return local;
    }

    public static AccountInfo parseLoginResult(JSONObject json) {
        AccountInfo info = new AccountInfo();
        info.errorCode = json.optString("error_code", "-1");
        info.accountId = json.optString("account_id", "");
        info.sessionId = json.optString("session_id", "0");
        info.userId = json.optString("user_id", "0");
        info.email = json.optString("email", "");
        info.phone = json.optString("phone", "");
        info.countryCode = json.optString("country_code", "0");
        info.verifyType = json.optString("verify_type", "0");
        return info;
    }

    public static RegisterResult parseResult(JSONObject json) {
        RegisterResult result = new RegisterResult();
        result.errorCode = json.optString("error_code", "-1");
        return result;
    }
}
