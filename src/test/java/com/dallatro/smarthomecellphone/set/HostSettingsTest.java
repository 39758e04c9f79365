/*
 * Robolectric tests for the host settings reached from tile 4 of the "more" tab. Each test walks
 * from that tile through the host screens by view id and acts on their rows, dialogs and fields.
 * It then checks the effect in the gateway's home map, read through MoreTab.home(), and in the
 * command lines GatewayStandIn received. Replies arrive asynchronously, so most checks poll with
 * StandIn.until. Each later MoreTab.untilDialog call is handed the dialog returned before it.
 * Refused input (an out-of-range port, a non-hex MAC pair, a wrong reset password) is checked to
 * leave the home map unchanged before a valid value is tried.
 */
package com.dallatro.smarthomecellphone.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.MoreTab;
import testing.Screens;
import testing.StandIn;

/** Host settings from the "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class HostSettingsTest {

    /** Rename the host, see the new name offered back; make a backup and find it in the list. */
    @Test
    public void renameHostAndBackUp() {
        Activity main = MoreTab.open("5.2.0");
        // Tile 4 must open SetHostSetActivity, the screen all host rows below are reached from.
        Activity hostSet = MoreTab.tile(main, 4);
        assertTrue(hostSet instanceof SetHostSetActivity);

        hostSet.findViewById(R.id.layout_host_edit).performClick();
        Dialog rename = MoreTab.untilDialog(null);
        EditText name = (EditText) rename.findViewById(R.id.newNameET);
        // The rename dialog is prefilled with the host's current name, "Home" on sign-in.
        assertEquals("Home", name.getText().toString());
        name.setText("Villa");
        rename.findViewById(R.id.editBtn).performClick();
        // The new name is polled in the home map's "Gwname" entry, which the rename updates
        // asynchronously.
        StandIn.until(() -> "Villa".equals(MoreTab.home().get("Gwname")));

        hostSet.findViewById(R.id.layout_host_edit).performClick();
        // The second dialog must offer "Villa", showing that the name is reread after the rename
        // rather than kept from the first dialog.
        Dialog again = MoreTab.untilDialog(rename);
        assertEquals("Villa", ((EditText) again.findViewById(R.id.newNameET)).getText().toString());
        again.dismiss();

        Activity backup = MoreTab.open(hostSet, R.id.layout_DbBackUp);
        backup.findViewById(R.id.rl_backup).performClick();
        StandIn.until(() -> !Home.list(MoreTab.home(), "dbBackups").isEmpty());
        // The creation time of the first backup is kept, so the backup list screen can be checked
        // for that exact entry.
        String made = Home.str(Home.list(MoreTab.home(), "dbBackups").get(0), "creatime");

        Activity list = MoreTab.open(backup, R.id.img_dbbackup);
        MoreTab.untilShows(list, made);
        // Each listed backup is expected to carry the gateway version as well as its time.
        assertTrue(MoreTab.texts(list).contains("5.2.0"));
    }

    /**
     * The rows of host settings that open the host settings screens, and those of the system functions, are laid
     * out with their names, so a user sees them and can tap them.
     */
    @Test
    public void rowsShowTheirNames() {
        Activity hostSet = MoreTab.tile(MoreTab.open("5.2.0"), 4);
        // Idling the main looper runs pending layout work, so the row heights checked below are
        // final.
        ShadowLooper.idleMainLooper();
        rowsShow(hostSet, new int[]{R.id.layout_host_remotelogin, R.id.layout_host_systemfunc, R.id.layout_host_edit,
                R.id.layout_host_gateway, R.id.layout_host_merge, R.id.layout_DbBackUp},
                R.string.host_remotelogin, R.string.system_info, R.string.host_name,
                R.string.gateway_set, R.string.host_merge, R.string.settting_dbBackup);
        Activity system = MoreTab.open(hostSet, R.id.layout_host_systemfunc);
        ShadowLooper.idleMainLooper();
        rowsShow(system, new int[]{R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout6},
                R.string.system_update, R.string.system_backup, R.string.system_restore, R.string.system_reset, R.string.host_info);
    }

    /**
     * Row ids and name string ids are paired by index: a names array shorter than rows throws, and
     * extra names are ignored. A row passes only when it is shown, has a height above zero, and
     * its trimmed text equals its name exactly, so any extra text in the row fails the check.
     */
    private static void rowsShow(Activity screen, int[] rows, int... names) {
        for (int i = 0; i < rows.length; i++) {
            View row = screen.findViewById(rows[i]);
            String name = screen.getString(names[i]);
            assertTrue(name, row.isShown() && row.getHeight() > 0);
            assertEquals(name, MoreTab.textsOf(row).trim());
        }
    }

    /** A tap on the offline-cache switch turns the gateway's cache on. */
    @Test
    public void offlineCacheSwitchedOn() {
        Activity main = MoreTab.open("5.2.0");
        Activity hostSet = MoreTab.tile(main, 4);
        // The screen first queries the gateway's cache state. Waiting for that CacheDataState line
        // makes the tap land after the query, which is why exactly two such lines are expected at
        // the end: the query and the one sent by the tap.
        StandIn.until(() -> gateway.GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("CacheDataState")));
        android.view.View cache = hostSet.findViewById(R.id.cacheDataButton);
        long t = android.os.SystemClock.uptimeMillis();
        cache.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        cache.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // The tap is sent as touch events, not performClick, and "cacheOpen" turning true in the
        // home map shows the switch reached the gateway.
        StandIn.until(() -> Home.flag(MoreTab.home(), "cacheOpen"));
        StandIn.until(() -> gateway.GatewayStandIn.get().receivedLines().stream().filter(l -> l.startsWith("CacheDataState")).count() == 2);
    }

    /** The listen port is refused outside 1025-10000 and sent inside it. */
    @Test
    public void listenPortRange() {
        Activity gateways = gatewayScreens();
        Activity port = MoreTab.open(gateways, R.id.layout_gateway_port);
        EditText portEdit = (EditText) port.findViewById(R.id.portEditText);
        // The current port 9000 is loaded asynchronously; typing before it arrives could be
        // overwritten.
        StandIn.until(() -> "9000".equals(portEdit.getText().toString()));

        // The refused values cover one below the range (1024), one above it (10001), empty input
        // and non-numeric text. After each save the looper is idled, and the home map must still
        // have no "listenPort" key.
        for (String refused : new String[]{"1024", "10001", "", "80x"}) {
            portEdit.setText(refused);
            port.findViewById(R.id.saveBtn).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertFalse(refused, MoreTab.home().containsKey("listenPort"));
        }
        // 10000 is the upper bound and must be accepted, arriving in the home map as the number
        // 10000.
        portEdit.setText("10000");
        port.findViewById(R.id.saveBtn).performClick();
        StandIn.until(() -> MoreTab.home().containsKey("listenPort"));
        assertEquals(10000L, Home.num(MoreTab.home(), "listenPort"));
        List<String> lines = gateway.GatewayStandIn.get().receivedLines();
        // A single setListenPort line shows that none of the four refused saves sent anything to
        // the gateway.
        assertEquals(1, lines.stream().filter(l -> l.startsWith("setListenPort")).count());
    }

    /** Signs in and opens the host settings' gateway screens. */
    private static Activity gatewayScreens() {
        // Signs in with version "5.2.0", opens tile 4, then the gateway row, returning the gateway
        // screen the port, IP, MAC and clock tests start from.
        return MoreTab.open(MoreTab.tile(MoreTab.open("5.2.0"), 4), R.id.layout_host_gateway);
    }

    /**
     * Matches by class-name suffix. The intent must name an explicit component, otherwise
     * getComponent returns null and this throws.
     */
    private static boolean hostList(Intent intent) {
        return intent.getComponent().getClassName().endsWith("HostListActivity");
    }

    /** The gateway's IP screen asks for its addresses, then stops on the blank colour of its read-only fields. */
    @Test
    public void ipScreenAsksForTheAddresses() {
        Activity gateways = gatewayScreens();
        gateways.findViewById(R.id.layout_gateway_ip).performClick();
        Intent ip = MoreTab.next();
        // Starting the IP screen is expected to throw StringIndexOutOfBoundsException. The next
        // check pins the throw to a frame named setIpReadOnly, so an exception from anywhere else
        // fails the test.
        RuntimeException stop = org.junit.Assert.assertThrows(StringIndexOutOfBoundsException.class, () -> Screens.start(ip));
        assertTrue(java.util.Arrays.stream(stop.getStackTrace()).anyMatch(e -> e.getMethodName().equals("setIpReadOnly")));
        // The getING address request still reaches the gateway even though the screen's start
        // throws.
        StandIn.until(() -> gateway.GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("getING")));
    }

    /** The gateway screens: its MAC address shown and changed (a bad pair refused), its clock shown. */
    @Test
    public void gatewayMacAndClock() {
        Activity gateways = gatewayScreens();
        Activity mac = MoreTab.open(gateways, R.id.layout_gateway_mac);
        TextView shown = (TextView) mac.findViewById(R.id.macAddressText);
        // The MAC shown first is the gateway's own, loaded after the screen opens.
        StandIn.until(() -> "00:1A:2B:3C:4D:5E".equals(shown.getText().toString()));

        int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6};
        // The sixth pair "ZZ" is not hex, so the first save must leave no "mac" key in the home
        // map.
        String[] pairs = {"A0", "B1", "C2", "D3", "E4", "ZZ"};
        for (int i = 0; i < 6; i++) ((EditText) mac.findViewById(fields[i])).setText(pairs[i]);
        mac.findViewById(R.id.saveBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(MoreTab.home().containsKey("mac"));
        ((EditText) mac.findViewById(fields[5])).setText("F5");
        mac.findViewById(R.id.saveBtn).performClick();
        // The six pairs are joined with colons into A0:B1:C2:D3:E4:F5, and the screen's MAC text
        // then follows the saved value.
        StandIn.until(() -> "A0:B1:C2:D3:E4:F5".equals(Home.str(MoreTab.home(), "mac")));
        StandIn.until(() -> "A0:B1:C2:D3:E4:F5".equals(shown.getText().toString()));
        // After a successful save the entry fields are expected to be cleared, checked here on the
        // first one.
        assertEquals("", ((EditText) mac.findViewById(fields[0])).getText().toString());

        Activity clock = MoreTab.open(gateways, R.id.layout_gateway_timezone);
        TextView time = (TextView) clock.findViewById(R.id.Tvtime);
        // The clock is polled until it reads as yyyy-MM-dd HH:mm:ss, e.g. "2000-01-31 12:00:00"
        // would match.
        StandIn.until(() -> time.getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    /**
     * System functions: a backup made (the dialog first says there is none), a reset refused with a
     * wrong password and done with the right one, then a restore that brings the rooms back and,
     * after the gateway's restart countdown, leads to the host list.
     */
    @Test
    public void backupResetAndRestore() {
        Activity main = MoreTab.open("5.2.0");
        Activity hostSet = MoreTab.tile(main, 4);
        Activity system = MoreTab.open(hostSet, R.id.layout_host_systemfunc);
        // The room count is kept so the restore can be shown to bring back exactly as many rooms
        // as the reset removed.
        int rooms = Home.list(MoreTab.home(), "rooms").size();

        system.findViewById(R.id.layout2).performClick();
        Dialog backup = MoreTab.untilDialog(null);
        // The first backup dialog reports that no backup exists yet; saving from it creates
        // "lastBackup".
        MoreTab.untilToast("no backup yet");
        backup.findViewById(R.id.saveButton).performClick();
        StandIn.until(() -> MoreTab.home().get("lastBackup") != null);
        String made = Home.str(Home.map(MoreTab.home(), "lastBackup"), "datetime");
        system.findViewById(R.id.layout2).performClick();
        Dialog again = MoreTab.untilDialog(backup);
        String info = ((TextView) again.findViewById(R.id.msg)).getText().toString();
        // The reopened dialog must name both the gateway version and the new backup's time.
        assertTrue(info, info.contains("5.2.0") && info.contains(made));
        again.dismiss();

        system.findViewById(R.id.layout4).performClick();
        Dialog reset = MoreTab.untilDialog(again);
        ((EditText) reset.findViewById(R.id.passwordET)).setText("wrong1");
        reset.findViewById(R.id.submitButton).performClick();
        MoreTab.untilToast("wrong password");
        // After the wrong password, the room count is unchanged, showing that the reset did not
        // run.
        assertEquals(rooms, Home.list(MoreTab.home(), "rooms").size());
        system.findViewById(R.id.layout4).performClick();
        Dialog reset2 = MoreTab.untilDialog(reset);
        ((EditText) reset2.findViewById(R.id.passwordET)).setText("admin123");
        reset2.findViewById(R.id.submitButton).performClick();
        // The right password empties the home's rooms, leaving the restore something to bring
        // back.
        StandIn.until(() -> Home.list(MoreTab.home(), "rooms").isEmpty());

        system.findViewById(R.id.layout3).performClick();
        Dialog restore = MoreTab.untilDialog(reset2);
        assertTrue(((TextView) restore.findViewById(R.id.msg)).getText().toString().contains("5.2.0"));
        restore.findViewById(R.id.saveButton).performClick();
        StandIn.until(() -> Home.list(MoreTab.home(), "rooms").size() == rooms);
        // After the restore, the next screen started must be the host list, reached once the
        // gateway's restart countdown ends.
        assertTrue(hostList(MoreTab.next()));
    }

    /**
     * Host upgrade: the auto-upgrade time shown, moved on two hours in the time picker, auto-upgrade
     * turned off; then an upgrade whose progress the gateway pushes, ending in the restart countdown
     * and the host list.
     */
    @Test
    public void autoUpgradeTimeAndUpgrade() {
        Activity main = MoreTab.open("5.4.0");
        // "upgradeVersion" is put into the home map before the host screens open, so the upgrade
        // screen and its confirm dialog see "5.5.0" on offer.
        MoreTab.home().put("upgradeVersion", "5.5.0");
        Activity hostSet = MoreTab.tile(main, 4);
        Activity system = MoreTab.open(hostSet, R.id.layout_host_systemfunc);
        Activity upgrade = MoreTab.open(system, R.id.layout1);
        TextView time = (TextView) upgrade.findViewById(R.id.upgradetime);
        StandIn.until(() -> "03:00".equals(time.getText().toString()));

        upgrade.findViewById(R.id.layout3).performClick();
        // The time picker is a PopupWindow, so it is taken from the application shadow's latest
        // popup rather than found by view id.
        PopupWindow picker = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View hours = picker.getContentView().findViewById(R.id.hour_pv);
        long t = SystemClock.uptimeMillis();
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        // The hour column is dragged up by 2.1 rows of 40 dp each, e.g. 84 px at density 1, from
        // y=200 to y=116; the assertions expect this to move the hour from 03 to 05.
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200 - 2.1f * 40 * hours.getResources().getDisplayMetrics().density, 0));
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 100, 0));
        picker.getContentView().findViewById(R.id.btn_pos).performClick();
        StandIn.until(() -> "05:00".equals(time.getText().toString()));
        assertEquals("05:00", Home.str(Home.map(MoreTab.home(), "autoUpgrade"), "time"));

        ((SwitchButton) upgrade.findViewById(R.id.switch_upgrade)).performClick();
        // Switching auto-upgrade off sets the home's autoUpgrade "type" to 2 and hides the time
        // row.
        StandIn.until(() -> Home.num(Home.map(MoreTab.home(), "autoUpgrade"), "type") == 2);
        StandIn.until(() -> upgrade.findViewById(R.id.layout3).getVisibility() == View.INVISIBLE);

        upgrade.findViewById(R.id.layout1).performClick();
        Dialog confirm = MoreTab.untilDialog(null);
        assertTrue(((TextView) confirm.findViewById(R.id.msg)).getText().toString().contains("5.5.0"));
        confirm.findViewById(R.id.saveButton).performClick();
        // The home's version becomes "5.5.0" once the upgrade the confirm dialog started has
        // finished.
        StandIn.until(() -> "5.5.0".equals(Home.str(MoreTab.home(), "version")));
        // the screen waits a second after the last progress push before its restart countdown
        Intent[] next = new Intent[1];
        // Screens.nextStarted is polled in 100 ms slices until an intent appears. A one-element
        // array holds it, because a lambda cannot assign a local variable.
        StandIn.until(() -> (next[0] = Screens.nextStarted(java.time.Duration.ofMillis(100))) != null);
        assertTrue(hostList(next[0]));
    }

    /** A tap on the upgrade dialog's message while the host downloads closes it and asks the host to stop. */
    @Test
    public void upgradeCancelledFromItsDialogStopsTheDownload() {
        Activity main = MoreTab.open("5.4.0");
        MoreTab.home().put("upgradeVersion", "5.5.0");
        Activity upgrade = MoreTab.open(MoreTab.open(MoreTab.tile(main, 4), R.id.layout_host_systemfunc), R.id.layout1);
        // The upgrade time is awaited first so the screen has finished loading before the upgrade
        // row is clicked.
        StandIn.until(() -> "03:00".equals(((TextView) upgrade.findViewById(R.id.upgradetime)).getText().toString()));
        upgrade.findViewById(R.id.layout1).performClick();
        Dialog confirm = MoreTab.untilDialog(null);
        confirm.findViewById(R.id.saveButton).performClick();
        // The progress dialog is the one that follows the confirm dialog after saving.
        Dialog progress = MoreTab.untilDialog(confirm);
        progress.findViewById(R.id.tv_update_msg).performClick();
        // The dialog must close at once on the tap, while the CancelDownload line to the gateway
        // is polled because it is sent asynchronously.
        assertFalse(progress.isShowing());
        StandIn.until(() -> GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("CancelDownload")));
    }

    /** The host's figures (rooms, users, memory), then its info shown and the info and log uploaded. */
    @Test
    public void hostInfoAndUploads() {
        Activity main = MoreTab.open("5.4.0");
        Activity hostSet = MoreTab.tile(main, 4);
        Activity system = MoreTab.open(hostSet, R.id.layout_host_systemfunc);

        Activity info = MoreTab.open(system, R.id.layout5);
        View users = info.findViewById(R.id.user_info_layout);
        // The users figure must equal the number of users in the gateway's home map, read again on
        // each poll.
        StandIn.until(() -> String.valueOf(Home.list(MoreTab.home(), "users").size())
                .equals(((TextView) users.findViewById(R.id.value1)).getText().toString()));
        assertEquals("1", ((TextView) users.findViewById(R.id.value2)).getText().toString());
        TextView ram = (TextView) info.findViewById(R.id.gateway_ram_use_info_layout).findViewById(R.id.value1);
        // Memory use is polled until it reads as digits followed by "M", e.g. "128M".
        StandIn.until(() -> ram.getText().toString().matches("\\d+M"));

        Activity upload = MoreTab.open(system, R.id.layout6);
        TextView devId = (TextView) upload.findViewById(R.id.tvDevid);
        // The device id "D1000001" and version "5.4.0" shown are those of the signed-in gateway.
        StandIn.until(() -> "D1000001".equals(devId.getText().toString()));
        assertEquals("5.4.0", ((TextView) upload.findViewById(R.id.tvVersion)).getText().toString());
        upload.findViewById(R.id.upload_info).performClick();
        MoreTab.untilToast("host info uploaded");
        upload.findViewById(R.id.upload_log).performClick();
        MoreTab.untilToast("log uploaded");
        // Each upload shows its own toast, and each leaves its own key in the home map.
        assertTrue(MoreTab.home().containsKey("hostInfoUploaded") && MoreTab.home().containsKey("logUploaded"));
    }

    /** Remote login: the cloud link shown, switched to LAN only and back to the cloud. */
    @Test
    public void remoteLoginSwitchedToLanAndBack() {
        Activity main = MoreTab.open("5.2.0");
        Activity hostSet = MoreTab.tile(main, 4);
        Activity remote = MoreTab.open(hostSet, R.id.layout_host_remotelogin);
        // The main looper is idled for 300 ms so that work the remote-login screen delays runs
        // before its status is read.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        TextView cloud = (TextView) remote.findViewById(R.id.status_connect_cloud);
        StandIn.until(() -> "connected to the cloud server".equals(cloud.getText().toString()));
        // With the cloud link connected, radio1 is the checked option.
        assertTrue(((android.widget.RadioButton) remote.findViewById(R.id.radio1)).isChecked());

        remote.findViewById(R.id.radio0).performClick();
        // Choosing radio0 sets "remoteModel" to 1 and hides the remote status block.
        StandIn.until(() -> Home.num(MoreTab.home(), "remoteModel") == 1);
        MoreTab.untilToast("switched to LAN only");
        assertEquals(View.GONE, remote.findViewById(R.id.remote_status).getVisibility());

        // The cloud text is cleared so the later poll can only pass if the screen writes the
        // status again after switching back.
        cloud.setText("");
        remote.findViewById(R.id.radio1).performClick();
        // Choosing radio1 sets "remoteModel" to 2 and shows the remote status block again.
        StandIn.until(() -> Home.num(MoreTab.home(), "remoteModel") == 2);
        StandIn.until(() -> "connected to the cloud server".equals(cloud.getText().toString()));
        assertEquals(View.VISIBLE, remote.findViewById(R.id.remote_status).getVisibility());
    }

    /** Host merge: the LAN host discovery finds is listed, and merged with its admin password into the Home gateway's group. */
    @Test
    public void lanHostMerged() {
        Activity main = MoreTab.open("5.2.0");
        Activity hostSet = MoreTab.tile(main, 4);
        Activity merge = MoreTab.open(hostSet, R.id.layout_host_merge);
        MoreTab.untilShows(merge, "Office");
        android.widget.GridView grid = (android.widget.GridView) merge.findViewById(R.id.hostlist);
        // The found host "Office" is adapter item 1 in the grid.
        assertEquals("Office", ((com.dallatro.smarthomecellphone.model.GatewayInfo) grid.getAdapter().getItem(1)).getGatewayName());

        // Position 1 is clicked with its child view, matching the adapter item checked just
        // before.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Dialog password = MoreTab.untilDialog(null);
        ((EditText) password.findViewById(R.id.newNameET)).setText("admin");
        password.findViewById(R.id.editBtn).performClick();
        java.util.Map<String, Object> office = gateway.GatewayStandIn.get().gateway("D1000003");
        // After the password is sent, the Office gateway, D1000003, takes the Home gateway's
        // groupID and records D1000001 as its group device.
        StandIn.until(() -> Home.num(office, "groupID") == Home.num(MoreTab.home(), "groupID"));
        assertEquals("D1000001", Home.str(office, "groupDevId"));
        // The result dialog is awaited past the password dialog and must name the merged host.
        Dialog merged = MoreTab.untilDialog(password);
        assertTrue(((TextView) merged.findViewById(R.id.txt_msg)).getText().toString().contains("Office merged"));
        merged.dismiss();

        // found again, the host is in the Home group; the group's members and one member's details
        Activity again = MoreTab.open(hostSet, R.id.layout_host_merge);
        // Opening host merge again now shows the merged-group label, with the Home group as item
        // 1.
        MoreTab.untilShows(again, again.getString(R.string.host_merged_group));
        android.widget.GridView groups = (android.widget.GridView) again.findViewById(R.id.hostlist);
        assertEquals("Home", ((com.dallatro.smarthomecellphone.model.GatewayInfo) groups.getAdapter().getItem(1)).getGatewayName());
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        Activity members = Screens.start(MoreTab.next());
        android.widget.ListView rows = (android.widget.ListView) members.findViewById(R.id.listview_host_merge_detail);
        MoreTab.untilShows(members, "SH-GW400");
        // The first member row is clicked, and its details are expected to name Office with
        // version "5.7.3".
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity single = Screens.start(MoreTab.next());
        assertEquals("Office", ((TextView) single.findViewById(R.id.tv_host_name)).getText().toString());
        assertEquals("5.7.3", ((TextView) single.findViewById(R.id.tv_host_version)).getText().toString());
    }
}
