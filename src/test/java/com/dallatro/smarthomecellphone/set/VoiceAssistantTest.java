package com.dallatro.smarthomecellphone.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dallatro.smarthomecellphone.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.sdk.login.LoginClient;
import com.sdk.login.SocketClient;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.MoreTab;
import testing.StandIn;

/** The voice assistant from MainActivity's speech button, over the speech SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {

    @After
    public void silence() {
        // Runs after every test, so that an utterance set by one test never reaches another.
        System.clearProperty("speech.utterance");
    }

    /**
     * Returns the gateway's own map for the device, or null when none has that name, so writes to
     * it change the gateway's data.
     */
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
        // The assistant must both update the device's status and send the switch-on command.
        assertTrue(GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("setOn?nid=5")));
    }

    /** A name holding an off word ("close" in "Closet light") does not turn "turn on" into setOff. */
    @Test
    public void offWordInsideTheNameStillSwitchesOn() {
        Activity main = MoreTab.open("5.2.0");
        synchronized (GatewayStandIn.get().home()) {
            // The new name contains "close", the word the utterance must not be read as.
            device("Socket").put("ElectricName", "Closet light");
        }
        System.setProperty("speech.utterance", "turn on the closet light");
        MoreTab.open(main, R.id.img_speak);
        // Waits for either command, so a wrongly sent setOff ends the wait and fails the next
        // assertion instead of timing out.
        StandIn.until(() -> GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("setOn?nid=5") || l.startsWith("setOff?nid=5")));
        assertTrue(GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("setOn?nid=5")));
        assertEquals(0, GatewayStandIn.get().receivedLines().stream().filter(l -> l.startsWith("setOff")).count());
    }

    @Test
    public void utteranceNamingNothingSaysSo() {
        Activity main = MoreTab.open("5.2.0");
        System.setProperty("speech.utterance", "turn on the spaceship");
        Activity speech = MoreTab.open(main, R.id.img_speak);
        MoreTab.untilShows(speech, speech.getString(R.string.vc_search_electric_nofound));
        // An unmatched name must send no switch command at all.
        assertEquals(0, GatewayStandIn.get().receivedLines().stream().filter(l -> l.startsWith("setOn") || l.startsWith("setOff")).count());
    }

    private static long switchedOn() {
        // Counts every switch-on sent so far for that node, across the whole test.
        return GatewayStandIn.get().receivedLines().stream().filter(l -> l.startsWith("setOn?nid=5")).count();
    }

    /** The link breaks and the app logs in again while the assistant is open: it stays and listens again. */
    @Test
    public void relinkKeepsTheAssistantListening() {
        Activity main = MoreTab.open("5.2.0");
        System.setProperty("speech.utterance", "turn on the socket");
        Activity speech = MoreTab.open(main, R.id.img_speak);
        StandIn.until(() -> switchedOn() == 1);

        // The login count before the break, so the wait below can see a new one.
        long logins = GatewayStandIn.get().receivedLines().stream().filter(l -> l.startsWith("loginV2?")).count();
        GatewayStandIn.get().dropLinks();
        // the app's clock runs on: the broken link is noticed and the app logs in again
        StandIn.until(() -> {
            // Each poll moves the main looper on by 500 ms, so the app's timers notice the broken
            // link and log in again. The wait ends only once the login has finished and the socket
            // is connected.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return GatewayStandIn.get().receivedLines().stream().filter(l -> l.startsWith("loginV2?")).count() > logins
                    && SocketClient.getInstance().isConnected() && !LoginClient.loginInProgress;
        });
        // A second switch-on shows the assistant heard the utterance again over the new link.
        StandIn.until(() -> switchedOn() == 2);
        assertFalse(speech.isFinishing());
    }
}
