package com.dallatro.smarthomecellphone.scenechildactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.SceneFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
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

    /** Answers a screen that screen started for a result, the way the user finishes it. */
    static void answered(Activity screen, Intent ask, Activity child) {
        // The child must already be finishing, so the result code and intent read below are the
        // ones it set on the way out; answering earlier would pass back whatever it held before
        // the user's action.
        assertTrue(child.isFinishing());
        // Hands the child's result to the parent as if the system delivered it, because
        // Robolectric does not return results between screens by itself.
        Shadows.shadowOf(screen).receiveResult(ask, Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
    }

    /** Adds every device of the chooser's first room to the scene, as the user does. */
    static void addAllDevicesOfTheFirstRoom(Activity screen) {
        // The add button opens a dialog of ways to add; its first child in lLayout_content leads
        // to the room and device chooser.
        screen.findViewById(R.id.tv_add_operation).performClick();
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
        // getNextStartedActivity takes the queued intent off the shadow's queue, so a later call
        // sees the next screen started, not this one.
        Intent ask = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity chooser = Screens.start(ask);
        // The chooser fills its rows after starting, so the test waits until a device of the first
        // room, the wall dimmer, is listed before choosing all.
        MainTabs.until(() -> Screens.texts(chooser).contains("Wall dimmer"));
        chooser.findViewById(R.id.choose_all_cb).performClick();
        // Choose-all asks in a dialog what the chosen devices should do; btn1 is the button the
        // in-place test below uses for turning a room all on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        // The chooser has no save button here; the back key is what ends it and sets the result
        // passed back next.
        chooser.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        answered(screen, ask, chooser);
    }

    /**
     * Builds a new scene end to end: refused while nameless, then named "Morning", typed with the
     * type screen's defaults, filled with the first room's devices and saved.
     */
    @Test
    public void aSceneIsCreatedWithANameATypeAndTheDevicesOfARoom() {
        Activity main = MainTabs.open(R.id.radio1);
        MainTabs.until(() -> Screens.texts(main).contains("Good night"));
        // what MainActivity's "+" menu sends on the scenes tab
        Activity screen = Screens.start(new Intent(main, AddSceneActivity.class));
        // a new scene opens nameless and is refused before anything is sent
        screen.findViewById(R.id.scene_save_rtlayout).performClick();
        assertEquals(screen.getString(R.string.PLEASE_INPUT_SCENE_NAME), ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainTabs.received("addSightV4"));

        screen.findViewById(R.id.scene_name_rtlayout).performClick();
        Intent ask = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity nameScreen = Screens.start(ask);
        ((TextView) nameScreen.findViewById(R.id.scene_name_edtTxt)).setText("Morning");
        nameScreen.findViewById(R.id.btn_save).performClick();
        // Without this hand-back the editor would still hold no name and the later save would be
        // refused again.
        answered(screen, ask, nameScreen);

        screen.findViewById(R.id.scene_type_rtlayout).performClick();
        ask = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity typeScreen = Screens.start(ask);
        // Saved without touching anything, the type screen keeps its default, which shows up as
        // ExecTime "now" in the stored scene.
        typeScreen.findViewById(R.id.btn_save).performClick();
        answered(screen, ask, typeScreen);

        addAllDevicesOfTheFirstRoom(screen);
        MainTabs.until(() -> Screens.texts(screen).contains("Wall dimmer"));

        screen.findViewById(R.id.scene_save_rtlayout).performClick();
        MainTabs.until(() -> Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "scenes"), "Name", "Morning") != null);
        Map<String, Object> scene = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "scenes"), "Name", "Morning");
        assertEquals("now", Home.str(scene, "ExecTime"));
        assertTrue(Home.list(scene, "ele").size() >= 2);
        // The new scene also has to reach the scenes tab of the main screen that was opened first.
        MainTabs.until(() -> Screens.texts(main).contains("Morning"));
    }

    @Test
    public void aSceneIsEdited() {
        Activity main = MainTabs.open(R.id.radio1);
        MainTabs.until(() -> Screens.texts(main).contains("Good night"));
        // Editing starts from a long press on the scene's tile and the Edit item of the menu that
        // follows.
        SceneFragmentTest.tile(main, "Good night").performLongClick();
        Screens.operate(main.getString(R.string.edit));
        // The edit screen is started through the application context, so its intent is queued on
        // the application's shadow, not on main's.
        Intent edit = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Screens.start(edit);
        // The curtain and the ceiling light are the scene's two devices; waiting for one shows the
        // scene's details have arrived.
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
        // The scene's map is looked up once, before the reply; the checks below poll and read this
        // same map.
        Map<String, Object> scene = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "scenes"), "ID", 3);
        MainTabs.until(() -> "Sleep".equals(Home.str(scene, "Name")));
        // Only the name changed, so the scene keeps its two device steps.
        assertEquals(2, Home.list(scene, "ele").size());
    }

    /**
     * Counts the steps of a scene that act on device eid; with steps for eids 1, 2 and 2 it gives
     * 2 for eid 2 and 0 for eid 3.
     */
    static long steps(Map<String, Object> scene, int eid) {
        return Home.list(scene, "ele").stream().filter(e -> Home.num(e, "eid") == eid).count();
    }

    @Test
    public void addingToASceneChangesItsDevicesInPlaceAndClearingRemovesThem() {
        // Starts from "Good night", whose steps turn the ceiling light (eid 1) off and move the
        // curtain (eid 3).
        Activity screen = editGoodNight();

        // the living room all on, then the bedroom cleared, in one visit to the chooser
        screen.findViewById(R.id.tv_add_operation).performClick();
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
        Intent ask = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity chooser = Screens.start(ask);
        MainTabs.until(() -> Screens.texts(chooser).contains("Wall dimmer"));
        chooser.findViewById(R.id.choose_all_cb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        ((android.support.design.widget.TabLayout) chooser.findViewById(R.id.tab_layout)).getTabAt(1).select();
        MainTabs.until(() -> Screens.texts(chooser).contains("Curtain"));
        chooser.findViewById(R.id.choose_all_cb).performClick();
        // In the same dialog btn3 is the clearing choice, which takes the room's devices out of
        // the scene.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn3).performClick();
        chooser.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        answered(screen, ask, chooser);

        screen.findViewById(R.id.scene_save_rtlayout).performClick();
        Map<String, Object> scene = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "scenes"), "ID", 3);
        // Devices of the living room other than the ceiling light, eid 2 among them, show the save
        // has landed before the counts are checked.
        MainTabs.until(() -> steps(scene, 2) > 0);
        // the ceiling light the scene turned off is now turned on, once; the curtain is gone
        assertEquals(1, steps(scene, 1));
        // The ceiling light's step is the first in the list, so its interface shows the off step
        // was turned into an on step in place rather than added again.
        assertEquals("setOn", Home.str(Home.list(scene, "ele").get(0), "iface"));
        assertEquals(0, steps(scene, 3));
    }

    /**
     * Picks the first of the gateway's tracks for "Good night", saves, then reopens the scene and
     * checks the track is listed.
     */
    @Test
    public void aScenesMusicIsPickedSavedAndShownAgain() {
        Activity screen = editGoodNight();

        screen.findViewById(R.id.scene_ass_music_rtlayout).performClick();
        Intent ask = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity chooser = Screens.start(ask);
        ListView tracks = (ListView) chooser.findViewById(R.id.music_lv);
        // the gateway's tracks: the play list's two and the library's one
        MainTabs.until(() -> tracks.getAdapter() != null && tracks.getAdapter().getCount() == 3);
        // getView with no recycled view builds a fresh row from the adapter; clicking its checkbox
        // marks track 0 through the adapter's own listener.
        android.widget.CheckBox first = (android.widget.CheckBox) tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.is_ass_cb);
        first.performClick();
        chooser.findViewById(R.id.btn_save).performClick();
        answered(screen, ask, chooser);
        screen.findViewById(R.id.scene_save_rtlayout).performClick();
        Map<String, Object> scene = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "scenes"), "ID", 3);
        // The scene's music is stored as a JSON string, so the test looks for the mid of the
        // picked track in that text.
        MainTabs.until(() -> Home.str(scene, "music").contains("\"mid\":\"1\""));

        // opened again, the scene lists the track it plays
        Intent again = new Intent(screen, AddSceneActivity.class);
        // Copying the edit screen's extras makes the new screen open the same scene, now with the
        // music saved.
        again.putExtras(screen.getIntent());
        Activity reopened = Screens.start(again);
        ListView played = (ListView) reopened.findViewById(R.id.lsv_music);
        // One row: only the picked track is attached to the scene, out of the three the gateway
        // has.
        MainTabs.until(() -> played.getAdapter().getCount() == 1);
        assertEquals("Morning Song", ((TextView) played.getAdapter().getView(0, null, played).findViewById(R.id.txt_music_name)).getText().toString());
    }

    /** Opens the "Good night" scene for editing from its tile's menu, once its devices show. */
    static Activity editGoodNight() {
        Activity main = MainTabs.open(R.id.radio1);
        MainTabs.until(() -> Screens.texts(main).contains("Good night"));
        SceneFragmentTest.tile(main, "Good night").performLongClick();
        Screens.operate(main.getString(R.string.edit));
        // As when editing from the tests above, the edit screen's intent is queued on the
        // application's shadow.
        Activity screen = Screens.start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Returns once the curtain is listed, so callers can edit the scene's devices at once.
        MainTabs.until(() -> Screens.texts(screen).contains("Curtain"));
        return screen;
    }

    /** Names a new scene through SceneInputNameActivity. */
    static void name(Activity screen, String name) {
        // Opens the name screen, types the name and hands the result back; the caller must start
        // from a scene editor screen.
        screen.findViewById(R.id.scene_name_rtlayout).performClick();
        Intent ask = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity nameScreen = Screens.start(ask);
        ((TextView) nameScreen.findViewById(R.id.scene_name_edtTxt)).setText(name);
        nameScreen.findViewById(R.id.btn_save).performClick();
        answered(screen, ask, nameScreen);
    }

    /** The scene named name in the stand-in, once it is there. */
    static Map<String, Object> saved(String name) {
        MainTabs.until(() -> Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "scenes"), "Name", name) != null);
        return Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "scenes"), "Name", name);
    }

    @Test
    public void aDeviceGetsItsCommandAndHoursInItsEditor() {
        Activity main = MainTabs.open(R.id.radio1);
        MainTabs.until(() -> Screens.texts(main).contains("Good night"));
        Activity screen = Screens.start(new Intent(main, AddSceneActivity.class));
        name(screen, "Evening");
        screen.findViewById(R.id.scene_type_rtlayout).performClick();
        Intent type = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity typeScreen = Screens.start(type);
        typeScreen.findViewById(R.id.btn_save).performClick();
        answered(screen, type, typeScreen);
        screen.findViewById(R.id.tv_add_operation).performClick();
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
        Intent ask = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity chooser = Screens.start(ask);
        MainTabs.until(() -> Screens.texts(chooser).contains("Ceiling light"));

        // a tap on the light opens its type's editor: off, between 08:00 and 18:00
        ListView rows = (ListView) chooser.findViewById(R.id.room_ele_lv);
        // Row 0 of the first room is the ceiling light; tapping a row opens an editor rather than
        // adding the device outright.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent edit = Shadows.shadowOf(chooser).getNextStartedActivity();
        // The ceiling light is an on/off device, so the chooser must start the on/off editor, not
        // another type's.
        assertEquals(SceneAssEleONOFFActivity.class.getName(), edit.getComponent().getClassName());
        Activity editor = Screens.start(edit);
        editor.findViewById(R.id.onoffControlOff).performClick();
        editor.findViewById(R.id.tv_add_exec_time).performClick();
        // The hours screen is started from the editor, so its intent is on the editor's shadow.
        Activity hours = Screens.start(Shadows.shadowOf(editor).getNextStartedActivity());
        ((TextView) hours.findViewById(R.id.start_time)).setText("08:00");
        ((TextView) hours.findViewById(R.id.end_time)).setText("18:00");
        hours.findViewById(R.id.btn_save).performClick();
        assertTrue(hours.isFinishing());
        // The editor shows the range as start and end joined by two dashes once the hours screen
        // has finished.
        MainTabs.until(() -> Screens.texts(editor).contains("08:00--18:00"));
        editor.findViewById(R.id.scene_ass_save_btn).performClick();
        // Two hand-backs in a row: the editor answers the chooser, then the chooser answers the
        // scene editor, each with its own intent.
        answered(chooser, edit, editor);
        chooser.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        answered(screen, ask, chooser);
        MainTabs.until(() -> Screens.texts(screen).contains("08:00--18:00"));

        screen.findViewById(R.id.scene_save_rtlayout).performClick();
        Map<String, Object> scene = saved("Evening");
        assertEquals(1, Home.list(scene, "ele").size());
        Map<String, Object> light = Home.list(scene, "ele").get(0);
        assertEquals("setOff", Home.str(light, "iface"));
        assertEquals(2, Home.num(light, "nid"));
        // execTime is stored as a JSON string holding the start and end picked above.
        assertTrue(Home.str(light, "execTime").contains("\"start\":\"08:00\",\"end\":\"18:00\""));

        // opened again, its details list the light and what it does
        MainTabs.until(() -> Screens.texts(main).contains("Evening"));
        SceneFragmentTest.tile(main, "Evening").performLongClick();
        Screens.operate(main.getString(R.string.edit));
        Activity again = Screens.start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        MainTabs.until(() -> Screens.texts(again).contains("08:00--18:00"));
        // On the reopened edit screen btn_save leads to a details screen listing each device and
        // what it does.
        again.findViewById(R.id.btn_save).performClick();
        Activity details = Screens.start(Shadows.shadowOf(again).getNextStartedActivity());
        MainTabs.until(() -> Screens.texts(details).contains("Ceiling light"));
        assertTrue(Screens.texts(details).contains(details.getString(R.string.ele_off)));
    }

    /**
     * A timed scene at 07:30 on Monday and Wednesday is saved with one week entry per day.
     */
    @Test
    public void aTimedSceneRepeatsOnTheDaysPicked() {
        Activity main = MainTabs.open(R.id.radio1);
        MainTabs.until(() -> Screens.texts(main).contains("Good night"));
        Activity screen = Screens.start(new Intent(main, AddSceneActivity.class));
        name(screen, "Workdays");

        // at 07:30 on Monday and Wednesday; the type screen stops under WeekActivity and resumes
        // when it closes, as the system runs them
        screen.findViewById(R.id.scene_type_rtlayout).performClick();
        Intent ask = Shadows.shadowOf(screen).getNextStartedActivity();
        // Built through ActivityController so the test can pause, stop, restart and resume the
        // type screen in step with the week screen.
        ActivityController<ChooseSceneTypeActivity> type = Robolectric.buildActivity(ChooseSceneTypeActivity.class, ask).setup();
        Activity typeScreen = type.get();
        typeScreen.findViewById(R.id.rl_scene_timeing).performClick();
        TimePicker picker = (TimePicker) typeScreen.findViewById(R.id.timePicker);
        // setCurrentHour and setCurrentMinute are the older TimePicker setters; the value shows as
        // 07:30 on the scene editor below.
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        typeScreen.findViewById(R.id.rl_repet).performClick();
        Intent weekAsk = Shadows.shadowOf(typeScreen).getNextStartedActivity();
        type.pause();
        Activity weekScreen = Screens.start(weekAsk);
        type.stop();
        ListView days = (ListView) weekScreen.findViewById(R.id.lsv_weeks);
        // Positions 0 and 2 of the day list are Monday and Wednesday, as the expected text monWed
        // shows.
        days.getAdapter().getView(0, null, days).performClick();
        days.getAdapter().getView(2, null, days).performClick();
        weekScreen.findViewById(R.id.btn_save).performClick();
        assertTrue(weekScreen.isFinishing());
        // The repeat days are only checked after the restart and resume, when the type screen is
        // back in front.
        type.restart().resume();
        String monWed = typeScreen.getString(R.string.MON) + "," + typeScreen.getString(R.string.WED);
        assertEquals(monWed, ((TextView) typeScreen.findViewById(R.id.tv_repetDays)).getText().toString());
        typeScreen.findViewById(R.id.btn_save).performClick();
        answered(screen, ask, typeScreen);
        // The scene editor shows the time and the days run together with no separator between
        // them.
        assertTrue(Screens.texts(screen).contains("07:30" + monWed));

        addAllDevicesOfTheFirstRoom(screen);
        screen.findViewById(R.id.scene_save_rtlayout).performClick();
        Map<String, Object> scene = saved("Workdays");
        // The days picked at positions 0 and 2 arrive as week 1 and week 3, each paired with the
        // same time; the check compares the list's printed form.
        assertEquals("[{week=1, time=07:30}, {week=3, time=07:30}]", String.valueOf(scene.get("weekTime")));
        // the scenes tab lists it with its time and days
        MainTabs.until(() -> Screens.texts(main).contains("07:30" + monWed));
    }

}
