package com.dallatro.smarthomecellphone.unit;

import android.util.Log;

import com.xiaomi.a.a.a.a_2;

 class PushLogger implements a_2 {
    @Override
    public void a(String content, Throwable t) {
        Log.d("PushApplication", content, t);
    }

    @Override
    public void a(String content) {
        Log.d("PushApplication", content);
    }
}
