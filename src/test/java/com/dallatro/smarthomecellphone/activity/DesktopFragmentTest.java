package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.eleactivity.SolaVoicerReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gateway.Home;
import testing.HomePage;
import testing.MoreTab;
import testing.Screens;
import testing.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home page's desktop and control history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class DesktopFragmentTest {

    /**
     * GatewayLoginDialog keeps every screen's handler in a static, which outlives a test in this JVM:
     * a desktop left from a test with another tile count would rebuild DesktopListAdapter's static
     * position table for the next test's desktop, as no new process does.
     */
    @After
    public void forgetTheScreensHandlers() {
        com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog.getHandlers().clear();
    }

    @Test
    public void desktopTileTurnsDeviceOnAndHistoryListsAndClears() {
        Activity main = HomePage.open();
        main.findViewById(R.id.left_btn).performClick();
        HomePage.untilShows(main, "Switch panel");
        HomePage.untilShows(main, "Welcome home");

        View row = HomePage.rowOf(HomePage.withText(main.getWindow().getDecorView(), "Switch panel"));
        row.findViewById(R.id.tv_btn_on).performClick();
        Map6 panel = new Map6();
        StandIn.until(() -> panel.status() == 1);

        View scenes = main.findViewById(R.id.sight_gv);
        HomePage.clickRow(HomePage.withText(scenes, "Welcome home"));
        StandIn.until(() -> HomePage.count("executeSight?sid=1") >= 1);
        StandIn.until(() -> Home.num(Home.find(HomePage.list("electrics"), "ElectricID", 1), "Status") == 1);

        long lists = HomePage.count("getHistoryCtrl");
        main.findViewById(R.id.right_btn2).performClick();
        StandIn.until(() -> HomePage.count("getHistoryCtrl") > lists);
        HomePage.untilShows(main, "Socket");
        assertTrue(Screens.texts(main).contains("Switch panel"));

        long shown = HomePage.count("getHistoryCtrl");
        View clear = main.findViewById(R.id.imgbtn_clear);
        long now = SystemClock.uptimeMillis();
        clear.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        clear.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        HomePage.confirm();
        StandIn.until(() -> HomePage.count("getHistoryCtrl") > shown);
        assertEquals(0, HomePage.list("history").size());
        StandIn.until(() -> !Screens.texts(main).contains("Socket"));
    }

    /** A history record the list cannot show (here one without its name) leaves the next row's buttons on that row's device. */
    @Test
    public void historyRowBelowASkippedRecordSwitchesItsOwnDevice() {
        Activity main = HomePage.open();
        Home.find(HomePage.list("electrics"), "ElectricID", 4).remove("ElectricName"); // Socket, node 5
        List<Object> history = (List) HomePage.list("history");
        history.set(1, Home.find(HomePage.list("electrics"), "ElectricID", 6).get("ElectricID")); // [Socket, Switch panel]
        main.findViewById(R.id.right_btn2).performClick();
        HomePage.untilShows(main, "Switch panel");
        View row = HomePage.rowOf(HomePage.withText(main.getWindow().getDecorView(), "Switch panel"));
        row.findViewById(R.id.tv_btn_off).performClick();
        StandIn.until(() -> HomePage.count("basicOff?nid=7") >= 1);
        assertEquals(0, HomePage.count("setOff?nid=5"));
    }

    @Test
    public void voiceReceiverTileShowsItsVolumeOnTheSlidersScale() {
        Activity main = HomePage.open();
        Home.find(HomePage.list("electrics"), "ElectricID", 76).put("Status", 9); // level 9 of 15
        View row = voiceReceiverTile(main);
        assertEquals(60, ((SeekBar) row.findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void desktopDeviceIconOpensTheDevicesScreen() {
        Activity main = HomePage.open();
        View row = voiceReceiverTile(main);
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue; // screens started before the tap
        }
        row.findViewById(R.id.icon).performClick();
        assertEquals(SolaVoicerReceiver.class.getName(), MoreTab.next().getComponent().getClassName());
    }

    /** History first opened while empty: once it lists a device, that row's buttons still switch it. */
    @Test
    public void historyFirstEmptyThenFilledSwitchesItsDevice() {
        Activity main = HomePage.open();
        List<Object> history = (List) HomePage.list("history");
        history.clear();
        main.findViewById(R.id.right_btn2).performClick();
        MoreTab.untilToast("no control history");
        history.add(6); // Switch panel, node 7
        main.findViewById(R.id.right_btn).performClick();
        HomePage.untilShows(main, "Living room");
        main.findViewById(R.id.right_btn2).performClick();
        HomePage.untilShows(main, "Switch panel");
        View row = HomePage.rowOf(HomePage.withText(main.getWindow().getDecorView(), "Switch panel"));
        row.findViewById(R.id.tv_btn_off).performClick();
        StandIn.until(() -> HomePage.count("basicOff?nid=7") >= 1);
    }

    /** Puts the Voice receiver (ElectricID 76) on the stand-in's desktop and returns its tile on the desktop page. */
    private static View voiceReceiverTile(Activity main) {
        Map<String, Object> tile = new HashMap<>();
        tile.put("type", 1);
        tile.put("id", 76);
        HomePage.list("desktop").add(tile);
        main.findViewById(R.id.left_btn).performClick();
        HomePage.untilShows(main, "Voice receiver");
        return HomePage.rowOf(HomePage.withText(main.getWindow().getDecorView(), "Voice receiver"));
    }

    /** The Switch panel (ElectricID 6) as the stand-in holds it. */
    private static final class Map6 {
        long status() {
            return Home.num(Home.find(HomePage.list("electrics"), "ElectricID", 6), "Status");
        }
    }
}
