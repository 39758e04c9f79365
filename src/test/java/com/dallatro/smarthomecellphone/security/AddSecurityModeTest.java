/*
 * Creates and edits security modes through AddSecurityActivity, then reads the gateway's stored
 * modes through Home to check what was saved. Screens started for a result are run by pick. It
 * starts the recorded intent, lets a lambda act on that screen, and delivers the screen's result
 * code and intent back to the adding screen. withText and position find views and adapter rows by
 * their visible text, so list entries are located by label rather than by a fixed index. Each test
 * first opens the security tab and waits for "Night mode" to appear, so the mode list has loaded
 * before anything is changed.
 */
package com.dallatro.smarthomecellphone.security;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.MainTabs;
import testing.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AddSecurityModeTest {

    static View withText(View v, String text) {
        // Depth-first search, starting with the root, for the first TextView whose text equals
        // text exactly. Returns null when nothing matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each adapter row with getView and a null convertView, and returns the first
            // index whose row shows text, or -1. A list with no adapter would throw here, which is
            // why the picker loop checks for null first.
            if (withText(list.getAdapter().getView(i, null, list), text) != null) return i;
        }
        return -1;
    }

    /** Runs the screen add started for a result, lets act drive it, and hands its result back to add. */
    static void pick(Activity add, java.util.function.Consumer<Activity> act) {
        // Taking the entry removes it from the shadow's queue, so each pick needs its own
        // startActivityForResult beforehand.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(add).getNextStartedActivityForResult();
        Activity picker = Screens.start(started.intent);
        act.accept(picker);
        ShadowActivity done = Shadows.shadowOf(picker);
        // The result is matched to its request by the recorded intent, so the request code never
        // has to be known here.
        Shadows.shadowOf(add).receiveResult(started.intent, done.getResultCode(), done.getResultIntent());
    }

    /** The trigger: the room with the smoke alarm, its row ticked, Finish. */
    static void pickSmokeAlarm(Activity add) {
        add.findViewById(R.id.ll_AddSecurityDevice).performClick();
        pick(add, picker -> {
            TabLayout tabs = (TabLayout) picker.findViewById(R.id.tab_layout);
            ListView list = (ListView) picker.findViewById(R.id.room_ele_lv);
            MainTabs.until(() -> tabs.getTabCount() > 0);
            // Selects tabs one by one, starting from the first, until the list shows "Smoke
            // alarm". Each pass waits until getSecurityDevListByRoomId has been received more
            // times than the tab index, so the rows checked belong to the newly selected tab. If
            // no room has the alarm, the loop runs past the last tab and the test fails.
            for (int t = 0; list.getAdapter() == null || position(list, "Smoke alarm") < 0; t++) {
                tabs.getTabAt(t).select();
                int tab = t;
                MainTabs.until(() -> MainTabs.received("getSecurityDevListByRoomId") > tab);
                MainTabs.until(() -> list.getAdapter() != null);
            }
            int p = position(list, "Smoke alarm");
            // A freshly built row serves as the clicked view, and p is used as both the position
            // and the id.
            list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
            picker.findViewById(R.id.btn_save).performClick();
        });
    }

    @Test
    public void aModeWithATriggerAndASceneIsCreatedAndListed() {
        Activity main = MainTabs.open(R.id.radio3);
        MainTabs.until(() -> Screens.texts(main).contains("Night mode"));
        Activity add = Screens.start(new Intent(main, AddSecurityActivity.class));

        pickSmokeAlarm(add);
        // After the pick, the chosen alarm is the first row of the mode's device list.
        assertEquals(0, position((ListView) add.findViewById(R.id.lsv_security_devices), "Smoke alarm"));

        // what it starts: a scene, picked in SenceSelectorAct
        add.findViewById(R.id.ll_ass_scene_ele).performClick();
        // The dialog lists kinds of action by label, and the one whose text matches the main_scene
        // string is clicked.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), add.getString(R.string.main_scene)).performClick();
        pick(add, selector -> {
            ListView list = (ListView) selector.findViewById(R.id.lvSence);
            MainTabs.until(() -> position(list, "Welcome home") >= 0);
            int p = position(list, "Welcome home");
            list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
            selector.findViewById(R.id.btn_function).performClick();
        });
        assertEquals("Welcome home", ((TextView) add.findViewById(R.id.name_scene)).getText().toString());

        ((EditText) add.findViewById(R.id.et_securityName)).setText("Fire watch");
        add.findViewById(R.id.btn_save).performClick();
        // The wait also requires the SecurityAdapter grid, so the new name is known to be in the
        // modes grid before the gateway is read.
        MainTabs.until(() -> SecurityTabTest.modesGrid(main.getWindow().getDecorView()) != null
                && Screens.texts(main).contains("Fire watch"));

        Map<String, Object> mode = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "securityModes"), "Name", "Fire watch");
        // The gateway stores the new mode armed, with 9 as its first eles entry and 1 as its first
        // trigger's sid.
        assertEquals(1, Home.num(mode, "IsArm"));
        assertEquals(9L, ((Number) ((List<?>) mode.get("eles")).get(0)).longValue());
        assertEquals(1L, Home.num((Map<String, Object>) ((List<?>) mode.get("triggers")).get(0), "sid"));
    }

    @Test
    public void editingAModeOpensWithItsTriggerAndSceneAndSavesIt() {
        Activity main = MainTabs.open(R.id.radio3);
        MainTabs.until(() -> Screens.texts(main).contains("Night mode"));
        // Long-pressing layout1 opens the operations menu. Edit then starts the editor for the
        // mode with ID 2, which is the one renamed below.
        SecurityTabTest.row(main, "Night mode").findViewById(R.id.layout1).performLongClick();
        Screens.operate(main.getString(R.string.edit));
        Activity edit = Screens.start(Shadows.shadowOf(main).getNextStartedActivity());

        // the mode's trigger and the scene it starts, as the gateway keeps them
        ListView devices = (ListView) edit.findViewById(R.id.lsv_security_devices);
        // The device list fills asynchronously, so the test waits for a row before checking the
        // trigger.
        MainTabs.until(() -> devices.getAdapter().getCount() > 0);
        assertEquals(0, position(devices, "Smoke alarm"));
        assertEquals("Welcome home", ((TextView) edit.findViewById(R.id.name_scene)).getText().toString());

        ((EditText) edit.findViewById(R.id.et_securityName)).setText("Night watch");
        edit.findViewById(R.id.btn_save).performClick();
        // The test waits for the gateway's mode 2 to carry the new name, because the save
        // completes only after a gateway round trip.
        MainTabs.until(() -> "Night watch".equals(Home.str(SecurityTabTest.mode(2), "Name")));
        Map<String, Object> mode = SecurityTabTest.mode(2);
        // A mode that starts a scene keeps type 1.
        assertEquals(1, Home.num(mode, "type"));
        assertEquals(1L, Home.num((Map<String, Object>) ((List<?>) mode.get("triggers")).get(0), "sid"));
    }

    @Test
    public void aModeWithATriggerAndNoActionIsCreatedAndListed() {
        Activity main = MainTabs.open(R.id.radio3);
        MainTabs.until(() -> Screens.texts(main).contains("Night mode"));
        Activity add = Screens.start(new Intent(main, AddSecurityActivity.class));
        pickSmokeAlarm(add);
        ((EditText) add.findViewById(R.id.et_securityName)).setText("Smoke watch");
        add.findViewById(R.id.btn_save).performClick();
        MainTabs.until(() -> Screens.texts(main).contains("Smoke watch"));
        Map<String, Object> mode = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "securityModes"), "Name", "Smoke watch");
        // With no action picked, the mode is saved with type 0.
        assertEquals(0, Home.num(mode, "type"));
    }
}
