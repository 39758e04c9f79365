/*
 * Stand-in, SmartRefreshLayout (com.scwang.smartrefresh): called when the user pulls the content
 * up past its end and lets go; the app loads more and then calls finishLoadMore() (or finishLoadMoreWithNoMoreData()) on the layout.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout layout);
}
