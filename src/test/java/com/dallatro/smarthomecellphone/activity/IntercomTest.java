package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import testing.Screens;
import testing.Session;
import testing.StandIn;

/**
 * J42 as far as the code lets it: the door intercom needs a cloud login (index 1, the LAN login,
 * is refused) and then the owner check of VerifyActivity, whose SOAP call is encrypted under the
 * hidden key CRYPTO_KEY_PLACEHOLDER (WebServiceApi.registerBindFreeView), so SPhoneHome is not
 * reached from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
public class IntercomTest {

    private static Intent nextStarted() {
        Intent next;
        do {
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    @Test
    public void accessControlIsRefusedAfterALanLogin() {
        Activity main = Screens.start(Session.signInOnLan());
        if (!main.getClass().getSimpleName().equals("MainActivity")) {
            main.findViewById(R.id.experience).performClick();
            main = Screens.start(nextStarted());
        }
        nextStarted();
        main.findViewById(R.id.btn_sip_show).performClick();
        String refused = main.getString(R.string.acs_switch_cloudlogin);
        StandIn.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }

    @Test
    public void ownerCheckWantsAPhoneOf11AndAnIdOf18Characters() {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.start(context);
        Activity verify = Screens.start(new Intent(context, VerifyActivity.class));
        ((EditText) verify.findViewById(R.id.etphone)).setText("1380000000");
        ((EditText) verify.findViewById(R.id.etID)).setText("110101199001011234");
        verify.findViewById(R.id.btn_submit).performClick();
        String wanted = verify.getString(R.string.input_phone_and_idcard);
        StandIn.until(() -> wanted.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());
    }
}
