/*
 * Keeps a list of strings and the index of the selected one. onDraw paints the rows around that
 * index, shifted by a vertical offset. onTouchEvent turns finger movement into that offset; each
 * time the offset passes half a row it steps the index and tells the listener. setData resets the
 * index to the middle item and the offset to zero, so it may be called at any time, and
 * setSelected moves the index without telling the listener. The offset returns to zero when the
 * finger lifts, so the selection snaps to the row that was nearest the centre.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling picker of text items: the selected item is drawn large in the middle, its
 * neighbours smaller and fainter above and below. Dragging moves the selection a row at a time
 * and the listener hears every newly selected item.
 */
public class PickerView extends View {

    public interface OnSelectListener {
        void onSelected(String text);
    }

    private final List<String> data = new ArrayList<String>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected;
    private float lastY;
    private float offset;
    private OnSelectListener selectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xff333333);
    }

    public void setData(List<String> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // For five items the middle is index 2, and for four it is also 2 because of integer
        // division. An empty list keeps 0, and onDraw and onTouchEvent then do nothing.
        selected = data.isEmpty() ? 0 : data.size() / 2;
        offset = 0;
        invalidate();
    }

    /** Selects the item equal to text; an unknown text leaves the selection as it is. */
    public void setSelected(String text) {
        int index = data.indexOf(text);
        if (index >= 0) {
            selected = index;
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Every row is 40 dp in pixels, e.g. 80 px at density 2. Both the drawing and the half-row
     * step threshold use it.
     */
    private float getRowHeight() {
        return getResources().getDisplayMetrics().density * 40;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float row = getRowHeight();
        float centerY = getHeight() / 2f;
        // Draws enough rows on each side to fill half the height, plus one for the partly visible
        // rows at the edges: height 400 px with 80 px rows gives 400/80 = 5, then 5/2 = 2, plus 1
        // = 3 rows above and below.
        int rows = (int) (getHeight() / row) / 2 + 1;
        for (int i = -rows; i <= rows; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * row + offset;
            // Scale falls linearly from 1 at the centre to about 0 at half the height away. The +1
            // keeps the divisor above zero when the height is 0. At scale 1 the text is 22 dp and
            // alpha 255; at scale 0 it is 14 dp and alpha 80.
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (getHeight() / 2f + 1));
            paint.setTextSize(density * (14 + 8 * scale));
            paint.setAlpha((int) (80 + 175 * scale));
            // Subtracting the mean of descent and ascent (ascent is negative) centres the glyphs
            // on y instead of sitting them on it.
            float baseline = y - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(data.get(index), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        float row = getRowHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag once it has started here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down past half a row moves the selection one item up and takes a row
                // off the offset, so the text stays under the finger: with 80 px rows, an offset
                // of 50 becomes -30 and selected drops by one. The loops let a fast move step
                // several rows. They stop at the ends of the list, so there the offset may grow
                // beyond half a row.
                while (offset >= row / 2f && selected > 0) {
                    offset -= row;
                    select(selected - 1);
                }
                while (offset <= -row / 2f && selected < data.size() - 1) {
                    offset += row;
                    select(selected + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the drawing snaps back; the selection was already updated during the moves.
                offset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Only drag steps come through here, so the listener hears changes made by the user and not by
     * setData or setSelected.
     */
    private void select(int index) {
        selected = index;
        if (selectListener != null) {
            selectListener.onSelected(data.get(selected));
        }
    }
}
