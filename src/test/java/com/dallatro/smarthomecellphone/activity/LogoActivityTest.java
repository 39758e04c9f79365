/*
 * Starts the app through its launcher intent and checks where the splash leads. With nothing saved
 * it opens the sign-in screen; with a saved cloud login it opens MainActivity after a fresh
 * SolaLogin. It falls back to sign-in when the saved login was a LAN one, the user had exited, or
 * the saved password is refused. Saved state goes in through AppPreferences before each launch,
 * and LoginClient's socket is closed after each test.
 */
package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.sdk.login.LoginClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import gateway.GatewayStandIn;
import testing.Screens;
import testing.StandIn;

/** The launcher's splash plays, then opens the sign-in screen or logs in again to the saved gateway. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeLink() {
        LoginClient.closeSocket();
    }

    /**
     * The package manager's launch intent for this app, which resolves to the launcher activity.
     */
    private Intent launch() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @Test
    public void withoutASavedLoginTheSplashOpensTheSignInScreen() {
        StandIn.start(context);
        Screens.start(launch());
        // Allows two seconds for the splash to finish before the next screen must appear.
        Intent next = Screens.nextStarted(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** What CloudHostListActivity saves after a cloud login to the Home gateway. */
    private static FloorInfo cloudLogin(String password) {
        // Fills a cloud login to gateway D1000001, named Home, at the gateway's host and port
        // 9000; loginModel false keeps it apart from the LAN case below.
        FloorInfo saved = new FloorInfo();
        saved.setAccount("demo");
        saved.setPassword(password);
        saved.setDevid("D1000001");
        saved.setGatewayHomeId("1001");
        saved.setGatewayName("Home");
        saved.setLoginModel(false);
        saved.setIp(GatewayStandIn.HOST);
        saved.setPort(9000);
        saved.setUid(10001);
        return saved;
    }

    /**
     * Launches the app and waits, in 100 ms polls, for the splash's next screen, returning its
     * class name.
     */
    private String nextScreen() {
        Screens.start(launch());
        Intent[] next = new Intent[1];
        StandIn.until(() -> (next[0] = Screens.nextStarted(Duration.ofMillis(100))) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void aSavedCloudLoginLogsInAgainAndOpensTheMainScreen() {
        GatewayStandIn gateway = StandIn.start(context);
        AppPreferences.saveLastLoginInfo(context, cloudLogin("demo1234"));

        Screens.start(launch());
        Intent[] next = new Intent[1];
        StandIn.until(() -> (next[0] = Screens.nextStarted(Duration.ofMillis(100))) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("logoActivity", next[0].getStringExtra("from"));
        // The relogin must send the saved account and password as a SolaLogin line.
        assertTrue(gateway.receivedLines().toString(), gateway.receivedLines().stream().anyMatch(l -> l.startsWith("SolaLogin?SolaId=demo&SolaPsw=demo1234")));
    }

    @Test
    public void aSavedLoginGoesToSignInWhenItWasOnTheLanLeftOrRefused() {
        GatewayStandIn gateway = StandIn.start(context);
        FloorInfo lan = cloudLogin("demo1234");
        // loginModel true turns the same record into a LAN login, which the splash does not
        // replay.
        lan.setLoginModel(true);
        AppPreferences.saveLastLoginInfo(context, lan);
        assertEquals(LoginActivity.class.getName(), nextScreen());

        AppPreferences.saveLastLoginInfo(context, cloudLogin("demo1234"));
        // With the exit flag set the splash goes to sign-in, and the gateway's empty received
        // lines show it was never contacted.
        AppPreferences.saveUserExit(true, context);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertTrue(gateway.receivedLines().isEmpty());

        AppPreferences.saveUserExit(false, context);
        // Clearing the exit flag and saving a password the gateway refuses leads to sign-in with
        // the refusal toast.
        AppPreferences.saveLastLoginInfo(context, cloudLogin("changed"));
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
    }
}
