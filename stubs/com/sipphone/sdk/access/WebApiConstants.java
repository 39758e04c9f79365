/*
 * Stand-in for the intercom SDK's web access settings (com.sipphone.sdk.access): the address of
 * the access-control server ("http://host[:port]") the other access classes talk to, and their
 * GET to it.
 */
package com.sipphone.sdk.access;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WebApiConstants {

    private static String httpServer;

    public static synchronized void setHttpServer(String server) {
        httpServer = server;
    }

    public static synchronized String getHttpServer() {
        return httpServer;
    }

    /**
     * GET path?name=value&... on the server (blocking); its status and body, or 503 when no server
     * is set or it does not answer.
     */
    static WebReponse get(String path, String... params) {
        String server = getHttpServer();
        if (server == null) {
            return new WebReponse(503, "no access server");
        }
        try {
            StringBuilder url = new StringBuilder(server).append(path);
            for (int i = 0; i + 1 < params.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            connection.disconnect();
            return new WebReponse(status, body.toString("UTF-8"));
        } catch (Exception e) {
            return new WebReponse(503, e.toString());
        }
    }

    /** The server's host name, or "localhost" when no server was set. */
    public static synchronized String getHost() {
        String server = httpServer == null ? "" : httpServer.replaceFirst("^[a-z]+://", "");
        int end = server.length();
        for (char c : new char[]{'/', ':'}) {
            int i = server.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        String host = server.substring(0, end);
        return host.length() == 0 || host.equals("null") ? "localhost" : host;
    }
}
