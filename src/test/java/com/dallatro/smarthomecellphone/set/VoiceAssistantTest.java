package com.dallatro.smarthomecellphone.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dallatro.smarthomecellphone.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.MoreTab;
import testing.StandIn;

/** J39: the voice assistant from MainActivity's speech button, over the speech SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {

    @After
    public void silence() {
        System.clearProperty("speech.utterance");
    }

    private static Map<String, Object> device(String name) {
        synchronized (GatewayStandIn.get().home()) {
            return Home.find(Home.list(MoreTab.home(), "electrics"), "ElectricName", name);
        }
    }

    @Test
    public void utteranceSwitchesTheDeviceItNames() {
        Activity main = MoreTab.open("5.2.0");
        System.setProperty("speech.utterance", "turn on the socket");
        Activity speech = MoreTab.open(main, R.id.img_speak);
        assertTrue(speech instanceof SpeechRecognizeActivity);
        StandIn.until(() -> Home.num(device("Socket"), "Status") == 1);
        MoreTab.untilShows(speech, "Socket");
        assertTrue(GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("setOn?nid=5")));
    }

    @Test
    public void utteranceNamingNothingSaysSo() {
        Activity main = MoreTab.open("5.2.0");
        System.setProperty("speech.utterance", "turn on the spaceship");
        Activity speech = MoreTab.open(main, R.id.img_speak);
        MoreTab.untilShows(speech, speech.getString(R.string.vc_search_electric_nofound));
        assertEquals(0, GatewayStandIn.get().receivedLines().stream().filter(l -> l.startsWith("setOn") || l.startsWith("setOff")).count());
    }
}
