/*
 * Stand-in, SmartRefreshLayout (com.scwang.smartrefresh): how the header shows while pulled:
 * a = it slides down together with the content (the default), c = it stays fixed behind the
 * content, which slides away to uncover it.
 */
package com.scwang.smartrefresh.layout.b;

public enum c_2 {
    a, c
}
