package com.dallatro.smarthomecellphone.eleactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.DeviceRows;
import testing.HomePage;
import testing.RoomDevice;
import testing.Screens;
import testing.StandIn;

/** A mode and a temperature chosen on an air conditioner's screen reach the stand-in; a VRV gateway's units. */
@RunWith(RobolectricTestRunner.class)
public class AirConditionerTest {

    @Test
    public void learnedAircondSendsModeAndTemperature() {
        Activity ac = Screens.start(RoomDevice.open(8));
        // the mode key moves from cooling to heating: heating at 24 degrees is learned key 25
        ac.findViewById(R.id.rl_aircond_windminus).performClick();
        StandIn.until(() -> Home.num(RoomDevice.record(8), "lastKey") == 25);
        // one step warmer: heating at 26 degrees, key 26
        ac.findViewById(R.id.rl_aircond_addtemp).performClick();
        StandIn.until(() -> Home.num(RoomDevice.record(8), "lastKey") == 26);
        assertEquals("26", ((TextView) ac.findViewById(R.id.tv_temperature)).getText().toString());
        assertEquals(ac.getString(R.string.air_model_hot), ((TextView) ac.findViewById(R.id.tv_mode)).getText().toString());

        // the mode tabs show the learned keys of the chosen mode
        ac.findViewById(R.id.AC130330_but2).performClick();
        assertEquals(View.VISIBLE, ac.findViewById(R.id.AC130330_heating1).getVisibility());
        assertEquals(View.INVISIBLE, ac.findViewById(R.id.AC130330_cryogen1).getVisibility());
    }

    /** A VRV unit tapped in its gateway's list: its screen shows its state, switches it on, sets heating and a degree warmer; the long press makes it the main unit. */
    @Test
    public void vrvUnitFromTheListIsSwitchedOnSetToHeatingAndWarmer() {
        Activity list = Screens.start(RoomDevice.open(84));
        StandIn.until(() -> RoomDevice.shows(list, "Bedroom VRV"));
        ListView units = (ListView) list.findViewById(R.id.lsv_vrv);
        units.performItemClick(null, 1, 1);
        Activity vrv = Screens.start(Shadows.shadowOf(list).getNextStartedActivity());
        vrv.findViewById(R.id.imv_onoff).performClick();
        StandIn.until(() -> "Bedroom VRV on".equals(ShadowToast.getTextOfLatestToast()));
        vrv.findViewById(R.id.ll1).performClick(); // the modes the unit takes: heating first
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
        StandIn.until(() -> Home.num(RoomDevice.record(85), "Mode") == 1);
        vrv.findViewById(R.id.rl_plus).performClick(); // 26 -> 27 degrees
        StandIn.until(() -> Home.num(RoomDevice.record(85), "Temp") == 27);
        assertEquals(1, Home.num(RoomDevice.record(85), "Status"));

        units.getOnItemLongClickListener().onItemLongClick(units, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.vrv_main).performClick();
        StandIn.until(() -> Home.num(RoomDevice.record(84), "MainAddr") == 1);
    }

    @Test
    public void zwaveThermostatSendsPowerModeAndTemperatureToItsGateway() {
        Activity ac = Screens.start(RoomDevice.open(78));
        ac.findViewById(R.id.img_power).performClick();
        StandIn.until(() -> Home.num(RoomDevice.record(78), "Status") == 1);
        // the power command names the gateway like the others
        assertTrue(GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("zxt110Open?nid=78&devId=D1000001")));
        ac.findViewById(R.id.btn_model).performClick(); // heating -> cooling (type 2)
        StandIn.until(() -> Home.num(RoomDevice.record(78), "Mode") == 2);
        ac.findViewById(R.id.img_tem_add).performClick();
        StandIn.until(() -> Home.num(RoomDevice.record(78), "Temp") == 18);
        assertEquals(2, Home.num(RoomDevice.record(78), "Mode"));
    }

    /** The air box sends its model, temperature, speed and sweep; the gateway keeps each on the device. */
    @Test
    public void airBoxSendsModelTemperatureSpeedAndSweep() {
        Activity ac = Screens.start(RoomDevice.open(79));
        ac.findViewById(R.id.img_power).performClick();
        StandIn.until(() -> Home.num(RoomDevice.record(79), "Status") == 1);
        ac.findViewById(R.id.btn_model).performClick(); // model 0 -> 1
        StandIn.until(() -> Home.num(RoomDevice.record(79), "Mode") == 1);
        ac.findViewById(R.id.img_tem_add).performClick(); // 16 -> 17 degrees
        StandIn.until(() -> Home.num(RoomDevice.record(79), "Temp") == 17);
        ac.findViewById(R.id.btn_speed).performClick(); // speed 3 -> 0
        ac.findViewById(R.id.btn_speed).performClick(); // 0 -> 1
        StandIn.until(() -> Home.num(RoomDevice.record(79), "Fan") == 1);
        ac.findViewById(R.id.btn_wind).performClick(); // sweep on
        StandIn.until(() -> Home.num(RoomDevice.record(79), "Sweep") == 1);
        ac.findViewById(R.id.btn_wind).performClick(); // off again: blowingOff
        StandIn.until(() -> LearnedRemoteTest.received("blowingOff?nid=79&eid=79") && Home.num(RoomDevice.record(79), "Sweep") == 0);
        StandIn.until(() -> "Sweep set".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void vrvGatewayListsItsUnitsAndAddsOneAtAFreeAddress() {
        ActivityController<VrvActivity> screen = Robolectric.buildActivity(VrvActivity.class, RoomDevice.open(84)).setup();
        Activity vrv = screen.get();
        StandIn.until(() -> RoomDevice.shows(vrv, "Bedroom VRV"));
        // the row after the units adds one (the list's refresh header takes position 0)
        ((ListView) vrv.findViewById(R.id.lsv_vrv)).performItemClick(null, 2, 2);
        Activity add = Screens.start(Shadows.shadowOf(vrv).getNextStartedActivity());
        EditText address = (EditText) add.findViewById(R.id.et_add_vrvaircond);
        address.setText("1");
        add.findViewById(R.id.btn_save).performClick();
        StandIn.until(() -> "address 1 is taken".equals(ShadowToast.getTextOfLatestToast()));
        address.setText("5");
        add.findViewById(R.id.btn_save).performClick();
        StandIn.until(add::isFinishing);
        assertEquals(5, DeviceRows.field("VRV air conditioner 5", "ZWavePort"));
        assertEquals(84, DeviceRows.field("VRV air conditioner 5", "NodeId"));
        // back on the list, which asks again when it shows
        screen.pause().resume();
        StandIn.until(() -> RoomDevice.shows(vrv, "VRV air conditioner 5"));
    }

    /**
     * The Wi-Fi air conditioner, not matched in the seed, gets a model matched from its row's screen; opened again
     * from the room's row it works, and the gateway keeps the power, mode and temperature each line carries.
     */
    @Test
    public void wifiAircondIsMatchedThenKeepsWhatItsKeysSend() {
        Activity room = DeviceRows.openRoom("Bedroom");
        Activity ac = Screens.start(DeviceRows.tap(room, "Wi-Fi air conditioner"));
        ac.findViewById(R.id.img_power).performClick();
        StandIn.until(() -> ac.getString(R.string.air_NO_MATCH).equals(ShadowToast.getTextOfLatestToast()));
        Dialog match = WifiRemoteTest.openMatch(ac, "1~2");
        ((EditText) match.findViewById(R.id.edXuHao)).setText("2");
        match.findViewById(R.id.tvFinish).performClick();
        StandIn.until(() -> !match.isShowing());
        assertEquals(302, Home.num(RoomDevice.record(81), "pid"));

        // back in the room, which asks for its devices again when it shows: the row carries the node the match gave
        ac.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(room);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(room);
        long node = Home.num(RoomDevice.record(81), "NodeId");
        assertTrue(node > 0);
        Intent[] row = new Intent[1];
        StandIn.until(() -> (row[0] = DeviceRows.tap(room, "Wi-Fi air conditioner")).getStringExtra("ElectricData").contains("\"NodeId\":" + node));
        Activity matched = Screens.start(row[0]);
        matched.findViewById(R.id.img_power).performClick();
        StandIn.until(() -> Home.num(RoomDevice.record(81), "Status") == 1);
        matched.findViewById(R.id.btn_model).performClick(); // cool -> dry (mode 3)
        matched.findViewById(R.id.img_tem_add).performClick(); // 16 -> 17 degrees
        StandIn.until(() -> Home.num(RoomDevice.record(81), "Temp") == 17);
        assertEquals(3, Home.num(RoomDevice.record(81), "Mode"));
        assertEquals(1, Home.num(RoomDevice.record(81), "Status"));
    }

    /** The split air conditioner's Close and Open keys send learned keys 1 and 0. */
    @Test
    public void genaircondSendsItsCloseAndOpenKeys() {
        Activity ac = DeviceRows.open("Bedroom", "Split air conditioner");
        ac.findViewById(R.id.aircond_close).performClick();
        StandIn.until(() -> DeviceRows.field("Split air conditioner", "lastKey") == 1);
        ac.findViewById(R.id.aircond_open).performClick();
        StandIn.until(() -> DeviceRows.field("Split air conditioner", "lastKey") == 0);
    }

    /** On the split air conditioner's learn screen, Off learned (key 1) and then deleted from the guide dialog deletes key 1. */
    @Test
    public void genaircondLearnDeleteRemovesTheOffKey() {
        Activity learn = learnScreen("Split air conditioner");
        learn.findViewById(R.id.btn_off_learning).performClick();
        StandIn.until(() -> HomePage.dialog() != null && HomePage.dialog().findViewById(R.id.imv_delete) != null);
        assertEquals(1, DeviceRows.field("Split air conditioner", "learning"));
        HomePage.dialog().findViewById(R.id.imv_delete).performClick();
        StandIn.until(() -> HomePage.count("delIR2btnLearn?") == 1);
        String delete = GatewayStandIn.get().receivedLines().stream().filter(l -> l.startsWith("delIR2btnLearn?")).findFirst().get();
        assertTrue(delete, delete.startsWith("delIR2btnLearn?eid=90&btnIndex=1&"));
    }

    /** The air conditioner's learn screen, from its function menu, learns the Close key (1). */
    @Test
    public void aircondLearnScreenLearnsTheCloseKey() {
        Activity learn = learnScreen("Air conditioner");
        learn.findViewById(R.id.aircond_close).performClick();
        StandIn.until(() -> DeviceRows.field("Air conditioner", "learning") == 1);
    }

    /** Opens the Bedroom device's learn screen, the first item of its function menu. */
    private static Activity learnScreen(String name) {
        Activity ac = DeviceRows.open("Bedroom", name);
        ac.findViewById(R.id.btn_save).performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.title_list)).performItemClick(null, 0, 0);
        return Screens.start(Shadows.shadowOf(ac).getNextStartedActivity());
    }

    /** The Daikin module answers the reset sent on opening, then its keys step the unit: on, cooling, a degree warmer, night fan, swing. */
    @Test
    public void daikinModuleStepsItsUnitAfterTheReset() {
        Activity ac = DeviceRows.open("Bedroom", "Daikin module");
        StandIn.until(() -> HomePage.count("daikinReset?nid=91") == 1 && !ShadowDialog.getLatestDialog().isShowing()); // the reset answered
        ac.findViewById(R.id.img_power).performClick();
        StandIn.until(() -> DeviceRows.field("Daikin module", "Status") == 1);
        ac.findViewById(R.id.btn_model).performClick(); // auto -> dry
        ac.findViewById(R.id.btn_model).performClick(); // dry -> cooling
        ac.findViewById(R.id.img_tem_add).performClick(); // 25 -> 26
        ac.findViewById(R.id.btn_speed).performClick(); // auto -> night
        ac.findViewById(R.id.btn_wind).performClick();
        StandIn.until(() -> DeviceRows.field("Daikin module", "Swing") == 1);
        assertEquals(2, DeviceRows.field("Daikin module", "Mode"));
        assertEquals(26, DeviceRows.field("Daikin module", "Temp2"));
        assertEquals(1, DeviceRows.field("Daikin module", "Speed"));
        assertEquals(ac.getString(R.string.air_model_cold), ((TextView) ac.findViewById(R.id.text_model)).getText().toString());
        assertEquals("26", ((TextView) ac.findViewById(R.id.text_tem)).getText().toString());
    }

    /** Switched off and on again, the Daikin module shows the set-point of its mode, and none in blowing mode. */
    @Test
    public void daikinModuleShowsItsModesSetPointWhenSwitchedBackOn() {
        Activity ac = DeviceRows.open("Bedroom", "Daikin module");
        StandIn.until(() -> HomePage.count("daikinReset?nid=91") == 1 && !ShadowDialog.getLatestDialog().isShowing());
        TextView temperature = (TextView) ac.findViewById(R.id.text_tem);
        ac.findViewById(R.id.img_power).performClick();
        ac.findViewById(R.id.btn_model).performClick(); // auto -> dry
        ac.findViewById(R.id.btn_model).performClick(); // dry -> cooling
        ac.findViewById(R.id.img_tem_add).performClick(); // 25 -> 26
        ac.findViewById(R.id.img_power).performClick();
        ac.findViewById(R.id.img_power).performClick();
        assertEquals("26", temperature.getText().toString());
        ac.findViewById(R.id.btn_model).performClick(); // cooling -> heating
        ac.findViewById(R.id.btn_model).performClick(); // heating -> blowing
        ac.findViewById(R.id.img_power).performClick();
        ac.findViewById(R.id.img_power).performClick();
        assertEquals(View.INVISIBLE, temperature.getVisibility());
        StandIn.until(() -> DeviceRows.field("Daikin module", "Mode") == 4);
    }

    /** The Daikin panel switched on and set to heating, 26 degrees and fan 2 takes a device push, and shows that state again when reopened. */
    @Test
    public void daikinPanelKeepsWorkingThroughAPushAndReadsItsStateBack() {
        Activity room = DeviceRows.openRoom("Bedroom");
        Activity panel = Screens.start(DeviceRows.tap(room, "Daikin panel"));
        StandIn.until(() -> HomePage.count("daikinGetState?nid=92") == 1 && !ShadowDialog.getLatestDialog().isShowing());
        panel.findViewById(R.id.img_power).performClick();
        StandIn.until(() -> DeviceRows.field("Daikin panel", "Status") == 1);
        panel.findViewById(R.id.btn_model).performClick(); // blowing -> heating
        panel.findViewById(R.id.img_tem_add).performClick(); // 25 -> 26
        panel.findViewById(R.id.btn_speed).performClick(); // 1 -> 2
        StandIn.until(() -> DeviceRows.field("Daikin panel", "Speed") == 2);
        GatewayStandIn.get().deviceChanged("D1000001", 92, 0, 1);
        // switched on, the panel reads the state again 5 s later (the push came before that answer)
        StandIn.until(() -> HomePage.count("daikinGetState?nid=92") == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, DeviceRows.field("Daikin panel", "Mode"));
        assertEquals(26, DeviceRows.field("Daikin panel", "Temp1"));

        Activity again = Screens.start(DeviceRows.tap(room, "Daikin panel"));
        TextView mode = (TextView) again.findViewById(R.id.text_model);
        StandIn.until(() -> again.getString(R.string.air_model_hot).contentEquals(mode.getText()));
        assertEquals("26", ((TextView) again.findViewById(R.id.text_tem)).getText().toString());
        assertEquals("2", ((TextView) again.findViewById(R.id.text_speed)).getText().toString());
    }

    /** The Daikin panel's long-press menu opens its address screen, which shows the unit's address; one set there shows again. */
    @Test
    public void daikinAddressIsReadAndSetFromTheLongPressMenu() {
        Activity room = DeviceRows.openRoom("Bedroom");
        Activity address = addressScreen(room);
        TextView shown = (TextView) address.findViewById(R.id.tvAddr);
        StandIn.until(() -> "1".equals(shown.getText().toString()));
        ((Spinner) address.findViewById(R.id.spVal)).setSelection(11);
        address.findViewById(R.id.btnSet).performClick();
        StandIn.until(() -> "12".equals(shown.getText().toString()));
        assertEquals(12, DeviceRows.field("Daikin panel", "Address"));
        TextView again = (TextView) addressScreen(room).findViewById(R.id.tvAddr);
        StandIn.until(() -> "12".equals(again.getText().toString()));
    }

    /** Long-presses the Daikin panel's row and opens "Air conditioner address" from the menu. */
    private static Activity addressScreen(Activity room) {
        ListView list = (ListView) room.findViewById(R.id.gv_electric);
        int position = 0;
        while (!(list.getAdapter().getItem(position) instanceof Electric)
                || !"Daikin panel".equals(((Electric) list.getAdapter().getItem(position)).getElectricName())) position++;
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        HomePage.dialog().findViewById(R.id.ele_op_airaddr).performClick();
        return Screens.start(Screens.nextStarted(Duration.ZERO));
    }
}
