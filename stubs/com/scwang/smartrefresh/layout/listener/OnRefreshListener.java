/*
 * Stand-in, SmartRefreshLayout (com.scwang.smartrefresh): called when the user pulls the content
 * down far enough and lets go; the app reloads and then calls finishRefresh() on the layout.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout layout);
}
