package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Scene;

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

/** J26: a phrase of the voice receiver is linked to a scene. */
@RunWith(RobolectricTestRunner.class)
public class VoiceReceiverTest {

    @Test
    public void phraseIsLinkedToAScene() {
        Activity receiver = Screens.start(RoomDevice.open(76));
        ListView phrases = (ListView) receiver.findViewById(R.id.listview_voicer_receiver);
        StandIn.until(() -> phrases.getCount() == 21);

        // the second phrase, then "scene mode" in the dialog
        phrases.performItemClick(null, 1, 1);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.ll_voicer_dialog_scene_mode).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(receiver).getNextStartedActivityForResult();
        Activity selector = Screens.start(asked.intent);
        ListView scenes = (ListView) selector.findViewById(R.id.lvSence);
        StandIn.until(() -> RoomDevice.shows(selector, "Welcome home"));
        for (int p = 0; p < scenes.getCount(); p++) {
            if ("Welcome home".equals(((Scene) scenes.getItemAtPosition(p)).getName())) {
                scenes.performItemClick(null, p, p);
            }
        }
        selector.findViewById(R.id.btn_function).performClick();
        ShadowActivity done = Shadows.shadowOf(selector);
        Shadows.shadowOf(receiver).receiveResult(asked.intent, done.getResultCode(), done.getResultIntent());

        StandIn.until(() -> !Home.list(RoomDevice.record(76), "phrases").isEmpty());
        List<Map<String, Object>> linked = Home.list(RoomDevice.record(76), "phrases");
        assertEquals(2, Home.num(linked.get(0), "bit"));
        assertEquals(1, Home.num(linked.get(0), "sid"));
        StandIn.until(() -> RoomDevice.shows(receiver, "Welcome home"));
    }
}
