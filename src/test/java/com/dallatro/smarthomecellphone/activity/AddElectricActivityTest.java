package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Map;

import gateway.Home;
import testing.HomePage;
import testing.Screens;
import testing.StandIn;

import static org.junit.Assert.assertEquals;

/** J15: adding a device of a template into a room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class AddElectricActivityTest {

    private static Activity next() {
        Intent[] next = new Intent[1];
        StandIn.until(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Screens.start(next[0]);
    }

    @Test
    public void templateDeviceIsAddedIntoTheRoom() {
        Activity electric = ElectricActivityTest.openRoom("Study", "Study");
        electric.findViewById(R.id.add_more).performClick();
        ListView popup = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.title_list);
        popup.performItemClick(popup.getChildAt(0), 0, 0);
        Activity select = next();
        HomePage.untilShows(select, "Light switch");
        HomePage.clickRow(HomePage.withText(select.getWindow().getDecorView(), "Light switch"));
        Activity add = next();
        StandIn.until(() -> HomePage.count("addElectric") == 1);
        StandIn.until(() -> HomePage.list("electrics").stream().anyMatch(e -> Home.num(e, "RoomID") == 4));
        StandIn.until(add::isFinishing);
        Map<String, Object> added = HomePage.list("electrics").stream().filter(e -> Home.num(e, "RoomID") == 4).findFirst().get();
        assertEquals("multilamp", added.get("ElectricType"));
        HomePage.untilShows(electric, String.valueOf(added.get("ElectricName")));
    }
}
