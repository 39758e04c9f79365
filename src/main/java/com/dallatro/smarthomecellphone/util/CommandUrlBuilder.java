/*
 * Builds the relative request paths that list, learn and send remote-control button commands,
 * choosing the endpoint family from the controller type given at construction. Types 1 and 2 share
 * the learned-button endpoints and type 3 uses the IR2 endpoints. Every URL carries the remote id
 * as eid and the device id as devId.
 */
package com.dallatro.smarthomecellphone.util;

import android.content.Context;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

public class CommandUrlBuilder {

    private int type;
    private int remoteId;
    private String deviceId;
    private int channel;
    private Context context;
    private int buttonIndex;

    public CommandUrlBuilder(int type, int remoteId, String deviceId, Context context) {
        this.type = type;
        this.remoteId = remoteId;
        this.deviceId = deviceId;
        this.context = context;
    }

    /**
     * Only this constructor sets channel. With the other constructor it stays 0, and getSendCmdUrl
     * still writes that 0 into the URL.
     */
    public CommandUrlBuilder(int type, int remoteId, String deviceId, int channel, Context context) {
        this.type = type;
        this.remoteId = remoteId;
        this.deviceId = deviceId;
        this.channel = channel;
        this.context = context;
    }

    /**
     * Returns null for any type other than 1, 2 or 3, so callers must check the result before
     * sending it.
     */
    public String getQueryUrl() {
        String url = null;
        switch (type) {
            case 1:
            case 2:
                url = String.format("getLearnedBtn?eid=%d&devId=%s", remoteId, deviceId);
                break;
            case 3:
                url = String.format("getIR2LearnedInfo?eid=%d&devId=%s", remoteId, deviceId);
                break;
        }
        return url;
    }

    /**
     * For an unsupported type it shows a long toast and returns the empty string rather than null.
     * Example: type 3, remote 5, device "ab" and button 2 give learnIR2?eid=5&btnIndex=2&devId=ab.
     */
    public String getLearnUrl(int buttonIndex) {
        this.buttonIndex = buttonIndex;
        String url = "";
        switch (type) {
            case 1:
            case 2:
                url = String.format("learnCmd?eid=%d&btnIndex=%d&devId=%s", remoteId, buttonIndex, deviceId);
                break;
            case 3:
                url = String.format("learnIR2?eid=%d&btnIndex=%d&devId=%s", remoteId, buttonIndex, deviceId);
                break;
            default:
                ToastUtil.showLong(context, context.getString(R.string.ele_btn_learn_no_support_controller));
                break;
        }
        return url;
    }

    /**
     * Has no unsupported case: every type except 3 falls through to sendLearnedCmd.
     */
    public String getSendCmdUrl(int buttonIndex) {
        this.buttonIndex = buttonIndex;
        String result;
        if (type == 3) {
            result = "sendIR2cmd?eid=" + remoteId + "&channel=" + channel
                    + "&" + "btnIndex=" + buttonIndex + "&devId=" + deviceId;
        } else {
            result = "sendLearnedCmd?eid=" + remoteId + "&channel=" + channel
                    + "&" + "btnIndex=" + buttonIndex + "&devId=" + deviceId;
        }

        return result;
    }


}
