/*
 * Stand-in for the P2P camera SDK's register reply (com.p2p.core.network), as
 * P2PClient.parseResult reads it.
 */
package com.p2p.core.network;

public class RegisterResult {
    public String errorCode;

    @Override
    public String toString() {
        return "RegisterResult [errorCode=" + errorCode + "]";
    }
}
