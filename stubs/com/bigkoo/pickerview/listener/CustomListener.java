/*
 * Stand-in, picker library (com.a.a.*, option and time wheel pickers): listener called with the
 * view inflated from the picker's custom layout, so the app can wire its own buttons.
 */
package com.a.a.d;

import android.view.View;

public interface a_2 {
    void a(View v);
}
