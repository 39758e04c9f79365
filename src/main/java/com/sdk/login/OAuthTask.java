/*
 * Runs a two-step OAuth authorization-code login off the main thread and reports the outcome as a
 * JSON string through a ResultCallback. performLogin copies the positional arguments of execute
 * into fields, then a GET to the authorize endpoint returns a code, uid and state. If the state
 * matches sessionState, the code is posted to the token endpoint, and a token holding an
 * access_token sets status to 1 and saves the credentials in preferences. onPostExecute hands the
 * string to onLoginResult on the main thread, which gives it to the listener directly or, when not
 * silent and login succeeded, through the callback given to a SessionRequest builder.
 */
package com.sdk.login;

import android.content.Context;
import android.os.AsyncTask;

import com.f.a.callback.ResultCallback;
import com.sdk.core.prefs.PreferenceUtil;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.f.a.util.DebugLog;
import com.f.a.util.ResponseBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OAuthTask extends AsyncTask {

    public ResultCallback listener;
    private String clientId;
    private String clientSecret;
    /**
     * Sent as the state parameter and compared with the state the authorize reply returns; a
     * mismatch ends the login with a null result.
     */
    private String sessionState = "hub_session";
    private String redirectUri;
    private String authorizeUrl = "http://203.0.113.10/oauth2/authorize.php";
    private String tokenUrl = "http://203.0.113.10/oauth2/token.php";
    private Context context;
    private String userId;
    private String uid;
    private String deviceId;
    private String deviceInfo;
    private boolean silent;
    private String tag;
    private String deviceModel;
    private String platform;
    private String channel;
    /**
     * Starts at 0 and is only set to 1, when the token reply holds an access_token; it is copied
     * into the token JSON and gates the session step in onLoginResult.
     */
    private int status;



    @Override
    protected Object doInBackground(Object[] params) {

        return performLogin(params);
    }

    @Override
    protected void onPostExecute(Object o) {

        String result = (String) o;
        onLoginResult(result);
    }

    public OAuthTask(Context context) {
        this.context = context;
    }


    /**
     * Returns this so it can be chained before execute; when true, onLoginResult skips the session
     * step and passes the result straight to the listener.
     */
    public OAuthTask setSilent(boolean silent){
        this.silent = silent;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String performLogin(Object... params) {

        // Fixed order: 0 client id, 1 client secret, 2 redirect URI, 3 user id, 4 device id, 5
        // channel, 6 tag, 7 device info, 8 listener, 9 device model, 10 platform. Fewer arguments
        // leave later fields unchanged, extras are ignored, and a wrong type throws
        // ClassCastException here, outside the try below.
        for (int i = 0; i < params.length; i++) {
            switch (i) {
                case 0:
                    clientId = (String) params[0];
                    break;
                case 1:
                    clientSecret = (String) params[1];
                    break;
                case 2:
                    redirectUri = (String) params[2];
                    break;
                case 3:
                    userId = (String) params[3];
                    break;
                case 4:
                    deviceId = (String) params[4];
                    break;
                case 5:
                    channel = (String) params[5];
                    break;
                case 6:
                    tag = (String) params[6];
                    break;
                case 7:
                    deviceInfo = (String) params[7];
                    break;
                case 8:
                    listener = (ResultCallback) params[8];
                    break;
                case 9:
                    deviceModel = (String) params[9];
                    break;
                case 10:
                    platform = (String) params[10];
                    break;
            }
        }

        // Stays null when the returned state does not match, since no branch below assigns it in
        // that case.
        String results = null;
        try {
            //1.http请求，得到code码
            HttpClient codeClient = new DefaultHttpClient();
            String CodeUrl = authorizeUrl + "?response_type=code" + "&client_id="
                    + clientId + "&redirect_uri=" + redirectUri + "&state=" + sessionState;
            String codeResponse = EntityUtils.toString(codeClient.execute(new HttpGet(AppPreferences.resolveHost(CodeUrl))).getEntity(), "utf-8");
            DebugLog.info("codeResponse:", codeResponse == null ? "null" : "received");
            // A body that is not JSON, or lacks status or the data fields, throws into the catch
            // and gives code 200000.
            JSONObject jsonObj = new JSONObject(codeResponse);
            if (jsonObj.getInt("status") == 1) {
                JSONObject data = jsonObj.getJSONObject("data");
                String code = data.getString("code");
                int responseUid = data.getInt("uid");
                String state = data.getString("state");
                if (sessionState.equals(state)) {
                    //2.请求token
                    HttpClient tokenClient = new DefaultHttpClient();
                    String url = tokenUrl;
                    HttpPost posttoken = new HttpPost(AppPreferences.resolveHost(url));
                    // Form fields of the authorization-code grant, sent URL-encoded as UTF-8,
                    // carrying the code just received.
                    BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("grant_type", "authorization_code");
                    BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("client_id", clientId);
                    BasicNameValuePair basicNameValuePair3 = new BasicNameValuePair("redirect_uri", redirectUri);
                    BasicNameValuePair basicNameValuePair4 = new BasicNameValuePair("client_secret", clientSecret);
                    BasicNameValuePair basicNameValuePair5 = new BasicNameValuePair("code", code);
                    List<BasicNameValuePair> tokenParams = new ArrayList<>();
                    tokenParams.add(basicNameValuePair1);
                    tokenParams.add(basicNameValuePair2);
                    tokenParams.add(basicNameValuePair3);
                    tokenParams.add(basicNameValuePair4);
                    tokenParams.add(basicNameValuePair5);
                    posttoken.setEntity(new UrlEncodedFormEntity(tokenParams, "UTF-8"));

                    HttpResponse httpGetResponse = tokenClient.execute(posttoken);
                    String tokenResponse = EntityUtils.toString(httpGetResponse.getEntity(), "utf-8");
                    DebugLog.info("tokenResponse:", tokenResponse == null ? "null" : "received");
                    JSONObject token = null;
                    // Only HTTP 200 is parsed; any other status leaves token null, so the result
                    // becomes code 200002.
                    if (httpGetResponse.getStatusLine().getStatusCode() == 200) {
                        token = new JSONObject(tokenResponse);
                        // A 200 reply without access_token still returns the token JSON, with
                        // status 0 added.
                        if (!token.isNull("access_token")) {
                            status = 1;
                            uid = String.valueOf(responseUid);
                            token.put("uid", responseUid);
                            // RequestManager.login later reads key_userid, key_appid (stored here
                            // as the int uid) and key_devid, which it passes through AesCipher
                            // decrypt, so the device id stored here is what that decrypt receives.
                            PreferenceUtil.put(context, "key_clientid", clientId);
                            PreferenceUtil.put(context, "key_clientsecret", clientSecret);
                            PreferenceUtil.put(context, "key_redicturl", redirectUri);
                            PreferenceUtil.put(context, "key_userid", userId);
                            PreferenceUtil.put(context, "key_appid", responseUid);
                            PreferenceUtil.put(context, "key_token", token.getString("access_token"));
                            PreferenceUtil.put(context, "key_devmodel", deviceModel);
                            PreferenceUtil.put(context, "key_plateform", platform);
                            PreferenceUtil.put(context, "key_devid", deviceId);
                        }
                        token.put("status", status);
                    }
                    DebugLog.info("token=", token == null ? "null" : "received");

                    results = token == null ? ResponseBuilder.buildResponse(200002, null) : token.toString();

                }
            } else {
                results = ResponseBuilder.buildResponse(200001, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            results = ResponseBuilder.buildResponse(200000, null);
            DebugLog.error("okhttp:", "connect erro." + e.getLocalizedMessage());
        }

        return results;
    }

    protected void onLoginResult(final String result) {

        super.onPostExecute(result);
        DebugLog.info("onPostExecute=", "result=" + (result == null ? "null" : "received") +
                "/devid="+deviceId+
                "/acce");
        try {
            // Only a non-silent successful login takes the session path; every other case,
            // including a null result, goes straight to the listener.
            if (!silent&&status==1) {//如果自动绑定且授权登陆成功
               new SessionRequest.SessionRequestBuilder()
                        .withSessionId(userId+uid)
                        .withUserId(userId)
                        .withUid(uid)
                        .withDeviceId(deviceId)
                        .withDeviceInfo(deviceInfo)
                        .withChannel(channel)
                        .withTag(tag)
                        .withContext(context)
                        .withCallback(new ResultCallback(){

                            @Override
                            public void onResult(String result2) {
                                // A null reply, a missing listener or a reply without status
                                // forwards nothing.
                                if(listener!=null&&result2!=null){
                                    try {
                                        JSONObject jo = new JSONObject(result2);
                                        if(!jo.isNull("status")){
                                            int code = jo.getInt("status");
                                            DebugLog.info("accessTokenAddUser:", code + "/" + result2);
                                            // Status 1 or 2 forwards the original token result;
                                            // any other status forwards the session reply instead.
                                            if (code == 1 || code == 2) {
                                                listener.onResult(result);
                                            }else {
                                                listener.onResult(result2);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

            } else{//无需绑定
                if(listener!=null){
                    listener.onResult(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
