/*
 * Stand-in for the vivo push SDK (com.vivo.push.model): a notification the user tapped.
 */
package com.vivo.push.model;

import java.io.Serializable;

/**
 * Empty here, unlike the vivo SDK class, which carries the message's title, content and
 * parameters.
 */
public class UPSNotificationMessage implements Serializable {
}
