/*
 * Drives a scene panel screen to bind its first key row to a named scene and then unbind it,
 * checking the links list in the panel's gateway record after each save. tapScene is the shared
 * step: it clicks row 0, starts the picking screen from the intent that click recorded, toggles
 * the named scene and saves. A scene row toggles, so the same call binds on the first pass and
 * unbinds on the second, and the test depends on that order.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import gateway.Home;
import testing.RoomDevice;
import testing.Screens;
import testing.StandIn;

/** A scene panel's key is bound to a scene, then unbound. */
@RunWith(RobolectricTestRunner.class)
public class ScenePanelTest {

    /**
     * Read afresh at every call, so each assertion sees the record as it stands after the latest
     * save.
     */
    static List<Map<String, Object>> links() {
        return Home.list(RoomDevice.record(75), "links");
    }

    /** Taps the panel's key row and picks (or un-picks) the scene in the screen it opens. */
    static void tapScene(Activity panel, String scene) {
        ((ListView) panel.findViewById(R.id.gv)).performItemClick(null, 0, 0);
        // The row click only records an intent on the application shadow instead of launching it,
        // so it is popped here and started by hand.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity pick = Screens.start(next);
        ListView scenes = (ListView) pick.findViewById(R.id.scene_listview);
        // The list fills only once the scene is shown; scanning before that would find no row and
        // click nothing.
        StandIn.until(() -> RoomDevice.shows(pick, scene));
        for (int p = 0; p < scenes.getCount(); p++) {
            Object item = scenes.getItemAtPosition(p);
            // Non-Scene rows are skipped, and every row with a matching name is clicked, so two
            // rows with the same name would both toggle.
            if (item instanceof Scene && scene.equals(((Scene) item).getName())) {
                scenes.performItemClick(null, p, 0);
            }
        }
        pick.findViewById(R.id.btn_save).performClick();
        // Waiting for the picker to finish lets the save reach the record before links() is read.
        StandIn.until(pick::isFinishing);
    }

    @Test
    public void panelKeyIsBoundToASceneAndUnbound() {
        Intent open = RoomDevice.open(75);
        Activity panel = Screens.start(open);
        StandIn.until(() -> RoomDevice.shows(panel, panel.getString(R.string.no_ass_scene)));

        tapScene(panel, "Welcome home");
        assertEquals(1, links().size());
        assertEquals("Welcome home", Home.str(links().get(0), "Name"));
        // The binding is stored on port 1 for the row at position 0 that tapScene always clicks.
        assertEquals(1, Home.num(links().get(0), "Port"));

        // Starting the same intent again makes a new panel read the binding from the record rather
        // than reuse the first screen's state.
        Activity again = Screens.start(open);
        StandIn.until(() -> RoomDevice.shows(again, "Welcome home"));
        tapScene(again, "Welcome home"); // the bound scene comes checked: a tap unchecks it
        assertTrue(links().isEmpty());
        Activity last = Screens.start(open);
        // Once unbound, a reopened panel shows the no_ass_scene text again.
        StandIn.until(() -> RoomDevice.shows(last, last.getString(R.string.no_ass_scene)));
    }
}
