/*
 * Stand-in for okhttputils' BitmapCallback: the reply body decoded as an image (null when it is
 * not one). (Part of the okhttputils stand-in; see com.zhy.http.okhttp.OkHttpUtils.)
 */
package com.zhy.http.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;

public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public Bitmap parseNetworkResponse(Response response, int id) throws Exception {
        byte[] bytes = response.body().bytes();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
