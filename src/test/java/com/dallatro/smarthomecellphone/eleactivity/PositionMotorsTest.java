package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import gateway.GatewayStandIn;
import testing.DeviceRows;
import testing.Screens;
import testing.StandIn;

/** The position motors (RollerShutter, Curtain2g, RollershutterWXC), opened from their rows in the Bedroom. */
@RunWith(RobolectricTestRunner.class)
public class PositionMotorsTest {

    private static void drag(SeekBar bar, int position) {
        SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(position);
        listener.onStopTrackingTouch(bar);
    }

    private static boolean received(String prefix) {
        for (String line : GatewayStandIn.get().receivedLines()) {
            if (line.startsWith(prefix)) return true;
        }
        return false;
    }

    @Test
    public void rollerShutterMovesToAPositionAndStops() {
        Activity shutter = DeviceRows.open("Bedroom", "Roller shutter");
        TextView title = (TextView) shutter.findViewById(R.id.topbar);
        assertEquals("20%", title.getText().toString());
        drag((SeekBar) shutter.findViewById(R.id.seekBar), 60);
        StandIn.until(() -> DeviceRows.field("Roller shutter", "Status") == 60);
        assertEquals("60%", title.getText().toString());
        shutter.findViewById(R.id.btn_stop).performClick();
        StandIn.until(() -> DeviceRows.field("Roller shutter", "Stopped") == 1);

        // a position pushed for another node (the two-leaf curtain) leaves this screen as it is
        GatewayStandIn.get().deviceChanged("D1000001", 50, 0, 90);
        long end = System.currentTimeMillis() + 1000;
        StandIn.until(() -> System.currentTimeMillis() > end);
        assertEquals("60%", title.getText().toString());
    }

    /** The garage gate's and the hanger's labels follow their own node's pushes only, not another node's. */
    @Test
    public void gateAndHangerLabelsIgnoreAnotherNodesPush() {
        for (String[] device : new String[][] {{"Garage gate", "52"}, {"Clothes hanger", "51"}}) {
            Activity screen = DeviceRows.open("Bedroom", device[0]);
            TextView label = (TextView) screen.findViewById(R.id.topbar);
            GatewayStandIn.get().deviceChanged("D1000001", Long.parseLong(device[1]), 0, 40);
            StandIn.until(() -> "40%".equals(label.getText().toString()));
            // the roller shutter (node 46) moves: this screen keeps its own 40%
            GatewayStandIn.get().deviceChanged("D1000001", 46, 0, 90);
            long end = System.currentTimeMillis() + 1000;
            StandIn.until(() -> System.currentTimeMillis() > end);
            assertEquals(device[0], "40%", label.getText().toString());
        }
    }

    /** The reversal key alternates between reversed (1) and normal (0). */
    @Test
    public void reversalAlternates() {
        Activity shutter = DeviceRows.open("Bedroom", "Roller shutter");
        shutter.findViewById(R.id.btnReversal).performClick();
        StandIn.until(() -> DeviceRows.field("Roller shutter", "Reversal") == 1);
        shutter.findViewById(R.id.btnReversal).performClick();
        StandIn.until(() -> received("setReversal?nid=46&value=0"));
        StandIn.until(() -> DeviceRows.field("Roller shutter", "Reversal") == 0);
    }

    /** A two-leaf curtain's bar folds at its middle: 70 on the bar is leaf position 30, sent doubled as 60. */
    @Test
    public void twoLeafCurtainSendsTheFoldedPosition() {
        Activity curtain = DeviceRows.open("Bedroom", "Curtain 2g");
        drag((SeekBar) curtain.findViewById(R.id.seekBar), 70);
        StandIn.until(() -> DeviceRows.field("Curtain 2g", "Status") == 60);
        drag((SeekBar) curtain.findViewById(R.id.seekBar), 49);
        StandIn.until(() -> DeviceRows.field("Curtain 2g", "Status") == 100);
    }

    /** A two-leaf curtain at 60 opens with the thumb at 30 of the folded bar: released unmoved it sends 60 again. */
    @Test
    public void twoLeafCurtainReleasedUnmovedKeepsItsPosition() {
        Activity room = DeviceRows.openRoom("Bedroom");
        GatewayStandIn.get().deviceChanged("D1000001", 50, 0, 60);
        Intent[] row = new Intent[1];
        StandIn.until(() -> (row[0] = DeviceRows.tap(room, "Curtain 2g")).getStringExtra("ElectricData").contains("\"Status\":60"));
        Activity curtain = Screens.start(row[0]);
        SeekBar bar = (SeekBar) curtain.findViewById(R.id.seekBar);
        drag(bar, bar.getProgress());
        StandIn.until(() -> DeviceRows.field("Curtain 2g", "Position") != 0);
        assertEquals(60, DeviceRows.field("Curtain 2g", "Position"));
    }

    /** The curtain (whose row opens no screen; its screen gets the row's data) sends curtainPos, the middle capped at 99. */
    @Test
    public void curtainSendsItsPositionCappedAt99() throws Exception {
        DeviceRows.openRoom("Bedroom");
        org.json.JSONObject data = new org.json.JSONObject(DeviceRows.device("Curtain")).put("devId", "D1000001");
        Activity curtain = testing.Screens.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), Curtain.class)
                .putExtra("ElectricData", data.toString()).putExtra("rid", 2));
        drag((SeekBar) curtain.findViewById(R.id.seekBar), 50);
        StandIn.until(() -> DeviceRows.field("Curtain", "Status") == 99);
        drag((SeekBar) curtain.findViewById(R.id.seekBar), 80);
        StandIn.until(() -> DeviceRows.field("Curtain", "Status") == 40);
    }

    /** The WXC shutter is driven by open / close keys; the mask shows while it is closed. */
    @Test
    public void wxcShutterOpensAndCloses() {
        Activity shutter = DeviceRows.open("Bedroom", "Shutter WXC");
        View mask = shutter.findViewById(R.id.mask_view);
        shutter.findViewById(R.id.tv_ele_close).performClick();
        StandIn.until(() -> mask.getVisibility() == View.VISIBLE);
        assertEquals(0, DeviceRows.field("Shutter WXC", "Status"));
        shutter.findViewById(R.id.tv_ele_open).performClick();
        StandIn.until(() -> mask.getVisibility() == View.GONE);
        assertEquals(1, DeviceRows.field("Shutter WXC", "Status"));
        shutter.findViewById(R.id.tv_ele_stop).performClick();
        StandIn.until(() -> DeviceRows.field("Shutter WXC", "Stopped") == 1);
        assertTrue(received("setStopRun?nid=47"));
    }
}
