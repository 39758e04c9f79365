/*
 * Carries the session binding's parameters, filled in through its nested builder. Each with method
 * writes straight into the one request instance the builder holds and returns the builder, so
 * calls chain in any order.
 */
package com.sdk.login;

import android.content.Context;

import com.f.a.callback.ResultCallback;

/**
 * The session binding that follows an OAuth login (OAuthTask): the session, user, uid, device,
 * channel and tag it is for, and the callback that gets its result.
 */
public class SessionRequest {
	/**
	 * Every field stays null until its with method is called on the builder.
	 */
	private String sessionId;
	private String userId;
	private String uid;
	private String deviceId;
	private String deviceInfo;
	private String channel;
	private String tag;
	private Context context;
	private ResultCallback callback;

	public static class SessionRequestBuilder {
		/**
		 * Created together with the builder, so each builder fills exactly one request. A second
		 * call for the same field overwrites the earlier value.
		 */
		private final SessionRequest request = new SessionRequest();

		public SessionRequestBuilder withSessionId(String sessionId) {
			request.sessionId = sessionId;
			return this;
		}

		public SessionRequestBuilder withUserId(String userId) {
			request.userId = userId;
			return this;
		}

		public SessionRequestBuilder withUid(String uid) {
			request.uid = uid;
			return this;
		}

		public SessionRequestBuilder withDeviceId(String deviceId) {
			request.deviceId = deviceId;
			return this;
		}

		public SessionRequestBuilder withDeviceInfo(String deviceInfo) {
			request.deviceInfo = deviceInfo;
			return this;
		}

		public SessionRequestBuilder withChannel(String channel) {
			request.channel = channel;
			return this;
		}

		public SessionRequestBuilder withTag(String tag) {
			request.tag = tag;
			return this;
		}

		public SessionRequestBuilder withContext(Context context) {
			request.context = context;
			return this;
		}

		public SessionRequestBuilder withCallback(ResultCallback callback) {
			request.callback = callback;
			return this;
		}
	}
}
