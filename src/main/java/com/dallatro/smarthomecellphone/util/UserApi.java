package com.dallatro.smarthomecellphone.util;

import android.graphics.Bitmap;

import com.dallatro.smarthomecellphone.adapter2.BitmapCallback;
import com.dallatro.smarthomecellphone.unit.SysApplication;

import org.json.JSONObject;

public class UserApi {

    private static UserApi instance;


    private UserApi() {
    }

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

    public void sendPhoneCode(String phone, final com.f.a.e.b_2 callback) {
        //发送手机验证码
        com.zhy.a.a.a_2.d()
                .a("http://203.0.113.10/scms/User/getVerifyCode")
                .a("to", "phone")
                .a("info", phone)
                .a("language", SysApplication.getInstance().getDeviceInfo())
                .a()
                .b(new com.zhy.a.a.b.d_2() {
                    @Override
                    public void a(c.e call, Exception e, int id) {
                        Logger.logInfo("phoneCodeError=", e.getLocalizedMessage());
                    }

                    @Override
                    public void a(String response, int id) {
                        Logger.logInfo("phoneCodeResponse=", response);
                        if (callback != null) {
                            callback.a(response);
                        }
                    }
                });
    }

    public void loginByPhoneCode(String phone, final com.f.a.e.b_2 callback) {
        com.zhy.a.a.a_2.d()
                .a("http://203.0.113.10/scms/User/getCodeLogin")
                .a("user", phone)
                .a("language", SysApplication.getInstance().getDeviceInfo())
                .a()
                .b(new com.zhy.a.a.b.d_2() {
                    @Override
                    public void a(c.e call, Exception e, int id) {
                        Logger.logInfo("phoneCodeError=", e.getLocalizedMessage());
                    }

                    @Override
                    public void a(String response, int id) {
                        Logger.logInfo("phoneCodeResponse=", response);
                        if (callback != null) {
                            callback.a(response);
                        }
                    }
                });
    }

    public void registerByPhone(String phone, String code, final com.f.a.e.b_2 callback) {
        com.zhy.a.a.a_2.d()
                .a("http://203.0.113.10/scms/User/register")
                .a("from", "phone")
                .a("vcode", phone.trim())
                .a("pwd", code)
                .a()
                .b(new com.zhy.a.a.b.d_2() {
                    @Override
                    public void a(c.e call, Exception e, int id) {

                    }

                    @Override
                    public void a(String response, int id) {
                        Logger.logInfo("regisgerResponse=", response);
                        if (callback != null) {
                            callback.a(response);
                        }
                    }
                });
    }

    public void loadVerifyImage(final BitmapCallback callback) {
        com.zhy.a.a.a_2.d()
                .a("http://203.0.113.10/scms/User/verifyImg")
                .a()
                .b(new com.zhy.a.a.b.a_2() {
                    @Override
                    public void a(c.e call, Exception e, int id) {
                    }

                    @Override
                    public void a(Bitmap response, int id) {
                        if (callback != null) {
                            callback.onBitmapReady(response);
                        }
                    }
                });
    }

    public void registerByEmail(final String email, String verifyCode, String password, final com.f.a.e.b_2 callback) {
        com.zhy.a.a.a_2.d()
                .a("http://203.0.113.10/scms/User/register")
                .a("from", "email")
                .a("vcode", verifyCode)
                .a("pwd", password)
                .a("email", email)
                .a("language", SysApplication.getInstance().getDeviceInfo())
                .a()
                .b(new com.zhy.a.a.b.d_2() {
                    @Override
                    public void a(c.e call, Exception e, int id) {

                    }

                    @Override
                    public void a(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int status = object.getInt("status");
                            if (status == 1) {//注册成功则发送邮件验证码
                                sendEmailCode(email, callback);
                            } else {
                                if (callback != null) {
                                    callback.a(response);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void sendEmailCode(String email, final com.f.a.e.b_2 callback) {
        com.zhy.a.a.a_2.d()
                .a("http://203.0.113.10/scms/User/getVerifyCode")
                .a("to", "email")
                .a("info", email)
                .a()
                .b(new com.zhy.a.a.b.d_2() {
                    @Override
                    public void a(c.e call, Exception e, int id) {

                    }

                    @Override
                    public void a(String response, int id) {
                        if (callback != null)
                            callback.a(response);
                    }
                });
    }

}
