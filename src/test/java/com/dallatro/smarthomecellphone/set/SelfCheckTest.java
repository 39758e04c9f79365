package com.dallatro.smarthomecellphone.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.MoreTab;
import testing.StandIn;

/** A self-check from the "more" tab, its result pushed by the gateway. */
@RunWith(RobolectricTestRunner.class)
public class SelfCheckTest {

    @Test
    public void selfCheckListsTheFailedDevice() {
        Activity main = MoreTab.open("5.2.0");
        String failed;
        // Edits the map while holding its monitor, so the change is not interleaved with other
        // code that synchronizes on the same map.
        synchronized (GatewayStandIn.get().home()) {
            Map<String, Object> device = Home.list(MoreTab.home(), "electrics").get(1);
            device.put("IsFailed", 1);
            failed = Home.str(device, "ElectricName");
        }
        String passed = Home.str(Home.list(MoreTab.home(), "electrics").get(0), "ElectricName");

        // Tile 3 of the "more" grid opens the self-check.
        Activity checking = MoreTab.tile(main, 3);
        assertTrue(checking instanceof SelfCheckingActivity);
        MoreTab.untilShows(checking, checking.getString(R.string.selfcheck_finish));
        MoreTab.untilShows(checking, failed);
        String shown = MoreTab.texts(checking);
        assertTrue(shown, shown.contains(checking.getString(R.string.node_fail)));
        // Only failed devices are listed, so the passing first device's name must not appear.
        assertFalse(shown, shown.contains(passed));
        // The app must have sent the selfChecking command to the gateway.
        StandIn.until(() -> GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("selfChecking")));
    }

    /** The circuit summary (SetOtherHelp's "electric info") counts the failed device apart. */
    @Test
    public void circuitSummaryCountsFailedDevices() {
        Activity main = MoreTab.open("5.2.0");
        int all;
        synchronized (GatewayStandIn.get().home()) {
            Home.list(MoreTab.home(), "electrics").get(1).put("IsFailed", 1);
            // Counts every device, including the one just marked failed.
            all = Home.list(MoreTab.home(), "electrics").size();
        }
        Activity help = MoreTab.tile(main, 5);
        Activity info = MoreTab.open(help, R.id.relative_set_electric);
        // the window gains focus, as on a phone once the screen is drawn (the screen asks for the summary then)
        MoreTab.texts(info);
        info.onWindowFocusChanged(true);
        TextView failedCount = (TextView) info.findViewById(R.id.fail_ele_count_txt);
        StandIn.until(() -> "1".equals(failedCount.getText().toString()));
        // The normal count is all devices minus the one failed; for example, 4 devices are shown
        // as "3".
        assertEquals(String.valueOf(all - 1), ((TextView) info.findViewById(R.id.normal_ele_count_txt)).getText().toString());
    }

    /** Runs the main looper until an alert with the message shows, and returns it. */
    private static android.app.Dialog untilDialogSays(String message) {
        android.app.Dialog[] d = new android.app.Dialog[1];
        // The one-element array lets the lambda hand back the dialog it found. The poll ends only
        // when the latest dialog is showing and has a txt_msg view whose text equals message.
        StandIn.until(() -> (d[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(R.id.txt_msg) != null
                && message.equals(((TextView) d[0].findViewById(R.id.txt_msg)).getText().toString()));
        return d[0];
    }

    /** Marks the second device failed and returns its name. */
    private static String failSecondDevice() {
        synchronized (GatewayStandIn.get().home()) {
            Map<String, Object> device = Home.list(MoreTab.home(), "electrics").get(1);
            // Index 1 is the device the tests expect in the results; its name is returned so that
            // rows can be matched.
            device.put("IsFailed", 1);
            return Home.str(device, "ElectricName");
        }
    }

    /**
     * The "more" tab offers the last check's result, which opens in the detail screen; the failed
     * device's route is repaired from its row.
     */
    @Test
    public void lastReportOpensAndARouteIsRepaired() {
        Activity main = MoreTab.open("5.2.0");
        String failed = failSecondDevice();
        Activity checking = MoreTab.tile(main, 3);
        MoreTab.untilShows(checking, failed);
        // Closes the check screen, so the next tap on the tile comes from the main screen.
        checking.finish();

        android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.gvFunc);
        // A second tap on the self-check tile must offer the last result through a message dialog.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        untilDialogSays(main.getString(R.string.is_look_up_last_selfcheck_result)).findViewById(R.id.btn_pos).performClick();
        Activity report = testing.Screens.start(MoreTab.next());
        assertTrue(report instanceof SelfCheckActivity);
        assertEquals("1", ((TextView) report.findViewById(R.id.failText)).getText().toString());
        android.widget.ExpandableListView rooms = (android.widget.ExpandableListView) report.findViewById(R.id.resultELV);
        android.view.View repair = null;
        // For each group in turn, collapses all groups and expands only that one, so the list's
        // children belong to a single room. It then takes the first shown repair button in a row
        // that names the failed device.
        for (int g = 0; g < rooms.getExpandableListAdapter().getGroupCount() && repair == null; g++) {
            for (int c = 0; c < rooms.getExpandableListAdapter().getGroupCount(); c++) rooms.collapseGroup(c);
            rooms.expandGroup(g);
            MoreTab.texts(report);
            for (int i = 0; i < rooms.getChildCount() && repair == null; i++) {
                android.view.View button = rooms.getChildAt(i).findViewById(R.id.tv_repair);
                if (button != null && button.isShown() && MoreTab.textsOf(rooms.getChildAt(i)).contains(failed)) repair = button;
            }
        }
        repair.performClick();
        // The gateway's repair result is announced in a toast that names the device.
        MoreTab.untilToast("route of " + failed + " updated");
        // The repair must clear the device's IsFailed flag in the gateway.
        assertFalse(Home.flag(Home.list(MoreTab.home(), "electrics").get(1), "IsFailed"));
    }

    /** "Repair" after a check: the gateway repairs and pushes its result, which opens in its own screen. */
    @Test
    public void repairAfterTheCheckShowsItsResult() {
        Activity main = MoreTab.open("5.2.0");
        String failed = failSecondDevice();
        Activity checking = MoreTab.tile(main, 3);
        MoreTab.untilShows(checking, failed);

        // btn_save on the check screen asks the gateway to repair.
        checking.findViewById(R.id.btn_save).performClick();
        android.app.Dialog done = untilDialogSays(checking.getString(R.string.repair_complete));
        assertFalse(Home.flag(Home.list(MoreTab.home(), "electrics").get(1), "IsFailed"));
        done.findViewById(R.id.btn_pos).performClick();
        Activity result = testing.Screens.start(MoreTab.next());
        assertTrue(result instanceof RepairEleResultActivity);
        assertEquals("1", ((TextView) result.findViewById(R.id.successText)).getText().toString());
        // One device was repaired and none failed.
        assertEquals("0", ((TextView) result.findViewById(R.id.failText)).getText().toString());
        MoreTab.untilShows(result, failed);
        assertTrue(MoreTab.texts(result).contains(result.getString(R.string.node_success)));
    }

    /** A device's return route assigned from its long-press menu in its room. */
    @Test
    public void returnRouteAssignedFromTheDeviceMenu() {
        // The flow starts from the main tabs, not the "more" tab, and reaches the device through
        // its room's screen.
        Activity main = testing.MainTabs.open(R.id.radio0);
        main.findViewById(R.id.right_btn).performClick();
        testing.HomePage.untilShows(main, "Living room");
        testing.HomePage.clickRow(testing.HomePage.withText(main.getWindow().getDecorView(), "Living room"));
        Activity room = testing.Screens.start(MoreTab.next());
        testing.HomePage.untilShows(room, "Wall dimmer");
        // A long press on the device row opens the menu that holds the route setting.
        testing.HomePage.longClickRow(testing.HomePage.withText(room.getWindow().getDecorView(), "Wall dimmer"));
        testing.HomePage.dialog().findViewById(R.id.tv_rout_set).performClick();
        Activity route = testing.Screens.start(MoreTab.next());
        assertTrue(route instanceof ElectricRoutSetActivity);
        route.findViewById(R.id.rout_add).performClick();
        // Adding the route closes the route screen and sets ReturnRoute on that device in the
        // gateway.
        StandIn.until(route::isFinishing);
        assertTrue(Home.flag(testing.DeviceRows.device("Wall dimmer"), "ReturnRoute"));
        MoreTab.untilToast("return route of Wall dimmer assigned");
    }
}
