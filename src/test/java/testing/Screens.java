/*
 * Starts activities from the intents the app sends and reads the texts on screen. start() builds
 * the named activity through Robolectric's full lifecycle, and nextStarted() moves the looper
 * clock on before taking the next started intent. texts() walks the visible view tree depth-first.
 * operate() finds a long-press menu row by label and clicks it.
 */
package testing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Runs screens the way the app starts them and reads what they show. */
public final class Screens {
    private Screens() {
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent must name its component explicitly; an intent with only an action has
            // none to load.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, resume and makes the window visible, so views are in
            // place when this returns.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper's clock run on, then returns the next activity the app started. */
    public static Intent nextStarted(Duration wait) {
        // Runs every post that falls due within the wait, such as a delayed screen change.
        ShadowLooper.idleMainLooper(wait.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        // Null when nothing was started; the intent returned is removed from the queue.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts the screen shows, one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Gone or invisible views hide their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the row of the latest OperateDialog (a long-press menu) labelled label. */
    public static void operate(String label) {
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = (android.widget.ListView) menu.findViewById(com.dallatro.smarthomecellphone.R.id.operateListview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared to the label with equals, so the items must be those
            // strings.
            if (label.equals(list.getAdapter().getItem(i))) {
                // Builds a fresh row through getView and clicks its operate_item, whose listener
                // getView sets and which does the work.
                list.getAdapter().getView(i, null, list).findViewById(com.dallatro.smarthomecellphone.R.id.operate_item).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }
}
