package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import gateway.Home;
import testing.MoreTab;
import testing.RoomDevice;
import testing.Screens;
import testing.StandIn;

/** The health devices listed from the "more" tab; a device's records listed, one read, one renamed and one deleted. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {

    /**
     * MainActivity keeps the tab it showed last in a static, which outlives a test in this JVM:
     * the next test's app starts on its home tab, as a new process does.
     */
    @After
    public void backToTheHomeTab() {
        MainActivity.showPage = 0;
    }

    static List<Map<String, Object>> notes() {
        return Home.list(RoomDevice.record(77), "notes");
    }

    static Dialog longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aDeviceWhoseReplyHolds205IsListed() {
        Activity more = MoreTab.open("5.2.0");
        // a plain name, so the list's reply holds the digits 205
        RoomDevice.record(77).put("ElectricName", "Room 205 meter");
        MoreTab.untilShows(MoreTab.tile(more, 2), "Room 205 meter");
    }

    @Test
    public void recordsAreListedRenamedAndDeleted() {
        Activity health = MoreTab.tile(MoreTab.open("5.2.0"), 2);
        GridView devices = (GridView) health.findViewById(R.id.gv_health);
        MoreTab.untilShows(health, "Blood pressure meter");
        // one record (Mum's) not read yet
        assertEquals("1", ((TextView) devices.getChildAt(0).findViewById(R.id.tvUnReadCount)).getText().toString());
        devices.performItemClick(null, 0, 0);
        Activity records = Screens.start(MoreTab.next());
        ListView list = (ListView) records.findViewById(R.id.lvHealthRecord);
        StandIn.until(() -> RoomDevice.shows(records, "Dad") && RoomDevice.shows(records, "Mum"));
        // Mum's record opened: marked read
        list.performItemClick(null, 1, 1);
        Screens.start(Shadows.shadowOf(records).getNextStartedActivity());
        StandIn.until(() -> Home.num(notes().get(1), "Status") == 1);

        longPress(list, 0).findViewById(R.id.ele_op_name).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(records).getNextStartedActivityForResult();
        Activity rename = Screens.start(asked.intent);
        ((EditText) rename.findViewById(R.id.ele_name_edtTxt)).setText("Grandpa");
        rename.findViewById(R.id.btn_save).performClick();
        StandIn.until(rename::isFinishing);
        assertEquals("Grandpa", Home.str(notes().get(0), "UserName"));
        ShadowActivity done = Shadows.shadowOf(rename);
        Shadows.shadowOf(records).receiveResult(asked.intent, done.getResultCode(), done.getResultIntent());
        StandIn.until(() -> RoomDevice.shows(records, "Grandpa"));

        longPress(list, 1).findViewById(R.id.ele_op_del).performClick();
        StandIn.until(() -> notes().size() == 1 && !RoomDevice.shows(records, "Mum"));
        assertEquals("Grandpa", Home.str(notes().get(0), "UserName"));
    }
}
