/*
 * Drives the app under Robolectric from its launcher intent. It starts StandIn and grants
 * permissions first, then, for at most three screens, starts the activity, prints its class name
 * and texts, and waits for the next activity intent the app starts.
 */
package com.dallatro.smarthomecellphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testing.Grants;
import testing.Screens;
import testing.StandIn;

/**
 * The README's start command (not a test: Surefire runs it only when named with -Dtest=StartApp):
 * starts the gateway stand-in on this machine, runs the manifest's launcher activity under
 * Robolectric and prints the texts of each screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        // Started before any activity, so the app's first network calls have a gateway to reach.
        StandIn.start(context);
        Grants.all();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The loop ends after three screens, when the package has no launcher intent, or when the
        // wait below returns null.
        for (int screen = 0; intent != null && screen < 3; screen++) {
            Activity activity = Screens.start(intent);
            String texts = Screens.texts(activity);
            System.out.println("== " + activity.getClass().getName() + "\n" + (texts.isEmpty() ? "(no text)\n" : texts));
            // Intents without a component are skipped, so only an intent that names an activity is
            // started next. Each wait allows up to 5 seconds.
            do {
                // the splash moves on when its animation ends, as the frame clock runs
                intent = Screens.nextStarted(Duration.ofSeconds(5));
            } while (intent != null && intent.getComponent() == null);
        }
    }
}
