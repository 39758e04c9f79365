/*
 * Stand-in for the intercom SDK's web access settings (com.sipphone.sdk.access): the address of
 * the access-control server ("http://host[:port]") the other access classes talk to.
 */
package com.sipphone.sdk.access;

public class WebApiConstants {

    private static String httpServer;

    public static synchronized void setHttpServer(String server) {
        httpServer = server;
    }

    public static synchronized String getHttpServer() {
        return httpServer;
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
