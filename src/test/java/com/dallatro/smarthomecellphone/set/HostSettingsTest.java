package com.dallatro.smarthomecellphone.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gateway.Home;
import testing.MoreTab;
import testing.Screens;
import testing.StandIn;

/** J33: host settings from the "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class HostSettingsTest {

    /** Rename the host, see the new name offered back; make a backup and find it in the list. */
    @Test
    public void renameHostAndBackUp() {
        Activity main = MoreTab.open("5.2.0");
        Activity hostSet = MoreTab.tile(main, 4);
        assertTrue(hostSet instanceof SetHostSetActivity);

        hostSet.findViewById(R.id.layout_host_edit).performClick();
        Dialog rename = MoreTab.untilDialog(null);
        EditText name = (EditText) rename.findViewById(R.id.newNameET);
        assertEquals("Home", name.getText().toString());
        name.setText("Villa");
        rename.findViewById(R.id.editBtn).performClick();
        StandIn.until(() -> "Villa".equals(MoreTab.home().get("Gwname")));

        hostSet.findViewById(R.id.layout_host_edit).performClick();
        Dialog again = MoreTab.untilDialog(rename);
        assertEquals("Villa", ((EditText) again.findViewById(R.id.newNameET)).getText().toString());
        again.dismiss();

        Activity backup = MoreTab.open(hostSet, R.id.layout_DbBackUp);
        backup.findViewById(R.id.rl_backup).performClick();
        StandIn.until(() -> !Home.list(MoreTab.home(), "dbBackups").isEmpty());
        String made = Home.str(Home.list(MoreTab.home(), "dbBackups").get(0), "creatime");

        Activity list = MoreTab.open(backup, R.id.img_dbbackup);
        MoreTab.untilShows(list, made);
        assertTrue(MoreTab.texts(list).contains("5.2.0"));
    }

    /** A tap on the offline-cache switch turns the gateway's cache on. */
    @Test
    public void offlineCacheSwitchedOn() {
        Activity main = MoreTab.open("5.2.0");
        Activity hostSet = MoreTab.tile(main, 4);
        StandIn.until(() -> gateway.GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("CacheDataState")));
        android.view.View cache = hostSet.findViewById(R.id.cacheDataButton);
        long t = android.os.SystemClock.uptimeMillis();
        cache.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        cache.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        StandIn.until(() -> Home.flag(MoreTab.home(), "cacheOpen"));
        StandIn.until(() -> gateway.GatewayStandIn.get().receivedLines().stream().filter(l -> l.startsWith("CacheDataState")).count() == 2);
    }

    /** The listen port is refused outside 1025-10000 and sent inside it. */
    @Test
    public void listenPortRange() {
        Activity main = MoreTab.open("5.2.0");
        Activity hostSet = MoreTab.tile(main, 4);
        Activity gateways = MoreTab.open(hostSet, R.id.layout_host_gateway);
        Activity port = MoreTab.open(gateways, R.id.layout_gateway_port);
        EditText portEdit = (EditText) port.findViewById(R.id.portEditText);
        StandIn.until(() -> "9000".equals(portEdit.getText().toString()));

        for (String refused : new String[]{"1024", "10001", "", "80x"}) {
            portEdit.setText(refused);
            port.findViewById(R.id.saveBtn).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertFalse(refused, MoreTab.home().containsKey("listenPort"));
        }
        portEdit.setText("10000");
        port.findViewById(R.id.saveBtn).performClick();
        StandIn.until(() -> MoreTab.home().containsKey("listenPort"));
        assertEquals(10000L, Home.num(MoreTab.home(), "listenPort"));
        List<String> lines = gateway.GatewayStandIn.get().receivedLines();
        assertEquals(1, lines.stream().filter(l -> l.startsWith("setListenPort")).count());
    }
}
