package com.dallatro.smarthomecellphone.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.Slippage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.MainTabs;
import testing.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SecurityTabTest {

    /**
     * Gives null once the mode with that ID is gone, which the delete test relies on.
     */
    static Map<String, Object> mode(long id) {
        return Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "securityModes"), "ID", id);
    }

    /** The row of the security mode named name in the ZW tab's grid. */
    static View row(Activity main, String name) {
        // Only rows the grid has laid out as children are searched; a mode scrolled out of view
        // would not be found.
        GridView grid = modesGrid(main.getWindow().getDecorView());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            TextView label = (TextView) row.findViewById(R.id.name);
            if (label != null && name.equals(label.getText().toString())) return row;
        }
        // The failure lists the screen's texts, to show what was shown instead.
        throw new AssertionError("no row " + name + " in\n" + Screens.texts(main));
    }

    /** The grid of the ZW tab (the scenes tab has a grid under the same id). */
    static GridView modesGrid(View v) {
        // Matching by adapter type picks the modes grid even though another grid shares its id.
        if (v instanceof GridView && ((GridView) v).getAdapter() instanceof com.dallatro.smarthomecellphone.adapter.SecurityAdapter) {
            return (GridView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                // Depth first: the first matching grid in child order is returned, and null when
                // the tree has none.
                GridView g = modesGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    /** A tap on a view, as a finger gives it (down, then up at the same place). */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, dispatched to the view itself, so its touch
        // handling runs instead of performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void modesAreArmedDisarmedAndDeleted() {
        Activity main = MainTabs.open(R.id.radio3);
        MainTabs.until(() -> Screens.texts(main).contains("Night mode"));
        assertTrue(Screens.texts(main).contains("Away mode"));

        // the switch of the disarmed "Away mode" arms it in the stand-in, a second tap disarms it
        assertEquals(0, Home.num(mode(1), "IsArm"));
        tap(row(main, "Away mode").findViewById(R.id.guardSwitch));
        MainTabs.until(() -> Home.num(mode(1), "IsArm") == 1);
        tap(row(main, "Away mode").findViewById(R.id.guardSwitch));
        MainTabs.until(() -> Home.num(mode(1), "IsArm") == 0);

        // long press, Delete, confirm
        row(main, "Night mode").findViewById(R.id.layout1).performLongClick();
        Screens.operate(main.getString(R.string.delete));
        // againConnectTxt is the confirming button of the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.againConnectTxt).performClick();
        MainTabs.until(() -> !Screens.texts(main).contains("Night mode"));
        // Only the deleted mode is removed; the other stays stored.
        assertNull(mode(2));
        assertNotNull(mode(1));
    }

    @Test
    public void the315TabListsTheHostsAndOpensOne() {
        Activity main = MainTabs.open(R.id.radio3);
        main.findViewById(R.id.btn315).performClick();
        MainTabs.until(() -> Screens.texts(main).contains("315 host"));
        GridView grid = (GridView) main.findViewById(R.id.gv_security);
        // The item id is taken from the adapter so the click listener gets the same id a real tap
        // would give.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("com.dallatro.smarthomecellphone.eleactivity.Zwave315", opened.getComponent().getClassName());
        // The host's record travels as a JSON string extra under ElectricData.
        assertTrue(opened.getStringExtra("ElectricData").contains("\"ElectricID\":61"));
    }

    /** A short, slow drag of a row to the left lets it slide back shut, not open its edit and delete. */
    @Test
    public void aShortSlowDragLetsTheRowSlideBack() {
        Activity main = MainTabs.open(R.id.radio3);
        MainTabs.until(() -> Screens.texts(main).contains("Away mode"));
        Slippage slide = (Slippage) row(main, "Away mode").findViewById(R.id.layout);
        long t = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 180, 10, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 170, 10, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 170, 10, 0));
        // The drag went from x 200 to 170, 30 px left, and the row follows the finger that far;
        // released after 1.2 s, it is not flung open.
        assertEquals(30, slide.getScrollX());
        // the screen's frames, which Robolectric does not draw by itself, run the slide
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // 50 frames of 20 ms each advance the main looper by one second, and each draw lets the
        // row move one step of its slide.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            main.getWindow().getDecorView().draw(canvas);
        }
        assertEquals(0, slide.getScrollX());
    }
}
