/*
 * Sends SOAP requests to a fixed web service for login, gateway listing, gateway checks, update
 * queries and OAuth gateway calls. Each request method builds an XML envelope, stores the caller's
 * callback in one shared field and starts a WebRequestTask; most methods encrypt some fields with
 * the shared AesCipher first. The task posts the XML on a worker thread, takes the text of the
 * reply's first return element, decrypts it and hands the result to the stored callback on the
 * main thread. Because the callback field is shared, a second request started before the first
 * returns sends both results to the second callback.
 */
package com.sdk.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.f.a.callback.ResultCallback;
import com.sdk.core.prefs.PreferenceUtil;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.f.a.util.AesCipher;
import com.f.a.util.AppUtils;
import com.f.a.util.DebugLog;
import com.f.a.util.ResponseBuilder;

public class WebService {
	private static String serverUrl = "http://203.0.113.10:9090/servicev2.php?wsdl";

	/**
	 * A single slot that every request method overwrites and that is read only when a task
	 * finishes.
	 */
	private ResultCallback callback;
	private String aesKey = "AES_KEY_16_BYTES";
	private Context context;
	private AesCipher aesUtils;

	/**
	 * Takes the shared cipher for aesKey; the encryption in the request methods and the decryption
	 * in request both use this instance.
	 */
	public WebService(Context context) {
		this.context = context;
		if (aesUtils == null) {
			aesUtils = AesCipher.getKeyed(aesKey);
		}
	}

	/**
	 * login
	 */
	public void loginCloud(String user, String password, String languageCode,
			ResultCallback cb) {
		int verCode = AppUtils.getVersionCode(context);
		String xmlInfo = "";
		// Version codes above 541 call appCloudLogin and lower ones call cloudLogin. With
		// versionName 5.4.2 the code is 542, so appCloudLogin is used; a version name that does
		// not parse gives 0 and the older call.
		if (verCode > 541) {
			xmlInfo = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'>"
					+ "<SOAP-ENV:Body><ns1:appCloudLogin>"
					+ "<username>"
					+ aesUtils.encrypt(user)
					+ "</username>"
					+ "<password>"
					+ aesUtils.encrypt(password)
					+ "</password><ver>"
					+ aesUtils.encrypt("")
					+ "</ver><language>"
					+ languageCode
					+ "</language></ns1:appCloudLogin></SOAP-ENV:Body></SOAP-ENV:Envelope>";
		} else {
			xmlInfo = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'>"
					+ "<SOAP-ENV:Body><ns1:cloudLogin>"
					+ "<username>"
					+ aesUtils.encrypt(user)
					+ "</username>"
					+ "<password>"
					+ aesUtils.encrypt(password)
					+ "</password><ver>"
					+ aesUtils.encrypt("")
					+ "</ver><language>"
					+ languageCode
					+ "</language></ns1:cloudLogin></SOAP-ENV:Body></SOAP-ENV:Envelope>";
		}
		// The callback is stored before the task starts so that onPostExecute finds it.
		this.callback = cb;
		new WebRequestTask().execute(new String[] { xmlInfo });
	}

	/**
	 * Get the gateway list
	 */
	public void listGateways(int uid, String languageCode, ResultCallback cb) {
		String xmlInfo = "";
		AesCipher.getKeyed(aesKey);

		// uid and language go unencrypted in this call.
		xmlInfo = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'>"
				+ "<SOAP-ENV:Body><ns1:listGw>"
				+ "<uid>"
				+ uid
				+ "</uid>"
				+ "<language>"
				+ languageCode
				+ "</language></ns1:listGw></SOAP-ENV:Body></SOAP-ENV:Envelope>";

		this.callback = cb;
		new WebRequestTask().execute(new String[] { xmlInfo });
	}

	/**
	 * Check a gateway
	 */
	public void checkGateway(int uid, String devid, String gwName,
			String clientType, int id, String languageCode, ResultCallback cb) {
		String xmlInfo = "";

		// Logged only when DebugLog's debug flag is on.
		DebugLog.error("gwCheck=", Build.MODEL + "/" + Build.VERSION.RELEASE
				+ "/" + devid + "/" + id);

		// sysVersion carries the app's version name, not the system release, and devModel carries
		// the device model.
		xmlInfo = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'>"
				+ "<SOAP-ENV:Body><ns1:gwCheck>"
				+ "<uid>"
				+ uid
				+ "</uid>"
				+ "<devid>"
				+ aesUtils.encrypt(devid)
				+ "</devid>"
				+ "<name>"
				+ aesUtils.encrypt(gwName)
				+ "</name>"
				+ "<hostName>"
				+ aesUtils.encrypt(clientType)
				+ "</hostName>"
				+ "<id>"
				+ id
				+ "</id>"
				+ "<devModel>"
				+ aesUtils.encrypt(Build.MODEL)
				+ "</devModel>"
				+ "<sysVersion>"
				+ aesUtils.encrypt(AppUtils.getVersionName(context))
				+ "</sysVersion>"
				+ "<platform>"
				+ aesUtils.encrypt("smarthome")
				+ "</platform>"
				+ "<language>"
				+ languageCode
				+ "</language></ns1:gwCheck></SOAP-ENV:Body></SOAP-ENV:Envelope>";
		this.callback = cb;
		new WebRequestTask().execute(new String[] { xmlInfo });
	}

	/**
	 * Get the update status
	 */
	public void getUpdateState(String devid, int oemid, String code,
			ResultCallback cb) {
		String xmlInfo = "";

		// The oemid argument is sent inside the uid element, and devid is the only encrypted
		// field.
		xmlInfo = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'>"
				+ "<SOAP-ENV:Body><ns1:getUpdateState>"
				+ "<devid>"
				+ aesUtils.encrypt(devid)
				+ "</devid><uid>"
				+ oemid
				+ "</uid>"
				+ "<language>"
				+ code
				+ "</language></ns1:getUpdateState></SOAP-ENV:Body></SOAP-ENV:Envelope>";

		this.callback = cb;
		new WebRequestTask().execute(new String[] { xmlInfo });
	}

	/**
	 * Request an update
	 */
	public void addUpdateApply(String devid, int oemid, String langCode,
			ResultCallback cb) {
		String xmlInfo = "";

		// Same layout as getUpdateState, under the addUpdApply action.
		xmlInfo = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'>"
				+ "<SOAP-ENV:Body><ns1:addUpdApply>"
				+ "<devid>"
				+ aesUtils.encrypt(devid)
				+ "</devid><uid>"
				+ oemid
				+ "</uid>"
				+ "<language>"
				+ langCode
				+ "</language></ns1:addUpdApply></SOAP-ENV:Body></SOAP-ENV:Envelope>";

		this.callback = cb;
		new WebRequestTask().execute(new String[] { xmlInfo });
	}

	/**
	 * Check a gateway with OAuth
	 */
	public void checkGatewayOauth(String uid, String devid, String oauth_uid,
			String access_token, String clientType, ResultCallback cb) {
		String xmlInfo = "";

		// The token, device model and platform are read from stored preferences, each defaulting
		// to an empty string when absent. The language comes from getLanguage rather than from an
		// argument.
		xmlInfo = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'>"
				+ "<SOAP-ENV:Body><ns1:gwCheckOauth>"
				+ "<uid>"
				+ aesUtils.encrypt(uid)
				+ "</uid>"
				+ "<devid>"
				+ aesUtils.encrypt(devid)
				+ "</devid>"
				+ "<oauth_uid>"
				+ aesUtils.encrypt(oauth_uid)
				+ "</oauth_uid>"
				+ "<access_token>"
				+ aesUtils.encrypt(PreferenceUtil.get(context, "key_token", "").toString())
				+ "</access_token>"
				+ "<hostName>"
				+ aesUtils.encrypt(clientType)
				+ "</hostName>"
				+ "<devModel>"
				+ aesUtils.encrypt(PreferenceUtil.get(context, "key_devmodel", "").toString())
				+ "</devModel>"
				+ "<platform>"
				+ aesUtils.encrypt(PreferenceUtil.get(context, "key_plateform", "").toString())
				+ "</platform>"
				+ "<sysVersion>"
				+ aesUtils.encrypt("1.0")
				+ "</sysVersion>"
				+ "<language>"
				+ getLanguage()
				+ "</language></ns1:gwCheckOauth></SOAP-ENV:Body></SOAP-ENV:Envelope>";

		this.callback = cb;
		new WebRequestTask().execute(new String[] { xmlInfo });
	}

	/**
	 * Add a gateway with OAuth
	 */
	protected void addGatewayOauth(String uid, String devid, String homeid,
			String gwName, String oauth_uid, int sort, ResultCallback cb) {
		String xmlInfo = "";

		// Like checkGatewayOauth, takes the token from the key_token preference and the language
		// from getLanguage; sort goes unencrypted.
		xmlInfo = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:ns1='http://203.0.113.10:9090'>"
				+ "<SOAP-ENV:Body><ns1:addGwOauth>"
				+ "<uid>"
				+ aesUtils.encrypt(uid)
				+ "</uid>"
				+ "<devid>"
				+ aesUtils.encrypt(devid)
				+ "</devid>"
				+ "<homeid>"
				+ aesUtils.encrypt(homeid)
				+ "</homeid>"
				+ "<gwname>"
				+ aesUtils.encrypt(gwName)
				+ "</gwname>"
				+ "<oauth_uid>"
				+ aesUtils.encrypt(oauth_uid)
				+ "</oauth_uid>"
				+ "<sort>"
				+ sort
				+ "</sort>"
				+ "<access_token>"
				+ aesUtils.encrypt(PreferenceUtil.get(context, "key_token", "").toString())
				+ "</access_token>"
				+ "<language>"
				+ getLanguage()
				+ "</language></ns1:addGwOauth></SOAP-ENV:Body></SOAP-ENV:Envelope>";

		this.callback = cb;
		new WebRequestTask().execute(new String[] { xmlInfo });
	}

	/**
	 * doInBackground runs request on a worker thread; onPostExecute then passes the result to
	 * handleResponse on the main thread.
	 */
	private class WebRequestTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String[] params) {
			return request(new String[] { params[0] });
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Never throws. A null or empty reply and any exception both become a ResponseBuilder JSON
		 * with status 0, and a reply that fails to decrypt is returned as received.
		 */
		protected String request(String... xmlEntity) {
			String result = "";

			DebugLog.info(DebugLog.tag, xmlEntity[0] + "/WebRequestTask");
			try {
				String strJson = postXml(xmlEntity[0]);
				if (strJson == null || strJson.equals(""))
					result = ResponseBuilder.buildResponse(0, "" );
				else
					result = aesUtils.decrypt(strJson);

			} catch (Exception e) {
				e.printStackTrace();
				result = ResponseBuilder.buildResponse(0, "");
			}

			return result;
		}

		/**
		 * Reads the outer callback at delivery time, so the callback of the most recently started
		 * request receives this result.
		 */
		protected void handleResponse(String result) {
			super.onPostExecute(result);
			DebugLog.info(DebugLog.tag, result.toString() + "/webPost");
			if(callback != null)callback.onResult("" + result);
		}

	}

	/**
	 * Blocks until the reply arrives, so it must run off the main thread, as it does inside
	 * WebRequestTask. setDoOutput makes an HTTP connection send the body as a POST. The connect
	 * and read steps each time out after 10 seconds, and the URL passes through
	 * AppPreferences.resolveHost before the connection opens.
	 */
	public static String postXml(String xmlInfo) throws IOException {
		DebugLog.info("WebService", "xmlInfo:" + xmlInfo);
		String wsdl = serverUrl;
		DebugLog.info("url:", wsdl);
		URL url = new URL(AppPreferences.resolveHost(wsdl));
		URLConnection urlConn = url.openConnection();
		urlConn.setDoOutput(true);

		urlConn.setConnectTimeout(10000);
		urlConn.setReadTimeout(10000);

		urlConn.setRequestProperty("Pragma", "no-cache");
		urlConn.setRequestProperty("Cache-Control", "no-cache");
		urlConn.setRequestProperty("Content-Type", "text/xml");

		OutputStreamWriter out = new OutputStreamWriter(
				urlConn.getOutputStream());
		out.write(new String(xmlInfo.getBytes("UTF-8")));
		out.flush();
		out.close();

		// Getting the input stream sends the request and waits for the reply; an HTTP error status
		// throws IOException, which request catches.
		InputStream is = urlConn.getInputStream();
		String returnValue = parseReturnValue(is);
		is.close();

		return returnValue;
	}

	/**
	 * Returns the text of the first child of the first return element, or an empty string on parse
	 * or I/O errors. A reply without a return element makes item(0) null and throws
	 * NullPointerException. That exception is not caught here and reaches the handler in request.
	 */
	private static String parseReturnValue(InputStream is) {
		String ret = "";
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		try {
			// reject DOCTYPE declarations so that no external entities are resolved
			docBuilderFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support this feature
		}
		try {
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			try {
				Document doc = docBuilder.parse(is);
				Element root = doc.getDocumentElement();
				NodeList nl = root.getElementsByTagName("return");
				ret = nl.item(0).getFirstChild().getNodeValue();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String getLanguage() {
		String language = "";
		String locale = Locale.getDefault().toString().toUpperCase();

		if (locale.contains("")) {
			language = "";
		} else if (locale.contains("")) {
			language = "";
		}

		return language;
	}
}
