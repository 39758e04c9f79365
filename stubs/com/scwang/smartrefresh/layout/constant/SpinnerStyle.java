/*
 * Stand-in, SmartRefreshLayout (com.scwang.smartrefresh): how the header shows while pulled:
 * Translate = it slides down together with the content (the default), FixedBehind = it stays fixed behind the
 * content, which slides away to uncover it.
 */
package com.scwang.smartrefresh.layout.constant;

/**
 * Only two styles here; the library's enum also has Scale, FixedFront and MatchLayout.
 */
public enum SpinnerStyle {
    Translate, FixedBehind
}
