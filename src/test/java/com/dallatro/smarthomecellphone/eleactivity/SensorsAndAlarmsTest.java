/*
 * Opens sensor and alarm screens from their room rows and checks them against the record that
 * DeviceRows.device returns: the air detector's readings, the alarm's status with its red image,
 * and the pairing of a 315 remote. The pairing test chains three screens: the host grid, the
 * remote screen and the association chooser. Each is started by hand from the intent the previous
 * click recorded. The chooser's outcome is handed back to the remote screen with receiveResult so
 * that the remote redraws. Every wait comes before the click that needs the loaded data.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.Reomter315Activity;
import com.dallatro.smarthomecellphone.dialog.SecurityAssociationAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Map;

import gateway.Home;
import testing.DeviceRows;
import testing.Screens;
import testing.StandIn;

/** Sensors and alarms (Airdetector, Alarm, Zwave315 with its 315 remotes), opened from their rows. */
@RunWith(RobolectricTestRunner.class)
public class SensorsAndAlarmsTest {

    /**
     * Pops the oldest intent still queued on the application shadow, so it is called once per
     * launch and only after the click that started it.
     */
    private static Intent next() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void airDetectorShowsTheReadings() {
        Activity detector = DeviceRows.open("Living room", "Air detector");
        TextView pm = (TextView) detector.findViewById(R.id.airdetor_pm);
        // The readings appear only after the screen opens, so the PM field is awaited first;
        // temperature and humidity are then read without waiting.
        StandIn.until(() -> pm.getText().toString().equals("35 ug/m3"));
        assertEquals("23", ((TextView) detector.findViewById(R.id.airdetor_temperature)).getText().toString());
        assertEquals("45 %RH", ((TextView) detector.findViewById(R.id.airdetor_hum)).getText().toString());
    }

    @Test
    public void alarmIsArmedAndDisarmed() {
        Activity alarm = DeviceRows.open("Kitchen", "Smoke alarm");
        alarm.findViewById(R.id.btn_on).performClick();
        // The status in the record proves the arming: 1 after btn_on and 0 after btn_off, and
        // img_red's visibility follows it.
        StandIn.until(() -> Home.num(DeviceRows.device("Smoke alarm"), "Status") == 1);
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.img_red).getVisibility());
        alarm.findViewById(R.id.btn_off).performClick();
        StandIn.until(() -> Home.num(DeviceRows.device("Smoke alarm"), "Status") == 0);
        assertEquals(View.GONE, alarm.findViewById(R.id.img_red).getVisibility());
    }

    /** A 315 remote is associated with a device, then its key 1 is learned. */
    @Test
    public void remoteIsPairedWithADevice() {
        Activity host = DeviceRows.open("Living room", "315 host");
        GridView grid = (GridView) host.findViewById(R.id.lv);
        // The grid must hold its three rows before position 1 is clicked; otherwise the click
        // would hit an empty adapter.
        StandIn.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 1, 1);
        Intent remoteIntent = next();
        assertEquals(Reomter315Activity.class.getName(), remoteIntent.getComponent().getClassName());

        Activity remote = Screens.start(remoteIntent);
        Button action = (Button) remote.findViewById(R.id.assBtn);
        // The action button stays hidden until the remote's state has loaded; while it is
        // unpaired, the button reads remoter315_ass.
        StandIn.until(() -> action.getVisibility() == View.VISIBLE);
        assertEquals(remote.getString(R.string.remoter315_ass), action.getText().toString());
        action.performClick();
        Intent assIntent = next();
        assertEquals(SecurityAssociationAct.class.getName(), assIntent.getComponent().getClassName());

        Activity association = Screens.start(assIntent);
        GridView devices = (GridView) association.findViewById(R.id.electricGV);
        StandIn.until(() -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0);
        devices.performItemClick(null, 0, 0);
        association.findViewById(R.id.saveBtn).performClick();
        StandIn.until(association::isFinishing);
        // keyFob is the entry of the Sensors315 list whose ElectricName is Key fob; its Relation
        // map names the paired device.
        Map<String, Object> keyFob = Home.find(Home.list(DeviceRows.device("315 host"), "Sensors315"), "ElectricName", "Key fob");
        assertEquals("Ceiling light", Home.str(Home.map(keyFob, "Relation"), "name"));

        // Even with RESULT_CANCELED and no data, the remote redraws from the saved pairing: the
        // info text becomes the device name and the button switches to remoter315_clear.
        Shadows.shadowOf(remote).receiveResult(assIntent, Activity.RESULT_CANCELED, null);
        TextView info = (TextView) remote.findViewById(R.id.assInfoText);
        StandIn.until(() -> info.getText().toString().equals("Ceiling light"));
        assertEquals(remote.getString(R.string.remoter315_clear), action.getText().toString());
        assertEquals(View.VISIBLE, remote.findViewById(R.id.ll_cmd).getVisibility());
        // ll_cmd becomes visible only with a pairing in place; radio1 learns key 1, which
        // Relation's indexs then holds as the string 1.
        remote.findViewById(R.id.radio1).performClick();
        StandIn.until(() -> Home.str(Home.map(keyFob, "Relation"), "indexs").equals("1"));
    }
}
