/*
 * Stand-in, SmartRefreshLayout (com.scwang.smartrefresh): called when the user pulls the content
 * down far enough and lets go; the app reloads and then calls b() on the layout.
 */
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.i;

public interface d_2 {
    void a_(i layout);
}
