/*
 * Stand-in for TagFlowLayout (com.zhy.view.flowlayout): a FlowLayout of selectable tags made by a
 * TagAdapter. Tapping a tag selects it or, when it is selected, clears it; at most max_select tags
 * are selected at once (1 unless the XML attribute app:max_select says otherwise; -1 = no limit;
 * with a limit of 1 a tap moves the selection). Each change is reported to the OnSelectListener
 * with the set of selected positions. A selected tag view is in the checked and selected state.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter tagAdapter;
    private int maxSelect = 1;
    private final Set<Integer> selected = new HashSet<Integer>();
    private OnSelectListener onSelectListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            maxSelect = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "max_select", 1);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        tagAdapter = adapter;
        adapter.attach(this);
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            final TagView holder = new TagView(getContext());
            tag.setDuplicateParentStateEnabled(true);
            if (tag.getLayoutParams() != null) {
                holder.setLayoutParams(new MarginLayoutParams(tag.getLayoutParams()));
                if (tag.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams m = (MarginLayoutParams) tag.getLayoutParams();
                    ((MarginLayoutParams) holder.getLayoutParams()).setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
                }
            }
            holder.addView(tag, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            final int position = i;
            holder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                }
            });
            addView(holder);
        }
        applySelection(adapter.getPreCheckedList());
    }

    /** Shows exactly these positions as selected (no listener call). */
    void applySelection(Set<Integer> positions) {
        selected.clear();
        for (Integer p : positions) {
            if (p != null && p >= 0 && p < getChildCount()) {
                selected.add(p);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            ((TagView) getChildAt(i)).setChecked(selected.contains(i));
        }
    }

    private void toggle(int position) {
        if (selected.contains(position)) {
            selected.remove(position);
        } else if (maxSelect == 1) {
            selected.clear();
            selected.add(position);
        } else if (maxSelect > 0 && selected.size() >= maxSelect) {
            return;
        } else {
            selected.add(position);
        }
        for (int i = 0; i < getChildCount(); i++) {
            ((TagView) getChildAt(i)).setChecked(selected.contains(i));
        }
        if (onSelectListener != null) {
            onSelectListener.onSelected(new HashSet<Integer>(selected));
        }
    }

    /** Holder of one tag view; its checked state is passed on to the tag view. */
    static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECKED = {android.R.attr.state_checked};
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            if (this.checked != checked) {
                this.checked = checked;
                setSelected(checked);
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (checked) {
                mergeDrawableStates(state, CHECKED);
            }
            return state;
        }
    }
}
