/*
 * Exercises authority over rooms and devices. ObjectAuthorizeActivity gives an object to everyone,
 * to the current user alone, or to chosen users, and ApplyObjectAuthority lets a user ask for a
 * room. Tests start these screens with the extras their callers send and confirm changes with the
 * admin password through answer. They then read the room's "authority" and "authorizedUsers" from
 * the gateway data. The asserts show authority 0 for everyone, 1 for only me and 2 for chosen
 * users. Steps are kept in sync by counting received gateway calls with MainTabs.received, so each
 * wait depends on how many times a call has already run earlier in the same test.
 */
package com.dallatro.smarthomecellphone.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.DeviceRows;
import testing.HomePage;
import testing.MainTabs;
import testing.MoreTab;
import testing.Screens;
import testing.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ObjectAuthorizeActivityTest {

    /** A view of a window now shown (the popup the screen opened), by id. */
    static android.view.View shown(int id) {
        // Scans every root view registered with WindowManagerGlobal, which includes popup windows
        // outside the activity's decor, and returns the first match that is actually shown. It
        // throws instead of returning null, so a missing popup fails with its id.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            android.view.View v = windows.getRootView(name).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        throw new AssertionError("no window shows view " + id);
    }

    static void answer(String password) {
        // Assumes the password prompt is the newest dialog. It fills that dialog's text field and
        // presses its button.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.newNameET)).setText(password);
        ask.findViewById(R.id.editBtn).performClick();
    }

    /** The intent RoomFragment's "authority" item sends for a room, once "only me" is chosen on it with the admin password. */
    static Intent givenToSelf(Activity from, int roomId, int authority) {
        // authority is the value the screen opens with. objectType 0 is used for every room in
        // these tests.
        Intent intent = new Intent(from, ObjectAuthorizeActivity.class)
                .putExtra("authority", authority).putExtra("objectType", 0)
                .putExtra("objectId", roomId).putExtra("devId", "D1000001");
        Activity screen = Screens.start(intent);
        screen.findViewById(R.id.rl_self).performClick();
        answer("admin123");
        MainTabs.until(screen::isFinishing);
        // The same intent is returned so that callers can reopen the screen after changing its
        // "authority" extra.
        return intent;
    }

    /** "Specified users" on the screen (its asked-th user list), then "appoint": the picker's user list once it lists the three users. */
    static android.widget.ListView appoint(Activity screen, long asked) {
        // Each press of "specified users" fetches the user list again. asked is therefore the
        // running count of getForUserByAuthority calls expected at this point in the test.
        screen.findViewById(R.id.rl_someone).performClick();
        MainTabs.until(() -> MainTabs.received("getForUserByAuthority") == asked);
        MainTabs.until(() -> true);
        // The appoint button sits in a popup window, so it is found through shown rather than
        // through the activity.
        shown(R.id.appoint_users).performClick();
        android.widget.ListView users = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.userList);
        MainTabs.until(() -> users.getAdapter().getCount() == 3);
        return users;
    }

    @Test
    public void aRoomIsGivenToEveryoneWithTheAdminPasswordOnly() {
        Activity main = MainTabs.open(R.id.radio0);
        Map<String, Object> room = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "rooms"), "RoomID", 1);
        // the intent RoomFragment's "authority" menu item sends
        Activity screen = Screens.start(new Intent(main, ObjectAuthorizeActivity.class)
                .putExtra("authority", 1).putExtra("objectType", 0)
                .putExtra("objectId", 1).putExtra("devId", "D1000001"));

        screen.findViewById(R.id.rl_everyone).performClick();
        // A wrong password still sends applyAuthority once. The refusal arrives as a toast, and
        // the screen stays open.
        answer("wrong");
        MainTabs.until(() -> MainTabs.received("applyAuthority") == 1 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong admin password", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(room.containsKey("authority") && Home.num(room, "authority") == 0);

        // The second attempt, with the right password, is the second applyAuthority call. After
        // it, the room's authority is 0.
        screen.findViewById(R.id.rl_everyone).performClick();
        answer("admin123");
        MainTabs.until(screen::isFinishing);
        assertEquals(0, Home.num(room, "authority"));
        assertTrue(MainTabs.received("applyAuthority") == 2);
    }

    @Test
    public void aChosenUserIsAuthorizedForARoom() {
        Activity main = MainTabs.open(R.id.radio0);
        Map<String, Object> room = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "rooms"), "RoomID", 2);
        // The screen opens at authority 0 and "only me" is chosen, which leaves the room at
        // authority 1.
        Intent intent = givenToSelf(main, 2, 0);
        assertEquals(1, Home.num(room, "authority"));

        // chosen users: the list of users given the room, then "appoint" and a tap on "family"
        Activity again = Screens.start(intent.putExtra("authority", 1));
        android.widget.ListView users = appoint(again, 1);
        Dialog choose = ShadowDialog.getLatestDialog();
        int family = -1;
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            if ("family".equals(((com.dallatro.smarthomecellphone.model.Toggle) users.getAdapter().getItem(i)).getName())) family = i;
        }
        // The row is chosen by the index that was found by name, and no view is needed for the
        // click.
        users.performItemClick(null, family, family);
        // adding a user asks no password
        choose.findViewById(R.id.submit).performClick();
        MainTabs.until(again::isFinishing);
        assertEquals(2, Home.num(room, "authority"));
        assertTrue(String.valueOf(room.get("authorizedUsers")).contains("family"));

        // taking the room from "family" again asks the admin password
        Activity third = Screens.start(intent.putExtra("authority", 2));
        appoint(third, 2).performItemClick(null, family, family);
        // Removing a user needs the picker's submit followed by the admin password, whereas adding
        // needed only the submit.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        answer("admin123");
        MainTabs.until(third::isFinishing);
        assertFalse(String.valueOf(room.get("authorizedUsers")).contains("family"));
    }

    /** After a cloud sign-in the picker keeps the cloud users (kind "WebService") given the room, adds a user and takes one away. */
    @Test
    public void aCloudUserIsTakenFromARoomAfterACloudSignIn() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Intent main = testing.CloudSession.signIn();
        context.getSharedPreferences("first_run", android.content.Context.MODE_PRIVATE).edit().putBoolean("first_home_show", false).commit();
        Screens.start(main);
        // The gateway login dialog is found by its type among all shown dialogs, not by being the
        // latest one.
        Dialog hosts = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog).findFirst().get();
        android.widget.GridView gateways = (android.widget.GridView) hosts.findViewById(R.id.lsv_gateways_dialog);
        // The wait is for both gateway cells to be present before the first one is clicked.
        MainTabs.until(() -> gateways.getChildCount() == 2);
        gateways.getChildAt(0).performClick(); // Home
        Activity next = Screens.start(testing.CloudSession.nextScreen());
        // Choosing a gateway may lead to a screen other than MainActivity first. Its experience
        // button then leads on to the next screen.
        if (!next.getClass().getSimpleName().equals("MainActivity")) {
            next.findViewById(R.id.experience).performClick();
            next = Screens.start(testing.CloudSession.nextScreen());
        }
        // Lets six seconds of delayed main-looper work run, then waits for at least two SolaLogin
        // calls before the gateway data is used.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        MainTabs.until(() -> MainTabs.received("SolaLogin") >= 2);
        Map<String, Object> room = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "rooms"), "RoomID", 3);
        // This run opens at authority 1 before "only me" is chosen, and afterwards "demo" is among
        // the room's users.
        Intent intent = givenToSelf(next, 3, 1);
        assertTrue(String.valueOf(room.get("authorizedUsers")).contains("demo"));

        // adding "family" asks no password, though the picker's list leaves out admin
        Activity adds = Screens.start(intent);
        // Row 2 is clicked by position without looking up its name. The assert below shows that it
        // added "family".
        appoint(adds, 1).performItemClick(null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        MainTabs.until(adds::isFinishing);
        assertTrue(String.valueOf(room.get("authorizedUsers")).contains("family"));

        Activity again = Screens.start(intent.putExtra("authority", 2));
        android.widget.ListView users = appoint(again, 2);
        Dialog choose = ShadowDialog.getLatestDialog();
        // Row 1 is expected to be "demo" and enabled, so these asserts fail if the picker's order
        // changes.
        int demo = 1;
        com.dallatro.smarthomecellphone.model.Toggle row = (com.dallatro.smarthomecellphone.model.Toggle) users.getAdapter().getItem(demo);
        assertEquals("demo", row.getName());
        assertTrue(row.enabled);
        users.performItemClick(null, demo, demo);
        choose.findViewById(R.id.submit).performClick();
        answer("admin123");
        MainTabs.until(again::isFinishing);
        assertFalse(String.valueOf(room.get("authorizedUsers")).contains("demo"));
        // the picker counts cloud users only: "family" keeps the room
        assertTrue(String.valueOf(room.get("authorizedUsers")).contains("family"));
    }

    @Test
    public void aUserIsGivenTheRoomHeAppliesForWithTheAdminPassword() {
        // Signed in as "family", the user who asks for the room below.
        Session.signInOnLan("family", "family123");
        Map<String, Object> room = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "rooms"), "RoomID", 2);
        // the intent AllRoomActivity's "apply" menu item sends
        Activity apply = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ApplyObjectAuthority.class).putExtra("moduleType", 0));
        MoreTab.untilShows(apply, "Bedroom");
        // Tapping the Bedroom row asks for the admin password. Once it is given, room 2 has
        // authority 2 with "family" among its users.
        HomePage.clickRow(HomePage.withText(apply.getWindow().getDecorView(), "Bedroom"));
        answer("admin123");
        MainTabs.until(apply::isFinishing);
        assertEquals(2, Home.num(room, "authority"));
        assertTrue(String.valueOf(room.get("authorizedUsers")).contains("family"));
    }

    @Test
    public void aDeviceGivenToNoOneIsEveryonesInTheListAndTheUserList() {
        Activity electric = DeviceRows.openRoom("Living room");
        MoreTab.untilShows(electric, "Front gate");
        HomePage.longClickRow(HomePage.withText(electric.getWindow().getDecorView(), "Front gate"));
        // The safe item of the row's long-press dialog starts the authority screen for "Front
        // gate".
        HomePage.dialog().findViewById(R.id.safe).performClick();
        Activity screen = Screens.start(Shadows.shadowOf(electric).getNextStartedActivity());
        // A device given to no one opens with the everyone mark visible.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.img_everyone).getVisibility());
        screen.findViewById(R.id.rl_someone).performClick();
        MainTabs.until(() -> MainTabs.received("getForUserByAuthority") == 1);
        // The authorized user list lives in a popup, so it is reached through shown. The test
        // waits until it holds three rows.
        MainTabs.until(() -> ((android.widget.ListView) shown(R.id.authorized_users)).getAdapter().getCount() == 3);
    }
}
