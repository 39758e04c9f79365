package com.dallatro.smarthomecellphone.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.MoreTab;
import testing.StandIn;

/** J34: a self-check from the "more" tab, its result pushed by the gateway. */
@RunWith(RobolectricTestRunner.class)
public class SelfCheckTest {

    @Test
    public void selfCheckListsTheFailedDevice() {
        Activity main = MoreTab.open("5.2.0");
        String failed;
        synchronized (GatewayStandIn.get().home()) {
            Map<String, Object> device = Home.list(MoreTab.home(), "electrics").get(1);
            device.put("IsFailed", 1);
            failed = Home.str(device, "ElectricName");
        }
        String passed = Home.str(Home.list(MoreTab.home(), "electrics").get(0), "ElectricName");

        Activity checking = MoreTab.tile(main, 3);
        assertTrue(checking instanceof SelfCheckingActivity);
        MoreTab.untilShows(checking, checking.getString(R.string.selfcheck_finish));
        MoreTab.untilShows(checking, failed);
        String shown = MoreTab.texts(checking);
        assertTrue(shown, shown.contains(checking.getString(R.string.node_fail)));
        assertFalse(shown, shown.contains(passed));
        StandIn.until(() -> GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("selfChecking")));
    }

    /** The circuit summary (SetOtherHelp's "electric info") counts the failed device apart. */
    @Test
    public void circuitSummaryCountsFailedDevices() {
        Activity main = MoreTab.open("5.2.0");
        int all;
        synchronized (GatewayStandIn.get().home()) {
            Home.list(MoreTab.home(), "electrics").get(1).put("IsFailed", 1);
            all = Home.list(MoreTab.home(), "electrics").size();
        }
        Activity help = MoreTab.tile(main, 5);
        Activity info = MoreTab.open(help, R.id.relative_set_electric);
        // the window gains focus, as on a phone once the screen is drawn (the screen asks for the summary then)
        MoreTab.texts(info);
        info.onWindowFocusChanged(true);
        TextView failedCount = (TextView) info.findViewById(R.id.fail_ele_count_txt);
        StandIn.until(() -> "1".equals(failedCount.getText().toString()));
        assertEquals(String.valueOf(all - 1), ((TextView) info.findViewById(R.id.normal_ele_count_txt)).getText().toString());
    }
}
