/*
 * Opens SMS sign-in from LoginActivity, enters a registered number and taps the code button. It
 * then checks three effects: the sent-code toast, a code stored for the number in GatewayStandIn's
 * home, and a cloud call to /scms/User/getCodeLogin. The button's countdown is checked last, after
 * some time has passed.
 */
package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import gateway.GatewayStandIn;
import testing.Grants;
import testing.Screens;
import testing.StandIn;

/**
 * SMS-code sign-in, as far as the hidden literals let it go: the code request reaches the cloud
 * and the button counts down; the code check (WebServiceApi.isPhoneCode) encrypts with the hidden
 * key CRYPTO_KEY_PLACEHOLDER and stops there (README, "Hidden literals").
 */
@RunWith(RobolectricTestRunner.class)
public class SMSLoginActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aRegisteredPhoneGetsASignInCode() {
        GatewayStandIn gateway = StandIn.start(context);
        Grants.all();
        Activity signIn = Screens.start(new Intent(context, LoginActivity.class));
        signIn.findViewById(R.id.img_smslogin_method).performClick();
        Intent[] next = new Intent[1];
        // Polls in 50 ms windows until the next activity start appears.
        StandIn.until(() -> (next[0] = Screens.nextStarted(Duration.ofMillis(50))) != null);
        assertEquals(SMSLoginActivity.class.getName(), next[0].getComponent().getClassName());

        Activity sms = Screens.start(next[0]);
        ((EditText) sms.findViewById(R.id.ev_phone)).setText("13800000001");
        Button getCode = (Button) sms.findViewById(R.id.btn_getIdentify);
        getCode.performClick();
        // Waiting on the toast, whose text contains the number, makes sure the request has
        // completed before the code and call log are checked.
        StandIn.until(() -> "a code was sent to 13800000001".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(gateway.home().codeFor("13800000001"));
        // When no call matches the path, the message lists every cloud call made.
        assertTrue(gateway.cloudCalls().toString(), gateway.cloudCalls().stream().anyMatch(c -> c.contains("/scms/User/getCodeLogin")));
        // The intent returned is ignored; the call acts as a wait of up to 2 s so the countdown
        // has begun.
        Screens.nextStarted(Duration.ofSeconds(2));
        // During the countdown the button text ends in "s" and the button refuses clicks.
        assertTrue(getCode.getText().toString(), getCode.getText().toString().endsWith("s") && !getCode.isClickable());
    }
}
