/*
 * Tests the scenes tab against gateway D1000001 in GatewayStandIn. Scenes must be listed; a tap
 * runs one and its devices change state in the gateway; a long-press delete removes one from both
 * the gateway and the grid. tile is public and static so other tests can reach a scene's tile.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.MainTabs;
import testing.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SceneFragmentTest {

    /**
     * Fetches D1000001's data from GatewayStandIn on each call, so every assertion reads the
     * gateway's current values.
     */
    static Map<String, Object> home() {
        return GatewayStandIn.get().gateway("D1000001");
    }

    /** The tile of the scene named name in the scenes tab's grid (its clickable part). */
    public static View tile(Activity main, String name) {
        // Only the grid's current child views are searched, so a scene not laid out on screen is
        // not found; the error then prints every text on the screen.
        GridView grid = (GridView) main.findViewById(R.id.gv_sence);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row.findViewById(R.id.layout1);
            }
        }
        throw new AssertionError("no tile " + name + " in\n" + Screens.texts(main));
    }

    @Test
    public void scenesAreListedRunAndDeleted() {
        Activity main = MainTabs.open(R.id.radio1);
        // Leave home appearing shows the scene list has loaded.
        MainTabs.until(() -> Screens.texts(main).contains("Leave home"));
        assertTrue(Screens.texts(main).contains("Welcome home"));

        // a tap runs the scene: its devices change in the stand-in
        Map<String, Object> light = Home.find(Home.list(home(), "electrics"), "ElectricID", 1);
        // Electric 1 starts at Status 0. Running Welcome home is expected to set it to 1 and
        // electric 3's Position to 100.
        assertEquals(0, Home.num(light, "Status"));
        tile(main, "Welcome home").performClick();
        // Requires exactly one executeSight command and the light's new status before the position
        // is checked.
        MainTabs.until(() -> MainTabs.received("executeSight") == 1 && Home.num(light, "Status") == 1);
        assertEquals(100, Home.num(Home.find(Home.list(home(), "electrics"), "ElectricID", 3), "Position"));

        // long press, Delete, confirm: the scene leaves the stand-in and the tab
        tile(main, "Leave home").performLongClick();
        // Screens.operate picks Delete from the long-press menu, and the latest dialog's
        // againConnectTxt is clicked to confirm.
        Screens.operate(main.getString(R.string.delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.againConnectTxt).performClick();
        MainTabs.until(() -> !Screens.texts(main).contains("Leave home"));
        // Scene ID 2 is the Leave home scene in the gateway's scenes list.
        assertNull(Home.find(Home.list(home(), "scenes"), "ID", 2));
        assertFalse(Screens.texts(main).contains("Leave home"));
        assertTrue(Screens.texts(main).contains("Welcome home"));
    }
}
