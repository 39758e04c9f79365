/*
 * Drives the scene step editors under Robolectric with the same extras the scene chooser sends:
 * the device item under "data", an isIR flag and an optional channel list under "child". The saved
 * helper starts an editor, lets a lambda act as the user, presses save and returns the result
 * intent, and command parses the item's JSON command out of that intent. Each test checks the
 * fields of the saved command. For several editors it then starts the same activity again from the
 * returned extras, to show that the saved choice is displayed. Every test calls
 * Session.signInOnLan before it opens any editor.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;
import com.dallatro.smarthomecellphone.model.SceneAssMulitEleItem;
import com.dallatro.smarthomecellphone.unit.switchbutton.SwitchButton;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

import testing.MainTabs;
import testing.Screens;
import testing.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the per-type device editors of a scene save, and that opening the saved step again shows it. */
@RunWith(RobolectricTestRunner.class)
public class SceneEditorRulesTest {

    /**
     * Builds a scene step for one device. The same id goes into both the electric id and the node
     * id, and every item carries the same gateway device id. The command is stored as the item's
     * raw JSON string, which the tests pass as null or "{}" when an editor should start with no
     * saved choice.
     */
    static SceneAssEleItem device(String type, String name, int id, String command) {
        SceneAssEleItem item = new SceneAssEleItem();
        item.setElectricType(type);
        item.setElectricName(name);
        item.setElectricId(id);
        item.setNodeId(id);
        item.setDeviceId("D1000001");
        item.setJsonStr(command);
        item.setAssScene(true);
        return item;
    }

    /** Opens an editor as ChooseSceneAssEleActivity does, saves it and returns what it hands back. */
    static Intent saved(Class<? extends Activity> editor, SceneAssEleItem item, ArrayList<SceneAssMulitEleItem> channels,
                        java.util.function.Consumer<Activity> user) {
        // isIR is always false in these tests. For single-device editors, channels is null, so the
        // "child" extra holds null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor).putExtra("data", item)
                .putExtra("isIR", false).putParcelableArrayListExtra("child", channels);
        Activity screen = Screens.start(intent);
        // The condition is already true, so this call waits for nothing. It stands between
        // starting the editor and running the user's actions.
        MainTabs.until(() -> true);
        user.accept(screen);
        screen.findViewById(R.id.scene_ass_save_btn).performClick();
        // Save must finish the editor. If the editor stays open, the test fails here instead of
        // reading a missing result intent.
        assertTrue(screen.isFinishing());
        // The shadow keeps the intent passed to setResult, which is what the calling screen would
        // receive as its result.
        return Shadows.shadowOf(screen).getResultIntent();
    }

    static JSONObject command(Intent result) throws Exception {
        // Takes the edited item back out of the "data" extra and parses its command. A result
        // without that extra, or with a null command string, throws and fails the test.
        return new JSONObject(((SceneAssEleItem) result.getSerializableExtra("data")).getJsonStr());
    }

    /**
     * Covers two restore paths that depend on particular saved fields: the rice cooker's time and
     * the two-way panel's whole-panel mode.
     */
    @Test
    public void aRiceCookersStepKeepsItsTimeAndAPanelsAllChannelsStepReopensAsAll() throws Exception {
        Session.signInOnLan();

        // the rice cooker saves its time as "t" and, opened again, keeps it (not the level's first time)
        SceneAssEleItem cooker = device("e-cooker", "Rice cooker", 56, "{\"iface\":\"cooker\",\"level\":5,\"t\":30,\"nid\":56}");
        // The user lambda does nothing, so the saved command comes only from the command the
        // editor was opened with. Level 5 and t 30 must survive one load-and-save cycle unchanged.
        JSONObject again = command(saved(SceneAssEleECookActivity.class, cooker, null, screen -> { }));
        assertEquals("cooker", again.getString("iface"));
        assertEquals(5, again.getInt("level"));
        assertEquals(30, again.getInt("t"));

        // a two-way panel switched as a whole saves bit -1, the "all channels" mark its restore reads
        ArrayList<SceneAssMulitEleItem> channels = new ArrayList<>();
        // Ports 1 and 2, named "Way 1" and "Way 2", give the two channels of a two-way panel.
        for (int port = 1; port <= 2; port++) {
            SceneAssMulitEleItem channel = new SceneAssMulitEleItem();
            channel.setEleName("Way " + port);
            channel.setElePort(port);
            channels.add(channel);
        }
        // The panel starts with the empty command "{}", so bit and value in the result come only
        // from the two clicks below.
        SceneAssEleItem panel = device("DoublePanel2", "Hall panel 2", 84, "{}");
        Intent result = saved(SceneAssEleMultiDoubleControlActivity.class, panel, channels, screen -> {
            // The all radio button is selected before the switch is clicked. The switch then turns
            // the whole panel on, and the asserts read that as bit -1 with value 255.
            screen.findViewById(R.id.control_type_all_rb).performClick();
            screen.findViewById(R.id.sb_all_control).performClick();
        });
        JSONObject whole = command(result);
        assertEquals(-1, whole.getInt("bit"));
        assertEquals(255, whole.getInt("value"));
        ArrayList<SceneAssMulitEleItem> back = result.getParcelableArrayListExtra("child");
        // The reopen uses the returned item and the returned channel list, not the originals, so
        // it checks exactly what the save produced.
        Activity reopened = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SceneAssEleMultiDoubleControlActivity.class)
                .putExtra("data", result.getSerializableExtra("data")).putParcelableArrayListExtra("child", back));
        // From bit -1 and value 255 the restore must select the all radio button and show the
        // switch on.
        assertEquals(R.id.control_type_all_rb, ((RadioGroup) reopened.findViewById(R.id.controlTypeRG)).getCheckedRadioButtonId());
        assertTrue(((SwitchButton) reopened.findViewById(R.id.sb_all_control)).isChecked());
    }

    /**
     * Covers three editors: the induction cooker, whose level is a button's tag; the conjoined
     * SLLTC panel, which saves a list of per-item commands; and the central air conditioner, which
     * returns one child per setting.
     */
    @Test
    public void aCookersLevelIsItsButtonsTagAConjoinedPanelReopensPerItemAndAnAircondSendsEachSetting() throws Exception {
        Session.signInOnLan();

        // the induction cooker saves the checked power's tag as its level and, opened again, checks it
        Intent cooked = saved(SceneAssEleInductionCookerActivity.class, device("inductioncooker", "Induction cooker", 55, "{}"), null,
                screen -> screen.findViewById(R.id.fire1400W).performClick());
        assertEquals("inductionCooker", command(cooked).getString("iface"));
        // The level is compared as the string "5", not a number, because it is the checked
        // button's tag. The iface is "inductionCooker" even though the device type is
        // "inductioncooker".
        assertEquals("5", command(cooked).getString("level"));
        // The reopen passes only the "data" extra and no channel list, yet it must still check the
        // 1400 W button from level "5".
        Activity cooker = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SceneAssEleInductionCookerActivity.class)
                .putExtra("data", cooked.getSerializableExtra("data")));
        assertTrue(((RadioButton) cooker.findViewById(R.id.fire1400W)).isChecked());

        // a conjoined panel (a lamp and a dimmer) switched per item saves one command per item
        SceneAssEleItem lamp = device("multilamp", "Desk lamp", 90, null);
        // The panel and both parts share id 90, and the parts differ only by zwPort: 1 for the
        // lamp and 4 for the dimmer. The dimmer's port comes back below as the saved bit 4.
        lamp.setZwPort(1);
        SceneAssEleItem dimmer = device("multidimmer", "Wall dimmer", 90, null);
        dimmer.setZwPort(4);
        ArrayList<SceneAssEleItem> parts = new ArrayList<>(java.util.Arrays.asList(lamp, dimmer));
        SceneAssEleItem panel = device("SLLTC-201F", "Hall panel", 90, null);
        // The editor starts with an empty command list. openPanel attaches the parts to the panel
        // item as well as to the extras.
        Activity first = Screens.start(openPanel(panel, parts, new ArrayList<SceneAssMulitEleItem>()));
        first.findViewById(R.id.control_type_single_rb).performClick();
        // The lamp's switch is reached in child 0 of ll_content and the dimmer's seek bar in child
        // 2. These indexes therefore depend on the order in which per-item rows are laid out.
        LinearLayout items = (LinearLayout) first.findViewById(R.id.ll_content);
        ((ViewGroup) items.getChildAt(0).findViewById(R.id.single_control_layout)).getChildAt(0).findViewById(R.id.sb_all_control).performClick();
        ((SeekBar) items.getChildAt(2).findViewById(R.id.vauleSeekBar)).setProgress(30);
        first.findViewById(R.id.scene_ass_save_btn).performClick();
        // The step comes back with its per-item commands in sceneAssMultiChilds, in the order of
        // the parts: index 0 is the lamp and index 1 is the dimmer.
        SceneAssEleItem step = (SceneAssEleItem) Shadows.shadowOf(first).getResultIntent().getSerializableExtra("data");
        ArrayList<SceneAssMulitEleItem> commands = step.getSceneAssMultiChilds();
        assertEquals("setSwitch", new JSONObject(commands.get(0).getJsonStr()).getString("iface"));
        assertEquals("255", new JSONObject(commands.get(0).getJsonStr()).getString("value"));
        // The lamp saves setSwitch with value "255" as a string. The dimmer saves its zwPort 4 as
        // bit and the seek bar's 30 as value, both as numbers.
        assertEquals(4, new JSONObject(commands.get(1).getJsonStr()).getInt("bit"));
        assertEquals(30, new JSONObject(commands.get(1).getJsonStr()).getInt("value"));
        // loaded again, AddSceneActivity marks such a step as having child devices: it reopens per item
        step.setControlMode(2);
        // The reopen passes the step's own parts and its saved commands, so the switch state and
        // progress 30 must be rebuilt from those commands.
        Activity again = Screens.start(openPanel(step, step.getSceneAssSlltcChilds(), commands));
        assertEquals(R.id.control_type_single_rb, ((RadioGroup) again.findViewById(R.id.controlTypeRG)).getCheckedRadioButtonId());
        items = (LinearLayout) again.findViewById(R.id.ll_content);
        assertTrue(((SwitchButton) ((ViewGroup) items.getChildAt(0).findViewById(R.id.single_control_layout)).getChildAt(0)
                .findViewById(R.id.sb_all_control)).isChecked());
        assertEquals(30, ((SeekBar) items.getChildAt(2).findViewById(R.id.vauleSeekBar)).getProgress());

        // a central air conditioner switched on sends power, mode, temperature and wind as separate commands
        Activity air = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SceneAssVRVActivity.class)
                .putExtra("data", device("VRVAircond", "Central air", 95, null)));
        ((TagFlowLayout) air.findViewById(R.id.taglayout_switch)).getChildAt(0).performClick();
        ((TagFlowLayout) air.findViewById(R.id.taglayout_mode)).getChildAt(1).performClick();
        ((TagFlowLayout) air.findViewById(R.id.taglayout_wind)).getChildAt(2).performClick();
        // After this single press of the plus button, the saved temperature is 27.
        air.findViewById(R.id.imv_temprature_add).performClick();
        air.findViewById(R.id.btn_save).performClick();
        // This editor saves with btn_save, not scene_ass_save_btn, so saved() can't drive it and
        // the steps are written out inline.
        assertTrue(air.isFinishing());
        ArrayList<SceneAssMulitEleItem> settings = Shadows.shadowOf(air).getResultIntent().getParcelableArrayListExtra("child");
        // The four children come in a fixed order: power, mode, temperature, wind. Switch tag 0
        // gives Onoff 1, mode tag 1 gives M 1, and the plus press gives T 27. Wind tag 2 gives W
        // 1, so a tag's position and its saved value are not the same for wind.
        assertEquals(4, settings.size());
        assertEquals(1, new JSONObject(settings.get(0).getJsonStr()).getInt("Onoff"));
        assertEquals(1, new JSONObject(settings.get(1).getJsonStr()).getInt("M"));
        assertEquals(27, new JSONObject(settings.get(2).getJsonStr()).getInt("T"));
        assertEquals(1, new JSONObject(settings.get(3).getJsonStr()).getInt("W"));
    }

    @Test
    public void anOffSocketStepReopensOffAndSavesOffAgain() throws Exception {
        Session.signInOnLan();

        // an 86-type socket's step saved as off (setSwitch, value 0) shows Off, and saved again stays off
        SceneAssEleItem socket = device("86TypeSocket", "Wall socket", 93, "{\"iface\":\"setSwitch\",\"bit\":\"-1\",\"value\":0,\"nid\":93}");
        // The assertion runs inside the user lambda, before save. It checks the restored state,
        // and the save that follows runs with no change made by the user.
        Intent again = saved(SceneAssEleONOFFActivity.class, socket, null,
                screen -> assertEquals(R.id.onoffControlOff, ((RadioGroup) screen.findViewById(R.id.onoffRG)).getCheckedRadioButtonId()));
        assertEquals("setSwitch", command(again).getString("iface"));
        assertEquals(0, command(again).getInt("value"));
    }

    /** The intent ChooseSceneAssEleActivity opens a conjoined panel's editor with. */
    static Intent openPanel(SceneAssEleItem panel, ArrayList<SceneAssEleItem> parts, ArrayList<SceneAssMulitEleItem> commands) {
        // The same lists are set on the panel item and also passed as the separate "item" and
        // "child" extras, so the editor gets them both inside "data" and on their own. The panel's
        // name goes under "slltcEleName".
        panel.setSceneAssSlltcChilds(parts);
        panel.setSceneAssMultiChilds(commands);
        return new Intent(RuntimeEnvironment.getApplication(), SceneAssEleSlltcActivity.class).putExtra("data", panel)
                .putExtra("item", parts).putParcelableArrayListExtra("child", commands)
                .putExtra("slltcEleName", panel.getElectricName());
    }
}
