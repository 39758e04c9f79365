package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import gateway.Home;
import testing.RoomDevice;
import testing.Screens;
import testing.StandIn;

/** J24: a Wi-Fi remote (the Wi-Fi TV, the Wi-Fi DVD player) gets a model of the code library for its kind matched, then sends a key; a key is renamed. */
@RunWith(RobolectricTestRunner.class)
public class WifiRemoteTest {

    static Map<String, Object> tv() {
        return RoomDevice.record(74);
    }

    static Dialog openMatch(Activity screen, String models) {
        screen.findViewById(R.id.btn_match).performClick();
        Dialog match = ShadowDialog.getLatestDialog();
        // the first brand of the remote's kind is chosen at once and its models are listed
        StandIn.until(() -> ((TextView) match.findViewById(R.id.tvKeXuan)).getText().toString().endsWith(models));
        return match;
    }

    @Test
    public void wifiTvMatchesAModelAndSendsAKey() {
        Activity screen = Screens.start(RoomDevice.open(74));
        Dialog match = openMatch(screen, "1~3");
        ((EditText) match.findViewById(R.id.edXuHao)).setText("1");
        match.findViewById(R.id.tvNext).performClick(); // tries model 2
        StandIn.until(() -> tv().get("tried") != null);
        match.findViewById(R.id.tvFinish).performClick(); // keeps it
        StandIn.until(() -> Home.num(tv(), "pid") == 102);
        assertEquals("Sony", Home.str(tv(), "brand"));
        StandIn.until(() -> !match.isShowing());

        StandIn.until(() -> RoomDevice.shows(screen, "Power"));
        screen.getWindow().getDecorView().findViewWithTag("0").performClick();
        StandIn.until(() -> Home.num(tv(), "lastKey") == 0 && tv().containsKey("lastKey"));
    }

    @Test
    public void autoMatchTriesEveryModelOfTheBrand() {
        Activity screen = Screens.start(RoomDevice.open(74));
        Dialog match = openMatch(screen, "1~3");
        match.findViewById(R.id.tvAuto).performClick();
        StandIn.until(() -> tv().get("tried") != null && Home.list(tv(), "tried").size() == 3);
        assertEquals(Arrays.asList(101L, 102L, 103L), tv().get("tried"));
        assertFalse(tv().containsKey("lastKey"));
    }

    @Test
    public void wifiDvdMatchesAModelOfTheDvdBrands() {
        Activity screen = Screens.start(RoomDevice.open(86));
        Dialog match = openMatch(screen, "1~2");
        ((EditText) match.findViewById(R.id.edXuHao)).setText("2");
        match.findViewById(R.id.tvFinish).performClick();
        StandIn.until(() -> Home.num(RoomDevice.record(86), "pid") == 702);
        assertEquals("Philips", Home.str(RoomDevice.record(86), "brand"));
    }

    /** A key of the Wi-Fi TV renamed through a long press: the gateway keeps the name and the reopened remote shows it. */
    @Test
    public void wifiTvKeyIsRenamed() {
        Activity screen = Screens.start(RoomDevice.open(74));
        StandIn.until(() -> RoomDevice.shows(screen, "Mute"));
        screen.getWindow().getDecorView().findViewWithTag("1").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ele_op_rename).performClick();
        Intent asked = Shadows.shadowOf(screen).peekNextStartedActivityForResult().intent;
        Activity rename = Screens.start(asked);
        ((EditText) rename.findViewById(R.id.etv_new_name)).setText("Silence");
        rename.findViewById(R.id.editButton).performClick();
        StandIn.until(rename::isFinishing);
        assertEquals("Silence", Home.str(Home.find(Home.list(tv(), "buttons"), "BtnIndex", 1), "BtnValue"));
        Shadows.shadowOf(screen).receiveResult(asked, Shadows.shadowOf(rename).getResultCode(), null);
        StandIn.until(() -> RoomDevice.shows(screen, "Silence"));
    }
}
