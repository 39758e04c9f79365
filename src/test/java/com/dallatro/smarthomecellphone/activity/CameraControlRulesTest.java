/*
 * Opens CameraControlActivity for one camera given as JSON and sends its picture view two
 * synthetic touches that differ only in vertical travel. A camera move shows up as a
 * "decoder_control" entry in GatewayStandIn's cloud call log, which is what moved() checks. The
 * tap is checked first over a fixed quiet period, because an absence cannot be waited for. Only
 * then does the swipe run, so any decoder_control call seen belongs to it.
 */
package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dallatro.smarthomecellphone.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gateway.GatewayStandIn;
import testing.ActivityGroups;
import testing.Screens;
import testing.Session;
import testing.StandIn;

/** The gesture rule of the camera picture: a tap moves nothing, a swipe moves the camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraControlRulesTest {

    /**
     * Sends a DOWN at fromY and an UP 100 ms later at toY, both at x=100, with no MOVE in between.
     * The activity must judge the gesture from the two end points alone: 100→110 travels 10 pixels
     * and 100→300 travels 200.
     */
    private static void touch(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static boolean moved() {
        return GatewayStandIn.get().cloudCalls().stream().anyMatch(c -> c.contains("decoder_control"));
    }

    @Test
    public void aTapMovesNothingASwipeMovesTheCamera() throws Exception {
        Session.signInOnLan();
        Context context = RuntimeEnvironment.getApplication();
        // the camera as ContactFragment hands it on (its getCameraListV2 entry)
        JSONObject camera = new JSONObject().put("ID", 1).put("Name", "Front door").put("Pid", "SOLA-IPC100")
                .put("HomeAddress", "http://" + GatewayStandIn.HOST + ":9090").put("PublicAddress", "http://" + GatewayStandIn.HOST + ":9090")
                .put("Account", "cam1").put("Password", "cam1pass").put("Reversal", 0).put("authority", 1).put("devId", "D1000001");
        Intent intent = new Intent("com.dallatro.smarthomecellphone.activity.CameraControlActivity")
                .setClass(context, CameraControlActivity.class).putExtra("camera", camera.toString());
        ActivityGroups.prepare();
        Activity screen = Screens.start(intent);
        View picture = screen.findViewById(R.id.relative_img);

        touch(picture, 100, 110);
        long end = System.currentTimeMillis() + 1500;
        // Pumps the looper in 50 ms steps for 1.5 s, so a delayed move command from the tap would
        // have been sent before the assertion that none was.
        while (System.currentTimeMillis() < end) {
            StandIn.until(() -> true);
            Thread.sleep(50);
        }
        assertFalse(moved());

        touch(picture, 100, 300);
        StandIn.until(CameraControlRulesTest::moved);
    }
}
