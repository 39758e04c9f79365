/*
 * Drives the app from LAN sign-in to MainActivity's "more" tab and on through the screens its
 * tiles open. open() sets the Home gateway's version, puts the phone on Wi-Fi, logs in and waits
 * out the relogin. It then empties the queue of started activities, so that next() only returns
 * screens the test itself opens. tile() and open(from, id) click, then start the intent next()
 * takes; last keeps that intent so a test can send a result back. The until helpers poll the main
 * looper through StandIn.until for text, a toast or a new dialog.
 */
package testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.LocalLoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.sdk.login.LoginClient;
import com.sdk.login.SocketClient;
import org.robolectric.shadows.ShadowLooper;

import gateway.GatewayStandIn;

/** Signs in on the LAN and goes on to MainActivity's "more" tab, as a user does. */
public final class MoreTab {
    private MoreTab() {
    }

    /** The Home gateway in the stand-in. */
    public static Map<String, Object> home() {
        // The live map the gateway answers from, so changes to it show in later replies.
        return GatewayStandIn.get().gateway("D1000001");
    }

    /**
     * Signs in to the Home gateway (reporting the given firmware version, e.g. "5.2.0": the settings
     * screens show rows by host version) and returns MainActivity with the "more" tab shown.
     */
    public static Activity open(String version) {
        Context context = RuntimeEnvironment.getApplication();
        // Comes before the version is set, because start() calls reset() on the gateway.
        StandIn.start(context);
        // the phone on Wi-Fi (MainActivity closes the gateway link when the active network is not available)
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Set before the login, so the version the gateway reports at login is this one.
        home().put("version", version);
        Intent intent = new Intent(context, LocalLoginActivity.class).putExtra("gatewayitem", Session.homeGateway());
        Activity login = Screens.start(intent);
        ((EditText) login.findViewById(R.id.AutoComple)).setText("admin");
        ((EditText) login.findViewById(R.id.Password)).setText("admin123");
        login.findViewById(R.id.btn_local_login).performClick();
        // Login may open MainActivity or the intro screen first; the "experience" button leads on
        // from the intro screen.
        Activity activity = Screens.start(next());
        if (!activity.getClass().getSimpleName().equals("MainActivity")) {
            activity.findViewById(R.id.experience).performClick();
            activity = Screens.start(next());
        }
        // MainActivity's P2P account request (a blank command in the code) breaks the link; PushManager
        // logs in again 5 s later, as after any break
        ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
        // Waits for the new link to be up and its login to end, so the tab's requests go out over
        // it.
        StandIn.until(() -> SocketClient.getInstance().isConnected() && !LoginClient.loginInProgress);
        // radio4 is the "more" tab.
        activity.findViewById(R.id.radio4).performClick();
        ShadowLooper.idleMainLooper();
        // what MainActivity started by itself (the permission request) is not a screen the user opened
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return activity;
    }

    /** The intent next() returned last (to hand a result back to the screen that sent it). */
    public static Intent last;

    /** Waits for the next screen the app starts. */
    public static Intent next() {
        // A one-slot array lets the lambda store the intent it takes.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is handed
        // out once.
        StandIn.until(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        last = next[0];
        return next[0];
    }

    /** Clicks the tile at position in the "more" tab's grid and returns the screen it opens. */
    public static Activity tile(Activity main, int position) {
        GridView grid = (GridView) main.findViewById(R.id.gvFunc);
        // A row not laid out yet is passed as a null view. The id is the position, and the
        // listener gets the same position either way.
        grid.performItemClick(grid.getChildCount() > position ? grid.getChildAt(position) : null, position, position);
        return Screens.start(next());
    }

    /** Clicks a view and returns the screen it opens. */
    public static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return Screens.start(next());
    }

    /** The texts the screen shows, after a layout pass (lists bind their rows in layout). */
    public static String texts(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // An exact 1080x1920 pass makes lists and grids create and bind their rows, so their texts
        // appear.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return Screens.texts(activity);
    }

    /** The texts a view (a list row) shows. */
    public static String textsOf(View view) {
        StringBuilder out = new StringBuilder();
        // No visibility check and no skip of empty texts, unlike Screens.collect, so an empty
        // TextView adds an empty line.
        if (view instanceof android.widget.TextView) out.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(textsOf(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Runs the main looper until the screen shows the text. */
    public static void untilShows(Activity activity, String text) {
        try {
            StandIn.until(() -> texts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in:\n" + texts(activity), e);
        }
    }

    /** Runs the main looper until a toast with the text shows. */
    public static void untilToast(String text) {
        try {
            // Exact match with the latest toast only; an earlier toast with the text doesn't
            // count.
            StandIn.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast \"" + text + "\" not shown; last: " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /** Runs the main looper until a new dialog shows and returns it. */
    public static Dialog untilDialog(Dialog before) {
        Dialog[] d = new Dialog[1];
        // Pass the dialog seen before the action (or null) as before; only a different, showing
        // dialog ends the wait.
        StandIn.until(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0] != before && d[0].isShowing());
        return d[0];
    }

    /** The views of a dialog. */
    public static View view(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }
}
