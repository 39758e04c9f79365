package testing;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.dallatro.smarthomecellphone.storage.AppPreferences;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import gateway.GatewayStandIn;

/** Starts the gateway stand-in from its seed and points the app's fixed hosts at this machine. */
public final class StandIn {
    private StandIn() {
    }

    public static GatewayStandIn start(Context context) {
        // reset() runs on every start, so no state carries over from an earlier test.
        GatewayStandIn gateway = GatewayStandIn.start().reset();
        AppPreferences.setContext(context);
        // setContext must come first, since saveString writes through that context.
        AppPreferences.saveString("server_host", GatewayStandIn.HOST);
        // the app in front, as on a phone (ToastUtil asks for the running task)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Only the package name of the top activity is set; "top" is a class name no code here
        // looks up.
        task.topActivity = new ComponentName(context.getPackageName(), "top");
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return gateway;
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void until(BooleanSupplier condition) {
        // The deadline uses the wall clock, not the looper's clock, so time the looper skips ahead
        // doesn't use it up.
        long end = System.currentTimeMillis() + 20000;
        // A condition already true returns at once without running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs only the tasks due now; it does not move the looper clock forward.
            ShadowLooper.idleMainLooper();
            try {
                // Between passes, other threads get real time to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
