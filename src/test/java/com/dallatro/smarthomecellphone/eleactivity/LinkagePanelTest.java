/*
 * Tests the linkage panel screen, which links a device's key to a key on another device through
 * the gateway and unlinks it again. linkage opens the screen the way the room's long-press menu
 * does and returns its intent. choosePartner selects "by host" and opens the partner chooser.
 * After saving, links reads gateway D1000001's dcpLinks list to check nid and nid2. unlinkAll
 * reopens the same intent and unlinks every row, so each test leaves the gateway with no links.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.EleOperateDialog;
import com.dallatro.smarthomecellphone.model.Electric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.RoomDevice;
import testing.Screens;
import testing.Session;
import testing.StandIn;

/** A linkage panel's key is linked to another panel's key, then unlinked. */
@RunWith(RobolectricTestRunner.class)
public class LinkagePanelTest {

    /**
     * Returns an empty list when the gateway has no dcpLinks entry yet, so size checks work before
     * the first link is made.
     */
    static List<Map<String, Object>> links() {
        Map<String, Object> gw = GatewayStandIn.get().gateway("D1000001");
        return gw.get("dcpLinks") == null ? java.util.Collections.emptyList() : Home.list(gw, "dcpLinks");
    }

    /**
     * Depth-first search for the first TextView whose text equals text. contentEquals compares
     * characters, so styled CharSequence text still matches. Returns null when nothing matches,
     * and callers then fail with a NullPointerException.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Looks in the first laid-out row of the linkage list; getChildAt(0) is null until the list
     * has been laid out, so callers wait for the screen's content first.
     */
    static View rowView(Activity screen, int id) {
        return ((ListView) screen.findViewById(R.id.linkage_panel)).getChildAt(0).findViewById(id);
    }

    /** Opens the linkage screen from the device's long-press menu in its room, as EleOperateDialog does. */
    /** Opens the linkage screen again, checks every linked row and unlinks them: the stand-in keeps no link. */
    static void unlinkAll(Intent open, String row) {
        // Restarts the linkage screen from the intent that linkage returned, not through the menu
        // again.
        Activity again = Screens.start(open);
        // Waits for the linked row's label, which shows the partner's name.
        StandIn.until(() -> RoomDevice.shows(again, row));
        // Checks every row, so the single tap on the link icon acts on all linked rows.
        again.findViewById(R.id.choose_all_cb).performClick();
        RoomDevice.shows(again, "");
        rowView(again, R.id.tv_link_icon).performClick();
        // The unlink is confirmed by the screen's title text showing again and, below, by the
        // gateway's empty link list.
        StandIn.until(() -> RoomDevice.shows(again, again.getString(R.string.ele_op_title)));
        assertTrue(links().isEmpty());
    }

    /**
     * Builds an Electric from record eid's name, type, NodeId and ZWavePort, narrowing the long
     * values to int, and ties it to gateway D1000001. It then shows EleOperateDialog on a bare
     * Activity and taps the linkage entry. Finally it returns the intent that tap started, without
     * starting it.
     */
    static Intent linkage(long eid) {
        Map<String, Object> record = RoomDevice.record(eid);
        Electric device = new Electric();
        device.setElectricId((int) eid);
        device.setElectricName(Home.str(record, "ElectricName"));
        device.setElectricType(Home.str(record, "ElectricType"));
        device.setElectricNodeId((int) Home.num(record, "NodeId"));
        device.setElectricZwavePort((int) Home.num(record, "ZWavePort"));
        device.setDeviceId("D1000001");
        // A plain Robolectric activity hosts the dialog, so the activity started from it can be
        // read from this activity's shadow.
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        EleOperateDialog menu = EleOperateDialog.create(room);
        menu.setEleType(device.getElectricType());
        menu.setEleData(device);
        menu.show();
        menu.findViewById(R.id.ele_linkage_panel).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so it can be read
        // only once; callers keep it to reopen the screen.
        return Shadows.shadowOf(room).getNextStartedActivity();
    }

    /** Picks "link through the gateway" and taps the first row's link: the screen that chooses the partner. */
    static Activity choosePartner(Activity panel) {
        panel.findViewById(R.id.tvLinkType).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The link-type sheet's option is found by its text, because the sheet's item views have
        // no stable id to look up.
        withText(sheet.getWindow().getDecorView(), panel.getString(R.string.interconnection_by_host)).performClick();
        rowView(panel, R.id.tv_linked_object).performClick();
        // The partner chooser is started through the application context, so its intent is read
        // from the application's shadow rather than the panel's.
        return Screens.start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void panelKeyIsLinkedToAnotherPanelAndUnlinked() {
        // Signs in over the LAN first; the linkage screens talk to gateway D1000001.
        Session.signInOnLan();
        Intent open = linkage(82); // the Hall panel's row in its room
        Activity panel = Screens.start(open);
        StandIn.until(() -> RoomDevice.shows(panel, panel.getString(R.string.ele_op_title)));

        Activity choose = choosePartner(panel);
        StandIn.until(() -> RoomDevice.shows(choose, "Stair panel"));
        ExpandableListView panels = (ExpandableListView) choose.findViewById(R.id.room_ele_lv);
        // After group 0 is expanded, flat position 0 is its header and flat position 1 is its
        // first child, the Stair panel.
        panels.expandGroup(0);
        panels.performItemClick(null, 1, 0);
        choose.findViewById(R.id.btn_save).performClick();
        StandIn.until(choose::isFinishing);
        assertEquals(1, links().size());
        // The link goes from the Hall panel's node 82 (nid) to the Stair panel's node 83 (nid2).
        assertEquals(82, Home.num(links().get(0), "nid"));
        assertEquals(83, Home.num(links().get(0), "nid2"));

        // The Stair panel's key appears in the row as "Stair panel-1".
        unlinkAll(open, "Stair panel-1");
    }

    @Test
    public void dimmerInASceneLeavesItAndIsLinkedThenUnlinked() {
        Session.signInOnLan();
        // Places dimmer 106 into the first scene (Welcome) as a SetDCD step at value 40. The entry
        // is wrapped in a HashMap because Map.of returns an immutable map.
        Map<String, Object> welcome = Home.list(GatewayStandIn.get().gateway("D1000001"), "scenes").get(0);
        Home.list(welcome, "ele").add(new HashMap<>(Map.of("iface", "SetDCD", "nid", 106, "value", 40)));
        Intent open = linkage(105); // the Hall dimmer
        Activity panel = Screens.start(open);
        StandIn.until(() -> RoomDevice.shows(panel, panel.getString(R.string.ele_op_title)));

        Activity choose = choosePartner(panel);
        StandIn.until(() -> RoomDevice.shows(choose, "Stair dimmer"));
        ListView dimmers = (ListView) choose.findViewById(R.id.doubleControlDimmerLsv);
        // Dimmers are listed without groups, so position 0 is the Stair dimmer.
        dimmers.performItemClick(null, 0, 0);
        choose.findViewById(R.id.btn_save).performClick();
        // the Stair dimmer is a step of Welcome home: the app asks, then takes it out of the scene and links
        StandIn.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.saveButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performClick();
        StandIn.until(choose::isFinishing);
        assertEquals(1, links().size());
        assertEquals(105, Home.num(links().get(0), "nid"));
        assertEquals(106, Home.num(links().get(0), "nid2"));
        // Confirming took every step for node 106 out of the scene before the link was made.
        assertTrue(Home.list(welcome, "ele").stream().noneMatch(step -> Home.num(step, "nid") == 106));

        // Leaves the gateway without links; the scene keeps the dimmer removed.
        unlinkAll(open, "Stair dimmer");
    }
}
