/*
 * Stand-in, SmartRefreshLayout (com.scwang.smartrefresh): called when the user pulls the content
 * up past its end and lets go; the app loads more and then calls c() (or d()) on the layout.
 */
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.i;

public interface b_2 {
    void a(i layout);
}
