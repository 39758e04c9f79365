/*
 * Drives the learned IR remote screens (the TV 71, the IR2 remote 73, the fan 72 and the DVD 116)
 * under Robolectric and checks each tap against GatewayStandIn. The checks are the command lines
 * it received and the device records that Home reads from it. Every asynchronous result is polled
 * with StandIn.until rather than asserted at once, because the screens talk to the gateway off the
 * main thread. key and remoteKey look up a button by BtnIndex in a record's "buttons" list.
 * received matches logged command lines by prefix.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.RoomDevice;
import testing.Screens;
import testing.StandIn;

/** A learned IR remote (the TV) sends a key, learns one and renames a custom key. */
@RunWith(RobolectricTestRunner.class)
public class LearnedRemoteTest {

    /**
     * Finds the entry of TV record 71's "buttons" list whose BtnIndex equals index; the tests poll
     * it against null until a newly learned key appears.
     */
    static Map<String, Object> key(long index) {
        return Home.find(Home.list(RoomDevice.record(71), "buttons"), "BtnIndex", index);
    }

    /**
     * Matches by prefix, so trailing query parameters are ignored, and any earlier line in the log
     * counts as well.
     */
    static boolean received(String prefix) {
        return GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith(prefix));
    }

    @Test
    public void tvSendsLearnsAndRenamesKeys() {
        // Opens the screen for device 71 through its room row, so the screen receives the same
        // intent data a user's tap would give it.
        Activity tv = Screens.start(RoomDevice.open(71));
        GridView grid = (GridView) tv.findViewById(R.id.gridView1);
        // Waited for rather than asserted, because the grid is filled only after the key list
        // comes back from the gateway.
        StandIn.until(() -> grid.getCount() == 2); // the custom key Netflix and the add cell
        assertTrue(Screens.texts(tv).contains("Netf"));

        // a learned fixed key is sent
        tv.getWindow().getDecorView().findViewWithTag("1").performClick();
        // The tap on the key tagged "1" is confirmed by the gateway's record: its lastKey becomes
        // that key's index.
        StandIn.until(() -> Home.num(RoomDevice.record(71), "lastKey") == 1);

        // learn mode from the function menu, then a tap on an unlearned key learns it
        tv.findViewById(R.id.btn_save).performClick();
        // The function menu is a PopupWindow, so it is fetched as the application's most recent
        // popup rather than through the activity; item 0 is the learn-mode entry.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView().findViewById(R.id.title_list);
        items.performItemClick(null, 0, 0);
        tv.getWindow().getDecorView().findViewWithTag("2").performClick();
        // The learn dialog opens after the tap on the unlearned key tagged "2", so the test waits
        // until it is actually showing before using it.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog learn = ShadowDialog.getLatestDialog();
        learn.findViewById(R.id.btn_aircond_learn).performClick();
        // Exactly two getLearnedBtn requests are required, one when the screen opened and one more
        // after learning, so the wait ends only once key 2 exists and the key list has been
        // fetched again.
        StandIn.until(() -> key(2) != null && received("getLearnedBtn") && GatewayStandIn.get().receivedLines().stream()
                .filter(l -> l.startsWith("getLearnedBtn")).count() == 2);
        // The learned key is stored on channel 1.
        assertEquals(1, Home.num(key(2), "Channel"));
        tv.findViewById(R.id.btn_save).performClick(); // finish learn mode

        // a custom key renamed through a long press
        View first = grid.getChildAt(0);
        // The long-press listener is called directly with grid position 0, which holds the custom
        // key, because Robolectric does not turn a performLongClick on a grid cell into an item
        // long click.
        grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.tv_edit_custom).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_btnValue)).setText("Hulu");
        edit.findViewById(R.id.btn_addnewbtn).performClick();
        // The custom key at grid position 0 is BtnIndex 33 in the record, so the rename is checked
        // there.
        StandIn.until(() -> "Hulu".equals(Home.str(key(33), "BtnValue")));
        // The grid is redrawn only after the rename returns, hence a separate wait for the new
        // label.
        StandIn.until(() -> Screens.texts(tv).contains("Hulu"));
    }

    /** A remote on an IR2 controller (control type 3) learns a key through its key dialog, then renames it. */
    @Test
    public void ir2RemoteLearnsAKeyAndRenamesIt() {
        // Device 73 is on an IR2 controller; opening it sends getIR2LearnedInfo for eid 73.
        Activity remote = Screens.start(RoomDevice.open(73));
        StandIn.until(() -> received("getIR2LearnedInfo?eid=73"));
        View on = remote.findViewById(R.id.btn_remote_on);

        // A long press on the power-on key opens its key dialog; that key is btnIndex 0, as the
        // learnIR2 line below shows.
        on.performLongClick();
        Dialog keyDialog = ShadowDialog.getLatestDialog();
        keyDialog.findViewById(R.id.ele_op_learn).performClick();
        StandIn.until(() -> received("learnIR2?eid=73&btnIndex=0"));
        keyDialog.findViewById(R.id.ele_op_learnOk).performClick();
        // Confirming the learn both adds key 0 to the record and closes the dialog, and the test
        // waits for both.
        StandIn.until(() -> remoteKey(0) != null && !keyDialog.isShowing());
        // A second getIR2LearnedInfo request shows that the screen refetched its learned keys
        // after the learn.
        StandIn.until(() -> GatewayStandIn.get().receivedLines().stream().filter(l -> l.startsWith("getIR2LearnedInfo?eid=73")).count() == 2);

        on.performLongClick(); // now learned: the dialog offers renaming
        ShadowDialog.getLatestDialog().findViewById(R.id.ele_op_rename).performClick();
        // The rename screen is started for a result, which Robolectric only records, so the test
        // takes that intent and starts the screen itself.
        Activity rename = Screens.start(Shadows.shadowOf(remote).getNextStartedActivityForResult().intent);
        ((EditText) rename.findViewById(R.id.etv_new_name)).setText("Power on");
        rename.findViewById(R.id.editButton).performClick();
        // The rename must reach the record and the rename screen must finish before the sent line
        // is checked.
        StandIn.until(() -> "Power on".equals(Home.str(remoteKey(0), "BtnValue")) && rename.isFinishing());
        // The expected line carries the space in the new name unencoded and names the gateway
        // D1000001.
        assertTrue(received("reBtnName?eid=73&btnIndex=0&btnValue=Power on&devId=D1000001"));
    }

    /** Learn waits for the gateway: while its reply is held, no error toast and no second step show. */
    @Test
    public void learnWaitsForTheGatewaysReply() {
        // Same remote and key as the previous test, but here the gateway's reply to learnIR2 is
        // held back.
        Activity remote = Screens.start(RoomDevice.open(73));
        StandIn.until(() -> received("getIR2LearnedInfo?eid=73"));
        remote.findViewById(R.id.btn_remote_on).performLongClick();
        Dialog keyDialog = ShadowDialog.getLatestDialog();
        View secondStep = keyDialog.findViewById(R.id.layoutSecondSetp);
        // Holding the GatewayStandIn's home lock keeps the learn request from being answered until
        // the block ends, while the request line is already logged.
        synchronized (GatewayStandIn.get().home()) { // the gateway answers only once this ends
            keyDialog.findViewById(R.id.ele_op_learn).performClick();
            StandIn.until(() -> received("learnIR2?eid=73&btnIndex=0"));
            // Runs everything posted to the main looper, so an error toast or a UI change caused
            // by the unanswered request would already be visible to the assertions below.
            ShadowLooper.idleMainLooper();
            assertFalse(ShadowToast.showedToast(remote.getString(R.string.ERROR)));
            assertFalse(secondStep.isShown());
        }
        // Once the lock is released the gateway replies and the second learn step appears.
        StandIn.until(secondStep::isShown);
    }

    /**
     * The fan shows its six keys, grey while none is learned; a finger's tap at the centre of each
     * key, dispatched to the window, sends that key's index (keys lying over each other would not).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void fanShowsItsKeysAndSendsEach() {
        // Device 72 is the fan learned under IR controller 7; opening it fetches its learned keys.
        Activity fan = Screens.start(RoomDevice.open(72));
        StandIn.until(() -> received("getLearnedBtn?eid=72"));
        // Each of the six key labels must appear somewhere in the screen's texts; the label string
        // is also the assertion message.
        for (int label : new int[]{R.string.power, R.string.speed, R.string.reserve, R.string.light, R.string.swing, R.string.timer}) {
            assertTrue(fan.getString(label), Screens.texts(fan).contains(fan.getString(label)));
        }
        ImageButton speed = (ImageButton) fan.getWindow().getDecorView().findViewWithTag("1");
        // No key is learned yet, so the speed key (tag "1") is expected to be drawn from the grey
        // drawable.
        StandIn.until(() -> Shadows.shadowOf(speed.getDrawable()).getCreatedFromResId() == R.drawable.re_tv_win_gray);
        View panel = fan.findViewById(R.id.rl_fengshan_content);
        // Keys are tagged "0" to "5" inside the fan panel. Each is tapped at its centre in window
        // coordinates; for example, a key at (100, 200) of size 80×60 is tapped at (140, 230).
        for (int index = 0; index < 6; index++) {
            View key = panel.findViewWithTag(String.valueOf(index));
            int[] at = new int[2];
            key.getLocationInWindow(at);
            float x = at[0] + key.getWidth() / 2f, y = at[1] + key.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            // A real down/up pair is dispatched through the activity, so the tap goes to whichever
            // view is on top at that point; a key covered by another would send the wrong index.
            fan.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            fan.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            // The trailing "&" keeps btnIndex=1 from matching a line for btnIndex=10 or above.
            String sent = "sendIR2cmd?eid=72&channel=1&btnIndex=" + index + "&";
            StandIn.until(() -> received(sent));
        }
    }

    /** The DVD shows its main keys; its Function key swaps in the number keys, whose Close swaps them back. */
    @Test
    public void dvdSwitchesBetweenItsMainAndFunctionKeys() {
        // Device 116 is the DVD remote; its main keys and its number keys are two layouts, and
        // only one is shown at a time.
        Activity dvd = Screens.start(RoomDevice.open(116));
        View main = dvd.findViewById(R.id.index_layout), numbers = dvd.findViewById(R.id.function_layout);
        assertTrue(main.isShown() && !numbers.isShown());
        dvd.findViewById(R.id.DVDMenCD).performClick();
        assertTrue(numbers.isShown() && !main.isShown());
        dvd.findViewById(R.id.img_close_function_layout).performClick();
        assertTrue(main.isShown() && !numbers.isShown());
    }

    /**
     * Same lookup as key, but in remote 73's record.
     */
    static Map<String, Object> remoteKey(long index) {
        return Home.find(Home.list(RoomDevice.record(73), "buttons"), "BtnIndex", index);
    }
}
