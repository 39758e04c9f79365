/*
 * Turns a switch toggle in a device list into an on or off command for a device. When a
 * CompoundButton changes, onCheckedChanged reads the Electric stored as the button's tag and
 * builds a command string with buildOnCommand or buildOffCommand. It then stores the new status on
 * that Electric, refreshes the adapter, and passes the Electric, a toggle value and the command to
 * sendPortCommand from ElectricCommandHandler. The switchState field is shared: onCheckedChanged
 * sets it before calling a build method, and both build methods write it again for switchSocket
 * devices.
 */
package com.dallatro.smarthomecellphone.adapter2;

import android.content.Context;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;

public class SwitchToggleListener extends ElectricCommandHandler implements
        CompoundButton.OnCheckedChangeListener {
    /**
     * Always the opposite of switchState: 0 after a check, 1 after an uncheck. It is passed as the
     * second argument of sendPortCommand.
     */
    private int toggleValue; // 开关的值
    int switchState; // 开关状态:1-开启，0-关闭
    /**
     * Also passed to the superclass. onCheckedChanged checks it for null before refreshing the
     * list.
     */
    private BaseAdapter adapter;

    public SwitchToggleListener(Context context, BaseAdapter adapter) {
        super(context, adapter);
        this.adapter = adapter;
    }

    /**
     * 处理开关的值变化
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // instanceof is false for a null tag. Buttons without an Electric tag are ignored, so no
        // status change and no command.
        if (buttonView.getTag() != null
                && buttonView.getTag() instanceof Electric) {
            Electric electric = (Electric) buttonView.getTag();
            electric.getElectricType();
            String action = ""; // 要发送的命令
            // Example: checking the switch gives toggleValue 0, switchState 1 and the on command.
            // Unchecking gives 1, 0 and the off command.
            if (isChecked) { // 如果是开启
                toggleValue = 0;
                switchState = 1;
                action = buildOnCommand(electric);
            } else {
                toggleValue = 1;
                switchState = 0;
                action = buildOffCommand(electric);
            }
            // Status is stored and the list refreshed before the command is sent, so the row shows
            // the new state whatever the command's result.
            electric.setElectricStatus(switchState);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            sendPortCommand(electric, toggleValue, action);
        }
    }

    /**
     * Returns a request path with a query string, chosen by the first matching branch. Example: a
     * curtain with node id 5 and device id d1 gives "setOn?nid=5&devId=d1". Any type not listed
     * falls through to the same setOn form. If a getter throws, the trace is printed and the empty
     * string is returned.
     */
    private String buildOnCommand(Electric electric) {
        String action = "";
        Log.i("桌面开启电器", electric.toString());
        try {
            boolean isIr = false;
            // Control type 3 is tested before any type string, so such devices always get
            // sendIR2cmd whatever their electric type.
            if (electric.getControlType() == 3) {
                isIr = true;
            }
            if (isIr) {
                // btnIndex=0 selects the on button. The off builder sends btnIndex=1 on the same
                // path.
                action = "sendIR2cmd?eid=" + electric.getElectricId() + "&channel="
                        + electric.getElectricZwavePort() + "&btnIndex=0&devId="
                        + electric.getDeviceId();
            } else if ("aircond2g".equals(electric.getElectricType())) { // 大金小盒子
                // This branch identifies the target by eid rather than devId.
                action = "airBoxOpen?nid=" + electric.getElectricNodeId() + "&eid="
                        + electric.getElectricId();
            } else if ("zxt110".equals(electric.getElectricType())
                    || "ZXT110".equals(electric.getElectricType())) {
                action = "zxt110Open?nid=" + electric.getElectricNodeId() + "&devId="
                        + electric.getDeviceId();
            } else if ("alarm".equals(electric.getElectricType())
                    || "JTB100806".equals(electric.getElectricType())) { // 报警网关
                action = "alarmOpen?nid=" + electric.getElectricNodeId() + "&devId="
                        + electric.getDeviceId();
            } else if ("standardswitchpanel".equals(electric.getElectricType())) { // 三键开关
                action = "basicOn?nid=" + electric.getElectricNodeId() + "&devId="
                        + electric.getDeviceId();
            } else if ("watervalve".equals(electric.getElectricType())) { // 电磁阀
                action = "switchOn?nid=" + electric.getElectricNodeId() + "&devId="
                        + electric.getDeviceId();
            } else if ("aircond".equals(electric.getElectricType())) { // 空调
                // Uses the learned-command path with btnIndex 0, unlike the node-based setOn used
                // by most types.
                action = "sendLearnedCmd?eid=" + electric.getElectricId() + "&channel="
                        + electric.getElectricZwavePort() + "&btnIndex=0&devId="
                        + electric.getDeviceId();
            } else if ("wifiProjector".equals(electric.getElectricType()) || "wifiAir".equals(electric.getElectricType())) {
                // Wifi types get their URL from ElectricIntentFactory instead of a fixed path.
                action = ElectricIntentFactory.buildWifiPowerOnUrl(
                        electric.getElectricType(), electric.getElectricId(), electric.getDeviceId());

            } else if ("curtain".equals(electric.getElectricType())) { // 窗帘
                action = "setOn?nid=" + electric.getElectricNodeId() + "&devId=" + electric.getDeviceId();
            } else if ("daikinPPanel".equals(electric.getElectricType())) { // 大金中盒子
                action = "daikinOpen?nid=" + electric.getElectricNodeId() + "&devId="
                        + electric.getDeviceId();
            } else {
                // switchSocket also updates the status and the list here, then uses the same setOn
                // path as any other unlisted type.
                if ("switchSocket".equals(electric.getElectricType())) {
                    switchState = 1;
                    electric.setElectricStatus(switchState);
                    adapter.notifyDataSetChanged();
                }
                action = "setOn?nid=" + electric.getElectricNodeId() + "&devId=" + electric.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return action;
    }

    /**
     * Mirrors buildOnCommand with the same branch order, using Close, Off or btnIndex=1 in place
     * of Open, On or btnIndex=0.
     */
    private String buildOffCommand(Electric electric) {
        String action = "";
        try {

            boolean isIr = false; // 是否是红外
            // Control type 3 wins over the type string here as well.
            if (electric.getControlType() == 3) {
                isIr = true;
            }
            if (isIr) {
                action = "sendIR2cmd?eid=" + electric.getElectricId() + "&channel="
                        + electric.getElectricZwavePort() + "&btnIndex=1&devId="
                        + electric.getDeviceId();
            } else if ("aircond2g".equals(electric.getElectricType())) { // 大金小盒子
                // Like the on branch, this keys on eid rather than devId.
                action = "airBoxClose?nid=" + electric.getElectricNodeId() + "&eid="
                        + electric.getElectricId();
            } else if ("zxt110".equals(electric.getElectricType())
                    || "ZXT110".equals(electric.getElectricType())) {
                action = "zxt110Close?nid=" + electric.getElectricNodeId() + "&devId="
                        + electric.getDeviceId();
            } else if ("alarm".equals(electric.getElectricType())
                    || "JTB100806".equals(electric.getElectricType())) { // 报警网关
                action = "alarmClose?nid=" + electric.getElectricNodeId() + "&devId="
                        + electric.getDeviceId();
            } else if ("standardswitchpanel".equals(electric.getElectricType())) { // 三键面板
                action = "basicOff?nid=" + electric.getElectricNodeId() + "&devId="
                        + electric.getDeviceId();
            } else if ("watervalve".equals(electric.getElectricType())) { // 电磁阀
                action = "switchOff?nid=" + electric.getElectricNodeId() + "&devId="
                        + electric.getDeviceId();
            } else if ("aircond".equals(electric.getElectricType())) { // 空调
                action = "sendLearnedCmd?eid=" + electric.getElectricId() + "&channel="
                        + electric.getElectricZwavePort() + "&btnIndex=1&devId="
                        + electric.getDeviceId();
            } else if ("wifiProjector".equals(electric.getElectricType()) || "wifiAir".equals(electric.getElectricType())) { // wifi投影仪、wifi空调
                // The off URL also comes from ElectricIntentFactory, built from the type, electric
                // id and device id.
                action = ElectricIntentFactory.buildWifiPowerOffUrl(
                        electric.getElectricType(), electric.getElectricId(), electric.getDeviceId());
            } else if ("curtain".equals(electric.getElectricType())) { // 窗帘
                action = "setOff?nid=" + electric.getElectricNodeId() + "&devId="
                        + electric.getDeviceId();
            } else if ("daikinPPanel".equals(electric.getElectricType())) { // 大金中盒子
                action = "daikinClose?nid=" + electric.getElectricNodeId() + "&devId="
                        + electric.getDeviceId();
            } else {
                // switchSocket sets status 0 and refreshes, matching switchState in
                // onCheckedChanged.
                if ("switchSocket".equals(electric.getElectricType())) {
                    switchState = 0;
                    electric.setElectricStatus(switchState);
                    adapter.notifyDataSetChanged();
                }
                action = "setOff?nid=" + electric.getElectricNodeId() + "&devId="
                        + electric.getDeviceId();
            }
            action += "&devId=" + electric.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return action;
    }
}
