package com.smarthome.sdk.base;

/**
 * Common base of the SDK's managers (RequestManager). Its subclasses use none of its members.
 */
public abstract class BaseManager {
}
