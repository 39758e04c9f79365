/*
 * Opens remote hubs (IR controller 7 and Wi-Fi controller 80) and drives the remotes they list.
 * Each action is checked against GatewayStandIn's records and the command lines it received. row
 * returns a list row whether or not it is laid out, so its buttons can be clicked directly.
 * Deleting a remote must remove only its own record and leave the hub's other remote unchanged.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gateway.GatewayStandIn;
import testing.HomePage;
import testing.RoomDevice;
import testing.Screens;
import testing.StandIn;

/** A remote hub (the IR controller) lists its remotes, powers one and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteHubTest {

    /**
     * Converts an adapter position into a child index by subtracting the first visible position.
     * For example, with position 1 and row 0 first visible it returns child 1. It builds a
     * detached row from the adapter when that child is not laid out.
     */
    static View row(ListView list, int position) {
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    @Test
    public void irControllerListsPowersAndDeletesARemote() {
        // Device 7 is the IR controller whose remotes are listed.
        Activity hub = Screens.start(RoomDevice.open(7));
        ListView list = (ListView) hub.findViewById(R.id.lv);
        // the air conditioner and the fan learned under it, then the add row
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        StandIn.until(() -> RoomDevice.shows(hub, "Fan"));

        // The fan is row 1, after the air conditioner at row 0.
        int fan = 1;
        row(list, fan).findViewById(R.id.img_control_power).performClick();
        // Powering the fan sets record 72's Status to "1".
        StandIn.until(() -> RoomDevice.record(72).get("Status").toString().equals("1"));

        // The long-press listener is called directly with the fan's row and position, which opens
        // the delete confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, fan), fan, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_pos).performClick();
        // Waits for the record to go and for the list to shrink to the air conditioner plus the
        // add row.
        StandIn.until(() -> RoomDevice.record(72) == null && list.getAdapter().getCount() == 2);
        StandIn.until(() -> !RoomDevice.shows(hub, "Fan"));
        assertNull(RoomDevice.record(72));
        // The air conditioner's record 8 still carries its controller field, so the delete touched
        // only the fan.
        assertEquals("8", RoomDevice.record(8).get("controller").toString());
    }

    /** The Wi-Fi controller lists the remotes bound to it and powers one on and off with the Wi-Fi power command. */
    @Test
    public void wifiControllerListsAndPowersItsRemote() {
        // Device 80 is the Wi-Fi controller; its remote 81 is the Wi-Fi air conditioner.
        Activity hub = Screens.start(RoomDevice.open(80));
        ListView list = (ListView) hub.findViewById(R.id.lv);
        StandIn.until(() -> RoomDevice.shows(hub, "Wi-Fi air conditioner"));
        row(list, 0).findViewById(R.id.tv_btn_on).performClick();
        // On sets record 81's Status to "1" and is sent as wifiBtnPower with onoff=1.
        StandIn.until(() -> RoomDevice.record(81).get("Status").toString().equals("1"));
        assertTrue(GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("wifiBtnPower?eid=81&onoff=1")));
        // on again leaves it on: the gateway takes the onoff the app sends
        row(list, 0).findViewById(R.id.tv_btn_on).performClick();
        // Exactly two onoff=1 lines: a second "on" is sent again and leaves Status at 1.
        StandIn.until(() -> HomePage.count("wifiBtnPower?eid=81&onoff=1") == 2);
        assertEquals("1", RoomDevice.record(81).get("Status").toString());
        // off goes to the same gateway as on
        row(list, 0).findViewById(R.id.tv_btn_off).performClick();
        StandIn.until(() -> RoomDevice.record(81).get("Status").toString().equals("0"));
        // The off line names gateway D1000001, the same gateway that received the "on" commands.
        assertTrue(GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("wifiBtnPower?eid=81&onoff=0&devId=D1000001")));
    }
}
