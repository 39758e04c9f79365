package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import gateway.Home;
import testing.RoomDevice;
import testing.Screens;
import testing.StandIn;

/**
 * A Wi-Fi remote (the Wi-Fi TV, the Wi-Fi DVD player) gets a model of the code library for its kind matched, then sends a key;
 * a remote with learned keys sends those; a key is renamed.
 */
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

    /** A brand picked in the brand chooser is kept under its name, as the first brand is. */
    @Test
    public void wifiTvKeepsTheNameOfABrandPickedInTheChooser() {
        Activity screen = Screens.start(RoomDevice.open(74));
        Dialog match = openMatch(screen, "1~3");
        match.findViewById(R.id.btnSelect).performClick();
        ListView brands = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        brands.performItemClick(null, 1, 1); // 海信, under its letter H
        StandIn.until(() -> ((TextView) match.findViewById(R.id.tvKeXuan)).getText().toString().endsWith("1~1"));
        ((EditText) match.findViewById(R.id.edXuHao)).setText("1");
        match.findViewById(R.id.tvFinish).performClick();
        StandIn.until(() -> Home.num(tv(), "pid") == 801);
        assertEquals("海信", Home.str(tv(), "brand"));
    }

    static View key(Activity screen, String tag) {
        return screen.getWindow().getDecorView().findViewWithTag(tag);
    }

    static int look(View key) {
        return Shadows.shadowOf(key.getBackground()).getCreatedFromResId();
    }

    /** The Wi-Fi DVD player plays a model of the DVD brands once matched: every key works, each sent by its index. */
    @Test
    public void wifiDvdMatchesAModelOfTheDvdBrandsAndSendsAKey() {
        Activity screen = Screens.start(RoomDevice.open(86));
        Dialog match = openMatch(screen, "1~2");
        ((EditText) match.findViewById(R.id.edXuHao)).setText("2");
        match.findViewById(R.id.tvFinish).performClick();
        StandIn.until(() -> Home.num(RoomDevice.record(86), "pid") == 702);
        assertEquals("Philips", Home.str(RoomDevice.record(86), "brand"));

        View stop = key(screen, "11");
        assertEquals("Stop", ((TextView) stop).getText().toString());
        StandIn.until(() -> look(stop) == R.drawable.new_remote_btn);
        stop.performClick();
        StandIn.until(() -> LearnedRemoteTest.received("wifiDVDCtl?eid=86&keyIndex=11&devId=D1000001"));
        StandIn.until(() -> Home.num(RoomDevice.record(86), "lastKey") == 11);
    }

    /** The Wi-Fi DVD player with learned keys (Power, Play): only those work, sent by their index. */
    @Test
    public void wifiDvdWithLearnedKeysSendsOnlyThose() {
        Activity screen = Screens.start(RoomDevice.open(86));
        View play = key(screen, "4");
        StandIn.until(() -> LearnedRemoteTest.received("wifiGetLearnedBtns?eid=86") && look(play) == R.drawable.new_remote_btn);
        assertEquals(R.drawable.new_remote_btn, look(key(screen, "0")));
        assertEquals(R.drawable.new_remote_btn_disable, look(key(screen, "11")));
        assertEquals(R.drawable.top_disabled, look(screen.findViewById(R.id.up)));
        assertEquals(R.drawable.new_circle_disable, look(screen.findViewById(R.id.sure)));

        key(screen, "11").performClick();
        StandIn.until(() -> screen.getString(R.string.BTN_NOT_STUDY).equals(ShadowToast.getTextOfLatestToast()));
        play.performClick();
        StandIn.until(() -> Home.num(RoomDevice.record(86), "lastKey") == 4 && RoomDevice.record(86).containsKey("lastKey"));
        assertTrue(LearnedRemoteTest.received("wifiCallRemoterBtnFunc?eid=86&index=4&devId=D1000001"));
        assertFalse(LearnedRemoteTest.received("wifiCallRemoterBtnFunc?eid=86&index=11"));
    }

    /** A key of the Wi-Fi TV renamed through a long press: the gateway keeps the name and the reopened remote shows it. */
    @Test
    public void wifiTvKeyIsRenamed() {
        Activity screen = Screens.start(RoomDevice.open(74));
        StandIn.until(() -> RoomDevice.shows(screen, "Mute"));
        key(screen, "1").performLongClick();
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
