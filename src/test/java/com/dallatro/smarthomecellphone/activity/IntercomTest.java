/*
 * Drives the intercom screens end to end: signIn opens MainActivity after a cloud login and builds
 * the SipService it asked for. openIntercomScreen taps the access-control button and builds
 * SPhoneHome from the intent that was started. The tests then work door calls, the key case, the
 * monitor list and the settings through SipCoreManager's core. Started screens are found by
 * draining Robolectric's started-activity queue, so each lookup consumes the intents it passes
 * over. Ending a call starts two log uploads that crash in their threads, so tests install
 * recordCrashes before hanging up and then wait in uploadsFail.
 */
package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipService;
import com.sipphone.sdk.access.WebApiConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.CloudSession;
import testing.Grants;
import testing.Screens;
import testing.Session;
import testing.StandIn;

/**
 * The door intercom needs a cloud login (index 1, the LAN login, is refused). The demo
 * account's login answer says its intercom account is bound (freeview is_bind 1), so MainActivity's
 * access-control button opens SPhoneHome; the owner check of VerifyActivity (for an unbound account)
 * is encrypted under the hidden key CRYPTO_KEY_PLACEHOLDER (WebServiceApi.registerBindFreeView) and
 * fails. A call's end uploads its log (WebServiceApi.pushCallHistory) under the same key, which
 * fails in the upload thread.
 */
@RunWith(RobolectricTestRunner.class)
public class IntercomTest {

    /**
     * Set only by signIn; stopSip treats null as no SIP service built, as in the LAN and
     * owner-check tests.
     */
    private ServiceController<SipService> sipService;
    /**
     * The MainActivity started by signIn; openIntercomScreen taps its access-control button, and
     * the reopening test returns to it.
     */
    private Activity main;
    /**
     * Filled from background threads by the replacement uncaught-exception handler, hence the
     * synchronized list; uploadsFail counts and inspects it.
     */
    private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());

    /** Ends what a test left up; calls it ends upload their logs, which fail (see uploadsFail). */
    @After
    public void stopSip() throws InterruptedException {
        if (sipService != null) {
            // Installed before ending leftover calls because ending them starts the crashing
            // uploads; otherwise the app's own handler would get those crashes.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
            for (LinphoneCall call : SipCoreManager.getLc().getCalls()) {
                SipCoreManager.getLc().terminateCall(call);
            }
            // Runs the main-thread work the terminations posted, then sleeps so the upload threads
            // can run before the looper is idled again.
            ShadowLooper.idleMainLooper();
            Thread.sleep(500);
            ShadowLooper.idleMainLooper(); // SipLoginHelper's listener registration, posted once the service was ready
            // Tears down the service built in signIn only after the queued main-thread work has
            // run.
            sipService.destroy();
        }
    }

    /** The next screen of the given kind the app started (others are passed over). */
    private static Intent started(Class<?> type) {
        // A one-element array lets the lambda hand its match back to the caller once StandIn.until
        // sees true.
        Intent[] found = new Intent[1];
        StandIn.until(() -> {
            Intent next;
            // Intents of other classes, and those with no component, are dropped for good; the
            // first match ends the loop and leaves later intents queued.
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Signs in to the cloud as demo, lets the system create the SIP service MainActivity starts
     * (SipLoginHelper, after its access token), and opens SPhoneHome by the access-control button.
     */
    private Activity openIntercom() {
        signIn();
        return openIntercomScreen().get();
    }

    /** Signs in to the cloud as demo and lets the system create the SIP service MainActivity starts. */
    private void signIn() {
        Grants.all();
        main = Screens.start(CloudSession.signIn());
        Application app = RuntimeEnvironment.getApplication();
        // Waits until MainActivity has asked for SipService. Robolectric only records started
        // services, so the test then builds and creates one itself.
        StandIn.until(() -> {
            Intent service = Shadows.shadowOf(app).getNextStartedService();
            return service != null && service.getComponent() != null
                    && service.getComponent().getClassName().equals(SipService.class.getName());
        });
        sipService = Robolectric.buildService(SipService.class).create();
    }

    /** Opens SPhoneHome by MainActivity's access-control button, once its access token is checked. */
    private ActivityController<SPhoneHome> openIntercomScreen() {
        // Taken before the click so the wait below accepts only a toast shown after it.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.btn_sip_show).performClick();
        // Built from the very intent the button started, so SPhoneHome gets its extras; setup
        // takes it through create, start and resume.
        ActivityController<SPhoneHome> home = Robolectric.buildActivity(SPhoneHome.class, started(SPhoneHome.class)).setup();
        // Requiring a newer toast keeps the same toast from an earlier opening, as in the
        // reopening test, from ending the wait at once.
        StandIn.until(() -> ShadowToast.shownToastCount() > toasts && "token验证ok".equals(ShadowToast.getTextOfLatestToast()));
        return home;
    }

    /** Sets the app's crash handler aside (each screen installs it): a call's end crashes the log upload. */
    private void recordCrashes() {
        // Must run after the call screen is up and before the hang-up, since a screen started
        // later would put the app's handler back.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
    }

    /**
     * The call log's uploads (SipLoginHelper's and SPhoneHome's listeners each send one) stop at
     * the hidden key: WebServiceApi.pushCallHistory fails in its thread.
     */
    private void uploadsFail() {
        // The count must reach exactly 2 for the wait to end; each recorded crash must come from
        // WebServiceApi.pushCallHistory.
        StandIn.until(() -> crashes.size() == 2);
        for (Throwable crash : crashes) {
            assertTrue(Arrays.toString(crash.getStackTrace()).contains("WebServiceApi.pushCallHistory"));
        }
    }

    private static void pick(GridView grid, int position) {
        // Builds a fresh cell view for the position and clicks it through the grid, so the item
        // listener runs without waiting for layout.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void doorCallIsAnsweredEndedAndListedAsAVisit() {
        Activity home = openIntercom();
        // A call from D101, named Front door, at the web API host arrives through the SIP core and
        // must start CallIncomingActivity.
        SipCoreManager.getLc().receiveCall(LinphoneAddress.parse("D101", "Front door", WebApiConstants.getHost()), true);
        Activity call = Screens.start(started(CallIncomingActivity.class));
        assertEquals("Front door", ((TextView) call.findViewById(R.id.tv_call_address)).getText().toString());

        GridView actions = (GridView) call.findViewById(R.id.grid_bo);
        pick(actions, 1); // answer
        // The hang-up waits for the fragment that shows the answered call, so the log below
        // records an answered call.
        StandIn.until(() -> call.getFragmentManager().findFragmentById(R.id.container) instanceof VideoCallFragment);
        recordCrashes();
        pick(actions, 0); // hang up
        assertTrue(call.isFinishing());
        // With one call made, the first log entry is this call.
        LinphoneCallLog log = SipCoreManager.getLc().getCallLogs()[0];
        assertEquals(LinphoneCallLog.CallStatus.Success, log.getStatus());
        uploadsFail();

        // The visit list must show the ended call as one row named after its caller.
        home.findViewById(R.id.layout_visit).performClick();
        Activity visits = Screens.start(started(SipCallHistroy.class));
        ListView list = (ListView) visits.findViewById(R.id.lsv_video_monitor);
        assertEquals(1, list.getAdapter().getCount());
        TextView device = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device);
        assertEquals("Front door", device.getText().toString());
    }

    /**
     * Closing the intercom takes its call listener away: opened again, a door call starts the call
     * screen once per listener (MainActivity's and the open intercom's), none for the closed one.
     */
    @Test
    public void intercomOpenedAgainTakesADoorCallOnlyOnce() {
        signIn();
        ActivityController<SPhoneHome> first = openIntercomScreen();
        first.get().onBackPressed(); // back to MainActivity
        // Runs the first SPhoneHome through destroy, the step that takes its call listener away;
        // onBackPressed alone does not finish the lifecycle.
        first.pause().stop().destroy();
        openIntercomScreen();
        SipCoreManager.getLc().receiveCall(LinphoneAddress.parse("D101", "Front door", WebApiConstants.getHost()), true);
        // Consumes and starts the first CallIncomingActivity intent, which is why screens below
        // starts at 1.
        Screens.start(started(CallIncomingActivity.class));
        // Lets the other listeners' posted work run so their start requests are queued before the
        // queue is drained.
        ShadowLooper.idleMainLooper();
        // MainActivity's listener (SipLoginHelper) and the open intercom's each start the call screen once
        Intent next;
        int screens = 1;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(CallIncomingActivity.class.getName())) screens++;
        }
        // Two means MainActivity's listener and the reopened intercom's fired; a third would show
        // the closed intercom's listener still attached.
        assertEquals(2, screens);
    }

    @Test
    public void keyCaseOpensTheChosenDoor() {
        Activity home = openIntercom();
        // Position 0 of the intercom grid opens the key case.
        pick((GridView) home.findViewById(R.id.grid_sphonehome), 0);
        Activity keys = Screens.start(started(KeyCaseListActivity.class));
        TextView keyName = (TextView) keys.findViewById(R.id.key_name);
        // The first key, Front door, appears once the key list has loaded; btn_right then steps to
        // Garage.
        StandIn.until(() -> "Front door".contentEquals(keyName.getText()));
        keys.findViewById(R.id.btn_right).performClick();
        assertEquals("Garage", keyName.getText().toString());
        keys.findViewById(R.id.btn_unlock).performClick();
        String opened = keys.getString(R.string.acs_unlocking_success);
        StandIn.until(() -> opened.contentEquals(((TextView) keys.findViewById(R.id.state_unlock)).getText()));
        // Exactly one opening must reach the gateway's cloud data, carrying dir 102 and the SIP
        // user demo_sip.
        List<Map<String, Object>> openings = Home.list(Home.map(GatewayStandIn.get().home().root(), "cloud"), "doorOpenings");
        assertEquals(1, openings.size());
        assertEquals("102", openings.get(0).get("dir"));
        assertEquals("demo_sip", openings.get(0).get("user"));
    }

    @Test
    public void monitorCallsTheDoorAndHangsUp() {
        Activity home = openIntercom();
        // Position 2 of the intercom grid opens LockWatchActivity.
        pick((GridView) home.findViewById(R.id.grid_sphonehome), 2);
        Activity watch = Screens.start(started(LockWatchActivity.class));
        ListView doors = (ListView) watch.findViewById(R.id.lsv_video_monitor);
        // The monitor list fills asynchronously; both doors must be listed before the first is
        // tapped.
        StandIn.until(() -> doors.getAdapter().getCount() == 2);
        // Tapping a door places a call to it, shown on CallIncomingActivity.
        doors.performItemClick(doors.getAdapter().getView(0, null, doors), 0, 0);
        Activity call = Screens.start(started(CallIncomingActivity.class));
        assertEquals("Front door", ((TextView) call.findViewById(R.id.tv_call_address)).getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the door unit answers
        // The current call's remote URI shows the call went to D101 at the web API host.
        assertEquals("sip:D101@" + WebApiConstants.getHost(), SipCoreManager.getLc().getCurrentCall().getRemoteAddress().asStringUriOnly());
        recordCrashes();
        pick((GridView) call.findViewById(R.id.grid_bo), 0); // hang up
        assertTrue(call.isFinishing());
        // No calls remain, and the log records the monitor call as Success.
        assertEquals(0, SipCoreManager.getLc().getCallsNb());
        assertEquals(LinphoneCallLog.CallStatus.Success, SipCoreManager.getLc().getCallLogs()[0].getStatus());
        uploadsFail();
    }

    @Test
    public void intercomSettingsShowTheSipAccount() {
        Activity home = openIntercom();
        // In SPhoneHome btn_save opens SipSetActivity, which must show the account's SIP user
        // demo_sip.
        home.findViewById(R.id.btn_save).performClick();
        Activity settings = Screens.start(started(SipSetActivity.class));
        assertEquals("demo_sip", ((TextView) settings.findViewById(R.id.sipUser)).getText().toString());
    }

    /**
     * Returns the next started activity, skipping permission-request intents, or null once the
     * queue is empty.
     */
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
        // The LAN sign-in may land on the introduction first; its experience button then opens
        // MainActivity.
        if (!main.getClass().getSimpleName().equals("MainActivity")) {
            main.findViewById(R.id.experience).performClick();
            main = Screens.start(nextStarted());
        }
        // Drops whatever MainActivity started by itself so the final check sees only what the
        // button started.
        nextStarted();
        main.findViewById(R.id.btn_sip_show).performClick();
        String refused = main.getString(R.string.acs_switch_cloudlogin);
        StandIn.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // Null means the refused button started no screen.
        assertNull(nextStarted());
    }

    @Test
    public void ownerCheckWantsAPhoneOf11AndAnIdOf18Characters() {
        Context context = RuntimeEnvironment.getApplication();
        // Starts the gateway directly, without a sign-in, since VerifyActivity is opened on its
        // own.
        StandIn.start(context);
        Activity verify = Screens.start(new Intent(context, VerifyActivity.class));
        ((EditText) verify.findViewById(R.id.etphone)).setText("1380000000");
        ((EditText) verify.findViewById(R.id.etID)).setText("110101199001011234");
        // The phone has 10 digits, one short of 11, so the input_phone_and_idcard toast must show
        // and the screen stays open.
        verify.findViewById(R.id.btn_submit).performClick();
        String wanted = verify.getString(R.string.input_phone_and_idcard);
        StandIn.until(() -> wanted.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());
    }
}
