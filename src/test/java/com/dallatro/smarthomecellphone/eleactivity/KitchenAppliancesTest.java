/*
 * Opens each kitchen appliance's screen from its row in the Kitchen, presses its keys, and then
 * waits with StandIn.until for the device's stored field to reach the expected value. Fields are
 * read back through DeviceRows.field by device name. Labels on the screen are checked only after
 * that wait, so they are compared with the state the device has already accepted. The tests share
 * no state: each opens its screens itself.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.DeviceRows;
import testing.HomePage;
import testing.StandIn;

/** The kitchen appliance screens, opened from their rows in the Kitchen. */
@RunWith(RobolectricTestRunner.class)
public class KitchenAppliancesTest {

    @Test
    public void inductionCookerSetsItsPresetFromItsRow() {
        Activity cooker = DeviceRows.open("Kitchen", "Induction cooker");
        // The water preset is a single press that both sets the level and switches the cooker on.
        // The wait holds until Level is 7; by then Status is already 1 and the watt label reads
        // 1800w.
        cooker.findViewById(R.id.btn_induction_water).performClick();
        StandIn.until(() -> DeviceRows.field("Induction cooker", "Level") == 7);
        assertEquals("1800w", ((TextView) cooker.findViewById(R.id.tv_induction_watt)).getText().toString());
        assertEquals(1, DeviceRows.field("Induction cooker", "Status"));
        // After power off, the wait ends when Status is 0, and the watt label falls back to the
        // "--W" placeholder instead of a wattage.
        cooker.findViewById(R.id.btn_induction_poweroff).performClick();
        StandIn.until(() -> DeviceRows.field("Induction cooker", "Status") == 0);
        assertEquals("--W", ((TextView) cooker.findViewById(R.id.tv_induction_watt)).getText().toString());
    }

    /** Up past the top keeps the top level; the next down step goes one level below it. */
    @Test
    public void inductionCookerStepsDownFromTheTop() {
        Activity cooker = DeviceRows.open("Kitchen", "Induction cooker");
        // Eight up presses go past the top from the starting level. The level still settles at 7,
        // which shows that extra presses are absorbed.
        for (int i = 0; i < 8; i++) cooker.findViewById(R.id.btn_induction_upfire).performClick();
        StandIn.until(() -> DeviceRows.field("Induction cooker", "Level") == 7);
        cooker.findViewById(R.id.btn_induction_downfire).performClick();
        StandIn.until(() -> DeviceRows.field("Induction cooker", "Level") == 6);
        // One step down from 7 gives level 6, and its label is 1600w, compared with 1800w at level
        // 7.
        assertEquals("1600w", ((TextView) cooker.findViewById(R.id.tv_induction_watt)).getText().toString());
    }

    /** The idle microwave's first open/close press starts it with its fire and time; the second switches it off. */
    @Test
    public void microwaveFirstPressStartsAndSecondStops() {
        Activity microwave = DeviceRows.open("Kitchen", "Microwave");
        TextView key = (TextView) microwave.findViewById(R.id.btn_microwave_open_close);
        // A fire key and a time key are chosen before the open/close press, so the start press
        // carries both settings.
        microwave.findViewById(R.id.btn_microwave_middlefire).performClick();
        microwave.findViewById(R.id.btn_microwave_1ftime).performClick();
        key.performClick();
        // Middle fire is stored as Fire 4. Once it is stored, the key's text has switched to the
        // close string.
        StandIn.until(() -> DeviceRows.field("Microwave", "Fire") == 4);
        assertEquals(microwave.getString(R.string.mirc_fire_close), key.getText().toString());
        // The first press must not send a setOff for node 57. Only the second press should raise
        // that count to 1, and the key's text then returns to the open string.
        assertEquals(0, HomePage.count("setOff?nid=57"));
        key.performClick();
        StandIn.until(() -> HomePage.count("setOff?nid=57") == 1);
        assertEquals(microwave.getString(R.string.mirc_fire_open), key.getText().toString());
    }

    /** Each appliance sends its own settings: gear, mode and time, fire and time, programmes, fan speed and light. */
    @Test
    public void eachApplianceSendsItsOwnSettings() {
        Activity heater = DeviceRows.open("Kitchen", "Water heater");
        // Gear 3 stores Level 3, and the gear label copies the text of the pressed gear button.
        heater.findViewById(R.id.btn_waterheater_Gears3).performClick();
        StandIn.until(() -> DeviceRows.field("Water heater", "Level") == 3);
        assertEquals(((TextView) heater.findViewById(R.id.btn_waterheater_Gears3)).getText().toString(),
                ((TextView) heater.findViewById(R.id.tv_waterheater_gears)).getText().toString());

        Activity cabinet = DeviceRows.open("Kitchen", "Dish cabinet");
        // Two up presses, one down press and finish store Up 2, Down 1 and Status 1, so each press
        // is counted, not only the last.
        cabinet.findViewById(R.id.btn_dcabinet_settingup).performClick();
        cabinet.findViewById(R.id.btn_dcabinet_settingup).performClick();
        cabinet.findViewById(R.id.btn_dcabinet_settingdown).performClick();
        cabinet.findViewById(R.id.btn_dcabinet_settingfinish).performClick();
        StandIn.until(() -> DeviceRows.field("Dish cabinet", "Status") == 1);
        assertEquals(2, DeviceRows.field("Dish cabinet", "Up"));
        assertEquals(1, DeviceRows.field("Dish cabinet", "Down"));

        Activity microwave = DeviceRows.open("Kitchen", "Microwave");
        // High fire is stored as Fire 6. Two time keys are pressed, and the stored Time must equal
        // the trimmed time label, whatever the two presses add up to.
        microwave.findViewById(R.id.btn_microwave_highfire).performClick();
        microwave.findViewById(R.id.btn_microwave_10ftime).performClick();
        microwave.findViewById(R.id.btn_microwave_1ftime).performClick();
        // The start press is followed by the stop press, as in the test above. The settings sent
        // with the start are what the wait then checks.
        microwave.findViewById(R.id.btn_microwave_open_close).performClick();
        microwave.findViewById(R.id.btn_microwave_open_close).performClick();
        StandIn.until(() -> DeviceRows.field("Microwave", "Fire") == 6);
        assertEquals(((TextView) microwave.findViewById(R.id.tv_microwave_time)).getText().toString().trim(),
                String.valueOf(DeviceRows.field("Microwave", "Time")));

        Activity hood = DeviceRows.open("Kitchen", "Range hood");
        // Slow speed stores Speed 1. The light is checked after its own wait, so the two commands
        // are confirmed one at a time.
        hood.findViewById(R.id.btn_rangehood_slowspeed).performClick();
        StandIn.until(() -> DeviceRows.field("Range hood", "Speed") == 1);
        hood.findViewById(R.id.btn_rangehood_lighton).performClick();
        StandIn.until(() -> DeviceRows.field("Range hood", "Light") == 1);

        Activity rice = DeviceRows.open("Kitchen", "Rice cooker");
        // The mode key, one add-time press and the confirm key end with Mode 5 and Time 25. Status
        // 1 shows that confirm started the cooker.
        rice.findViewById(R.id.btn_cooker_tang).performClick();
        rice.findViewById(R.id.btn_cooker_addtime).performClick();
        rice.findViewById(R.id.btn_cooker_ensure).performClick();
        StandIn.until(() -> DeviceRows.field("Rice cooker", "Status") == 1);
        assertEquals(5, DeviceRows.field("Rice cooker", "Mode"));
        assertEquals(25, DeviceRows.field("Rice cooker", "Time"));
    }
}
