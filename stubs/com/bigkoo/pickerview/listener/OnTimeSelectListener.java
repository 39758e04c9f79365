/*
 * Stand-in, picker library (com.a.a.*): time picker result listener, called on confirm with the
 * chosen date and the view the picker was shown for.
 */
package com.a.a.d;

import android.view.View;

import java.util.Date;

public interface g {
    void a(Date date, View v);
}
