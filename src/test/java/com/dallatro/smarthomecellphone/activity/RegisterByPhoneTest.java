/*
 * Registers a phone account under Robolectric. The first test follows LoginActivity's register
 * link to RegisterByPhone and asks for an SMS code. It reads that code back from GatewayStandIn's
 * home, submits the form and checks the account stored there. The second test opens
 * RegisterActivity directly and checks that its email and phone tabs switch which input is shown.
 */
package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.Grants;
import testing.Screens;
import testing.StandIn;

/**
 * Registering an account with a phone number (the e-mail form, RegisterByEmailDialog, checks its
 * input against blank patterns and goes no further: README, "Hidden literals").
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterByPhoneTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aNewPhoneNumberRegistersWithTheCodeItReceived() {
        // StandIn.start gives the GatewayStandIn the app talks to in this test; its home() holds
        // the codes and accounts that the assertions read.
        GatewayStandIn gateway = StandIn.start(context);
        Grants.all();
        Activity signIn = Screens.start(new Intent(context, LoginActivity.class));
        signIn.findViewById(R.id.tv_register).performClick();
        // One-slot array so the polling lambda can keep the activity-start intent it found.
        Intent[] next = new Intent[1];
        StandIn.until(() -> (next[0] = Screens.nextStarted(Duration.ofMillis(50))) != null);
        assertEquals(RegisterByPhone.class.getName(), next[0].getComponent().getClassName());

        Activity register = Screens.start(next[0]);
        ((EditText) register.findViewById(R.id.ev_phone)).setText("13900000009");
        register.findViewById(R.id.btn_getIdentify).performClick();
        // The code is requested asynchronously and exists in the home only once the request has
        // arrived, so the test waits for it before filling in the form.
        StandIn.until(() -> gateway.home().codeFor("13900000009") != null);
        ((EditText) register.findViewById(R.id.Password)).setText("phone123");
        ((EditText) register.findViewById(R.id.et_psw_confirm)).setText("phone123");
        ((EditText) register.findViewById(R.id.ev_code)).setText(gateway.home().codeFor("13900000009"));
        register.findViewById(R.id.btn_register).performClick();
        // The screen finishing marks a completed registration; the account is read only after
        // that.
        StandIn.until(register::isFinishing);

        // The account is keyed by the phone number itself; a null here means the registration
        // never reached the gateway.
        Map<String, Object> account = gateway.home().account("13900000009");
        assertNotNull(account);
        // The stored password must equal the typed text exactly.
        assertEquals("phone123", Home.str(account, "password"));
    }

    /** RegisterActivity (reached by no code path: README) shows the form of the tab the user picks. */
    @Test
    public void theEmailTabShowsTheEmailFieldAndThePhoneTabThePhoneField() {
        StandIn.start(context); // the e-mail tab asks the cloud for a picture code
        Activity register = Screens.start(new Intent(context, RegisterActivity.class));
        register.findViewById(R.id.register_email).performClick();
        // isShown requires the view and all its ancestors to be visible, so it checks the tab's
        // effect on the whole form rather than the field's own visibility flag.
        assertTrue(register.findViewById(R.id.et_email).isShown());
        assertFalse(register.findViewById(R.id.et_phoneNum).isShown());
        register.findViewById(R.id.register_phone).performClick();
        assertTrue(register.findViewById(R.id.et_phoneNum).isShown());
        assertFalse(register.findViewById(R.id.et_email).isShown());
    }
}
