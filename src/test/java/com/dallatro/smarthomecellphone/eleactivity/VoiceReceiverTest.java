/*
 * Drives the voice receiver screen of device 76 through two links and a tap made while the phrase
 * list reloads. The screens it starts are built with Screens.start, and their results are handed
 * back by hand with receiveResult in the order the real screens would return them. The links are
 * read back from the device's "phrases" list through Home. One link goes through the scene-mode
 * dialog row and the scene selector. The other goes through the device chooser, where a command
 * editor returns to the chooser before the chooser returns to the receiver.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import gateway.Home;
import testing.RoomDevice;
import testing.Screens;
import testing.StandIn;

/** A phrase of the voice receiver is linked to a scene, another to a device. */
@RunWith(RobolectricTestRunner.class)
public class VoiceReceiverTest {

    @Test
    public void phrasesAreLinkedToASceneAndADevice() {
        Activity receiver = Screens.start(RoomDevice.open(76));
        ListView phrases = (ListView) receiver.findViewById(R.id.listview_voicer_receiver);
        // The wait for all 21 phrase rows must finish before any tap, because the rows are
        // positional.
        StandIn.until(() -> phrases.getCount() == 21);

        // the second phrase, then "scene mode" in the dialog
        linkWelcomeHome(receiver, phrases);

        StandIn.until(() -> !Home.list(RoomDevice.record(76), "phrases").isEmpty());
        List<Map<String, Object>> linked = Home.list(RoomDevice.record(76), "phrases");
        // A phrase's bit is its list position plus one: the tap at position 1 is stored as bit 2.
        // The scene "Welcome home" is stored as sid 1.
        assertEquals(2, Home.num(linked.get(0), "bit"));
        assertEquals(1, Home.num(linked.get(0), "sid"));
        StandIn.until(() -> RoomDevice.shows(receiver, "Welcome home"));

        // the third phrase, "device": the Kitchen's socket, switched on
        phrases.performItemClick(null, 2, 2);
        // The dialog's device row starts the device chooser for a result, which is captured here
        // so it can be answered later.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_voicer_dialog_electric).performClick();
        ShadowActivity.IntentForResult chooseDevice = Shadows.shadowOf(receiver).getNextStartedActivityForResult();
        Activity devices = Screens.start(chooseDevice.intent);
        int at = socketRow(devices);
        ((ListView) devices.findViewById(R.id.room_ele_lv)).performItemClick(null, at, at);
        // Tapping the socket row starts a command editor for a result. Its saved result must reach
        // the chooser before the chooser's own result is handed to the receiver.
        ShadowActivity.IntentForResult command = Shadows.shadowOf(devices).getNextStartedActivityForResult();
        Activity editor = Screens.start(command.intent);
        editor.findViewById(R.id.scene_ass_save_btn).performClick();
        Shadows.shadowOf(devices).receiveResult(command.intent, Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
        devices.findViewById(R.id.choose_all_cb).performClick();
        Shadows.shadowOf(receiver).receiveResult(chooseDevice.intent, Shadows.shadowOf(devices).getResultCode(), Shadows.shadowOf(devices).getResultIntent());
        StandIn.until(() -> linked.size() == 2);
        // The tap at position 2 is stored as bit 3. The link's ele text carries eid 4, the Kitchen
        // socket, and the assertion message prints that text when it fails.
        assertEquals(3, Home.num(linked.get(1), "bit"));
        assertTrue(Home.str(linked.get(1), "ele"), Home.str(linked.get(1), "ele").contains("\"eid\":4"));
        // the phrase shows the device, and its chooser opens on the device's eid with the socket marked
        StandIn.until(() -> RoomDevice.shows(receiver, "Socket"));
        phrases.performItemClick(null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_voicer_dialog_electric).performClick();
        android.content.Intent reopen = Shadows.shadowOf(receiver).getNextStartedActivityForResult().intent;
        // Reopening the same phrase asks the chooser with eid 4 taken from the stored link, and
        // the socket row comes back marked as linked.
        assertEquals(4, reopen.getIntExtra("eid", 0));
        Activity again = Screens.start(reopen);
        int row = socketRow(again);
        assertTrue(((SceneAssEleItem) ((ListView) again.findViewById(R.id.room_ele_lv)).getItemAtPosition(row)).isAssScene());
    }

    @Test
    public void aPhraseTappedWhileTheListReloadsOpensItsChoice() {
        Activity receiver = Screens.start(RoomDevice.open(76));
        ListView phrases = (ListView) receiver.findViewById(R.id.listview_voicer_receiver);
        StandIn.until(() -> phrases.getCount() == 21);
        linkWelcomeHome(receiver, phrases);

        // the link's reply handled and nothing after it: the list is asked for again, and the third
        // phrase is tapped before that answer comes
        Handler handler = ((SolaVoicerReceiver) receiver).handler;
        // The link's reply makes the screen queue message 124 on its handler. The loop yields for
        // up to 20 seconds until that message appears.
        long end = System.currentTimeMillis() + 20000;
        while (!handler.hasMessages(124) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // Main-looper tasks run one at a time only while message 124 is still queued, so the tap
        // below comes after its handling and before anything queued later.
        while (handler.hasMessages(124)) {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
        phrases.performItemClick(null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_voicer_dialog_scene_mode).performClick();
        // The scene chooser for the third phrase gets sid -1, not the sid 1 just linked to the
        // second phrase.
        assertEquals(-1, Shadows.shadowOf(receiver).getNextStartedActivityForResult().intent.getIntExtra("sid", 0));
    }

    /** Taps the second phrase, then "scene mode", picks "Welcome home" and hands the choice back. */
    private static void linkWelcomeHome(Activity receiver, ListView phrases) {
        phrases.performItemClick(null, 1, 1);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.ll_voicer_dialog_scene_mode).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(receiver).getNextStartedActivityForResult();
        Activity selector = Screens.start(asked.intent);
        ListView scenes = (ListView) selector.findViewById(R.id.lvSence);
        StandIn.until(() -> RoomDevice.shows(selector, "Welcome home"));
        // Every row named "Welcome home" is clicked, because the loop has no break. The wait above
        // ensures that at least one such row exists.
        for (int p = 0; p < scenes.getCount(); p++) {
            if ("Welcome home".equals(((Scene) scenes.getItemAtPosition(p)).getName())) {
                scenes.performItemClick(null, p, p);
            }
        }
        // The function button confirms the choice, and the selector's result code and intent are
        // passed back to the receiver's pending request.
        selector.findViewById(R.id.btn_function).performClick();
        ShadowActivity done = Shadows.shadowOf(selector);
        Shadows.shadowOf(receiver).receiveResult(asked.intent, done.getResultCode(), done.getResultIntent());
    }

    /** Picks the Kitchen in the device chooser and returns the row of its socket. */
    private static int socketRow(Activity devices) {
        GridView rooms = (GridView) devices.findViewById(R.id.room_gv);
        // The chooser's room grid must show all four tiles before tile 2, the Kitchen, can be
        // tapped.
        StandIn.until(() -> rooms.getChildCount() == 4);
        rooms.performItemClick(rooms.getChildAt(2), 2, 2);
        StandIn.until(() -> RoomDevice.shows(devices, "Socket"));
        ListView rows = (ListView) devices.findViewById(R.id.room_ele_lv);
        int p = 0;
        while (!"Socket".equals(((SceneAssEleItem) rows.getItemAtPosition(p)).getElectricName())) p++;
        return p;
    }
}
