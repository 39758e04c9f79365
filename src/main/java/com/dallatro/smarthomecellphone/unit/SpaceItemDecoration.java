/*
 * Gives every RecyclerView item the same left, right and bottom offsets and adds a top offset only
 * at adapter position 0. The list therefore gets space above its first item, while neighbouring
 * items are parted by a single vertical gap rather than two.
 */
package com.dallatro.smarthomecellphone.unit;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    // 间隔距离
    private int horizontalSpacing;
    private int verticalSpacing;

    public SpaceItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = horizontalSpacing;
        outRect.right = horizontalSpacing;
        outRect.bottom = verticalSpacing;

        // 第一个item也设置顶部间距
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = verticalSpacing;
        }

    }
}
