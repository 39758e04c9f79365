/*
 * Covers ElectricActivity, the screen a room opens, against the devices in GatewayStandIn's home.
 * openRoom reaches it from the home page's rooms list, and device menus for rename, move and
 * delete are followed into their own screens. Each of those screens is started separately, so its
 * result is handed back with receiveResult. Effects are checked both in the home's "electrics"
 * list, by ElectricID, and on screen, by text or adapter items. Waits use StandIn.until, and fixed
 * looper idles let pending redraws finish before drawables are read or tabs switched.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;
import java.util.stream.IntStream;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.HomePage;
import testing.Screens;
import testing.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The devices of a room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ElectricActivityTest {

    /**
     * Returns the electrics entry with that ElectricID, or null once it is gone; the delete step
     * waits on that null.
     */
    private static Map<String, Object> device(long eid) {
        return Home.find(HomePage.list("electrics"), "ElectricID", eid);
    }

    private static Intent nextIntent() {
        Intent[] next = new Intent[1];
        // Polls the application until an activity start is recorded; the one-element array lets
        // the lambda store the intent it found.
        StandIn.until(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs in, opens the rooms page and taps the room. */
    static Activity openRoom(String room, String shows) {
        // The shows text must belong to a row already laid out, because the wait is on visible
        // text.
        Activity main = HomePage.open();
        main.findViewById(R.id.right_btn).performClick();
        HomePage.untilShows(main, room);
        HomePage.clickRow(HomePage.withText(main.getWindow().getDecorView(), room));
        Activity electric = Screens.start(nextIntent());
        HomePage.untilShows(electric, shows);
        return electric;
    }

    private static View row(Activity activity, String device) {
        return HomePage.rowOf(HomePage.withText(activity.getWindow().getDecorView(), device));
    }

    /** Long-presses the device's row and clicks an entry of the device menu. */
    private static void deviceMenu(Activity electric, String device, int entry) {
        // Opens the device menu through a long-press; entry is the view id in that dialog to
        // click.
        HomePage.longClickRow(HomePage.withText(electric.getWindow().getDecorView(), device));
        HomePage.dialog().findViewById(entry).performClick();
    }

    @Test
    public void roomDevicesSwitchRenameMoveAndDelete() {
        Activity electric = openRoom("Living room", "Front gate");

        row(electric, "Front gate").findViewById(R.id.tv_btn_on).performClick();
        // ElectricID 41 is the Front gate row that was switched on.
        StandIn.until(() -> Home.num(device(41), "Status") == 1);

        deviceMenu(electric, "Door lock", R.id.ele_op_name);
        Intent toRename = nextIntent();
        Activity rename = Screens.start(toRename);
        ((EditText) rename.findViewById(R.id.etv_new_name)).setText("Back door");
        rename.findViewById(R.id.editButton).performClick();
        // The rename is checked in the home first and on screen only after the result below is
        // handed back.
        StandIn.until(() -> "Back door".equals(device(5).get("ElectricName")));
        StandIn.until(rename::isFinishing);
        // The room screen shows "Back door" only after it has received the rename screen's result.
        Shadows.shadowOf(electric).receiveResult(toRename, Shadows.shadowOf(rename).getResultCode(), Shadows.shadowOf(rename).getResultIntent());
        HomePage.untilShows(electric, "Back door");

        deviceMenu(electric, "Back door", R.id.ele_op_move);
        Intent toMove = nextIntent();
        Activity move = Screens.start(toMove);
        Spinner rooms = (Spinner) move.findViewById(R.id.roomNameSpinner);
        // Selects Bedroom by its label; only one item matches, so the loop's last selection is
        // that one.
        for (int i = 0; i < rooms.getCount(); i++) {
            if (rooms.getItemAtPosition(i).toString().equals("Bedroom")) rooms.setSelection(i);
        }
        move.findViewById(R.id.editButton).performClick();
        // Choosing Bedroom shows up in the home as RoomID 2 for device 5.
        StandIn.until(() -> Home.num(device(5), "RoomID") == 2);
        StandIn.until(move::isFinishing);
        Shadows.shadowOf(electric).receiveResult(toMove, Shadows.shadowOf(move).getResultCode(), Shadows.shadowOf(move).getResultIntent());
        StandIn.until(() -> !Screens.texts(electric).contains("Back door"));

        deviceMenu(electric, "Front gate", R.id.ele_op_del);
        Activity delete = Screens.start(nextIntent());
        // The delete screen sends delElectric by itself, exactly once.
        StandIn.until(() -> HomePage.count("delElectric") == 1);
        // The device stays in the home until its button is pressed, which then lets the deletion
        // complete.
        GatewayStandIn.get().home().pressButton(41);
        StandIn.until(() -> device(41) == null);
        StandIn.until(delete::isFinishing);
        StandIn.until(() -> !Screens.texts(electric).contains("Front gate"));
        assertFalse(Screens.texts(electric).contains("Front gate"));
        // Device 1 is still in RoomID 1, so the move and delete touched only the devices they
        // named.
        assertEquals(1, Home.num(device(1), "RoomID"));
    }

    /** Picks a room in the room switcher of the title (it shows names cut to 6 characters and ".."). */
    static void switchRoom(Activity electric, String room, String shows) {
        electric.findViewById(R.id.tv_roomlist_name).performClick();
        View list = HomePage.dialog().getWindow().getDecorView();
        // Idles 100 ms so the room list dialog can fill before it is searched.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        StandIn.until(() -> HomePage.withText(list, room) != null);
        HomePage.clickRow(HomePage.withText(list, room));
        HomePage.untilShows(electric, shows);
    }

    @Test
    public void controlUnderATypeTabKeepsTheWholeRoomCached() {
        Activity electric = openRoom("Living room", "IR controller");
        LinearLayout tabs = (LinearLayout) electric.findViewById(R.id.line_roomlist_pop);
        // Tab 1 hides IR controller; the On tap below is then made under that filter.
        tabs.getChildAt(1).performClick();
        StandIn.until(() -> !Screens.texts(electric).contains("IR controller"));
        row(electric, "Front gate").findViewById(R.id.tv_btn_on).performClick();
        StandIn.until(() -> Home.num(device(41), "Status") == 1);
        // Exactly one setOn request was sent for that tap.
        StandIn.until(() -> HomePage.count("setOn") == 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tabs.getChildAt(0).performClick();
        HomePage.untilShows(electric, "IR controller");

        // Names are cut to 6 characters plus "..", so "Bedroom" appears as "Bedroo.." and "Living
        // room" as "Living..".
        switchRoom(electric, "Bedroo..", "Curtain");
        switchRoom(electric, "Living..", "Front gate");
        // IR controller is still listed after leaving the room and coming back, although the last
        // control was made under a filtered tab.
        assertTrue(Screens.texts(electric).contains("IR controller"));
    }

    @Test
    public void doublePanelSwitchesFromItsRow() {
        Activity electric = openRoom("Bedroom", "Curtain");
        ((LinearLayout) electric.findViewById(R.id.line_roomlist_pop)).getChildAt(1).performClick(); // the panels
        HomePage.untilShows(electric, "Hall panel");
        row(electric, "Hall panel").findViewById(R.id.img_panel_lamp_icon1).performClick();
        // The first lamp key of the double panel ElectricID 82 is checked by the status the home
        // then holds, 255.
        StandIn.until(() -> Home.num(device(82), "Status") == 255);
        // Idles 1 s so the row is redrawn before its icon is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ImageView key = (ImageView) row(electric, "Hall panel").findViewById(R.id.img_panel_lamp_icon1);
        assertEquals(R.drawable.bulb_on, Shadows.shadowOf(key.getDrawable()).getCreatedFromResId());
    }

    /** An IR air conditioner's row sends its learned On and Off keys; the list, read again after each, shows the state. */
    @Test
    public void learnedAirConditionerSwitchesFromItsRow() {
        Activity electric = openRoom("Bedroom", "Air conditioner");
        ListView rows = (ListView) electric.findViewById(R.id.gv_electric);
        // Reads ElectricID 8's status from the adapter's items rather than from views, so it
        // follows every reload of the list; getAsInt throws if device 8 is missing.
        IntSupplier shown = () -> IntStream.range(0, rows.getAdapter().getCount()).mapToObj(rows.getAdapter()::getItem)
                .filter(i -> i instanceof Electric && ((Electric) i).getElectricId() == 8)
                .mapToInt(i -> ((Electric) i).getElectricStatus()).findFirst().getAsInt();

        row(electric, "Air conditioner").findViewById(R.id.tv_btn_on).performClick();
        // The On key goes out as btnIndex 0 and the Off key as btnIndex 1, on channel 1.
        StandIn.until(() -> HomePage.count("sendIR2cmd?eid=8&channel=1&btnIndex=0") == 1);
        StandIn.until(() -> shown.getAsInt() == 1);
        assertEquals(Color.WHITE, ((TextView) row(electric, "Air conditioner").findViewById(R.id.tv_btn_on)).getCurrentTextColor());

        row(electric, "Air conditioner").findViewById(R.id.tv_btn_off).performClick();
        StandIn.until(() -> HomePage.count("sendIR2cmd?eid=8&channel=1&btnIndex=1") == 1);
        StandIn.until(() -> shown.getAsInt() == 0);
        assertEquals(Color.WHITE, ((TextView) row(electric, "Air conditioner").findViewById(R.id.tv_btn_off)).getCurrentTextColor());
    }

    /** The field the rename screen adds beside the row showing the name. */
    private static EditText field(Activity rename, String shows) {
        // Takes the parent of the label showing the name and returns the first visible EditText in
        // it; hidden fields are skipped.
        ViewGroup row = (ViewGroup) HomePage.withText(rename.getWindow().getDecorView(), shows).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof EditText && row.getChildAt(i).getVisibility() == View.VISIBLE) return (EditText) row.getChildAt(i);
        }
        throw new AssertionError("no field beside " + shows);
    }

    /** A conjoined panel's rename, from its row's long-press menu, names the panel, one of its panels and a branch. */
    @Test
    public void conjoinedPanelIsRenamedFromItsRow() {
        Activity electric = openRoom("Bedroom", "Curtain");
        ListView rows = (ListView) electric.findViewById(R.id.gv_electric);
        // Scrolls to the last row so the panel's view exists before the text is searched.
        rows.setSelection(rows.getCount() - 1); // the panel is the room's last device
        HomePage.untilShows(electric, "Bed panel");
        deviceMenu(electric, "Bed panel", R.id.ele_op_name);
        Activity rename = Screens.start(nextIntent());
        HomePage.untilShows(rename, "Right lamp");
        ((EditText) rename.findViewById(R.id.slltcpanel_name)).setText("Bedside panel");
        field(rename, "Wall lamps").setText("Wall lights");
        field(rename, "Right lamp").setText("Reading lamp");
        rename.findViewById(R.id.btn_save).performClick();
        StandIn.until(rename::isFinishing);

        Map<String, Object> panel = device(115);
        assertEquals("Bedside panel", panel.get("ElectricName"));
        List<Map<String, Object>> panels = Home.list(panel, "ConjoinedPanels");
        // Bed light keeps its name because its field was left alone; Left lamp below likewise.
        assertEquals("Bed light", panels.get(0).get("ElectricName"));
        assertEquals("Wall lights", panels.get(1).get("ElectricName"));
        assertEquals("Left lamp", Home.list(panels.get(1), "MultiElectrics").get(0).get("ElectricName"));
        assertEquals("Reading lamp", Home.list(panels.get(1), "MultiElectrics").get(1).get("ElectricName"));
        HomePage.untilShows(electric, "Bedside panel");
        HomePage.untilShows(electric, "Reading lamp");
    }
}
