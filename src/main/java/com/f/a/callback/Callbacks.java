/*
 * Groups three single-method listener interfaces: one receives an error text, one a string result
 * and one a boolean status.
 */
package com.f.a.callback;

public class Callbacks {
	public interface ErrorCallback
	{
		void onError(String result);
	}
	public interface StringCallback
	{
		void onResult(String result);
	}
	public interface BooleanCallback
	{
		void onStatus(boolean status);
	}
}
