/*
 * Robolectric tests that drive the add-device flow from a room screen against GatewayStandIn. Each
 * test opens the Study, picks a template through templates(), fills in the add screen, then checks
 * what the gateway recorded (request counts through HomePage.count, stored devices through
 * HomePage.list) and what the room shows. Robolectric records activities started by the app
 * instead of running them, so next() starts the recorded intent. A result is handed back with
 * receiveResult, matched against the intent peeked when the screen was requested. The @After hook
 * resets the cache singleton between tests.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.cache.CacheManager;
import com.dallatro.smarthomecellphone.model.Electric;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.HomePage;
import testing.Screens;
import testing.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Adding a device of a template into a room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class AddElectricActivityTest {

    /**
     * The app's cache (CacheManager, a process-wide singleton) outlives a test in this JVM while the
     * stand-in starts again from its seed: drop it, so the next test's app starts with an empty
     * cache as a new process does (a room cached here would otherwise hide the next test's add).
     */
    @After
    public void dropTheAppCache() {
        // The field name must match CacheManager's static field: if that field is renamed, this
        // hook throws.
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls take the app's
     * started activities in order. The one-element array lets the lambda hand the intent out,
     * since a lambda cannot assign a local variable.
     */
    private static Activity next() {
        Intent[] next = new Intent[1];
        StandIn.until(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Screens.start(next[0]);
    }

    @Test
    public void templateDeviceIsAddedIntoTheRoom() {
        Activity electric = ElectricActivityTest.openRoom("Study", "Study");
        // Tab 0 is the category that lists "Light switch".
        Activity add = templates(electric, 0, "Light switch");
        // Requiring a count of exactly 1 also catches a duplicate add request. The waits run in
        // order: the request, then the stored device in room 4 (which these tests expect for the
        // Study), then the add screen closing.
        StandIn.until(() -> HomePage.count("addElectric") == 1);
        StandIn.until(() -> HomePage.list("electrics").stream().anyMatch(e -> Home.num(e, "RoomID") == 4));
        StandIn.until(add::isFinishing);
        // findFirst takes the first device listed in room 4, and the check expects it to be the
        // one added, stored with ElectricType multilamp.
        Map<String, Object> added = HomePage.list("electrics").stream().filter(e -> Home.num(e, "RoomID") == 4).findFirst().get();
        assertEquals("multilamp", added.get("ElectricType"));
        HomePage.untilShows(electric, String.valueOf(added.get("ElectricName")));
    }

    /** A Wi-Fi device needs a controller: refused without one, then added under the chosen controller with the entered name (1-20 characters). */
    @Test
    public void wifiDeviceIsAddedThroughTheChosenController() {
        Activity electric = ElectricActivityTest.openRoom("Study", "Study");
        Activity add = templates(electric, 4, "Wi-Fi TV");

        add.findViewById(R.id.ele_add_match_rtlayout).performClick();
        testing.MoreTab.untilToast(add.getString(R.string.ele_add_lbl_must_controller));

        add.findViewById(R.id.layoutControl).performClick();
        // Peeking leaves the intent in place for next(). The same intent is needed later for
        // receiveResult, which finds the request by it.
        Intent asked = Shadows.shadowOf(add).peekNextStartedActivityForResult().intent;
        Activity controllers = next();
        HomePage.untilShows(controllers, "Wi-Fi controller");
        HomePage.clickRow(HomePage.withText(controllers.getWindow().getDecorView(), "Wi-Fi controller"));
        Shadows.shadowOf(add).receiveResult(asked, Shadows.shadowOf(controllers).getResultCode(),
                Shadows.shadowOf(controllers).getResultIntent());

        add.findViewById(R.id.ele_add_setname).performClick();
        Intent naming = Shadows.shadowOf(add).peekNextStartedActivityForResult().intent;
        Activity name = next();
        android.widget.EditText input = (android.widget.EditText) name.findViewById(R.id.ele_name_edtTxt);
        // 21 characters, one over the limit, so the name screen stays open with the length toast.
        // The 9-character name then saves and finishes it.
        input.setText("abcdefghijklmnopqrstu");
        name.findViewById(R.id.btn_save).performClick();
        testing.MoreTab.untilToast(name.getString(R.string.ele_add_name_length));
        input.setText("BedroomTV");
        name.findViewById(R.id.btn_save).performClick();
        assertTrue(name.isFinishing());
        Shadows.shadowOf(add).receiveResult(naming, Shadows.shadowOf(name).getResultCode(), Shadows.shadowOf(name).getResultIntent());

        // With controller and name set, the add button now asks for confirmation instead of
        // showing the toast.
        add.findViewById(R.id.ele_add_match_rtlayout).performClick();
        HomePage.dialog().findViewById(R.id.positiveButton).performClick();
        StandIn.until(add::isFinishing);
        // Selected by type and controller 80, not by room. RoomID is then expected to be 2, not
        // the Study's 4.
        Map<String, Object> added = HomePage.list("electrics").stream()
                .filter(e -> "wifiTV".equals(e.get("ElectricType")) && Home.num(e, "controller") == 80).findFirst().get();
        assertEquals("BedroomTV", added.get("ElectricName"));
        assertEquals(2, Home.num(added, "RoomID"));
        assertTrue(Shadows.shadowOf(add).getResultIntent().getBooleanExtra("flag_add", false));
        // the controller's room lists it under the entered name (the room's list comes from the app's
        // cache, where the change notice put it)
        StandIn.until(() -> HomePage.count("acceptCache") == 1);
        ElectricActivityTest.switchRoom(electric, "Bedroo..", "Bedroo..");
        ListView rows = (ListView) electric.findViewById(R.id.gv_electric);
        // Polls the Bedroom list until an Electric named BedroomTV appears. Items of any other
        // class are skipped.
        StandIn.until(() -> java.util.stream.IntStream.range(0, rows.getAdapter().getCount()).mapToObj(rows.getAdapter()::getItem)
                .anyMatch(i -> i instanceof Electric && "BedroomTV".equals(((Electric) i).getElectricName())));
    }

    /** A conjoined panel: a template is picked for each of its panels, then it is added with them into the room. */
    @Test
    public void conjoinedPanelIsAddedWithItsPanels() {
        Activity electric = ElectricActivityTest.openRoom("Study", "Study");
        Activity slltc = templates(electric, 1, "Conjoined panel (2)");

        // Each rl_add row opens its own template dialog.
        slltc.findViewById(R.id.rl_add1).performClick();
        StandIn.until(() -> HomePage.dialog() != null && HomePage.withText(HomePage.dialog().getWindow().getDecorView(), "Light switch") != null);
        HomePage.withText(HomePage.dialog().getWindow().getDecorView(), "Light switch").performClick();
        // Kept so that the wait below holds until a second dialog replaces it. Without it, the
        // Curtain lookup could search the first dialog, which has already been used.
        android.app.Dialog first = HomePage.dialog();
        slltc.findViewById(R.id.rl_add2).performClick();
        StandIn.until(() -> HomePage.dialog() != first);
        HomePage.withText(HomePage.dialog().getWindow().getDecorView(), "Curtain").performClick();
        // Waits until the panel screen shows the second choice before saving.
        StandIn.until(() -> Screens.texts(slltc).contains("Curtain"));
        slltc.findViewById(R.id.btn_save).performClick();

        Activity add = next();
        // The save sends one delElectric and then one addConjoinedPanel.
        StandIn.until(() -> HomePage.count("delElectric") == 1);
        StandIn.until(() -> HomePage.count("addConjoinedPanel") == 1);
        StandIn.until(add::isFinishing);
        // the one added last (the Bedroom has a seeded one)
        Map<String, Object> added = HomePage.list("electrics").stream().filter(e -> "SLLTC-201F".equals(e.get("ElectricType"))).reduce((a, b) -> b).get();
        assertEquals(4, Home.num(added, "RoomID"));
        // The panels' order follows rl_add1 then rl_add2: the light first, then the curtain.
        assertEquals("multilamp", Home.list(added, "ConjoinedPanels").get(0).get("ElectricType"));
        assertEquals("curtain", Home.list(added, "ConjoinedPanels").get(1).get("ElectricType"));
        HomePage.untilShows(electric, "Conjoined panel (2)");
    }

    /** Opens the template list of the Study from the room's add menu, on the given category tab. */
    private static Activity templates(Activity electric, int tab, String shows) {
        // The add menu is a popup window. Its row 0 opens the template selection.
        electric.findViewById(R.id.add_more).performClick();
        ListView popup = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.title_list);
        popup.performItemClick(popup.getChildAt(0), 0, 0);
        Activity select = next();
        // Waiting for the first category's list to load keeps the tab click from landing on a
        // screen that is still empty. The tab index is the child index inside line_roomlist_pop.
        HomePage.untilShows(select, "Light switch");
        ((android.view.ViewGroup) select.findViewById(R.id.line_roomlist_pop)).getChildAt(tab).performClick();
        HomePage.untilShows(select, shows);
        HomePage.clickRow(HomePage.withText(select.getWindow().getDecorView(), shows));
        // The clicked template opens the add screen, which is what this returns.
        return next();
    }

    /** Every Wi-Fi remote kind is offered, and its add screen asks for the Wi-Fi controller it goes under. */
    @Test
    public void everyWifiRemoteAsksForAController() {
        Activity electric = ElectricActivityTest.openRoom("Study", "Study");
        for (String remote : new String[]{"Wi-Fi TV", "Wi-Fi fan", "Wi-Fi DVD player", "Wi-Fi set-top box", "Wi-Fi projector", "Wi-Fi air conditioner"}) {
            Activity add = templates(electric, 4, remote);
            // The message names the remote, so a failure shows which template lacked the
            // controller row.
            assertEquals(remote, android.view.View.VISIBLE, add.findViewById(R.id.layoutControl).getVisibility());
            // Finishing the add screen leaves the room screen in front for the next templates()
            // call.
            add.finish();
        }
    }

    /**
     * A Wi-Fi device that needs no controller (a gateway whose Wi-Fi fan template is of category 10)
     * goes through AddElectricDialog: the first OK sends the delete and counts down while the gateway
     * waits; once the gateway answers, OK adds the device.
     */
    @Test
    public void addDialogCountsDownWhileTheGatewayWaits() {
        Activity electric = ElectricActivityTest.openRoom("Study", "Study");
        // The template is changed in GatewayStandIn before the list is opened, so the add screen
        // reads category 10. The setting at 740 is changed only after the add screen is open.
        Home.find(GatewayStandIn.get().home().templates(), "Type", "wifiFan").put("TemplateCategory", 10);
        Activity add = templates(electric, 4, "Wi-Fi fan");
        Home.map(GatewayStandIn.get().home().root(), "settings").put("exclusionWindowMs", 3000);

        add.findViewById(R.id.ele_add_match_rtlayout).performClick();
        android.app.Dialog confirm = HomePage.dialog();
        confirm.findViewById(R.id.positiveButton).performClick();
        android.app.AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
        String waitingText = add.getString(R.string.waiting_response);
        // The regex accepts the waiting text followed by a number from 110 to 119. The delete
        // request has already been sent by then (748).
        StandIn.until(() -> String.valueOf(Shadows.shadowOf(waiting).getTitle()).matches(waitingText + "11\\d"));
        assertEquals(1, HomePage.count("delElectric"));
        StandIn.until(() -> !waiting.isShowing());
        // The same confirm dialog is reused: once waiting ends, its message changes to the tip,
        // and a second OK on it adds the device.
        assertEquals(add.getString(R.string.ele_add_lbl_tip), ((TextView) confirm.findViewById(R.id.message)).getText().toString());

        confirm.findViewById(R.id.positiveButton).performClick();
        StandIn.until(add::isFinishing);
        Map<String, Object> added = HomePage.list("electrics").stream().filter(e -> "wifiFan".equals(e.get("ElectricType"))).findFirst().get();
        assertEquals(4, Home.num(added, "RoomID"));
        assertTrue(Shadows.shadowOf(add).getResultIntent().getBooleanExtra("flag_add", false));
        HomePage.untilShows(electric, "Wi-Fi fan");
    }

    /**
     * With S2 ticked the gateway asks for the device's QR code: the capture screen decodes a preview
     * frame and the first five digits of the key reach the gateway, which then adds the device.
     */
    @Test
    public void s2DeviceIsAddedWithTheKeyFromItsQrCode() throws Exception {
        Activity electric = ElectricActivityTest.openRoom("Study", "Study");
        Activity add = templates(electric, 0, "Light switch");
        // Ticking S2 makes the add request addElectricWithS2, after which the app opens
        // CaptureActivity.
        add.findViewById(R.id.check_ele_add).performClick();
        StandIn.until(() -> HomePage.count("addElectricWithS2") == 1);
        Intent[] asked = new Intent[1];
        StandIn.until(() -> (asked[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(com.dallatro.smarthomecellphone.capture.CaptureActivity.class.getName(), asked[0].getComponent().getClassName());
        Activity capture = Screens.start(asked[0]);

        // The camera preview is the first child of the content view. Calling surfaceCreated by
        // hand, over a copy of the callback list, plays the system's part and leads the activity
        // to open its camera field.
        android.view.SurfaceView preview = (android.view.SurfaceView) ((android.view.ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(preview).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        android.hardware.Camera camera = ReflectionHelpers.getField(capture, "camera");
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        // The preview size must match the frame's 320 x 240, or the frame bytes would be read with
        // the wrong dimensions.
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        Shadows.shadowOf(camera).invokePreviewCallback(qrFrame("34028-23669-20938-46346", 320, 240));
        // Decoding runs inside the preview callback, so the capture screen has already finished
        // when it returns.
        assertTrue(capture.isFinishing());
        Shadows.shadowOf(add).receiveResult(asked[0], Shadows.shadowOf(capture).getResultCode(), Shadows.shadowOf(capture).getResultIntent());

        // Only "34028", the key's first group, is expected in the setDsk request.
        StandIn.until(() -> HomePage.count("setDsk?dsk=34028&") == 1);
        StandIn.until(add::isFinishing);
        Map<String, Object> added = HomePage.list("electrics").stream().filter(e -> "34028".equals(e.get("dsk"))).findFirst().get();
        assertEquals("multilamp", added.get("ElectricType"));
        assertEquals(4, Home.num(added, "RoomID"));
    }

    /** An NV21 preview frame showing the QR code of the text, black on white. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // QRCodeWriter renders black modules as true bits in a matrix of the requested 200 x 200.
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        // NV21 holds width x height luma bytes, followed by half as many interleaved chroma bytes:
        // for 320 x 240 that is 76800 + 38400 = 115200 bytes. Luma 255 is white, chroma 128 adds
        // no colour, and dark modules get luma 0.
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // Centres the code: left = (320 - 200) / 2 = 60 and top = (240 - 200) / 2 = 20.
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }

    /**
     * The Wi-Fi IR box: WifiConfigDialog finds the box's access point, joins it, sends the home
     * network's settings to the box (192.168.0.1:9090, on this machine) and, back on the home
     * network, checks the box answers at the address entered; the box is then added there.
     */
    @Test
    public void wifiBoxIsConfiguredAndAdded() {
        Activity electric = ElectricActivityTest.openRoom("Study", "Study");
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE);
        // The phone starts on HomeNet, with DHCP details the app can read.
        onNetwork(wifi, "HomeNet");
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.ipAddress = 0x1701A8C0;
        dhcp.gateway = 0x0101A8C0;
        dhcp.netmask = 0x00FFFFFF;
        dhcp.dns1 = 0x0101A8C0;
        Shadows.shadowOf(wifi).setDhcpInfo(dhcp);
        // The scan shows HomeNet and YuanHang. The test later switches the phone to YuanHang, as
        // if the box's access point had been joined.
        Shadows.shadowOf(wifi).setScanResults(java.util.Arrays.asList(
                org.robolectric.shadows.ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                org.robolectric.shadows.ShadowScanResult.newInstance("YuanHang", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
        Activity add = templates(electric, 4, "Wi-Fi IR box");

        add.findViewById(R.id.btnWIFIConfigNew).performClick();
        android.app.Dialog config = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof com.dallatro.smarthomecellphone.dialog.WifiConfigDialog).findFirst().get();
        // Waits until the dialog shows the current network's SSID before filling in the address,
        // port and password.
        StandIn.until(() -> ((TextView) config.findViewById(R.id.tvSID)).getText().toString().equals("HomeNet"));
        ((android.widget.EditText) config.findViewById(R.id.edIP)).setText(GatewayStandIn.HOST);
        ((android.widget.EditText) config.findViewById(R.id.edPort)).setText("9090");
        ((android.widget.EditText) config.findViewById(R.id.edWiFiPwd)).setText("home-pass");
        config.findViewById(R.id.btnSubmitConfig).performClick();

        // Only packets that arrive after this count is taken are examined.
        int before = GatewayStandIn.get().wifiBoxPackets().size();
        onNetwork(wifi, "YuanHang");
        StandIn.until(() -> GatewayStandIn.get().wifiBoxPackets().size() > before);
        String packet = GatewayStandIn.get().wifiBoxPackets().get(before);
        // The packet must carry the home SSID and password in wifi_conf, and the entered address
        // in net_ip.
        assertTrue(packet, packet.contains("AT+wifi_conf=HomeNet,7,6,home-pass&"));
        assertTrue(packet, packet.contains("AT+net_ip=" + GatewayStandIn.HOST + ",255.255.255.0,192.168.1.1&"));
        // WifiConfiguration stores SSIDs in quotes. The wait holds until the app has set HomeNet
        // up again.
        StandIn.until(() -> wifi.getConfiguredNetworks().stream().anyMatch(c -> "\"HomeNet\"".equals(c.SSID)));
        onNetwork(wifi, "HomeNet");
        // Runs 30 seconds of the main looper's clock, so the dialog's delayed check of the box's
        // address gets to run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        StandIn.until(() -> !config.isShowing());
        // The confirmed address is copied into the add screen, and the add (at 854) stores it with
        // port 9090.
        assertEquals(GatewayStandIn.HOST, ((android.widget.EditText) add.findViewById(R.id.edWIFIIp)).getText().toString());

        add.findViewById(R.id.ele_add_match_rtlayout).performClick();
        StandIn.until(add::isFinishing);
        Map<String, Object> added = HomePage.list("electrics").stream().filter(e -> "wifiController".equals(e.get("ElectricType"))
                && Home.num(e, "RoomID") == 4).findFirst().get();
        assertEquals(GatewayStandIn.HOST, added.get("ip"));
        assertEquals("9090", added.get("port"));
    }

    /** The phone is (now) connected to this Wi-Fi network, as the system tells the app. */
    private static void onNetwork(android.net.wifi.WifiManager wifi, String ssid) {
        // Sets the connection info and then broadcasts NETWORK_STATE_CHANGED with a connected
        // Wi-Fi NetworkInfo, so receivers the app has registered react as they would to a real
        // switch.
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID(ssid);
        // Masking keeps the network id within 0 to 255, and the same SSID always gets the same id.
        Shadows.shadowOf(info).setNetworkId(ssid.hashCode() & 0xff);
        try {
            // A literal address needs no lookup. The checked exception is only rethrown as an
            // AssertionError.
            Shadows.shadowOf(info).setInetAddress(java.net.InetAddress.getByName("192.168.1.23"));
        } catch (java.net.UnknownHostException e) {
            throw new AssertionError(e);
        }
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        Intent changed = new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        changed.putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(changed);
    }
}
