/*
 * Fills a desktop-list row for a CameraModel: name, avatar, device-type icon, online text, defence
 * icon and an optional section header. bind stores the bound camera in the device field, which
 * bindDeviceState and the defence click listener then read, so a click acts on the camera from
 * this holder's latest bind. The header look comes from DesktopListAdapter's static viewTypes and
 * titles lists, indexed by row position. Tapping the defence area may send a defence request
 * through the P2P handler and flag the account as changing.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.DesktopListAdapter;
import com.dallatro.smarthomecellphone.model.CameraModel;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.Logger;
import com.landalia.widget.HeaderView;

import java.io.File;
import java.util.List;

/**
 * 功能：桌面摄像机holder
 **/
public class CameraHolder implements ItemBinder {

    TextView nameView;
    HeaderView userIcon;
    ProgressBar progressBar;
    TextView onlineState;
    ImageView camTypeIcon;
    ImageView defenceIcon;
    RelativeLayout defenceLayout;
    ProgressBar defenceProgress;
    private TextView sectionSplit;
    private TextView headerView;
    private LinearLayout headerLayout;
    private RelativeLayout cameraLayout;
    private CameraModel device;
    private List<DesktopItem> items;
    /**
     * Set through setClickListener before bind. bind attaches it to the avatar only when it is
     * non-null, so a holder bound before it is set keeps whatever listener the avatar already had.
     */
    public View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public void bind(List<DesktopItem> items, int i,boolean isChinese,Context context) {
        //判断object对象是否是camears的实例，是的话转成具体对象
        Object object = items.get(i).getObj();
        // Rows whose object is not a CameraModel are skipped entirely, and every view keeps what
        // the previous bind set.
        if (object instanceof CameraModel) {
            this.items = items;
            device = (CameraModel) object;
            nameView.setText(device.getName());
            // For this pid the model keeps references to the avatar and progress bar. They are set
            // only while null, so a later bind of the same model in another holder leaves them
            // pointing at the first holder's views.
            if (device.getPid().equals("SOLA-S5030-M")) {
                if (device.getImageView() == null) {
                    device.setImageView(userIcon);
                }
                if (device.getProgressBar() == null) {
                    device.setProgressBar(progressBar);
                }
                userIcon.setTag(i);
                // While the model reports its placeholder as shown, the avatar is left unchanged.
                // Otherwise it shows the model's bitmap, or the pull-down refresh drawable when no
                // bitmap exists yet.
                if (!device.isPlaceholderShown()) {
                    if (device.getBitmap() == null) {
                        userIcon.setImageResource(R.drawable.camear_img_pulldown_refresh);
                    } else {
                        userIcon.setImageBitmap(device.getBitmap());
                    }
                }
            } else {
                // Other cameras use a cached snapshot in a per-account folder named from the
                // active account id and the camera account. With no active account, file stays
                // null and the default header icon is shown.
                File file = null;
                if (com.landalia.global.AccountManager.getInstance().getActiveAccount(context) != null) {
                    file = new File("/sdcard/screenshot/tempHead/" + com.landalia.global.AccountManager.getInstance().getActiveAccount(context).accountId + "/" +
                            device.getAccount() + ".jpg");
                }
                if (file != null && file.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile("/sdcard/screenshot/tempHead/" +
                            com.landalia.global.AccountManager.getInstance().getActiveAccount(context).accountId + "/" + device.getAccount() + ".jpg");
                    if (bmp != null){
                        userIcon.setImageBitmap(bmp);
                    }
                }else {
                    userIcon.setImageResource(R.drawable.header_icon);
                }
            }
            bindDeviceState(device);
            if (clickListener != null) {
                userIcon.setOnClickListener(clickListener);
            }
            // The defence area always gets the shared deviceClickListener, which reads device at
            // click time instead of capturing it here.
            defenceLayout.setOnClickListener(deviceClickListener);
            // viewTypes is indexed by adapter position i, so it must hold an entry for every row.
            // Types 1 and 4 show the section header, 2 and 3 hide it, and 0 changes nothing. Each
            // non-default type sets full width, wrapped height, zero margins and a no_round
            // background.
            int viewType = DesktopListAdapter.viewTypes.get(i);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headerParams.setMargins(0, 0, 0, 0);
            switch (viewType) {
                case 1:
                    headerView.setVisibility(View.VISIBLE);
                    headerLayout.setVisibility(View.VISIBLE);
                    sectionSplit.setVisibility(View.VISIBLE);
                    cameraLayout.setBackgroundResource(R.drawable.no_round);
                    cameraLayout.setLayoutParams(headerParams);
                    break;
                case 2:
                    cameraLayout.setBackgroundResource(R.drawable.no_round);
                    cameraLayout.setLayoutParams(headerParams);
                    headerView.setVisibility(View.GONE);
                    headerLayout.setVisibility(View.GONE);
                    sectionSplit.setVisibility(View.GONE);
                    break;
                case 3:
                    cameraLayout.setBackgroundResource(R.drawable.no_round);
                    headerView.setVisibility(View.GONE);
                    headerLayout.setVisibility(View.GONE);
                    sectionSplit.setVisibility(View.GONE);
                    cameraLayout.setLayoutParams(headerParams);
                    break;
                case 4:
                    cameraLayout.setBackgroundResource(R.drawable.no_round);
                    headerView.setVisibility(View.VISIBLE);
                    headerLayout.setVisibility(View.VISIBLE);
                    sectionSplit.setVisibility(View.VISIBLE);
                    cameraLayout.setLayoutParams(headerParams);
                case 0://默认类型
                    break;

            }

            // Header rows take the title at index 2 of titles, the same index under which
            // SectionHolder's countSectionItems counts Camera items. Every other row clears the
            // header text, so a recycled header does not show a stale title.
            if (DesktopListAdapter.titles != null && (viewType == 1 || viewType == 4)) {
                String title = DesktopListAdapter.titles.get(2);
                headerView.setText(title);

            } else{
                headerView.setText("");

            }
            headerView.setOnClickListener(null);
        }
    }

    /**
     * Caches every child view by id and is called from the constructor, so bind and
     * bindDeviceState use views looked up once. A missing id leaves its field null.
     */
    public ItemBinder findViews(View v) {
        nameView = (TextView) v.findViewById(R.id.tv_camera_name);
        userIcon = (HeaderView) v.findViewById(R.id.user_icon);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        onlineState = (TextView) v.findViewById(R.id.tv_onlineState);
        camTypeIcon = (ImageView) v.findViewById(R.id.camType);
        defenceIcon = (ImageView) v.findViewById(R.id.imv_defence);
        defenceLayout = (RelativeLayout) v.findViewById(R.id.rl_camDefence);
        defenceProgress = (ProgressBar) v.findViewById(R.id.progress_defence);
        sectionSplit = (TextView) v.findViewById(R.id.sectionSplit);
        headerView = (TextView) v.findViewById(R.id.sectionHeader);
        headerLayout = (LinearLayout) v.findViewById(R.id.ll_sectionHeader);
        cameraLayout = (RelativeLayout) v.findViewById(R.id.rl_camera);
        return this;
    }

    public CameraHolder(View view) {
        findViews(view);
    }

    /**
     * Replaces the avatar's layout params with a new square size-by-size
     * RelativeLayout.LayoutParams, which drops any rules or margins the layout file set on it.
     */
    public void setIconSize(int size) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        userIcon.setLayoutParams(params);
    }


    /**
     * Maps the camera's pid and state codes onto the type icon, online text and defence icon; a
     * null camera changes nothing.
     */
    private void bindDeviceState(CameraModel camera) {
        if (camera != null) {
            if (camera.getPid().equals("NPC006")) {
                camTypeIcon.setImageResource(R.drawable.ic_device_type_npc);
            } else if (camera.getPid().equals("ZB-IPDH08")) {
                camTypeIcon.setImageResource(R.drawable.ic_device_type_ipc);
            }
            if (camera.getPid().equals("SOLA-S5030-M")) {
                camTypeIcon.setVisibility(View.INVISIBLE);
                defenceIcon.setVisibility(View.INVISIBLE);
                onlineState.setVisibility(View.INVISIBLE);
            } else if (camera.getPid().equals("PC-CAMERA-ID 520")) {
                camTypeIcon.setVisibility(View.GONE);
                defenceIcon.setVisibility(View.GONE);
            } else {
                camTypeIcon.setVisibility(View.VISIBLE);
            }
            // Online text and defence state are set only for the two pids that get type icons. For
            // other pids those views keep what earlier binds set, unless they were hidden just
            // above.
            if (camera.getPid().equals("ZB-IPDH08") || camera.getPid().equals("NPC006")) {
                if (camera.getCamState() == 0) {
                    onlineState.setText(R.string.gateway_off);
                } else if (camera.getCamState() == 1) {
                    onlineState.setText(R.string.gateway_on);
                }
                // progress holds the defence state: 2 shows the spinner instead of the icon, 1 and
                // 0 pick the on and off icons, 3 and 4 the warning icon, and 5 the limit icon.
                // Other values keep the icon chosen by the 1-or-not check above.
                int state = camera.getProgress();
                if (camera.getProgress() == 1) {
                    defenceIcon.setImageResource(R.drawable.ic_defence_on);
                } else {
                    defenceIcon.setImageResource(R.drawable.ic_defence_off);
                }
                if (state == 2) {
                    defenceProgress.setVisibility(View.VISIBLE);
                    defenceIcon.setVisibility(View.GONE);
                } else if (state == 1) {
                    defenceProgress.setVisibility(View.GONE);
                    defenceIcon.setVisibility(View.VISIBLE);
                    defenceIcon.setImageResource(R.drawable.ic_defence_on);
                } else if (state == 0) {
                    defenceProgress.setVisibility(View.GONE);
                    defenceIcon.setVisibility(View.VISIBLE);
                    defenceIcon.setImageResource(R.drawable.ic_defence_off);
                } else if (state == 4) {
                    defenceProgress.setVisibility(View.GONE);
                    defenceIcon.setVisibility(View.VISIBLE);
                    defenceIcon.setImageResource(R.drawable.ic_defence_warning);
                } else if (state == 3) {
                    defenceProgress.setVisibility(View.GONE);
                    defenceIcon.setVisibility(View.VISIBLE);
                    defenceIcon.setImageResource(R.drawable.ic_defence_warning);
                }else if(state==5){
                    defenceProgress.setVisibility(View.GONE);
                    defenceIcon.setVisibility(View.VISIBLE);
                    defenceIcon.setImageResource(R.drawable.limit);
                }
                defenceIcon.setVisibility(View.VISIBLE);
                onlineState.setVisibility(View.VISIBLE);

            }

        }
    }

    /**
     * Reads device rather than a captured camera, so it acts on the model from the latest bind. It
     * does nothing while SysApplication.notificationDisabled is set.
     */
    private View.OnClickListener deviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!SysApplication.notificationDisabled) {
                String account = device.getAccount();
                String password = device.getPassword();
                int state = device.getProgress();
                Logger.logInfo("桌面摄像头布防",
                        "State=" + state);
                // State 3 or 4 asks the device for its current defence state, 1 requests defence
                // 0, and 0 requests defence 1; each of these also marks the account as changing.
                // States 2 and 5 send nothing.
                if (state == 4 || device.getProgress() == 3) {
                    com.p2p.core.P2PHandler.getInstance().queryDefenceState(account, password);
                    com.landalia.global.ContactManager.getInstance().setDefenceChanging(account, true);
                } else if (state == 1) {
                    com.p2p.core.P2PHandler.getInstance().setDefence(account, password, 0);
                    com.landalia.global.ContactManager.getInstance().setDefenceChanging(account, true);
                }else if (state == 0){
                    com.p2p.core.P2PHandler.getInstance().setDefence(account, password, 1);
                    com.landalia.global.ContactManager.getInstance().setDefenceChanging(account, true);
                }
            }
        }
    };
}
