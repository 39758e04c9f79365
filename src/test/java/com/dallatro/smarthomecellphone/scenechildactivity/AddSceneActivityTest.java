package com.dallatro.smarthomecellphone.scenechildactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import testing.MainTabs;
import testing.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddSceneActivityTest {

    static View tile(Activity main, String name) {
        GridView grid = (GridView) main.findViewById(R.id.gv_sence);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row.findViewById(R.id.layout1);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    static void operate(String label) {
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = (ListView) menu.findViewById(R.id.operateListview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.operate_item).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Answers a screen that screen started for a result, the way the user finishes it. */
    static void answered(Activity screen, Intent ask, Activity child) {
        assertTrue(child.isFinishing());
        Shadows.shadowOf(screen).receiveResult(ask, Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
    }

    @Test
    public void aSceneIsCreatedWithANameATypeAndTheDevicesOfARoom() {
        Activity main = MainTabs.open(R.id.radio1);
        MainTabs.until(() -> Screens.texts(main).contains("Good night"));
        // what MainActivity's "+" menu sends on the scenes tab
        Activity screen = Screens.start(new Intent(main, AddSceneActivity.class));

        screen.findViewById(R.id.scene_name_rtlayout).performClick();
        Intent ask = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity nameScreen = Screens.start(ask);
        ((TextView) nameScreen.findViewById(R.id.scene_name_edtTxt)).setText("Morning");
        nameScreen.findViewById(R.id.btn_save).performClick();
        answered(screen, ask, nameScreen);

        screen.findViewById(R.id.scene_type_rtlayout).performClick();
        ask = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity typeScreen = Screens.start(ask);
        typeScreen.findViewById(R.id.btn_save).performClick();
        answered(screen, ask, typeScreen);

        screen.findViewById(R.id.tv_add_operation).performClick();
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
        ask = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity chooser = Screens.start(ask);
        MainTabs.until(() -> Screens.texts(chooser).contains("Wall dimmer"));
        chooser.findViewById(R.id.choose_all_cb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        chooser.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        answered(screen, ask, chooser);
        MainTabs.until(() -> Screens.texts(screen).contains("Wall dimmer"));

        screen.findViewById(R.id.scene_save_rtlayout).performClick();
        MainTabs.until(() -> Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "scenes"), "Name", "Morning") != null);
        Map<String, Object> scene = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "scenes"), "Name", "Morning");
        assertEquals("now", Home.str(scene, "ExecTime"));
        assertTrue(Home.list(scene, "ele").size() >= 2);
        MainTabs.until(() -> Screens.texts(main).contains("Morning"));
    }

    @Test
    public void aSceneIsEditedAndANamelessOneRefused() {
        Activity main = MainTabs.open(R.id.radio1);
        MainTabs.until(() -> Screens.texts(main).contains("Good night"));
        tile(main, "Good night").performLongClick();
        operate(main.getString(R.string.edit));
        Intent edit = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Screens.start(edit);
        MainTabs.until(() -> Screens.texts(screen).contains("Curtain"));
        assertTrue(Screens.texts(screen).contains("Ceiling light"));
        // the name screen answers with the new name
        screen.findViewById(R.id.scene_name_rtlayout).performClick();
        Intent ask = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity nameScreen = Screens.start(ask);
        ((TextView) nameScreen.findViewById(R.id.scene_name_edtTxt)).setText("Sleep");
        nameScreen.findViewById(R.id.btn_save).performClick();
        assertTrue(nameScreen.isFinishing());
        Shadows.shadowOf(screen).receiveResult(ask, Shadows.shadowOf(nameScreen).getResultCode(),
                Shadows.shadowOf(nameScreen).getResultIntent());
        screen.findViewById(R.id.scene_save_rtlayout).performClick();
        Map<String, Object> scene = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "scenes"), "ID", 3);
        MainTabs.until(() -> "Sleep".equals(Home.str(scene, "Name")));
        assertEquals(2, Home.list(scene, "ele").size());

        // a nameless scene is refused before anything is sent
        ((TextView) screen.findViewById(R.id.scene_name_edtTxt)).setText("");
        screen.findViewById(R.id.scene_save_rtlayout).performClick();
        assertEquals(screen.getString(R.string.PLEASE_INPUT_SCENE_NAME), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainTabs.received("modSightV4"));
    }

    @Test
    public void aScenesMusicIsPickedSavedAndShownAgain() {
        Activity main = MainTabs.open(R.id.radio1);
        MainTabs.until(() -> Screens.texts(main).contains("Good night"));
        tile(main, "Good night").performLongClick();
        operate(main.getString(R.string.edit));
        Activity screen = Screens.start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        MainTabs.until(() -> Screens.texts(screen).contains("Curtain"));

        screen.findViewById(R.id.scene_ass_music_rtlayout).performClick();
        Intent ask = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity chooser = Screens.start(ask);
        ListView tracks = (ListView) chooser.findViewById(R.id.music_lv);
        MainTabs.until(() -> tracks.getAdapter() != null && tracks.getAdapter().getCount() == 2);
        android.widget.CheckBox first = (android.widget.CheckBox) tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.is_ass_cb);
        first.performClick();
        chooser.findViewById(R.id.btn_save).performClick();
        answered(screen, ask, chooser);
        screen.findViewById(R.id.scene_save_rtlayout).performClick();
        Map<String, Object> scene = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "scenes"), "ID", 3);
        MainTabs.until(() -> Home.str(scene, "music").contains("\"mid\":\"1\""));

        // opened again, the scene lists the track it plays
        Intent again = new Intent(main, AddSceneActivity.class);
        again.putExtras(screen.getIntent());
        Activity reopened = Screens.start(again);
        ListView played = (ListView) reopened.findViewById(R.id.lsv_music);
        MainTabs.until(() -> played.getAdapter().getCount() == 1);
        assertEquals("Morning Song", ((TextView) played.getAdapter().getView(0, null, played).findViewById(R.id.txt_music_name)).getText().toString());
    }

}
