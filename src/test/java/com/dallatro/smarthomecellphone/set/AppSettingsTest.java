/*
 * Robolectric tests drive the app-level screens of the "more" tab against GatewayStandIn. Each
 * test signs in with a gateway version through MoreTab.open and reaches a screen by tile index or
 * view id. It then acts on views with clicks, text or synthetic touch events. Finally it polls
 * with StandIn.until or the MoreTab helpers until the effect shows in AppPreferences, in the
 * resources' configuration, or in the lines and home data GatewayStandIn holds.
 */
package com.dallatro.smarthomecellphone.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.MoreTab;
import testing.StandIn;

/** App settings and help from the "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /** Chinese chosen and saved: the app's locale and setting change, the gateway is told, MainActivity reloads. */
    @Test
    public void languageAndFontSizeChangedAndApplied() {
        Activity main = MoreTab.open("5.2.0");
        // Tile 5 must lead to SetOtherHelp, because the language, font and switch rows used below
        // are reached from that screen.
        Activity help = MoreTab.tile(main, 5);
        assertTrue(help instanceof SetOtherHelp);

        Activity language = MoreTab.open(help, R.id.relative_set_language);
        language.findViewById(R.id.relative_set_chinese).performClick();
        // The language row has to be chosen before save, since save applies whatever is selected
        // at that moment.
        language.findViewById(R.id.btn_save).performClick();
        // MoreTab.next returns the intent the save started; the configchange action is what lets
        // MainActivity reload in the new language.
        Intent back = MoreTab.next();
        assertEquals("com.dallatro.app.configchange", back.getAction());
        // Chinese is stored as language code 2. The "zh" locale check shows the change was applied
        // in the app, and the "setLang?lang=cn" line shows it was also sent to the gateway.
        assertEquals(2, AppPreferences.getLanguage(language));
        assertEquals("zh", language.getResources().getConfiguration().locale.getLanguage());
        assertTrue(GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("setLang?lang=cn")));

        Activity font = MoreTab.open(help, R.id.fontsizeset);
        View bar = font.findViewById(R.id.seekbar);
        // The seek bar is measured and laid out by hand at 1000 by 100 px; without a layout it
        // would have zero width and the touch coordinates below would not map onto its track.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        long t = SystemClock.uptimeMillis();
        // The drag starts mid-track at x=500 and ends at the right edge x=1000, the position the
        // assertions expect to give a font scale of 1.1.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 980, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1000, 50, 0));
        assertEquals(1.1f, AppPreferences.getFloat("fontsize", 0f), 0.001f);
        assertEquals(1.1f, font.getResources().getConfiguration().fontScale, 0.001f);
        float size = ((TextView) font.findViewById(R.id.tv_name)).getTextSize();
        // The name text must now be larger than 14 sp scaled by 1.1, e.g. more than 14 × 1.1 × 1.0
        // = 15.4 px at density 1.
        assertTrue("text size " + size, size > 14 * 1.1f * font.getResources().getDisplayMetrics().density);
        font.findViewById(R.id.btn_save).performClick();
        // Saving the font size also ends in a configchange intent, so the new scale is applied
        // app-wide.
        assertEquals("com.dallatro.app.configchange", MoreTab.next().getAction());
    }

    /** Feedback with the right sum is posted to the cloud; a wrong sum is refused. */
    @Test
    public void feedbackPosted() {
        Activity main = MoreTab.open("5.2.0");
        Activity feedback = MoreTab.open(main, R.id.set_advance);
        ((RadioButton) feedback.findViewById(R.id.radio1)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.content_etxt)).setText("The hall light is slow");
        // The check text is a sum such as "3+4=". Splitting on '+' or '=' gives ["3", "4"],
        // because the trailing empty piece is dropped.
        String[] sum = ((TextView) feedback.findViewById(R.id.identifying_txt)).getText().toString().split("[+=]");
        int answer = Integer.parseInt(sum[0].trim()) + Integer.parseInt(sum[1].trim());
        ((EditText) feedback.findViewById(R.id.identifying_result_etxt)).setText(String.valueOf(answer + 1));
        feedback.findViewById(R.id.save_btn).performClick();
        assertTrue(!feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.identifying_result_etxt)).setText(String.valueOf(answer));
        feedback.findViewById(R.id.save_btn).performClick();
        assertTrue(feedback.isFinishing());
        // The post reaches the gateway asynchronously, so the feedback list is polled. The read
        // holds the home object's monitor so it does not interleave with code synchronizing on the
        // same object.
        StandIn.until(() -> {
            synchronized (GatewayStandIn.get().home()) {
                return !Home.list(GatewayStandIn.get().home().root(), "feedback").isEmpty();
            }
        });
        List<Map<String, Object>> posted = Home.list(GatewayStandIn.get().home().root(), "feedback");
        assertEquals("The hall light is slow", Home.str(posted.get(0), "content"));
        // Topic "1" is expected because radio1 was checked before saving.
        assertEquals("1", Home.str(posted.get(0), "topic"));
    }

    /**
     * Sends a DOWN then an UP at (10, 10) 50 ms apart, so the view's touch handling runs as it
     * would for a user's tap, not only its click listener.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The help screen's switches: keeping app data turned off, app data cleared, desktop mode turned on. */
    @Test
    public void appDataSwitchedAndClearedAndDesktopModeOn() {
        Activity main = MoreTab.open("5.2.0");
        Activity help = MoreTab.tile(main, 5);
        MoreTab.texts(help);
        // Keeping app data starts out on, so the tap below has a state to turn off.
        assertTrue(AppPreferences.isAppCached(help));

        tap(help.findViewById(R.id.appcacheDataButton));
        // The switch's effect is polled rather than asserted at once, because the preference may
        // be written after the touch returns.
        StandIn.until(() -> !AppPreferences.isAppCached(help));

        help.findViewById(R.id.clearappcache).performClick();
        MoreTab.untilToast(help.getString(R.string.app_cache_clear_ok));

        // Desktop mode is off while isNoHomeRoom is true; turning it on is expected to flip the
        // flag to false.
        assertTrue(AppPreferences.isNoHomeRoom(help));
        tap(help.findViewById(R.id.appDesktopModeButton));
        StandIn.until(() -> !AppPreferences.isNoHomeRoom(help));
    }

    /** FAQ opens the help pages on the configured host; "about" shows the gateway's version. */
    @Test
    public void faqAndAboutFromTheMoreTab() {
        Activity main = MoreTab.open("5.2.0");
        Activity faq = MoreTab.open(main, R.id.set_faq);
        String url = Shadows.shadowOf((WebView) faq.findViewById(R.id.faq_webview)).getLastLoadedUrl();
        // The FAQ page must come from GatewayStandIn.HOST with a query that begins with "l=".
        assertTrue(url, url.startsWith("http://" + GatewayStandIn.HOST + "/faqhome/Context/index?l="));
        View header = (View) faq.findViewById(R.id.img_back_roomlist).getParent();
        assertTrue(header.getBottom() <= ((View) header.getParent()).getHeight()); // the progress bar leaves room on screen

        main.findViewById(R.id.set_about).performClick();
        Dialog about = MoreTab.untilDialog(null);
        TextView version = (TextView) about.findViewById(R.id.edUserName);
        // The version text is filled in after the dialog opens, so it is polled until it shows
        // "5.2.0", the version the sign-in was given.
        StandIn.until(() -> "5.2.0".equals(version.getText().toString()));
    }
}
