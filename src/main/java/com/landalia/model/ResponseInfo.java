/*
 * Serializable holder for a response's status code, message text and data string.
 */
package com.landalia.model;

import java.io.Serializable;

public class ResponseInfo implements Serializable {
    public int status;
    public String message;
    public String data;
}
