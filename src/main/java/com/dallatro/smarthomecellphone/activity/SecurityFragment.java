/*
 * Switches between two security panels, which are shown as child fragments inside R.id.content
 * below two tab buttons and an add button. The selection is kept in the application-wide
 * appState.show315Security. highlightSelectedTab, switchFragment and the add button all read that
 * same flag, so a recreated fragment reopens the last tab. Both child fragments are created once
 * in onCreate and reused on every replace. The add button either fills a popup, whose item
 * positions popupItemListener maps to activities, or opens a selection screen chosen by version.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.TitlePopupWindow;
import com.dallatro.smarthomecellphone.model.BaseFragment;
import com.dallatro.smarthomecellphone.model.DialogItem;
import com.dallatro.smarthomecellphone.security.AddSecurityActivity;
import com.dallatro.smarthomecellphone.security.ApplyObjectAuthority;
import com.dallatro.smarthomecellphone.security.SecurityFragment2;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.Logger;

/**
 * Hosts two security panels. appState.show315Security picks which one: false shows the ZW panel, true
 * the 315 panel.
 */
public class SecurityFragment extends BaseFragment {
    private Button btn315, btnZW;
    private TextView tvZW, tv315;
    private SecurityFragment2 zwFragment;
    private com.dallatro.smarthomecellphone.security.SecurityFragment fragment315;
    private ImageView addButtonView;
    private TitlePopupWindow addPopup;

    public SecurityFragment() {
        // Required empty public constructor
    }

    /**
     * This container in the layout receives the child panels.
     */
    private int contentId = R.id.content;
    private SysApplication appState;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appState = SysApplication.getInstance();
        zwFragment = new SecurityFragment2();
        fragment315 = new com.dallatro.smarthomecellphone.security.SecurityFragment();
        // Built once against the activity's window and refilled on each tap of the add button.
        addPopup = new TitlePopupWindow(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, getActivity().getWindow());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.logInfo("安防系统Frg==", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_security_system, null);
        initViews(view);
        highlightSelectedTab();
        // loadSceneList is called on the ZW panel even when the 315 panel is the one selected.
        zwFragment.loadSceneList();

        // switchFragment takes the inverse of the flag, where true means the ZW panel.
        switchFragment(!appState.show315Security);
        return view;
    }

    private void initViews(View v) {
        btn315 = (Button) v.findViewById(R.id.btn315);
        btnZW = (Button) v.findViewById(R.id.btnZW);
        tv315 = (TextView) v.findViewById(R.id.tv315);
        tvZW = (TextView) v.findViewById(R.id.tvZW);
        addButtonView = (ImageView) v.findViewById(R.id.zwsecurity_add);

        btn315.setOnClickListener(tabClickListener);
        btnZW.setOnClickListener(tabClickListener);

        addButtonView.setOnClickListener(addClickListener);
    }

    // Highlights the tab of the currently selected security system
    private void highlightSelectedTab() {

        // The selected tab gets the blue text and indicator colour, and the other tab turns grey.
        if (!appState.show315Security) {
            tvZW.setBackgroundColor(Color.parseColor("#1590e9"));
            tv315.setBackgroundColor(Color.parseColor("#d7d7d7"));
            btnZW.setTextColor(Color.parseColor("#1590e9"));
            btn315.setTextColor(Color.parseColor("#858585"));
        } else {
            tvZW.setBackgroundColor(Color.parseColor("#d7d7d7"));
            tv315.setBackgroundColor(Color.parseColor("#1590e9"));
            btn315.setTextColor(Color.parseColor("#1590e9"));
            btnZW.setTextColor(Color.parseColor("#858585"));
        }
    }

    private void switchFragment(boolean isShowZW) {
        Logger.logInfo("switchSecurityFrg==", "isShowZW==" + isShowZW);
        if (isShowZW) {
            // These checks rebuild a panel only if its reference was cleared; otherwise the
            // instances made in onCreate are reused.
            if (zwFragment == null) {
                zwFragment = new SecurityFragment2();
            }
            replaceFragment(zwFragment, "zwSecurity");
        } else {
            if (fragment315 == null) {
                fragment315 = new com.dallatro.smarthomecellphone.security.SecurityFragment();
            }
            replaceFragment(fragment315, "security315Frg");
        }

    }

    private void replaceFragment(Fragment fragment, String tag) {
        if (fragment != null) {
            FragmentTransaction trs = getChildFragmentManager().beginTransaction();
            // The child fragment manager scopes the panels to this fragment, and commit schedules
            // the swap rather than running it at once.
            trs.replace(contentId, fragment, tag);
            trs.commit();
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the button's tag, and any other tag does nothing. The flag is set
            // before highlightSelectedTab because that method reads it.
            String tag = v.getTag().toString();
            if (tag.equals("315安防")) {
                appState.show315Security = true;
                highlightSelectedTab();
                switchFragment(false);
            } else if (tag.equals("ZW安防")) {
                appState.show315Security = false;
                highlightSelectedTab();
                switchFragment(true);
            }
        }
    };
    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!appState.show315Security) {
                // Items are cleared first so repeated taps don't add duplicates; the authority
                // item is added only from version 400, so popup position 1 exists only then.
                addPopup.clearItems();
                addPopup.addItem(new DialogItem(context, R.string.add_security_model, R.drawable.popadd_icon_security, popupItemListener));//添加安防模式

                if (SysApplication.cameraVersion >= 400) {
                    addPopup.addItem(new DialogItem(context, R.string.apply_authority, R.drawable.popadd_icon_applyauthority, popupItemListener));
                }
                addPopup.show(v);
            } else {
                String gw = AppPreferences.getLastLoginInfo(SysApplication.application).getDevid();
                // From version 500 the host chooser opens with type 1. Older versions open
                // SelectElectricActivity with room 0, the just-315sec flag and the device id of
                // the last login.
                if (SysApplication.cameraVersion >= 500) {
                    Intent intent = new Intent(getActivity(), ChoseHostActivity.class);
                    intent.putExtra("type", 1);
                    getActivity().startActivity(intent);

                } else {
                    Intent intent = new Intent(getActivity(), SelectElectricActivity.class);
                    intent.putExtra("roomid", 0);
                    intent.putExtra("just-315sec", true);
                    intent.putExtra("devId", gw);
                    getActivity().startActivity(intent);
                }
            }
        }
    };

    private TitlePopupWindow.TitleItemClickListener popupItemListener = new TitlePopupWindow.TitleItemClickListener() {

        @Override
        public void onItemClick(DialogItem item, int position) {
            // Positions follow the order in which addClickListener adds items: 0 is the
            // add-security item and 1 is the apply-authority item.
            switch (position) {
                case 0:
                    Intent intent = new Intent(getActivity(), AddSecurityActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    Intent applayIntent = new Intent(getActivity(), ApplyObjectAuthority.class);
                    applayIntent.putExtra("moduleType", 4);
                    startActivity(applayIntent);

                    break;
            }

        }
    };

}
