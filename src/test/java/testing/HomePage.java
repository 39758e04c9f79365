package testing;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import gateway.GatewayStandIn;
import gateway.Home;

/**
 * Signs in on the LAN and opens MainActivity's home page as a user does. MainActivity's first
 * request is a hidden (blank) command; the socket drops on it and PushManager logs in again 5 s
 * later, so open() lets that run before handing the screen over.
 */
public final class HomePage {
    private HomePage() {
    }

    public static Activity open() {
        // signInOnLan returns the intent of the screen after login, here the intro screen with the
        // "experience" button.
        Activity intro = Screens.start(Session.signInOnLan());
        intro.findViewById(R.id.experience).performClick();
        // Waits 1 s of looper time for the click to start MainActivity, then starts it from that
        // intent.
        Activity main = Screens.start(Screens.nextStarted(Duration.ofSeconds(1)));
        // 6 s of looper time covers the 5 s delay before PushManager logs in again.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Two loginV2 lines means the relogin after the dropped link has reached the gateway, not
        // only the first sign-in.
        StandIn.until(() -> count("loginV2") >= 2);
        // Gives the app one more looper second to handle the gateway's answer before a test
        // touches the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    /** How many lines the gateway received that start with the command. */
    public static long count(String command) {
        // Matches by prefix with no "?", so any command whose name begins with the given text is
        // counted too; MainTabs.received is stricter.
        return GatewayStandIn.get().receivedLines().stream().filter(l -> l.startsWith(command)).count();
    }

    /** The Home gateway's list (rooms, electrics, desktop, history, ...) in the stand-in. */
    public static List<Map<String, Object>> list(String key) {
        // "D1000001" is the home id Session.homeGateway signs in to.
        return Home.list(GatewayStandIn.get().gateway("D1000001"), key);
    }

    /** Runs the main looper until the screen shows the text. */
    public static void untilShows(Activity activity, String text) {
        try {
            StandIn.until(() -> Screens.texts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in:\n" + Screens.texts(activity), e);
        }
    }

    /** The visible TextView showing exactly this text under root, or null. */
    public static TextView withText(View root, String text) {
        // A hidden or gone view ends the search for its whole subtree, even if a child is marked
        // visible.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the text as a CharSequence, so styled text matches too; the match
        // is exact, unlike Screens.texts, which a caller searches with contains.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // Depth-first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list/grid row (the direct child of an AdapterView) that holds the view. */
    public static View rowOf(View view) {
        View v = view;
        // Climbs until the parent is an AdapterView; the view must lie inside one. For a TextView
        // in a LinearLayout row, the result is that LinearLayout.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Clicks a row of the AdapterView that holds the view, as a tap on the row does. */
    public static void clickRow(View inRow) {
        View row = rowOf(inRow);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // Position in the adapter, not the child index, so it stays right when the list has
        // scrolled.
        int position = list.getPositionForView(row);
        // performItemClick calls the OnItemClickListener with the same arguments a tap gives.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Long-clicks the row that holds the view, through the list's long-click listener. */
    public static void longClickRow(View inRow) {
        View row = rowOf(inRow);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // The listener is called directly, not through a touch, and its boolean result is dropped.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
    }

    /** The dialog shown last. */
    public static Dialog dialog() {
        // ShadowDialog keeps the last dialog shown even after it is dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the "sure" button of the CustomAlertDialog shown last. */
    public static void confirm() {
        dialog().findViewById(R.id.btn_pos).performClick();
    }
}
