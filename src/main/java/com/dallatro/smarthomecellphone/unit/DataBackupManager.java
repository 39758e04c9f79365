/*
 * Restores saved users and the last login mode from a one-shot backup file, then copies
 * phone-number or email accounts into the cloud account table. backUpData is the entry point.
 * readBackupFile loads data.db from the external update folder and deletes it, the text is split
 * on separator, and only an eight-part result is used. Part 1 holds a JSON array of users and part
 * 4 holds the login flag. The cloud copy runs only when the stored oldVersion preference is at
 * most 403.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.UserInfo;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.storage.UserInfoManager;
import com.dallatro.smarthomecellphone.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class DataBackupManager {
    /**
     * String.split treats this as a regular expression; it contains no special characters, so
     * backup parts must be joined by exactly this sequence.
     */
    private final String separator = "/r/n";
    /**
     * This is the same folder the app updater downloads into; the backup is read from data.db
     * inside it.
     */
    private static final String backupDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/boke/update/";
    private Context context;

    public DataBackupManager(Context context) {
        this.context = context;
    }

    /**
     * Each array element becomes a UserInfo saved through UserInfoManager, and missing or null
     * fields are left unset. A parse error stops the loop, but users saved before that element
     * stay saved.
     */
    private void restoreUsers(String userstr) {
        if (userstr == null) {
            return;
        }
        UserInfoManager infoManager = UserInfoManager.getInstance(context);
        try {
            if (!TextUtils.isEmpty(userstr)) {
                JSONArray usersarry = new JSONArray(userstr);
                if (usersarry == null || usersarry.length() == 0) {
                    return;
                }

                for (int i = 0; i < usersarry.length(); i++) {
                    JSONObject userobj = usersarry.getJSONObject(i);
                    if (userobj == null) {
                        continue;
                    }

                    UserInfo user = new UserInfo();
                    if (!userobj.isNull("username")) {
                        user.setName(userobj.getString("username"));
                    }
                    if (!userobj.isNull("userpassword")) {
                        user.setPassword(userobj.getString("userpassword"));
                    }
                    if (!userobj.isNull("flag")) {
                        user.setFlag(userobj.getBoolean("flag"));
                    }
                    infoManager.saveUser(user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void restoreLoginFlag(String flag) {
        if (flag == null) {
            return;
        }

        // Any value other than the exact string "true", such as "True" or "1", stores false.
        if (flag.equals("true")) {
            AppPreferences.saveLastLoginModel(context, true);
        } else {
            AppPreferences.saveLastLoginModel(context, false);
        }
    }

    /**
     * Reads the whole file into one buffer sized by its length and decodes it with the platform
     * default charset. The file is deleted after a successful read, so a second call finds nothing
     * and returns an empty string. On a read error the file is kept.
     */
    protected String readBackupFile() {
        File datafile = new File(backupDir + "data.db");
        String backupstr = "";
        if (!datafile.exists()) {
            return backupstr;
        }
        try {
            FileInputStream fis = new FileInputStream(datafile);
            byte[] buf = new byte[(int) datafile.length()];
            fis.read(buf);
            backupstr = new String(buf);
            fis.close();
            datafile.delete();
            Log.i("BackupAndRecoverData", "backup length: " + backupstr.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return backupstr;
    }

    public void backUpData() {
        try {
            String backupstr = readBackupFile();
            Logger.logInfo("backUpstr length:", (backupstr == null ? 0 : backupstr.length()) + "");
            // An empty string means no backup file existed or an earlier call already consumed it.
            if (backupstr == null || backupstr.equals("")) {
                return;
            }

            String[] datas = backupstr.split(separator);
            if (datas == null) {
                return;
            }
            Log.i("BackupAndRecoverData", datas.length + "");

            // Any other part count, such as seven, skips the restore entirely.
            if (datas.length == 8) {
                // 恢复用户，datas[1]
                restoreUsers(datas[1]);
                // 登录标识,datas[4]
                restoreLoginFlag(datas[4]);
                // When no oldVersion is saved, the default of 350 applies, which falls within the
                // limit, so the cloud copy runs.
                int cacheversion = AppPreferences.getInt("oldVersion", 350);
                if (cacheversion <= 403) {
                    ArrayList<UserInfo> infos = UserInfoManager.getInstance(context).getUserList();
                    if (infos != null) {
                        for (int j = 0; j < infos.size(); j++) {
                            UserInfo info = infos.get(j);
                            if (info.getName() == null) {
                                continue;
                            }
                            // A name like 13812345678 counts as a phone number and an email-shaped
                            // name also qualifies; other local names are skipped.
                            if (isPhoneNumber(info.getName()) || isEmail(info.getName())) {
                                // 加入数据库到云端账户
                                UserInfo cloudinfo = new UserInfo();
                                cloudinfo.setName(info.getName());
                                cloudinfo.setPassword(info.getPassword());
                                cloudinfo.setFlag(info.isFlag());
                                cloudinfo.setLoginType(2);

                                // The check on name and loginType keeps restores from creating
                                // duplicate cloud rows; lastCloudUser ends up holding the last
                                // newly saved account.
                                boolean isExist = DataSupport.isExist(UserInfo.class, "name = ? and loginType = ?", cloudinfo.getName(), "2");
                                if (!isExist) {
                                    cloudinfo.save();
                                    AppPreferences.saveString("lastCloudUser", cloudinfo.getName());
                                }
                            }
                        }
                        // After the loop, if the stored last-login info reports isLoginModel
                        // false, its account replaces lastCloudUser.
                        FloorInfo info = AppPreferences.getLastLoginInfo(context);
                        if (info != null && !info.isLoginModel()) {
                            AppPreferences.saveString("lastCloudUser", info.getAccount());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during the restore is logged and swallowed, so backUpData never throws
            // to its caller.
            e.printStackTrace();
        }
    }

    // 验证邮箱
    private boolean isEmail(String email) {
        String str = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    // 验证手机号
    private boolean isPhoneNumber(String inputText) {
        // Accepts exactly eleven digits starting with 1: 13800000000 matches, but 23800000000 or a
        // ten-digit number does not.
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(inputText);
        Logger.logInfo("手机格式:", m.matches() + "");
        return m.matches();
    }
}
