/*
 * Listener that receives the outcome of a request as one string.
 */
package com.f.a.callback;

public interface ResultCallback {
	public abstract void onResult(String result);

}
