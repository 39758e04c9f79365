package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.DeviceRows;
import testing.Screens;
import testing.StandIn;

/** The dimmer screen, opened from a channel of a dimmer panel's row. */
@RunWith(RobolectricTestRunner.class)
public class DimmerTest {

    /** Drags the bar as a user does: touch, move to the level, let go. */
    private static void drag(SeekBar bar, int level) {
        // setProgress alone reports only a progress change, so the start and stop tracking calls
        // are made around it, as a real touch makes them.
        SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(level);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void channelLevelSetOnTheScreenReachesTheDevice() {
        Activity room = DeviceRows.openRoom("Living room");
        ListView list = (ListView) room.findViewById(R.id.gv_electric);
        // The index stays -1 if no row is named "Panel dimmer", and the loop keeps the last row
        // that matches.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Electric && ((Electric) item).getElectricName().equals("Panel dimmer")) position = i;
        }
        // getView builds the row's view outside the list, so its channel icon can be clicked
        // without the list laying it out.
        View row = list.getAdapter().getView(position, null, list);
        // Drains every intent already queued on the application, and stops once the queue is
        // empty.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before the tap are not the tap's
        }
        row.findViewById(R.id.img_panel_dimme_icon2).performClick();
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Dimmer.class.getName(), intent.getComponent().getClassName());

        Activity dimmer = Screens.start(intent);
        assertEquals("Lamp B", ((TextView) dimmer.findViewById(R.id.tv_name)).getText().toString());
        SeekBar bar = (SeekBar) dimmer.findViewById(R.id.seekBar);
        // 30 is the level the seeded second channel starts with.
        assertEquals(30, bar.getProgress());
        drag(bar, 70);
        // The second icon drives the second entry of MultiElectrics (index 1). The first channel's
        // Status has to stay 0.
        List<Map<String, Object>> channels = Home.list(DeviceRows.device("Panel dimmer"), "MultiElectrics");
        StandIn.until(() -> Home.num(channels.get(1), "Status") == 70);
        assertEquals(0, Home.num(channels.get(0), "Status"));

        // the lamp is dimmed on the wall: the push moves the bar
        GatewayStandIn.get().deviceChanged("D1000001", 45, 2, 40);
        // The bar moves to the pushed value, 40, without any touch.
        StandIn.until(() -> bar.getProgress() == 40);
    }

    /** A single-channel dimmer (type multidimmer) is set as a whole with setLightness. */
    @Test
    public void singleDimmerSetsTheWholeDevice() throws Exception {
        // Opening the room loads the rows that DeviceRows.device reads the device from.
        DeviceRows.openRoom("Living room");
        // The device JSON gets a devId, and the intent is built by hand with currentControlBit 0
        // instead of coming from a row tap.
        JSONObject data = new JSONObject(DeviceRows.device("Wall dimmer")).put("devId", "D1000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dimmer.class)
                .putExtra("ElectricData", data.toString()).putExtra("currentControlBit", 0);
        Activity dimmer = Screens.start(intent);
        drag((SeekBar) dimmer.findViewById(R.id.seekBar), 55);
        // The level is kept as the string "55". Dimming the device also switches it on, so Status
        // is 1.
        StandIn.until(() -> Home.str(DeviceRows.device("Wall dimmer"), "Level").equals("55"));
        assertEquals(1, Home.num(DeviceRows.device("Wall dimmer"), "Status"));
    }
}
