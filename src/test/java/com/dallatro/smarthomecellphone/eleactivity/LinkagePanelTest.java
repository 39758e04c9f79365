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

import java.util.List;
import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.RoomDevice;
import testing.Screens;
import testing.Session;
import testing.StandIn;

/** J25: a linkage panel's key is linked to another panel's key, then unlinked. */
@RunWith(RobolectricTestRunner.class)
public class LinkagePanelTest {

    static List<Map<String, Object>> links() {
        Map<String, Object> gw = GatewayStandIn.get().gateway("D1000001");
        return gw.get("dcpLinks") == null ? java.util.Collections.emptyList() : Home.list(gw, "dcpLinks");
    }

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

    static View rowView(Activity screen, int id) {
        return ((ListView) screen.findViewById(R.id.linkage_panel)).getChildAt(0).findViewById(id);
    }

    @Test
    public void panelKeyIsLinkedToAnotherPanelAndUnlinked() {
        Session.signInOnLan();
        Map<String, Object> record = RoomDevice.record(82); // the panel's row in its room
        Electric hall = new Electric();
        hall.setElectricId(82);
        hall.setElectricName(Home.str(record, "ElectricName"));
        hall.setElectricType(Home.str(record, "ElectricType"));
        hall.setElectricNodeId((int) Home.num(record, "NodeId"));
        hall.setElectricZwavePort((int) Home.num(record, "ZWavePort"));
        hall.setDeviceId("D1000001");
        // the device's long-press menu in its room
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        EleOperateDialog menu = EleOperateDialog.create2(room);
        menu.setEleType(hall.getElectricType());
        menu.setEleData(hall);
        menu.show();
        menu.findViewById(R.id.ele_linkage_panel).performClick();
        Intent open = Shadows.shadowOf(room).getNextStartedActivity();
        Activity panel = Screens.start(open);
        StandIn.until(() -> RoomDevice.shows(panel, panel.getString(R.string.ele_op_title)));

        panel.findViewById(R.id.tvLinkType).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        withText(sheet.getWindow().getDecorView(), panel.getString(R.string.interconnection_by_host)).performClick();
        rowView(panel, R.id.tv_linked_object).performClick();
        Activity choose = Screens.start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        StandIn.until(() -> RoomDevice.shows(choose, "Stair panel"));
        ExpandableListView panels = (ExpandableListView) choose.findViewById(R.id.room_ele_lv);
        panels.expandGroup(0);
        panels.performItemClick(null, 1, 0);
        choose.findViewById(R.id.btn_save).performClick();
        StandIn.until(choose::isFinishing);
        assertEquals(1, links().size());
        assertEquals(82, Home.num(links().get(0), "nid"));
        assertEquals(83, Home.num(links().get(0), "nid2"));

        Activity again = Screens.start(open);
        StandIn.until(() -> RoomDevice.shows(again, "Stair panel-1"));
        again.findViewById(R.id.choose_all_cb).performClick();
        RoomDevice.shows(again, "");
        rowView(again, R.id.tv_link_icon).performClick();
        StandIn.until(() -> RoomDevice.shows(again, again.getString(R.string.ele_op_title)));
        assertTrue(links().isEmpty());
    }
}
