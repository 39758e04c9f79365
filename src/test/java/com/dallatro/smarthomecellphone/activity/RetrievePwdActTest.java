/*
 * Walks password recovery under Robolectric. LoginActivity's forgotten-password link opens
 * RetrievePwdAct, which needs the picture code issued for its session. IdentifyConfirmAct then
 * takes the SMS code, a new password and its confirmation. Codes are read back from
 * GatewayStandIn's home, and counting verifyImg cloud calls tells the test which picture code is
 * current. The stored password and the result handed back to RetrievePwdAct are checked at the
 * end.
 */
package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.Grants;
import testing.Screens;
import testing.StandIn;

/** Recovering a password through the phone: picture code, SMS code, new password. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePwdActTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls Screens.nextStarted in 50 ms windows until an activity start appears and returns it.
     */
    private Intent next() {
        Intent[] next = new Intent[1];
        StandIn.until(() -> (next[0] = Screens.nextStarted(Duration.ofMillis(50))) != null);
        return next[0];
    }

    /**
     * Counts cloud calls whose text contains verifyImg, one per picture-code load; the waits use
     * this count to know a new code was issued.
     */
    private static long pictures(GatewayStandIn gateway) {
        return gateway.cloudCalls().stream().filter(c -> c.contains("verifyImg")).count();
    }

    @Test
    public void aPhoneAccountSetsANewPasswordWithTheCodesItReceived() {
        GatewayStandIn gateway = StandIn.start(context);
        Grants.all();
        Activity signIn = Screens.start(new Intent(context, LoginActivity.class));
        signIn.findViewById(R.id.tv_forgetpwd).performClick();
        Intent toRetrieve = next();
        assertEquals(RetrievePwdAct.class.getName(), toRetrieve.getComponent().getClassName());

        Activity retrieve = Screens.start(toRetrieve);
        // the screen loads its picture code twice (onCreate and onResume), each in a new session;
        // a tap on the picture reloads it in the session the screen kept, as a user does
        StandIn.until(() -> pictures(gateway) == 2);
        // A fixed 500 ms pause after the second load, then first holds the captcha code that was
        // current before the tap.
        long settle = System.currentTimeMillis() + 500;
        StandIn.until(() -> System.currentTimeMillis() > settle);
        String first = gateway.home().codeFor("captcha");
        retrieve.findViewById(R.id.imv_reset_getCode).performClick();
        // Both conditions must hold: a third verifyImg call and a captcha code different from
        // first. Together they guarantee the typed code is the one issued after the tap.
        StandIn.until(() -> pictures(gateway) == 3 && !first.equals(gateway.home().codeFor("captcha")));
        ((EditText) retrieve.findViewById(R.id.et_retrievePwd)).setText("13800000001");
        ((EditText) retrieve.findViewById(R.id.et_reset_vcode)).setText(gateway.home().codeFor("captcha"));
        retrieve.findViewById(R.id.btn_reteivePwd).performClick();
        Intent toConfirm = next();
        assertEquals(IdentifyConfirmAct.class.getName(), toConfirm.getComponent().getClassName());

        Activity confirm = Screens.start(toConfirm);
        // The number is masked to its first three and last four digits: 13800000001 shows as
        // 138****0001.
        assertEquals("138****0001", ((TextView) confirm.findViewById(R.id.et_reset_phoneNumber)).getText().toString());
        ((EditText) confirm.findViewById(R.id.et_newPwd)).setText("fresh5678");
        ((EditText) confirm.findViewById(R.id.et_confirmnewPwd)).setText("fresh5678");
        ((EditText) confirm.findViewById(R.id.et_identify)).setText(gateway.home().codeFor("13800000001"));
        confirm.findViewById(R.id.btn_next).performClick();
        StandIn.until(confirm::isFinishing);
        // The new password is checked on the account named demo, which in GatewayStandIn's home
        // owns the number 13800000001.
        assertEquals("fresh5678", Home.str(gateway.home().account("demo"), "password"));

        // the result IdentifyConfirmAct hands back closes the recovery screen too
        Shadows.shadowOf(retrieve).receiveResult(toConfirm, 6, Shadows.shadowOf(confirm).getResultIntent());
        // RetrievePwdAct receives result code 6 with the intent IdentifyConfirmAct set, and
        // finishing shows it closed itself on that result.
        assertEquals(true, retrieve.isFinishing());
    }
}
