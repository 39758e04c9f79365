/*
 * Sets an air detector's PM2.5 linkage. From the detector's screen, AirdetectorSet starts a scene
 * picker and a condition picker for its PM2.5 row, and each picker's result is passed back by
 * hand. Saving writes the linkage into the device's Pm25Relations in GatewayStandIn. The test
 * checks the row texts after each pick and the stored fields at the end.
 */
package com.dallatro.smarthomecellphone.airdetector;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import gateway.Home;
import testing.DeviceRows;
import testing.Screens;
import testing.StandIn;

/** An air detector's PM2.5 linkage is set from its screen (AirdetectorSet with its scene and condition pickers). */
@RunWith(RobolectricTestRunner.class)
public class AirdetectorLinkageTest {

    private static Intent next() {
        // Reads the next recorded activity start once, without waiting; each use follows the click
        // that starts the screen.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Hands a finished picker's result back to the screen that asked for it. */
    private static void answer(Activity asker, Intent request, Activity picker) {
        // Robolectric records a finished activity's result without delivering it, so the result is
        // handed to the asker with the original request intent.
        ShadowActivity shadow = Shadows.shadowOf(picker);
        Shadows.shadowOf(asker).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void pm25LinkageIsSaved() {
        Activity detector = DeviceRows.open("Living room", "Air detector");
        detector.findViewById(R.id.btn_function).performClick();
        Intent setIntent = next();
        Activity set = Screens.start(setIntent);
        // item_layout3 is the PM2.5 row: its item2 part picks the scene and its item1 part the
        // condition.
        LinearLayout pmRow = (LinearLayout) set.findViewById(R.id.item_layout3);

        pmRow.findViewById(R.id.item2_rtlayout).performClick();
        Intent sceneIntent = next();
        Activity scenes = Screens.start(sceneIntent);
        AdapterView<?> grid = (AdapterView<?>) scenes.findViewById(R.id.gv_sence);
        // Waits until the scene grid has an adapter with at least one scene, then picks position
        // 0.
        StandIn.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 0, 0);
        answer(set, sceneIntent, scenes);
        // The chosen scene's name is read from the row and later matched against the stored
        // sightName.
        String sceneName = ((TextView) pmRow.findViewById(R.id.item2_data_txt)).getText().toString();

        pmRow.findViewById(R.id.item1_rtlayout).performClick();
        Intent conditionIntent = next();
        Activity condition = Screens.start(conditionIntent);
        ((EditText) condition.findViewById(R.id.value_etxt)).setText("75");
        condition.findViewById(R.id.btn_save).performClick();
        answer(set, conditionIntent, condition);
        // Entering 75 makes the row read <75.0, the value shown as a decimal after a less-than
        // sign.
        assertEquals("<75.0", ((TextView) pmRow.findViewById(R.id.item1_data_txt)).getText().toString());

        set.findViewById(R.id.save_tv).performClick();
        StandIn.until(set::isFinishing);
        // Exactly one linkage must be stored, with type 3, compare lt, value "75" as a string, and
        // the picked scene's name.
        List<Map<String, Object>> links = Home.list(DeviceRows.device("Air detector"), "Pm25Relations");
        assertEquals(1, links.size());
        assertEquals(3, Home.num(links.get(0), "type"));
        assertEquals("lt", Home.str(links.get(0), "compare"));
        assertEquals("75", Home.str(links.get(0), "value"));
        assertEquals(sceneName, Home.str(links.get(0), "sightName"));
    }
}
