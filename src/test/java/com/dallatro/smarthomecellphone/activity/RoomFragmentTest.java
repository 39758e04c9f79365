package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import gateway.Home;
import testing.HomePage;
import testing.Screens;
import testing.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rooms of the home page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class RoomFragmentTest {

    private static Map<String, Object> room(String name) {
        return Home.find(HomePage.list("rooms"), "RoomName", name);
    }

    /**
     * Waits for the next activity started and launches it, so the caller gets the live screen
     * rather than its intent.
     */
    private static Activity next() {
        Intent[] next = new Intent[1];
        StandIn.until(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Screens.start(next[0]);
    }

    /**
     * right_btn switches the home page to its rooms view; "Study" is a seeded room, so its tile
     * showing means the list has loaded.
     */
    private static Activity roomsPage() {
        Activity main = HomePage.open();
        main.findViewById(R.id.right_btn).performClick();
        HomePage.untilShows(main, "Study");
        return main;
    }

    /** Long-presses the room's tile and picks an entry of the room menu. */
    private static void roomMenu(Activity main, String room, int label) {
        HomePage.longClickRow(HomePage.withText(main.getWindow().getDecorView(), room));
        // The room menu opens as a dialog; its entries may appear after it shows, so the label is
        // waited for before the click.
        View menu = HomePage.dialog().getWindow().getDecorView();
        StandIn.until(() -> HomePage.withText(menu, main.getString(label)) != null);
        HomePage.withText(menu, main.getString(label)).performClick();
    }

    @Test
    public void addedRoomIsListed() {
        Activity main = roomsPage();
        main.findViewById(R.id.room_more).performClick();
        ListView popup = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
        popup.performItemClick(popup.getChildAt(0), 0, 0);
        Activity add = next();

        add.findViewById(R.id.btn_save).performClick();
        assertEquals(add.getString(R.string.ROOM_NAME_IS_NULL), ShadowToast.getTextOfLatestToast());
        assertEquals(0, HomePage.count("addRoom"));

        ((EditText) add.findViewById(R.id.et_rname)).setText("Conservatory");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(add.getString(R.string.room_name_pattern), ShadowToast.getTextOfLatestToast());
        assertEquals(0, HomePage.count("addRoom"));

        ((EditText) add.findViewById(R.id.et_rname)).setText("Garage");
        add.findViewById(R.id.rl_select_host).performClick();
        // The host picker is started for a result; Robolectric does not deliver the result by
        // itself, so receiveResult hands the picker's code and intent back to the add screen.
        Intent toHosts = Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
        Activity hosts = Screens.start(toHosts);
        HomePage.untilShows(hosts, "Home");
        HomePage.clickRow(HomePage.withText(hosts.getWindow().getDecorView(), "Home"));
        Shadows.shadowOf(add).receiveResult(toHosts, Shadows.shadowOf(hosts).getResultCode(), Shadows.shadowOf(hosts).getResultIntent());
        add.findViewById(R.id.btn_save).performClick();
        // Saving must both create the record and close the add screen.
        StandIn.until(() -> room("Garage") != null && add.isFinishing());

        HomePage.untilShows(main, "Garage");
    }

    /** After a rotation the all-rooms screen shows the restored room list only, not a second one on top. */
    @Test
    public void allRoomsScreenKeepsOneRoomListWhenRecreated() {
        HomePage.open();
        // setup() takes the screen through create, start and resume; recreate() stands in for a
        // rotation.
        ActivityController<AllRoomActivity> screen = Robolectric.buildActivity(AllRoomActivity.class).setup();
        HomePage.untilShows(screen.get(), "Study");
        screen.recreate();
        HomePage.untilShows(screen.get(), "Study");
        // Exactly one RoomFragment must remain; a second one would mean the restored fragment and
        // a freshly added one both exist.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RoomFragment).count());
    }

    @Test
    public void roomMenuRenamesSortsAndDeletes() {
        Activity main = roomsPage();

        roomMenu(main, "Study", R.string.edit);
        Activity edit = next();
        ((EditText) edit.findViewById(R.id.et_rname)).setText("Library");
        edit.findViewById(R.id.btn_save).performClick();
        StandIn.until(() -> room("Library") != null && edit.isFinishing());
        HomePage.untilShows(main, "Library");

        roomMenu(main, "Library", R.string.sort);
        Activity sort = next();
        ListView list = (ListView) sort.findViewById(R.id.dslvList);
        // Lets the sort list lay out its rows before they are measured.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        StandIn.until(() -> list.getChildCount() == 4);
        View last = list.getChildAt(list.getChildCount() - 1);
        // Drags from the middle of the last of the 4 rows to 1 px below the first row's top, near
        // the right edge. Library, last in the list, becomes first, so after saving it has Order 0
        // and Living room, formerly first, has Order 1.
        float x = list.getWidth() - 2, from = last.getTop() + last.getHeight() / 2f, to = list.getChildAt(0).getTop() + 1;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, to, 0));
        sort.findViewById(R.id.btn_save).performClick();
        StandIn.until(sort::isFinishing);
        assertEquals(0, Home.num(room("Library"), "Order"));
        assertEquals(1, Home.num(room("Living room"), "Order"));

        roomMenu(main, "Library", R.string.delete);
        // Delete asks for confirmation before the request is sent.
        HomePage.confirm();
        StandIn.until(() -> room("Library") == null);
        StandIn.until(() -> !Screens.texts(main).contains("Library"));
        assertNull(room("Library"));
    }
}
