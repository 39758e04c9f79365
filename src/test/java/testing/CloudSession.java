/*
 * Helpers for tests that begin with a cloud sign-in. signIn types the account on LoginActivity and
 * returns the next explicit intent. hostList starts that intent, picks the IoT entry of its first
 * dialog and waits for the host grid to fill. await, longPress, pick and texts then drive and read
 * the screens that follow, while find and collect walk a dialog's view tree depth first.
 */
package testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Signs in to the cloud account the way a user does on LoginActivity, and goes on from there. */
public final class CloudSession {
    private CloudSession() {
    }

    /**
     * Starts the stand-in, signs in as demo / demo1234 through LoginActivity and returns the
     * intent of the screen the app opens after it (MainActivity with login=login); permission
     * requests the screen sends on the way are passed over.
     */
    public static Intent signIn() {
        return signIn("demo", "demo1234");
    }

    /** The same for another account of the stand-in's seed. */
    public static Intent signIn(String account, String password) {
        Context context = RuntimeEnvironment.getApplication();
        // Starting GatewayStandIn here means callers need no setup of their own before signing in.
        StandIn.start(context);
        Activity login = Screens.start(new Intent(context, LoginActivity.class));
        ((EditText) login.findViewById(R.id.AutoComple)).setText(account);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        // queren submits the sign-in form.
        login.findViewById(R.id.queren).performClick();
        return nextScreen();
    }

    /** Runs the main looper until the app starts a screen of its own and returns its intent. */
    public static Intent nextScreen() {
        Intent[] next = new Intent[1];
        // Intents without a component, such as permission requests, are taken off the queue and
        // skipped; the wait ends at the first explicit intent.
        StandIn.until(() -> {
            next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        return next[0];
    }

    /**
     * Signs in, opens MainActivity and picks the smart-home entry of its first-run host choice
     * dialog; returns the cloud host list it opens, once it shows the account's two gateways.
     */
    public static Activity hostList() {
        return hostList(signIn());
    }

    /** The same from the MainActivity intent the sign-in returned. */
    public static Activity hostList(Intent main) {
        return hostList(main, 2);
    }

    /** The same for an account whose list has the given number of rows. */
    public static Activity hostList(Intent main, int rows) {
        Screens.start(main);
        // The latest dialog is the host choice shown when MainActivity starts; layout_iot is its
        // smart-home entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_iot).performClick();
        Activity list = Screens.start(nextScreen());
        GridView grid = (GridView) list.findViewById(R.id.lsv_host_cloud);
        // Waits on the grid's laid-out children; it returns once exactly rows of them exist.
        StandIn.until(() -> grid.getChildCount() == rows);
        return list;
    }

    /** Like StandIn.until, for slower work (a LAN discovery pass takes 8 s or more): 60 s at most. */
    public static void await(java.util.function.BooleanSupplier condition) {
        // The deadline is 60 000 ms from now; a condition already true returns at once without
        // idling the looper.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs the main looper's due work and then sleeps 20 ms so other threads
            // can post replies; an interrupt ends the wait as a failure.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Long-presses the row at position, as the grid does on a long touch. */
    public static void longPress(GridView grid, int position) {
        // Calls the listener directly with the laid-out child at position as the view, so position
        // counts from the first laid-out row; the id passed equals the position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }

    /** Clicks the row of the action sheet (or any shown dialog) that reads text. */
    public static void pick(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches the whole decor view, so any TextView with exactly that text matches, not only
        // action rows; the first in depth-first order wins.
        View item = find(dialog.getWindow().getDecorView(), text);
        if (item == null) {
            // The failure message lists every visible text to show what the dialog held.
            throw new AssertionError("no \"" + text + "\" in " + texts(dialog));
        }
        item.performClick();
    }

    /** The texts a dialog shows, one a line. */
    public static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Depth first, exact text match with no trimming; returns the first hit or null. Hidden views
     * are searched too, unlike in collect.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Skips invisible or gone subtrees and empty texts; a dialog showing a title "Edit" over an
     * "OK" button gives "Edit\nOK\n".
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
