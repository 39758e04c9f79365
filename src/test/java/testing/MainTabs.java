/*
 * Brings the app from LAN sign-in to MainActivity and clicks one of its bottom tabs. It also
 * offers a wait that moves the looper clock along and a count of the commands the gateway
 * received. open() waits the same way HomePage.open does: looper time past the relogin delay, then
 * two loginV2 lines.
 */
package testing;

import android.app.Activity;
import android.content.Intent;

import com.dallatro.smarthomecellphone.R;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import gateway.GatewayStandIn;

/** Signs in on the LAN, goes on to MainActivity as a user does and opens one of its bottom tabs. */
public final class MainTabs {
    private MainTabs() {
    }

    /** Runs the main looper, its clock going on so that layout passes run too, until the condition holds. */
    public static void until(java.util.function.BooleanSupplier condition) {
        // Each check first moves the looper clock 50 ms, so delayed posts and layout passes run,
        // on top of StandIn.until's own idle between checks.
        StandIn.until(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Lines of a command the stand-in has received so far. */
    public static long received(String command) {
        // The "?" limits matches to that exact command name followed by its query; a longer name
        // that merely starts the same way is not counted.
        return GatewayStandIn.get().receivedLines().stream().filter(l -> l.startsWith(command + "?")).count();
    }

    /**
     * The MainActivity the sign-in leads to, once its link is up again (the app relinks after the
     * sign-in screen's link closes), with the tab of radioId (R.id.radio0..radio4) clicked.
     */
    public static Activity open(int radioId) {
        Intent next = Session.signInOnLan();
        Activity activity = Screens.start(next);
        // Sign-in can open MainActivity straight away or open the intro screen first; only the
        // intro screen needs the "experience" click.
        if (!activity.getClass().getSimpleName().equals("MainActivity")) {
            activity.findViewById(R.id.experience).performClick();
            activity = Screens.start(Screens.nextStarted(Duration.ofSeconds(1)));
        }
        // 6 s covers PushManager's 5 s wait before it logs in again after the dropped link.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        StandIn.until(() -> received("loginV2") >= 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Clicked only after the relogin, so the tab starts its requests over a live link.
        activity.findViewById(radioId).performClick();
        return activity;
    }
}
