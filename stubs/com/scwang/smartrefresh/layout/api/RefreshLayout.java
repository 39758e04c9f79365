/*
 * Stand-in, SmartRefreshLayout (com.scwang.smartrefresh): the refresh layout as the refresh and
 * load-more listeners receive it: finishRefresh() ends a refresh, finishLoadMore() ends a load-more,
 * finishLoadMoreWithNoMoreData() ends a load-more and marks that there is no more data.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMoreWithNoMoreData();
}
