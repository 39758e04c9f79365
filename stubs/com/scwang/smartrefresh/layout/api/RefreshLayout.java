/*
 * Stand-in, SmartRefreshLayout (com.scwang.smartrefresh): the refresh layout as the refresh and
 * load-more listeners receive it: b() ends a refresh, c() ends a load-more, d() ends a load-more
 * and marks that there is no more data.
 */
package com.scwang.smartrefresh.layout.a;

public interface i {
    i b();

    i c();

    i d();
}
