/*
 * Opens on/off devices from their room rows (or, for the socket, from an intent built from the
 * row's data) and taps their controls. The result is checked on screen and in the gateway's
 * record, whose Status field status reads through DeviceRows. Results come back asynchronously, so
 * each check waits on a button text or a record value. The last test counts GatewayLoginDialog's
 * push handlers to check that a destroyed screen unregisters its handler.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import gateway.Home;
import testing.DeviceRows;
import testing.Screens;
import testing.StandIn;

/** On/off devices (Faucet, SwitchSocket, FTSmartSocket, GroupControlActivity). */
@RunWith(RobolectricTestRunner.class)
public class OnOffDevicesTest {

    /**
     * Reads the Status field of the named device's record as the gateway holds it.
     */
    private static long status(String device) {
        return Home.num(DeviceRows.device(device), "Status");
    }

    @Test
    public void faucetTurnsOnAndOffFromItsRow() {
        Activity faucet = DeviceRows.open("Kitchen", "Garden faucet");
        Button toggle = (Button) faucet.findViewById(R.id.btn_induction_poweroff);
        toggle.performClick();
        // The button's label names what the next tap does, so after switching on it reads "off",
        // and the record's Status is 1.
        StandIn.until(() -> toggle.getText().toString().equals(faucet.getString(R.string.ele_off)));
        assertEquals(1, status("Garden faucet"));
        assertEquals(View.VISIBLE, faucet.findViewById(R.id.img_water).getVisibility());
        toggle.performClick();
        // The second tap reverses it: the label reads "on" again and Status is 0.
        StandIn.until(() -> toggle.getText().toString().equals(faucet.getString(R.string.ele_on)));
        assertEquals(0, status("Garden faucet"));
    }

    /** The socket's button says what a tap does: "on" switches it on, then (after the push) "off" switches it off. */
    @Test
    public void switchSocketButtonDoesWhatItSays() throws Exception {
        DeviceRows.openRoom("Kitchen");
        Map<String, Object> socket = DeviceRows.device("Socket");
        // The row's record is turned into JSON with devId added and passed as the ElectricData
        // extra, together with room id 3.
        JSONObject data = new JSONObject(socket).put("devId", "D1000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitchSocket.class)
                .putExtra("ElectricData", data.toString()).putExtra("rid", 3);
        Activity screen = Screens.start(intent);
        Button button = (Button) screen.findViewById(R.id.btn_on);
        // Before any tap the socket is off, so the button offers "on".
        assertEquals(screen.getString(R.string.ele_on), button.getText().toString());
        button.performClick();
        StandIn.until(() -> button.getText().toString().equals(screen.getString(R.string.ele_off)));
        assertEquals(1, status("Socket"));
        button.performClick();
        // Switching off is checked on the gateway's record first; the label changes only after the
        // push reaches the screen, so that is a separate wait.
        StandIn.until(() -> status("Socket") == 0);
        StandIn.until(() -> button.getText().toString().equals(screen.getString(R.string.ele_on)));
    }

    @Test
    public void meteringSocketShowsReadingsAndSwitches() {
        Activity plug = DeviceRows.open("Living room", "Power plug");
        TextView voltage = (TextView) plug.findViewById(R.id.tvVoltage);
        // The voltage and current readings come from the plug's record; once the voltage shows,
        // the current has been filled in by the same update.
        StandIn.until(() -> voltage.getText().toString().equals("220V"));
        assertEquals("0.5A", ((TextView) plug.findViewById(R.id.tvElectric)).getText().toString());
        // Tapping open is confirmed by the state text reading the "open" label and by Status 1.
        plug.findViewById(R.id.tvOpen).performClick();
        TextView state = (TextView) plug.findViewById(R.id.tvSocketState);
        StandIn.until(() -> state.getText().toString().equals(plug.getString(R.string.ft_state_open)));
        assertEquals(1, status("Power plug"));
    }

    /** Open all sets every channel; a row's button sets its own channel (setSwitch with its bit). */
    @Test
    public void groupControlSwitchesAllAndOneChannel() {
        Activity group = DeviceRows.open("Living room", "Blind group");
        // Open all sets the group's Status to 1 and the Status of every channel in MultiElectrics.
        group.findViewById(R.id.tvCtrlGroupOpen).performClick();
        StandIn.until(() -> status("Blind group") == 1);
        List<Map<String, Object>> channels = Home.list(DeviceRows.device("Blind group"), "MultiElectrics");
        assertEquals(1, Home.num(channels.get(0), "Status"));
        assertEquals(1, Home.num(channels.get(1), "Status"));
        ListView list = (ListView) group.findViewById(R.id.lsv_ctrl_single);
        // Row 1 is built straight from the adapter, so it can be used without the list being laid
        // out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Blind B", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.tv_btn_off).performClick();
        // Off on the second channel sets only that channel, to 255; channel 0 keeps its Status 1.
        StandIn.until(() -> Home.num(channels.get(1), "Status") == 255);
        assertEquals(1, Home.num(channels.get(0), "Status"));
    }

    /** A device screen that replaced its handler still takes its push handler away when it closes. */
    @Test
    public void closedScreenNoLongerTakesPushes() {
        Activity room = DeviceRows.openRoom("Kitchen");
        Intent intent = DeviceRows.tap(room, "Garden faucet");
        // Counted after the room is open, so the difference below comes from the Faucet screen
        // alone.
        int before = GatewayLoginDialog.getHandlers().size();
        ActivityController<Faucet> faucet = Robolectric.buildActivity(Faucet.class, intent).setup();
        // Setting up the screen registers exactly one more push handler.
        assertEquals(before + 1, GatewayLoginDialog.getHandlers().size());
        // Destroying the screen removes that handler again; the handler field read below is the
        // screen's current one, so a handler replaced during setup would also be caught.
        faucet.pause().stop().destroy();
        assertEquals(before, GatewayLoginDialog.getHandlers().size());
        assertFalse(GatewayLoginDialog.getHandlers().contains(faucet.get().handler));
        assertTrue(faucet.get().isDestroyed());
    }
}
