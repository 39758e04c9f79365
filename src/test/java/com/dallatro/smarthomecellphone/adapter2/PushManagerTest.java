/*
 * Tests how the app reacts to pushes and breaks on the gateway link once MainActivity is up. A
 * dropped or reset link must lead to a new loginV2 request, and a status 214 push shows
 * LogoffDialog. Status 13 alarms reuse one AlarmDialog, and a repeated status 26 cache notice is
 * acknowledged once. signedIn reaches the main screen and waits out the first automatic re-login.
 * whileTimePasses advances the main looper while real time passes, so the app's delayed tasks and
 * the gateway's replies both run.
 */
package com.dallatro.smarthomecellphone.adapter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.LoginActivity;
import com.dallatro.smarthomecellphone.activity.MainActivity;
import com.dallatro.smarthomecellphone.dialog.AlarmDialog;
import com.dallatro.smarthomecellphone.dialog.FirstInstallationDialog;
import com.dallatro.smarthomecellphone.dialog.LogoffDialog;
import com.sdk.login.LoginClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gateway.GatewayStandIn;
import testing.Grants;
import testing.Screens;
import testing.Session;
import testing.StandIn;

/** What the gateway link does once signed in: a break leads to a new login, a kick-out to its dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @After
    public void closeLink() {
        LoginClient.closeSocket();
    }

    /**
     * Polls Screens.nextStarted in 50 ms windows until an activity start appears.
     */
    private static Intent next() {
        Intent[] next = new Intent[1];
        StandIn.until(() -> (next[0] = Screens.nextStarted(Duration.ofMillis(50))) != null);
        return next[0];
    }

    /** Signs in on the LAN and opens the main screen the way a first run does. */
    private static MainActivity signedIn() {
        Grants.all();
        Screens.start(Session.signInOnLan()).findViewById(R.id.experience).performClick();
        MainActivity main = (MainActivity) Screens.start(next());
        // Every shown first-run dialog is dismissed, not just the latest.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof FirstInstallationDialog) {
                d.dismiss();
            }
        }
        // the main screen's region check sends a blank command (a hidden literal), which the app
        // takes for a broken link and logs in again 5 s later: let that pass first
        long start = android.os.SystemClock.uptimeMillis();
        // Runs until at least 12 s of the app's clock has passed, well past the 5 s delay, and
        // GatewayStandIn has exactly one open link. Login counts taken after this start from a
        // settled link.
        whileTimePasses(() -> android.os.SystemClock.uptimeMillis() - start > 12000 && GatewayStandIn.get().openLinks() == 1);
        return main;
    }

    /** Lets the app's clock run on (heartbeat timeouts, the delayed re-login) until the condition holds. */
    private static void whileTimePasses(BooleanSupplier condition) {
        // 30 s wall-clock limit. Each round advances the main looper by 500 ms and sleeps 50 ms of
        // real time, so threads outside the looper can answer.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Counts received lines starting with loginV2?; the tests compare this count before and after
     * breaking the link.
     */
    private static long logins(GatewayStandIn gateway) {
        return gateway.receivedLines().stream().filter(l -> l.startsWith("loginV2?")).count();
    }

    @Test
    public void aBrokenLinkLogsInAgain() {
        signedIn();
        GatewayStandIn gateway = GatewayStandIn.get();
        long before = logins(gateway);
        gateway.dropLinks();
        // Needs both a newer login and exactly one open link again.
        whileTimePasses(() -> logins(gateway) > before && gateway.openLinks() == 1);
    }

    @Test
    public void aResetLinkLogsInAgainBeforeTheHeartbeatCouldTellOfIt() throws Exception {
        signedIn();
        GatewayStandIn gateway = GatewayStandIn.get();
        long before = logins(gateway);
        // start is read on the app's clock, which whileTimePasses advances 500 ms per round, so
        // the later bound measures looper time.
        long start = android.os.SystemClock.uptimeMillis();
        gateway.resetLinks();
        whileTimePasses(() -> logins(gateway) > before);
        // an unanswered heartbeat tells of a dead link only after 15 s
        assertTrue(android.os.SystemClock.uptimeMillis() - start < 15000);
    }

    @Test
    public void aKickedOutPushShowsItsDialogAndLeadsBackToSignIn() {
        signedIn();
        Map<String, Object> kick = new LinkedHashMap<>();
        // Status 214 is the kick-out push, and its msg is expected in the dialog's tv2 text.
        kick.put("status", 214);
        kick.put("msg", "admin signed in on another phone");
        GatewayStandIn.get().push("D1000001", kick);
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof LogoffDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("admin signed in on another phone", ((TextView) dialog.findViewById(R.id.tv2)).getText().toString());
        // btn_exit is expected to start LoginActivity.
        dialog.findViewById(R.id.btn_exit).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Builds an insertion-ordered map from alternating key and value arguments: push("status", 13,
     * "msg", "x") gives {status=13, msg=x}. An odd count throws ArrayIndexOutOfBoundsException,
     * and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> push(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    @Test
    public void alarmsShareOneDialogAndACacheNoticeIsAcknowledgedOnce() {
        signedIn();
        GatewayStandIn gateway = GatewayStandIn.get();
        // the alarm dialog rings R.raw.haoring03
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        gateway.push("D1000001", push("status", 13, "msg", "Door sensor alarm"));
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlarmDialog);
        AlarmDialog alarm = (AlarmDialog) ShadowDialog.getLatestDialog();
        assertEquals("Door sensor alarm", alarm.infoText.getText().toString());
        // A second status 13 alarm must update the text of the same AlarmDialog rather than open
        // another, so the latest dialog is still alarm.
        gateway.push("D1000001", push("status", 13, "msg", "Window sensor alarm"));
        StandIn.until(() -> "Window sensor alarm".equals(alarm.infoText.getText().toString()));
        assertEquals(alarm, ShadowDialog.getLatestDialog());

        // Status 26 notice with gid 77, reporting an edit to RoomList; it is pushed twice with the
        // same gid.
        Map<String, Object> notice = push("status", 26, "gid", 77, "where", "RoomList", "operate", "edit",
                "data", java.util.Collections.singletonList(push("RoomID", 1, "RoomName", "Lounge")));
        gateway.push("D1000001", notice);
        gateway.push("D1000001", notice);
        // Waits 1.5 s of wall time, then expects exactly one acceptCache?gid=77 line for the two
        // identical notices.
        long settle = System.currentTimeMillis() + 1500;
        StandIn.until(() -> System.currentTimeMillis() > settle);
        assertEquals(1, gateway.receivedLines().stream().filter(l -> l.startsWith("acceptCache?gid=77")).count());
    }
}
