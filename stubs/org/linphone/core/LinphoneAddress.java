/*
 * Stand-in for the Linphone SIP engine API (org.linphone.core), as the app and the com.sipphone.sdk
 * stand-in use it. There is no SIP server or door unit here: a call goes through its states and
 * "connects" to nothing (no audio or video flows).
 */
package org.linphone.core;

/**
 * A SIP address "sip:user@domain:port;transport=udp" with an optional display name.
 */
public class LinphoneAddress {

    public enum TransportType {
        LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls
    }

    private final String displayName;
    private final String userName;
    private final String domain;
    private final int port;
    private final TransportType transport;

    public LinphoneAddress(String displayName, String userName, String domain, int port, TransportType transport) {
        this.displayName = displayName;
        this.userName = userName;
        this.domain = domain;
        this.port = port;
        this.transport = transport;
    }

    /** Reads "sip:user@domain:port", "user@domain" or a bare user name (on defaultDomain). */
    public static LinphoneAddress parse(String address, String displayName, String defaultDomain) {
        String rest = address == null ? "" : address.trim();
        if (rest.startsWith("sip:")) {
            rest = rest.substring(4);
        }
        // Everything from the first ';' on is dropped, so a ";transport=tcp" or ";transport=tls"
        // parameter is ignored and the address is always UDP in this stub, unlike Linphone, which
        // keeps the transport given in the address.
        int semicolon = rest.indexOf(';');
        if (semicolon >= 0) {
            rest = rest.substring(0, semicolon);
        }
        String user = rest;
        String domain = defaultDomain;
        int port = 5060;
        int at = rest.indexOf('@');
        if (at >= 0) {
            user = rest.substring(0, at);
            domain = rest.substring(at + 1);
        }
        int colon = domain == null ? -1 : domain.lastIndexOf(':');
        if (colon >= 0) {
            try {
                port = Integer.parseInt(domain.substring(colon + 1));
            } catch (NumberFormatException e) {
                port = 5060;
            }
            domain = domain.substring(0, colon);
        }
        return new LinphoneAddress(displayName, user, domain, port, TransportType.LinphoneTransportUdp);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }

    public TransportType getTransport() {
        return transport;
    }

    public String asStringUriOnly() {
        return "sip:" + userName + "@" + domain + (port != 5060 ? ":" + port : "");
    }

    @Override
    public String toString() {
        return (displayName != null ? "\"" + displayName + "\" " : "") + "<" + asStringUriOnly() + ">";
    }
}
