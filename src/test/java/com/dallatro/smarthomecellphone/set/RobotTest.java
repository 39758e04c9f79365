package com.dallatro.smarthomecellphone.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

import gateway.Home;
import testing.MoreTab;
import testing.StandIn;

/** The robot list from the "more" tab (rename, delete) and a QR code made from the Wi-Fi form. */
@RunWith(RobolectricTestRunner.class)
public class RobotTest {

    /**
     * Builds the view of the given row of the operations dialog's list and clicks its item. Row 0
     * renames and row 1 deletes, as the test uses them.
     */
    private static void operate(Dialog operations, int row) {
        ListView rows = (ListView) operations.findViewById(R.id.operateListview);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.operate_item).performClick();
    }

    @Test
    public void robotRenamedDeletedAndQrCodeMade() {
        Activity main = MoreTab.open("5.2.0");
        Activity robots = MoreTab.tile(main, 6);
        MoreTab.untilShows(robots, "Robot in hall");
        android.widget.GridView grid = (android.widget.GridView) robots.findViewById(R.id.xiaobai_list);

        // Calls the grid's long-click listener directly with a null view for the first robot; the
        // listener must rely on the position alone.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        Dialog ops = MoreTab.untilDialog(null);
        operate(ops, 0);
        // untilDialog receives the dialog already seen, and the rename dialog with its newNameET
        // field is expected next.
        Dialog rename = MoreTab.untilDialog(ops);
        ((EditText) rename.findViewById(R.id.newNameET)).setText("Robot in study");
        rename.findViewById(R.id.editBtn).performClick();
        MoreTab.untilShows(robots, "Robot in study");
        assertEquals("Robot in study", Home.str(Home.list(MoreTab.home(), "robots").get(0), "Name"));

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        Dialog ops2 = MoreTab.untilDialog(rename);
        operate(ops2, 1);
        // The gateway's list empties first; the grid then follows.
        StandIn.until(() -> Home.list(MoreTab.home(), "robots").isEmpty());
        StandIn.until(() -> grid.getAdapter().getCount() == 0);

        // the phone is on the Wi-Fi "HomeWifi"
        WifiManager wifiManager = (WifiManager) robots.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Empty scan results and connection info with the SSID "HomeWifi" let the Wi-Fi screen
        // prefill the network name.
        Shadows.shadowOf(wifiManager).setScanResults(new ArrayList<>());
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID("HomeWifi");
        Shadows.shadowOf(wifiManager).setConnectionInfo(info);
        Activity add = MoreTab.open(robots, R.id.top_add);
        Activity wifi = MoreTab.open(add, R.id.startConnBtn);
        assertEquals("HomeWifi", ((TextView) wifi.findViewById(R.id.tv_wifiname)).getText().toString());
        ((EditText) wifi.findViewById(R.id.tv_wifipsw)).setText("wifi1234");
        Activity create = MoreTab.open(wifi, R.id.conn_next);
        create.findViewById(R.id.createQrCode).performClick();
        // The admin-password dialog uses the same newNameET and editBtn ids as the rename dialog.
        Dialog admin = MoreTab.untilDialog(ops2);
        ((EditText) admin.findViewById(R.id.newNameET)).setText("admin123");
        admin.findViewById(R.id.editBtn).performClick();
        ImageView qr = (ImageView) create.findViewById(R.id.img_qrcode);
        // Polls until the image holds a BitmapDrawable, which signals that the code has been
        // drawn.
        StandIn.until(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals(create.getString(R.string.FINISH), ((TextView) create.findViewById(R.id.createQrCode)).getText().toString());
        // The admin password, the SSID and the Wi-Fi password must all arrive in one command, in
        // this order.
        assertTrue(gateway.GatewayStandIn.get().receivedLines().stream()
                .anyMatch(l -> l.startsWith("checkAdminPw?PW=admin123&ssid=HomeWifi&psw=wifi1234")));
    }
}
