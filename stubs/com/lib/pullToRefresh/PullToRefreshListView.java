/*
 * Stand-in, pull-to-refresh library (com.lib.pullToRefresh): a ListView that can be pulled down
 * to refresh (see PullToRefreshBase). Inflates from XML; the list itself is getRefreshableView(),
 * id android.R.id.list.
 */
package com.lib.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        return list;
    }
}
