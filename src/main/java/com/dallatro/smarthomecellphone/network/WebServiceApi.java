/*
 * Builds SOAP requests for a cloud service as hand-concatenated XML strings, sends them over HTTP
 * and turns each reply into a decrypted string or a JSONObject. Every public call gets a
 * CryptoUtils instance for one fixed key, encrypts most field values with it, and embeds a few
 * (ids, counts, direction, language) as plain text. The finished envelope goes to
 * postSoapEnvelope, which posts it and hands the response stream to readReturnValue to pull out
 * the text of the first return element. The JSON-returning methods decrypt that text and parse it,
 * yielding null when nothing came back. fetchUrl is a separate plain read of a URL's whole body.
 */
package com.dallatro.smarthomecellphone.network;

import android.content.Context;

import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.unit.CryptoUtils;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.VersionUtil2;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.storage.AppPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class WebServiceApi {

    /**
     * Application instance captured once when the class loads and shared by every call; its
     * getDeviceInfo() supplies the language element in most requests.
     */
    private static SysApplication app = SysApplication.getInstance();


    /**
     * Sends one call record. Duration, direction and language travel unencrypted while the
     * identifying and time fields are encrypted, and the decrypted return text is handed back as a
     * plain string.
     */
    public static String pushCallHistory(int callDuration, String callID, int direction, String callerName, String status, String calleeName, String startDate, String timeStamp, String language) {
        CryptoUtils cryptoUtils = CryptoUtils.getInstanceWithKey("CRYPTO_KEY_PLACEHOLDER");
        String xmlstr = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'><SOAP-ENV:Body><ns1:pushCallHistory>" +
                "<callDuration>" + callDuration + "</callDuration>" +
                "<callID>" + cryptoUtils.encrypt(callID) + "</callID>" +
                "<direction>" + direction + "</direction>" +
                "<status>" + cryptoUtils.encrypt(status) + "</status>" +
                "<calleeName>" + cryptoUtils.encrypt(calleeName) + "</calleeName>" +
                "<callerName>" + cryptoUtils.encrypt(callerName) + "</callerName>" +
                "<startDate>" + cryptoUtils.encrypt(startDate) + "</startDate>" +
                "<timeStamp>" + cryptoUtils.encrypt(timeStamp) + "</timeStamp>" +
                "<language>" + language + "</language>" +
                "</ns1:pushCallHistory></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        return cryptoUtils.decrypt(postSoapEnvelope(xmlstr));
    }

    /**
     * signKey and language are embedded exactly as given; only the user name, mobile number and
     * card number are encrypted first.
     */
    public static String registerBindFreeView(String devUserName, String mobile, String signKey, String cardNumber, String language) {
        CryptoUtils cryptoUtils = CryptoUtils.getInstanceWithKey("CRYPTO_KEY_PLACEHOLDER");
        String xmlstr = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'><SOAP-ENV:Body><ns1:registerBindFreeView>" +
                "<devUserName>" + cryptoUtils.encrypt(devUserName) + "</devUserName>" +
                "<mobile>" + cryptoUtils.encrypt(mobile) + "</mobile>" +
                "<signKey>" + signKey + "</signKey>" +
                "<cardNumber>" + cryptoUtils.encrypt(cardNumber) + "</cardNumber>" +
                "<language>" + language + "</language>" +
                "</ns1:registerBindFreeView></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        return cryptoUtils.decrypt(postSoapEnvelope(xmlstr));
    }

    /**
     * 验证版本更新
     */
    public static String checkAppVersion(Context context, int versionCode, String packageName) {
        // Unlike the other requests, language comes from LanguageSwitcher for the passed context
        // rather than from app.getDeviceInfo(); the version code is sent in plain form and only
        // the package name is encrypted.
        CryptoUtils cryptoUtils = CryptoUtils.getInstanceWithKey("CRYPTO_KEY_PLACEHOLDER");
        String xmlstr = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'><SOAP-ENV:Body><ns1:checkAppVersion>" +
                "<versionCode>" + versionCode + "</versionCode>" +
                "<language>" + LanguageSwitcher.getLanguageSetting(context) + "</language>" +
                "<packageName>" + cryptoUtils.encrypt(packageName) + "</packageName>" +
                "</ns1:checkAppVersion></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        return cryptoUtils.decrypt(postSoapEnvelope(xmlstr));
    }

    /**
     * 手机号登录
     */
    public static JSONObject phoneLogin(String phone, String code) throws JSONException {
        // Stays null unless the server returned non-empty text, so callers must handle a null
        // result as well as a JSONException.
        JSONObject jobj = null;
        CryptoUtils cryptoUtils = CryptoUtils.getInstanceWithKey("CRYPTO_KEY_PLACEHOLDER");
        String xmlstr = "";

        // An installed version code of 560 or above selects the appPhoneLogin operation; any lower
        // code sends the same three fields under phoneLogin instead.
        if (VersionUtil2.getVersionCode(SysApplication.getInstance()) >= 560) {
            xmlstr = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'><SOAP-ENV:Body><ns1:appPhoneLogin>" +
                    "<phone>" + cryptoUtils.encrypt(phone) + "</phone>" +
                    "<code>" + cryptoUtils.encrypt(code) + "</code>" +
                    "<language>" + app.getDeviceInfo() + "</language>" +
                    "</ns1:appPhoneLogin></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        } else {
            xmlstr = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'><SOAP-ENV:Body><ns1:phoneLogin>" +
                    "<phone>" + cryptoUtils.encrypt(phone) + "</phone>" +
                    "<code>" + cryptoUtils.encrypt(code) + "</code>" +
                    "<language>" + app.getDeviceInfo() + "</language>" +
                    "</ns1:phoneLogin></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        }

        // postSoapEnvelope gives null on a network failure and an empty string when the reply
        // could not be parsed; both cases skip decryption and leave jobj null.
        String result = postSoapEnvelope(xmlstr);
        if (result != null && !result.equals("")) {
            String returnStr = cryptoUtils.decrypt(result);
            Logger.logInfo("云端returnStr", "returnStr:" + returnStr);
            // Throws JSONException when the decrypted text is not a JSON object, so a reply in any
            // other format reaches the caller as an exception.
            jobj = new JSONObject(returnStr);
        }

        return jobj;
    }

    /**
     * 手机号注册验证用户注册
     *
     * @param code  验证码
     */
    public static JSONObject phoneCodeReg(String phone, String userpwd, String code) throws JSONException {
        JSONObject jobj = null;
        CryptoUtils cryptoUtils = CryptoUtils.getInstanceWithKey("CRYPTO_KEY_PLACEHOLDER");
        String xmlstr = "";

        // Same version switch as phoneLogin: a code of 560 or above calls appPhoneCodeReg,
        // otherwise phoneCodeReg. The plat value is a fixed literal, encrypted like the
        // user-supplied fields.
        if (VersionUtil2.getVersionCode(SysApplication.getInstance()) >= 560) {
            xmlstr = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'><SOAP-ENV:Body><ns1:appPhoneCodeReg>" +
                    "<phone>" + cryptoUtils.encrypt(phone) + "</phone>" +
                    "<pass>" + cryptoUtils.encrypt(userpwd) + "</pass>" +
                    "<code>" + cryptoUtils.encrypt(code) + "</code>" +
                    "<plat>" + cryptoUtils.encrypt("smarthome") + "</plat>" +
                    "<language>" + app.getDeviceInfo() + "</language>" +
                    "</ns1:appPhoneCodeReg></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        } else {
            xmlstr = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'><SOAP-ENV:Body><ns1:phoneCodeReg>" +
                    "<phone>" + cryptoUtils.encrypt(phone) + "</phone>" +
                    "<pass>" + cryptoUtils.encrypt(userpwd) + "</pass>" +
                    "<code>" + cryptoUtils.encrypt(code) + "</code>" +
                    "<plat>" + cryptoUtils.encrypt("smarthome") + "</plat>" +
                    "<language>" + app.getDeviceInfo() + "</language>" +
                    "</ns1:phoneCodeReg></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        }

        String result = postSoapEnvelope(xmlstr);
        if (result != null && !result.equals("")) {
            String returnStr = cryptoUtils.decrypt(result);
            Logger.logInfo("云端returnStr", "returnStr:" + returnStr);
            jobj = new JSONObject(returnStr);
        }

        return jobj;
    }

    /**
     * 检查手机验证码
     */
    public static JSONObject isPhoneCode(String phone, String code) throws JSONException {
        JSONObject jobj = null;
        CryptoUtils cryptoUtils = CryptoUtils.getInstanceWithKey("CRYPTO_KEY_PLACEHOLDER");
        // Only one operation name here, with no version switch; the reply is checked, decrypted
        // and parsed the same way as in phoneLogin.
        String xmlstr = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'><SOAP-ENV:Body><ns1:isPhoneCode>" +
                "<phone>" + cryptoUtils.encrypt(phone) + "</phone>" +
                "<code>" + cryptoUtils.encrypt(code) + "</code>" +
                "<language>" + app.getDeviceInfo() + "</language>" +
                "</ns1:isPhoneCode></SOAP-ENV:Body></SOAP-ENV:Envelope>";

        String result = postSoapEnvelope(xmlstr);
        if (result != null && !result.equals("")) {
            String returnStr = cryptoUtils.decrypt(result);
            Logger.logInfo("云端returnStr", "returnStr:" + returnStr);
            jobj = new JSONObject(returnStr);
        }

        return jobj;
    }


    /**
     * 添加网关
     */
    public static JSONObject addGw(Context context, String uid, String devicID, String defaultHomeID, String gwName, int nodeCount, GatewayInfo gatewayInfo) throws JSONException {
        JSONObject jobj = null;
        CryptoUtils cryptoUtils = CryptoUtils.getInstanceWithKey("CRYPTO_KEY_PLACEHOLDER");
        // The group id falls back to this fixed literal unless the gateway reports a positive id.
        // For example, getGroupId() of 0 or -1 sends the literal, while 12 sends "12".
        String defaultGroupID = "20170808";
        if (gatewayInfo.getGroupId() > 0) {
            defaultGroupID = String.valueOf(gatewayInfo.getGroupId());
        }
        Logger.logInfo("defaultGroupID", defaultGroupID);
        // uid and sort (taken from nodeCount) are sent in plain text; the device, home, group and
        // gateway name are encrypted.
        String xmlstr = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'><SOAP-ENV:Body><ns1:addGw>" +
                "<uid>" + uid + "</uid>" +
                "<devid>" + cryptoUtils.encrypt(devicID) + "</devid>" +
                "<homeid>" + cryptoUtils.encrypt(defaultHomeID) + "</homeid>" +
                "<groupid>" + cryptoUtils.encrypt(defaultGroupID) + "</groupid>" +
                "<gwname>" + cryptoUtils.encrypt(gwName) + "</gwname>" +
                "<sort>" + nodeCount + "</sort>" +
                "<language>" + app.getDeviceInfo() + "</language>" +
                "</ns1:addGw></SOAP-ENV:Body></SOAP-ENV:Envelope>";

        String result = postSoapEnvelope(xmlstr);
        if (result != null && !result.equals("")) {
            String returnStr = cryptoUtils.decrypt(result);
            Logger.logDebug("添加网关returnStr", "returnStr:" + returnStr);
            jobj = new JSONObject(returnStr);
        }
        return jobj;
    }

    /**
     * 修改或删除网关
     *
     * @param uid         --用户ID
     * @param type        1---修改网关    2---删除网关
     */
    public static JSONObject modifyGw(int uid, String devicID, String gwName, int sort, int type, GatewayInfo gatewayInfo) throws JSONException {
        JSONObject jobj = null;
        CryptoUtils cryptoUtils = CryptoUtils.getInstanceWithKey("CRYPTO_KEY_PLACEHOLDER");
        // Same group fallback as addGw, applied before either branch so both the delete and the
        // update request carry a group id.
        String defaultGroupID = "20170808";
        if (gatewayInfo.getGroupId() > 0) {
            defaultGroupID = String.valueOf(gatewayInfo.getGroupId());
        }
        String xmlstr = "";
        // A type of 2 sends deleteGw with only uid, group and device, so gwName and sort are
        // ignored. Any other value, not only 1, sends updateGw with the name and sort as well.
        if (type == 2) {
            xmlstr = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'><SOAP-ENV:Body><ns1:deleteGw>" +
                    "<uid>" + uid + "</uid>" +
                    "<groupid>" + cryptoUtils.encrypt(defaultGroupID) + "</groupid>" +
                    "<devid>" + cryptoUtils.encrypt(devicID) + "</devid>" +
                    "<language>" + app.getDeviceInfo() + "</language>" +
                    "</ns1:deleteGw></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        } else {
            xmlstr = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'><SOAP-ENV:Body><ns1:updateGw>" +
                    "<uid>" + uid + "</uid>" +
                    "<devid>" + cryptoUtils.encrypt(devicID) + "</devid>" +
                    "<groupid>" + cryptoUtils.encrypt(defaultGroupID) + "</groupid>" +
                    "<gwname>" + cryptoUtils.encrypt(gwName) + "</gwname>" +
                    "<sort>" + sort + "</sort>" +
                    "<language>" + app.getDeviceInfo() + "</language>" +
                    "</ns1:updateGw></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        }

        String result = postSoapEnvelope(xmlstr);
        if (result != null && !result.equals("")) {
            String returnStr = cryptoUtils.decrypt(result);
            Logger.logDebug("网关returnStr", "returnStr:" + returnStr);
            jobj = new JSONObject(returnStr);
        }
        return jobj;
    }

    /**
     * 检查网关用户关系
     */
    public static JSONObject gwCheck(int Uuid, String devicID, String gatewayName, String ip) throws JSONException {
        JSONObject jobj = null;
        CryptoUtils cryptoUtils = CryptoUtils.getInstanceWithKey("CRYPTO_KEY_PLACEHOLDER");
        // The ip argument is encrypted into the hostName element alongside the encrypted device id
        // and gateway name; the user id travels unencrypted.
        String xmlstr = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'><SOAP-ENV:Body><ns1:gwCheck>" +
                "<uid>" + Uuid + "</uid>" +
                "<devid>" + cryptoUtils.encrypt(devicID) + "</devid>" +
                "<name>" + cryptoUtils.encrypt(gatewayName) + "</name>" +
                "<hostName>" + cryptoUtils.encrypt(ip) + "</hostName>" +
                "<language>" + app.getDeviceInfo() + "</language>" +
                "</ns1:gwCheck></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        String result = postSoapEnvelope(xmlstr);
        if (result != null && !result.equals("")) {
            String returnStr = cryptoUtils.decrypt(result);
            Logger.logDebug("检查网关用户关系returnStr", "returnStr:" + returnStr);
            jobj = new JSONObject(returnStr);
        }
        return jobj;
    }

    /**
     * Parses the SOAP response with DOM and returns the text of the first element named return. It
     * yields an empty string when the parser cannot be built or the stream fails to parse, since
     * those exceptions are only printed.
     */
    private static String readReturnValue(InputStream is) {
        String value = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // 禁止 DOCTYPE, 不解析外部实体
        try {
            // Refusing DOCTYPE declarations stops the parser from loading external entities. A
            // parser lacking the feature still proceeds, relying on
            // setExpandEntityReferences(false) below.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // 解析器不支持该特性
        }
        dbf.setExpandEntityReferences(false);
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc;
            try {
                doc = db.parse(is);
                Element root = doc.getDocumentElement();
                // The factory is left non-namespace-aware, so this matches elements whose tag name
                // is exactly return, searching every depth under the root and taking the first
                // text child of the first match.
                value = root.getElementsByTagName("return").item(0).getFirstChild().getNodeValue();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        }
        return value;
    }

    /**
     * 云端接口
     */
    public static String postSoapEnvelope(String xmlInfo) {
        // Posts the envelope to the service endpoint and returns readReturnValue's result; any
        // exception, including connect or read timeouts, is printed and null is returned.
        Logger.logInfo("WebService", "xmlInfo:" + xmlInfo);
        // The fixed endpoint is passed through AppPreferences.resolveHost, and the string it
        // returns is what the connection is opened to.
        String url = AppPreferences.resolveHost("http://203.0.113.10:9090/servicev2.php?wsdl");
        Logger.logInfo("url:", url);
        String result = null;
        try {
            URL u = new URL(url);
            // setDoOutput(true) lets the request carry the envelope as its body. Both timeouts are
            // 10 seconds, so an unreachable server fails after roughly that long and the caller
            // receives null.
            URLConnection uc = u.openConnection();
            // 连接使用POST方式
            uc.setDoOutput(true);
            // 创建连接超时
            uc.setConnectTimeout(10 * 1000);
            // 读取超时
            uc.setReadTimeout(10 * 1000);
            // 不使用网络缓存
            uc.setRequestProperty("Pragma", "no-cache");
            uc.setRequestProperty("Cache-Control", "no-cache");
            // Content-Type text/xml is the media type SOAP 1.1 expects for the envelope body.
            uc.setRequestProperty("Content-Type", "text/xml");
            // The writer uses the default charset. It must be flushed and closed before
            // getInputStream, which completes the request and reads the reply.
            OutputStreamWriter out = new OutputStreamWriter(uc.getOutputStream());
            String xmlInfo1 = new String(xmlInfo.getBytes("UTF-8"));
            out.write(xmlInfo1);
            out.flush();
            out.close();
            InputStream in;
            in = uc.getInputStream();
            // readReturnValue consumes the stream through the DOM parser before it is closed here.
            result = readReturnValue(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 云端接口
     */
    public static String fetchUrl(String url) {
        // Reads the whole response body of a URL as one string, after passing the URL through
        // AppPreferences.resolveHost. Timeouts are 5 seconds each, and any exception yields null.
        String result = null;
        try {
            URL u = new URL(AppPreferences.resolveHost(url));
            URLConnection uc = u.openConnection();
            // 连接使用POST方式
            uc.setDoOutput(true);
            // 创建连接超时
            uc.setConnectTimeout(5 * 1000);
            // 读取超时
            uc.setReadTimeout(5 * 1000);
            // 不使用网络缓存
            uc.setRequestProperty("Pragma", "no-cache");
            uc.setRequestProperty("Cache-Control", "no-cache");
            uc.setRequestProperty("Content-Type", "text/xml");
            // No body is written here; the request completes and the reply is read when
            // getInputStream is called.
            InputStream in = uc.getInputStream();
            StringBuilder builder = new StringBuilder();
            // InputStreamReader without a charset decodes the body with the default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            // readLine strips line terminators, so joined lines lose their breaks; lines "a" and
            // "b" come back as "ab". An empty body yields an empty string rather than null.
            do {
                line = reader.readLine();
                if (line != null) {
                    builder.append(line);
                }
            } while (line != null);
            result = builder.toString();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
