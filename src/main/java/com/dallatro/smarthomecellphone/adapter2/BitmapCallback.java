/*
 * Callback contract for receiving a Bitmap once it has been produced.
 */
package com.dallatro.smarthomecellphone.adapter2;

import android.graphics.Bitmap;

public interface BitmapCallback {
	public void onBitmapReady(Bitmap bitmap); 
}
