/*
 * Delivers one message to each vendor's push receiver, Xiaomi, Huawei and vivo, and checks the
 * toast that each raises. StandIn.start runs once with the application context before any receiver
 * is called. After every delivery the main looper is idled, so the posted toast exists before
 * getTextOfLatestToast reads it. Each check reads only the newest toast, so the deliveries and
 * checks must stay paired in this order.
 */
package com.dallatro.smarthomecellphone.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.support.api.push.PushReceiver;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import testing.StandIn;

/** A push message delivered to each push receiver is shown to the user. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    @Test
    public void eachReceiverShowsWhatItIsGiven() {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.start(context);

        new MIPushReceiver().onReceive(context, new Intent()
                .putExtra(PushMessageReceiver.EXTRA_TYPE, "arrived")
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, new MiPushMessage("Front door opened")));
        // Runs the tasks posted to the main looper; without this, the previous toast, or none,
        // would be read.
        ShadowLooper.idleMainLooper();
        assertEquals("Front door opened", ShadowToast.getTextOfLatestToast());

        new HWPushReceiver().onReceive(context, new Intent().putExtra(PushReceiver.EXTRA_TOKEN, "hw-token-1"));
        ShadowLooper.idleMainLooper();
        // Only the token extra is given, and the toast shows it behind the token: prefix.
        assertEquals("token:hw-token-1", ShadowToast.getTextOfLatestToast());
        // onPushMsg is called directly and must report the message as handled by returning true.
        assertTrue(new HWPushReceiver().onPushMsg(context, "Smoke".getBytes(StandardCharsets.UTF_8), null));

        new VIVOPushReceiver().onReceive(context, new Intent().putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, "vivo-42"));
        ShadowLooper.idleMainLooper();
        assertEquals("VIVO Push regId:vivo-42", ShadowToast.getTextOfLatestToast());
    }
}
