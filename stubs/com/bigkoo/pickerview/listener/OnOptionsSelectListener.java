/*
 * Stand-in, picker library (com.a.a.*): option picker result listener, called with the chosen
 * positions of the (up to three) wheels and the view the picker was shown for.
 */
package com.a.a.d;

import android.view.View;

public interface e {
    void a(int options1, int options2, int options3, View v);
}
