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
import static org.junit.Assert.assertTrue;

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

    /** A Wi-Fi device needs a controller: refused without one, then added under the chosen controller with the entered name (1-20 characters). */
    @Test
    public void wifiDeviceIsAddedThroughTheChosenController() {
        Activity electric = ElectricActivityTest.openRoom("Study", "Study");
        electric.findViewById(R.id.add_more).performClick();
        ListView popup = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.title_list);
        popup.performItemClick(popup.getChildAt(0), 0, 0);
        Activity select = next();
        HomePage.untilShows(select, "Light switch");
        ((android.view.ViewGroup) select.findViewById(R.id.line_roomlist_pop)).getChildAt(4).performClick();
        HomePage.untilShows(select, "Wi-Fi TV");
        HomePage.clickRow(HomePage.withText(select.getWindow().getDecorView(), "Wi-Fi TV"));
        Activity add = next();

        add.findViewById(R.id.ele_add_match_rtlayout).performClick();
        testing.MoreTab.untilToast(add.getString(R.string.ele_add_lbl_must_controller));

        add.findViewById(R.id.layoutControl).performClick();
        Intent asked = Shadows.shadowOf(add).peekNextStartedActivityForResult().intent;
        Activity controllers = next();
        HomePage.untilShows(controllers, "Wi-Fi controller");
        HomePage.clickRow(HomePage.withText(controllers.getWindow().getDecorView(), "Wi-Fi controller"));
        Shadows.shadowOf(add).receiveResult(asked, Shadows.shadowOf(controllers).getResultCode(),
                Shadows.shadowOf(controllers).getResultIntent());

        add.findViewById(R.id.ele_add_setname).performClick();
        Intent naming = Shadows.shadowOf(add).peekNextStartedActivityForResult().intent;
        Activity name = next();
        android.widget.EditText input = (android.widget.EditText) name.findViewById(R.id.ele_name_edtTxt);
        input.setText("abcdefghijklmnopqrstu");
        name.findViewById(R.id.btn_save).performClick();
        testing.MoreTab.untilToast(name.getString(R.string.ele_add_name_length));
        input.setText("BedroomTV");
        name.findViewById(R.id.btn_save).performClick();
        assertTrue(name.isFinishing());
        Shadows.shadowOf(add).receiveResult(naming, Shadows.shadowOf(name).getResultCode(), Shadows.shadowOf(name).getResultIntent());

        add.findViewById(R.id.ele_add_match_rtlayout).performClick();
        HomePage.dialog().findViewById(R.id.positiveButton).performClick();
        StandIn.until(add::isFinishing);
        Map<String, Object> added = HomePage.list("electrics").stream()
                .filter(e -> "wifiTV".equals(e.get("ElectricType")) && Home.num(e, "controller") == 80).findFirst().get();
        assertEquals("BedroomTV", added.get("ElectricName"));
        assertEquals(2, Home.num(added, "RoomID"));
        assertTrue(Shadows.shadowOf(add).getResultIntent().getBooleanExtra("flag_add", false));
    }
}
