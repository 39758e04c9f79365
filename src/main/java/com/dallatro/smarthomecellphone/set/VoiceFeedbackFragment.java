/*
 * Shows the recognized voice command and the result of acting on it, in two text views that the
 * host sets and clears.
 */
package com.dallatro.smarthomecellphone.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseFragment;

public class VoiceFeedbackFragment extends BaseFragment {
    private TextView voiceCmdView, resultView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_vocfeedback, null);
        this.voiceCmdView = (TextView)view.findViewById(R.id.voicecmd);
        this.resultView = (TextView)view.findViewById(R.id.controlResult);
        return view;
    }

    /**
     * Each method here does nothing until onCreateView has found the views. Text passed earlier is
     * not stored, so the host must call again once the view exists.
     */
    public void setVoiceCommand(String cmd) {// 设置语音内容
        if (this.voiceCmdView != null) {
            this.voiceCmdView.setText(cmd);
        }
    }

    public void setControlResult(String result) {// 设置语音控制结果
        if (this.resultView != null) {
            this.resultView.setText(result);
        }
    }

    public void clearFeedback() {// 清空语音内容和控制结果
        if (this.voiceCmdView != null) {
            this.voiceCmdView.setText("");
        }
        if (this.resultView != null) {
            this.resultView.setText("");
        }
    }
}
