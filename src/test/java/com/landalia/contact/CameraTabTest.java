/*
 * Walks the camera module's screens from a LAN sign-in. openCameraTab reaches the camera list, and
 * each test clicks through listing, adding, editing or controlling a camera. It then checks the
 * effect in GatewayStandIn's gateway record D1000001, its received command lines or its cloud
 * calls. nextStarted takes the next started intent while skipping permission requests, rowOf and
 * linkedRow find list rows by their shown name, and storedOnPhone reads the phone's contact table.
 * Every wait polls through StandIn.until.
 */
package com.landalia.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.Screens;
import testing.Session;
import testing.StandIn;

/** The camera tab lists the gateway's cameras; a camera opens its control screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraTabTest {

    /**
     * Waits for the first started intent that is not a permission request; earlier requests are
     * taken off the queue and dropped. The one-element array lets the lambda keep the intent it
     * tested.
     */
    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        StandIn.until(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction())); // MainActivity's permission request
        return next[0];
    }

    /** Scrolls the camera list through its rows, as a user does, and returns the row showing the name. */
    static View rowOf(ListView list, String name) {
        // setSelection scrolls each position into view and the short idle lets the list lay out
        // rows; only laid-out children are searched, so every position is visited to reach rows
        // off screen. Returns null when no position shows the name, which lets callers assert
        // absence.
        for (int position = 0; position < list.getCount(); position++) {
            list.setSelection(position);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            for (int i = 0; i < list.getChildCount(); i++) {
                android.widget.TextView shown = (android.widget.TextView) list.getChildAt(i).findViewById(R.id.user_name);
                if (shown != null && name.contentEquals(shown.getText())) return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Signs in, goes to MainActivity and clicks the camera tab; returns the camera module's screen. */
    static Activity openCameraTab() {
        Activity main = Screens.start(Session.signInOnLan());
        // Sign-in may land on another screen first; its experience button leads on, and the next
        // screen is taken as MainActivity. The check compares only the simple class name.
        if (!main.getClass().getSimpleName().equals("MainActivity")) {
            main.findViewById(R.id.experience).performClick();
            main = Screens.start(nextStarted());
        }
        // radio2 is the camera tab; the intent it starts names com.landalia.activity.MainActivity,
        // a different class from the one whose simple name was checked above.
        main.findViewById(R.id.radio2).performClick();
        Intent camera = nextStarted();
        assertEquals(com.landalia.activity.MainActivity.class.getName(), camera.getComponent().getClassName());
        Activity cameras = Screens.start(camera);
        // the region check (a hidden command) gets no answer: after its 10 s timeout the list is asked for
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        // Waits until the camera list's texts include "Garden", which shows the gateway's list has
        // been drawn.
        StandIn.until(() -> Screens.texts(cameras).contains("Garden"));
        return cameras;
    }

    @Test
    public void cameraTabListsTheGatewayCameras() {
        Activity cameras = openCameraTab();
        String shown = Screens.texts(cameras);
        // shown doubles as the failure message, so a missing name prints all the screen's texts.
        assertTrue(shown, shown.contains("Front door"));
        // Confirms the list came from the gateway, which recorded a getCameraListV2 command line.
        assertTrue(GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("getCameraListV2")));
        // no answer to the region check: the list runs on the fallback account
        assertFalse(ContactFragment.canConnectExternal);
        // Element 0 of the credentials is the account the list signed in with.
        assertEquals("camera@mail.example", com.landalia.global.MyApp.hostClient.getAccountCredentials()[0]);
    }

    private static boolean storedOnPhone(String p2pId) {
        // The database is closed in finally after the cursor, so a failed query does not leave it
        // open.
        android.database.sqlite.SQLiteDatabase db = new com.landalia.utils.ContactDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (android.database.Cursor c = db.query(com.landalia.utils.ContactDbHelper.TABLE_CONTACT, null, "contactId=?", new String[]{p2pId}, null, null, null)) {
            // True once at least one row has contactId equal to p2pId.
            return c.getCount() > 0;
        } finally {
            db.close();
        }
    }

    /** Adding: the P2P camera reaches the gateway; without the P2P account (no region answer) the list leaves it out. */
    @Test
    public void aP2pCameraIsAddedToTheGatewayButNotListedWithoutTheP2pAccount() {
        Activity cameras = openCameraTab();
        cameras.findViewById(R.id.button_add).performClick();
        cameras.findViewById(R.id.manually_add).performClick();
        Intent add = nextStarted();
        assertEquals(com.landalia.activity.AddContactActivity.class.getName(), add.getComponent().getClassName());
        Activity idForm = Screens.start(add);
        ((android.widget.EditText) idForm.findViewById(R.id.contact_id)).setText("1234567");
        // next leads from the ID form to the name and password form.
        idForm.findViewById(R.id.next).performClick();
        Activity form = Screens.start(nextStarted());
        ((android.widget.EditText) form.findViewById(R.id.contact_name)).setText("Porch");
        ((android.widget.EditText) form.findViewById(R.id.contact_pwd)).setText("123456");
        form.findViewById(R.id.save).performClick();

        Map<String, Object> gateway = GatewayStandIn.get().gateway("D1000001");
        // The camera is matched on the gateway by Account, the ID typed on the first form.
        StandIn.until(() -> Home.find(Home.list(gateway, "cameras"), "Account", "1234567") != null);
        Map<String, Object> added = Home.find(Home.list(gateway, "cameras"), "Account", "1234567");
        assertEquals("Porch", added.get("Name"));
        // Pid is not typed on either form, so this shows the value the app supplies when adding.
        assertEquals("ZB-IPDH08", added.get("Pid"));
        assertEquals("123456", Home.str(added, "Password"));
        // the list takes the camera in (kept on the phone) but shows only the P2P account's cameras
        StandIn.until(() -> storedOnPhone("1234567"));
        // The refreshable view inside PullToRefreshListView is the ListView that holds the rows.
        ListView list = ((com.lib.pullToRefresh.PullToRefreshListView) cameras.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertNotNull(rowOf(list, "Front door"));
        // Front door present and Porch absent together show the list filters instead of failing to
        // load.
        assertNull(rowOf(list, "Porch"));
    }

    /** Radar add: the intro leads to the Wi-Fi form, whose LAN search finds no camera here. */
    @Test
    public void radarAddSearchesTheLanAndFindsNoCamera() {
        Activity cameras = openCameraTab();
        cameras.findViewById(R.id.button_add).performClick();
        cameras.findViewById(R.id.radar_add).performClick();
        Activity intro = Screens.start(nextStarted());
        intro.findViewById(R.id.next).performClick();
        Intent next = nextStarted();
        // The intro's next button starts RadarAddActivity, checked by class name before it is
        // started.
        assertEquals(com.landalia.activity.RadarAddActivity.class.getName(), next.getComponent().getClassName());
        Activity radar = Screens.start(next);
        ((android.widget.EditText) radar.findViewById(R.id.wifi_ssid)).setText("HomeWifi");
        ((android.widget.EditText) radar.findViewById(R.id.wifi_pwd)).setText("wifi-pass");
        radar.findViewById(R.id.start_search).performClick();
        // Success here is the no-device toast, matched against the app's own string resource.
        StandIn.until(() -> radar.getString(R.string.no_device_found).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The screen stays open after a search that found nothing.
        assertTrue(!radar.isFinishing());
    }

    /** The row of the named device in the control screen's linked-device list, once the list lays it out. */
    static View linkedRow(Activity control, String device) {
        // The linked-device list is reached through the child activity registered as
        // CameraEleActivity in the control screen's LocalActivityManager.
        ListView devices = (ListView) ((android.app.ActivityGroup) control).getLocalActivityManager().getActivity("CameraEleActivity").findViewById(R.id.gv_camera_ele);
        View[] row = new View[1];
        // Each poll idles the looper 50 ms and rescans the laid-out children; the last matching
        // row wins and the wait ends once one is found.
        StandIn.until(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS); // frames: the list lays out its rows
            for (int i = 0; i < devices.getChildCount(); i++) {
                android.widget.TextView name = (android.widget.TextView) devices.getChildAt(i).findViewById(R.id.info1);
                if (name != null && device.contentEquals(name.getText())) row[0] = devices.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void aGatewayCameraOpensItsControlScreenWithSnapshotAndMoves() {
        Activity cameras = openCameraTab();
        ListView list = ((com.lib.pullToRefresh.PullToRefreshListView) cameras.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Unlike rowOf this does not scroll, so Front door must be among the rows already laid
        // out.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView name = (android.widget.TextView) list.getChildAt(i).findViewById(R.id.user_name);
            if (name != null && "Front door".contentEquals(name.getText())) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        row.performClick();

        Intent control = nextStarted();
        // The row starts an implicit intent by action; it is resolved through the package manager
        // and made explicit with the resolved class before starting.
        assertEquals(control.toString(), "com.dallatro.smarthomecellphone.activity.CameraControlActivity", control.getAction());
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo target = context.getPackageManager().resolveActivity(control, 0);
        assertNotNull("no activity for " + control, target);
        control.setClassName(context, target.activityInfo.name);
        Map<String, Object> frontDoor = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "cameras"), "ID", "1");
        // The record with ID 1, kept as frontDoor, must carry a non-empty controlledBy.
        assertTrue(!Home.str(frontDoor, "controlledBy").isEmpty());

        // Run before the control screen starts, because it hosts child screens as an
        // ActivityGroup.
        testing.ActivityGroups.prepare();
        Activity screen = Screens.start(control);
        // The snapshot is fetched as GET /snap.jpg; the picture view gets a drawable once it
        // arrives.
        StandIn.until(() -> GatewayStandIn.get().cloudCalls().contains("GET /snap.jpg"));
        android.widget.ImageView picture = (android.widget.ImageView) screen.findViewById(R.id.img_camera);
        StandIn.until(() -> picture.getDrawable() != null);
        // img_updown sends a move that shows up as a cloud call containing decoder_control.
        screen.findViewById(R.id.img_updown).performClick();
        StandIn.until(() -> GatewayStandIn.get().cloudCalls().stream().anyMatch(c -> c.contains("decoder_control")));
        assertTrue(!screen.isFinishing());

        // the linked devices (CameraEleActivity inside the control screen; the linked water heater has no row): switch the socket on
        linkedRow(screen, "Socket").findViewById(R.id.new_switch).performClick();
        Map<String, Object> plug = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "electrics"), "ElectricID", "4");
        // The socket's record is ElectricID 4; its Status turns to 1 after the switch click.
        StandIn.until(() -> Home.num(plug, "Status") == 1);

        // the link button shows the rooms' devices in its place: the bedroom TV is linked to the camera
        screen.findViewById(R.id.img_ass).performClick();
        Activity link = ((android.app.ActivityGroup) screen).getLocalActivityManager().getActivity("CameraAssActivity");
        ListView rooms = (ListView) link.findViewById(R.id.lv_show_room);
        // The room list must reach exactly four entries; position 1 is then picked, and its
        // devices fill the grid.
        StandIn.until(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 4);
        rooms.performItemClick(null, 1, 1);
        android.widget.GridView grid = (android.widget.GridView) link.findViewById(R.id.gv_show_ele);
        StandIn.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        int tv = 0;
        while (!"TV".equals(((com.dallatro.smarthomecellphone.model.Electric) grid.getAdapter().getItem(tv)).getElectricName())) tv++;
        grid.performItemClick(null, tv, tv);
        // After the confirm, frontDoor's linkedEles gains 71, the ElectricID whose lastKey is
        // checked at the end.
        testing.HomePage.confirm();
        StandIn.until(() -> Home.list(frontDoor, "linkedEles").contains(71L));
        // back to the linked devices: the TV's icon opens its screen, which works its device
        screen.findViewById(R.id.img_ass).performClick();
        // Clicking img_ass again brings back the linked-device list, where the TV now has a row.
        linkedRow(screen, "TV").findViewById(R.id.img1).performClick();
        Activity device = Screens.start(nextStarted());
        android.widget.GridView keys = (android.widget.GridView) device.findViewById(R.id.gridView1);
        // The device screen's key grid must hold two keys; the view tagged "1" is clicked and the
        // gateway records lastKey 1 on device 71.
        StandIn.until(() -> keys.getCount() == 2);
        device.getWindow().getDecorView().findViewWithTag("1").performClick();
        StandIn.until(() -> Home.num(Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "electrics"), "ElectricID", "71"), "lastKey") == 1);
    }

    @Test
    public void aGatewayCameraIsAddedAndEdited() {
        Activity cameras = openCameraTab();
        Context context = RuntimeEnvironment.getApplication();
        cameras.findViewById(R.id.button_add).performClick();
        cameras.findViewById(R.id.manually_add_old).performClick();
        Intent add = nextStarted();
        // The add form is started by action only and is resolved to its class the same way as the
        // control screen.
        assertEquals("com.dallatro.smarthomecellphone.dialog.AddCameraOfOldDialog", add.getAction());
        Intent addExplicit = new Intent(add).setClassName(context, context.getPackageManager().resolveActivity(add, 0).activityInfo.name);
        Activity form = Screens.start(addExplicit);
        ((android.widget.EditText) form.findViewById(R.id.strNameInputLabelText)).setText("Backyard");
        ((android.widget.EditText) form.findViewById(R.id.strInnetAddressInputLabelText)).setText(GatewayStandIn.HOST + ":9090");
        ((android.widget.EditText) form.findViewById(R.id.strAccInputLabelText)).setText("cam3");
        ((android.widget.EditText) form.findViewById(R.id.strPswInputLabelText)).setText("cam3pass");
        // Waits for the template spinner to fill before the form is submitted.
        StandIn.until(() -> ((android.widget.Spinner) form.findViewById(R.id.cameraTemSpin)).getCount() > 0);
        // radio2 saves Reversal 2; radio1 in the edit dialog saves 1.
        form.findViewById(R.id.radio2).performClick(); // shown flipped
        form.findViewById(R.id.submitButton).performClick();
        StandIn.until(form::isFinishing);
        Map<String, Object> added = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "cameras"), "Name", "Backyard");
        assertNotNull(added);
        assertEquals("http://" + GatewayStandIn.HOST + ":9090", added.get("HomeAddress"));
        assertEquals(2, Home.num(added, "Reversal"));
        // back on the list, which asks for the cameras again
        Shadows.shadowOf(cameras).receiveResult(add, Activity.RESULT_CANCELED, null);

        // edit it: long press its row (scrolled to), "edit", change the name and the picture to mirrored, save
        ListView list = ((com.lib.pullToRefresh.PullToRefreshListView) cameras.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        View[] row = {null};
        // Polls rowOf until the refreshed list shows the new camera; the array keeps the row for
        // use after the lambda.
        StandIn.until(() -> (row[0] = rowOf(list, "Backyard")) != null);
        row[0].performLongClick();
        // getLatestDialog returns the dialog just shown: first the row's options, then, after
        // camera_edit, the edit form.
        android.app.Dialog options = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        options.findViewById(R.id.camera_edit).performClick();
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText name = (android.widget.EditText) edit.findViewById(R.id.cameraNameEditText);
        // Waits until the edit form shows the camera's current name, so it holds the camera's data
        // before it is changed.
        StandIn.until(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            return "Backyard".contentEquals(name.getText());
        });
        name.setText("Back garden");
        edit.findViewById(R.id.radio1).performClick();
        edit.findViewById(R.id.editButton).performClick();
        // added is the map looked up before the edit; both changed fields are checked on it.
        StandIn.until(() -> "Back garden".equals(added.get("Name")) && Home.num(added, "Reversal") == 1);
        StandIn.until(() -> !edit.isShowing());
        StandIn.until(() -> rowOf(list, "Back garden") != null); // the list, answered from the cache the change notice updated
    }
}
