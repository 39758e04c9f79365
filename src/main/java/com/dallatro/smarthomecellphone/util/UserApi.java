/*
 * Wraps the server's account endpoints: phone and email verification codes, code login,
 * registration and the verification image. Each method sends one asynchronous GET through
 * OkHttpUtils, with the host passed through AppPreferences.resolveHost, and hands the raw reply
 * string or bitmap to the caller's callback. On network errors the callback is never called; some
 * methods log the error and others drop it. registerByEmail chains a second request,
 * sendEmailCode, after a successful registration.
 */
package com.dallatro.smarthomecellphone.util;

import android.graphics.Bitmap;

import com.dallatro.smarthomecellphone.adapter2.BitmapCallback;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.SysApplication;

import org.json.JSONObject;

public class UserApi {

    private static UserApi instance;


    private UserApi() {
    }

    /**
     * Creates the single instance lazily with double-checked locking. The class holds no state, so
     * every caller shares the same object.
     */
    public static UserApi getInstance() {
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new UserApi();
                }
            }
        }
        return instance;
    }

    /**
     * The language parameter is filled from SysApplication's device info, and the reply is passed
     * on unparsed.
     */
    public void sendPhoneCode(String phone, final com.f.a.callback.ResultCallback callback) {
        //发送手机验证码
        com.zhy.http.okhttp.OkHttpUtils.get()
                .url(AppPreferences.resolveHost("http://203.0.113.10/scms/User/getVerifyCode"))
                .addParams("to", "phone")
                .addParams("info", phone)
                .addParams("language", SysApplication.getInstance().getDeviceInfo())
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        Logger.logInfo("phoneCodeError=", e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.logInfo("phoneCodeResponse=", response);
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                });
    }

    /**
     * Sends only the phone number and language. The reply string is returned as is, and the caller
     * decides whether the login succeeded.
     */
    public void loginByPhoneCode(String phone, final com.f.a.callback.ResultCallback callback) {
        com.zhy.http.okhttp.OkHttpUtils.get()
                .url(AppPreferences.resolveHost("http://203.0.113.10/scms/User/getCodeLogin"))
                .addParams("user", phone)
                .addParams("language", SysApplication.getInstance().getDeviceInfo())
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        Logger.logInfo("phoneCodeError=", e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.logInfo("phoneCodeResponse=", response);
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                });
    }

    /**
     * Sends from=phone, with the trimmed phone argument as vcode and the code argument as pwd.
     * Errors are dropped without calling back.
     */
    public void registerByPhone(String phone, String code, final com.f.a.callback.ResultCallback callback) {
        com.zhy.http.okhttp.OkHttpUtils.get()
                .url(AppPreferences.resolveHost("http://203.0.113.10/scms/User/register"))
                .addParams("from", "phone")
                .addParams("vcode", phone.trim())
                .addParams("pwd", code)
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.logInfo("regisgerResponse=", response);
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                });
    }

    /**
     * Fetches the verification image as a bitmap. On error nothing is delivered, so a caller
     * waiting for onBitmapReady gets no call.
     */
    public void loadVerifyImage(final BitmapCallback callback) {
        com.zhy.http.okhttp.OkHttpUtils.get()
                .url(AppPreferences.resolveHost("http://203.0.113.10/scms/User/verifyImg"))
                .build()
                .execute(new com.zhy.http.okhttp.callback.BitmapCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        if (callback != null) {
                            callback.onBitmapReady(response);
                        }
                    }
                });
    }

    public void registerByEmail(final String email, String verifyCode, String password, final com.f.a.callback.ResultCallback callback) {
        com.zhy.http.okhttp.OkHttpUtils.get()
                .url(AppPreferences.resolveHost("http://203.0.113.10/scms/User/register"))
                .addParams("from", "email")
                .addParams("vcode", verifyCode)
                .addParams("pwd", password)
                .addParams("email", email)
                .addParams("language", SysApplication.getInstance().getDeviceInfo())
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {

                    }

                    // A status of 1 triggers sendEmailCode with the same callback, so on success
                    // the caller receives the email-code reply, not the registration reply. Any
                    // other status passes the registration reply through. If the reply is not JSON
                    // or lacks a status, the exception is only printed and the callback never
                    // runs.
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int status = object.getInt("status");
                            if (status == 1) {//注册成功则发送邮件验证码
                                sendEmailCode(email, callback);
                            } else {
                                if (callback != null) {
                                    callback.onResult(response);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Unlike sendPhoneCode, it sends no language parameter, and errors are dropped without calling
     * back.
     */
    public void sendEmailCode(String email, final com.f.a.callback.ResultCallback callback) {
        com.zhy.http.okhttp.OkHttpUtils.get()
                .url(AppPreferences.resolveHost("http://203.0.113.10/scms/User/getVerifyCode"))
                .addParams("to", "email")
                .addParams("info", email)
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (callback != null)
                            callback.onResult(response);
                    }
                });
    }

}
