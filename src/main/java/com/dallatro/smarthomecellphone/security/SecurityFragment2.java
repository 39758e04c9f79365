/*
 * Lists security scenes in a pull-to-refresh grid and lets the user arm, disarm, edit, delete and
 * set permissions on each one. The scene JSON comes from a cache string (only when the host
 * version is 400 or above and app caching is on) or from a "getSecurityModel" command. Replies
 * land in the handler below, which passes the array to parseScenes; parseScenes refills the static
 * sceneList, and refreshAdapter binds that list to a SecurityAdapter. Each command is a query
 * string carrying the scene id and devId, sent together with a Message whose what code picks the
 * handler branch for its reply. Loading and pull-to-refresh are set up only when SysApplication
 * mode is 1.
 */
package com.dallatro.smarthomecellphone.security;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.MainActivity;
import com.dallatro.smarthomecellphone.adapter.SecurityAdapter;
import com.dallatro.smarthomecellphone.dialog.AgainConnectDialog;
import com.dallatro.smarthomecellphone.dialog.OperateDialog;
import com.dallatro.smarthomecellphone.model.BaseFragment;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.cache.CacheUtil;
import com.dallatro.smarthomecellphone.unit.AnimationUtil;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityFragment2 extends BaseFragment implements
        ViewTreeObserver.OnGlobalLayoutListener {
    private PullDownToRefreshGridView sceneGridView;
    private LinearLayout headLayout;
    private TextView leftTabView;
    private TextView sceneTimeView;
    private ImageView indicatorView;
    /**
     * Selected tab index read from the tapped view's tag; the tab listener compares against it,
     * and updateIndicatorPosition picks a left margin from it (1 selects leftMarginTabTwo,
     * anything else leftMarginTabOne).
     */
    private int currentTab = 0;
    /**
     * Offset used by the tab indicator's translate animation; the width, height and margins that
     * follow size and place the indicator in updateIndicatorPosition.
     */
    int indicatorMoveDistance = 0;
    int indicatorWidth = 0;
    int indicatorHeight = 0;
    int leftMarginTabOne = 0;
    int leftMarginTabTwo = 0;
    private Context context23;
    /**
     * Last non-null array handed to parseScenes, kept so reloadScenes can rebuild the list without
     * a new request.
     */
    private JSONArray sceneArray;
    /**
     * Static, so every instance shares one list; parseScenes clears and refills this same object
     * instead of replacing it, and the adapter receives this reference.
     */
    public static ArrayList<Scene> sceneList = new ArrayList<Scene>();
    private SecurityAdapter sceneAdapter;
    /**
     * Index parsed from the tag of the view tapped in itemClickListener.
     */
    private int clickedIndex;
    /**
     * Hidden at creation; refreshAdapter shows it whenever sceneList is empty.
     */
    private ImageView emptyView;
    /**
     * Long-press menu; the edit and delete listeners dismiss it if it is still showing before they
     * act.
     */
    private OperateDialog actionMenu;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("ZW安防==", "onCreateView");
        View view = inflater.inflate(R.layout.act_security,container, false);
        sceneGridView = (PullDownToRefreshGridView) view.findViewById(R.id.gv_sence);
        sceneTimeView= (TextView) view.findViewById(R.id.tv_scene_time);
        emptyView = (ImageView) view.findViewById(R.id.img);
        emptyView.setVisibility(View.GONE);
        headLayout = (LinearLayout) view.findViewById(R.id.head);
        // Weight 17 lets the grid take the space left in the head layout.
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,17.0F);
        headLayout.addView(this.sceneGridView.getView(), gridParams);
        // Outside mode 1 nothing is loaded and no refresh listener is attached, so the grid stays
        // empty.
        if(SysApplication.getInstance().mode==1){
            // Hosts below version 320 get a warning toast at creation, and their pull-to-refresh
            // posts code 204 instead of a request.
            if ( SysApplication.cameraVersion < 320) {
                isSmallScreen = true;
                ToastUtil.showShortResource(getActivity(),R.string.host_version_lower_msg);
            } else {
                isSmallScreen = false;
            }
            loadSceneList();
            this.sceneGridView.setonRefreshListener(new PullDownToRefreshGridView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The background step only posts a code to the handler; the request itself is
                    // sent when the handler processes 10003.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            if ( SysApplication.cameraVersion < 320) {
                                handler.sendEmptyMessage(204);
                            } else {
                                handler.sendEmptyMessage(10003);
                            }
                            return null;
                        }
                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // Ends the refresh animation once the code is posted, which can be
                            // before any reply has come back.
                            sceneGridView.onRefreshComplete();
                        }
                    }.execute();
                }
            });
        }
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume only for hosts at 320 or above, when MainActivity.showPage equals 3
        // and show315Security is false.
        if(SysApplication.cameraVersion >= 320){
            if (MainActivity.showPage == 3 ) {
                if(!SysApplication.getInstance().show315Security){
                    loadSceneList();
                }
            }
        }
    }
    @Override
    public void pauseTasks() {
        // Looks the time tab up in the activity's layout rather than in this fragment's inflated
        // view.
        sceneTimeView= (TextView) getActivity().findViewById(R.id.tv_scene_time);
    };
    @Override
    public void resumeTasks()
    {
        // Tab listeners are bound only when all three views exist; otherwise pauseTasks looks
        // sceneTimeView up again and no listener is attached on this call.
        if (leftTabView!=null&&sceneTimeView!=null&&indicatorView!=null) {
            leftTabView.setOnClickListener(createTabClickListener());
            sceneTimeView.setOnClickListener(createTabClickListener());
        } else {
            pauseTasks();
        }
    };
    public void armAlarm(int requestCode, String devId) {
        // Code 10001 sends the reply to the handler branch that dismisses the progress dialog and
        // toasts the message. Example: requestCode 5 and devId "A1" give
        // "alarmOpenV2?id=5&devId=A1".
        Message message = handler.obtainMessage();
        message.what =10001;
        sendMessage(
                "alarmOpenV2?id=" + requestCode + "&devId=" + devId ,
                message);
    }
    public void disarmAlarm(int requestCode, String devId) {
        // Same form as armAlarm, but uses alarmCloseV2 and reply code 10002.
        Message message = handler.obtainMessage();
        message.what = 10002;
        sendMessage("alarmCloseV2?id=" + requestCode + "&devId=" + devId,
                message);
    }
    public void loadSceneList() {
        try {
            // The cache is tried only for hosts at 400 or above with caching enabled; a null cache
            // string falls back to a request. Malformed cached JSON throws, and the catch below
            // only prints it, so the list keeps its previous contents.
            if ((SysApplication.cameraVersion >= 400)&&(AppPreferences.isAppCached(context))) {
                String enyData = CacheUtil.getSecurityModel();
                Logger.logInfo("zw安防缓存---", enyData + "");
                if (enyData != null) {
                    parseScenes(new JSONArray(enyData));
                } else {
                    requestSceneList();
                }
            } else {
                requestSceneList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void requestSceneList() {
        Message message = handler.obtainMessage();
        // A string resource id is reused as the message code; the get_result branch parses the
        // reply and writes the cache.
        message.what = R.string.get_result;
        sendMessage("getSecurityModel", message);
    }
    public void deleteScene(int sceneId, String devId) {
        Message message = handler.obtainMessage();
        // The DELETE branch reloads the list when the reply's status is 1.
        message.what = R.string.DELETE;
        sendMessage("delSecurityModel?id=" + sceneId + "&devId=" + devId,
                message);
    }
    protected void parseScenes(JSONArray scenesArray) {
        if (scenesArray != null) {
            // The array is stored even when the fragment is detached, so a later reloadScenes can
            // still use it.
            sceneArray = scenesArray;
            if ((getActivity() != null)) {
                if (sceneList == null)
                    sceneList = new ArrayList<Scene>();
                else {
                    sceneList.clear();
                }
                for (int i = 0; i < scenesArray.length(); i++) {
                    Scene scene = new Scene();
                    try {
                        // Each entry needs ID, Name and IsArm; only the string "1" for IsArm
                        // counts as armed. devId, authority and SecurityEle are optional. Example:
                        // {"ID":3,"Name":"Night","IsArm":"0"} gives disarmed scene 3 with no devId
                        // or elements.
                        JSONObject sceneObj = (JSONObject) scenesArray.opt(i);
                        scene.setSceneId(sceneObj.getInt("ID"));
                        scene.setName(sceneObj.getString("Name"));
                        scene.setStatus(sceneObj.getString("IsArm").equals("1"));
                        if (!sceneObj.isNull("devId")) {
                            scene.setDevId(sceneObj.getString("devId"));
                        }
                        if (!sceneObj.isNull("authority")) {
                            scene.setAuthority(sceneObj.getInt("authority"));
                        }
                        if (!sceneObj.isNull("SecurityEle")) {
                            JSONArray securityArray = sceneObj.getJSONArray("SecurityEle");
                            List<Scene.SecurityEle> securityList = new ArrayList<Scene.SecurityEle>();
                            for (int j = 0; j < securityArray.length(); j++) {
                                Scene.SecurityEle securityEle = new Scene.SecurityEle();
                                JSONObject json = securityArray.getJSONObject(j);
                                securityEle.setElectricName(json.getString("ElectricName"));
                                securityList.add(securityEle);
                            }
                            scene.setSecurityEle(securityList);
                        }
                    } catch (JSONException e) {
                        // A JSONException stops filling this entry, but the partly filled Scene is
                        // still added below.
                        e.printStackTrace();
                    }
                    sceneList.add(scene);
                }
                refreshAdapter();
            }
        }
    }
    protected void refreshAdapter() {
        // The existing adapter is reused only if it exists and the grid still holds an adapter;
        // otherwise a new one is built and the item click and switch listeners are attached.
        if (sceneAdapter != null && sceneGridView.getAdapter() != null) {
            sceneAdapter.setDevices(sceneList);
        } else {
            if (sceneGridView==null) {
                pauseTasks();
            }
            sceneAdapter = new SecurityAdapter(getActivity(), sceneList);
            sceneGridView.setAdapter(sceneAdapter);
            sceneGridView.setOnItemClickListener(createItemClickListener());
            sceneAdapter.setSwitchListener(armListener);
        }
        // Passing -1 makes these listeners take the position from the tag of the clicked view.
        sceneAdapter.setEditListener(createEditClickListener(-1));
        sceneAdapter.setDeleteListener(createDeleteClickListener(-1));
        sceneAdapter
                .setItemClickListener(new SecurityAdapter.ItemClickListener() {
                    @Override
                    public void onItemLongClick(View itemView,
                                                final int position) {
                        // The long-press menu appears only for hosts above version 350, and never
                        // for a scene with id 0, which the item click treats as the entry that
                        // opens the add screen.
                        if (SysApplication.cameraVersion>350&&sceneList.get(position).getSceneId()!=0) {
                            actionMenu =new OperateDialog(getActivity())
                                    .addOperate( getString(R.string.edit), createEditClickListener(position))
                                    .addOperate(getString(R.string.delete), createDeleteClickListener(position))
                                    .addOperate( getString(R.string.safe), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    actionMenu.dismiss();
                                                    // Passes the scene's authority, object type 4, scene
                                                    // id and devId to the permission screen.
                                                    Intent intent = new Intent(getActivity(),ObjectAuthorizeActivity.class);
                                                    intent.putExtra("authority", sceneList.get(position).getAuthority());
                                                    intent.putExtra("objectType", 4);
                                                    intent.putExtra("objectId", sceneList.get(position).getSceneId());
                                                    intent.putExtra("devId", sceneList.get(position).getDevId());
                                                    getActivity().startActivity(intent);
                                                }
                                            });
                            actionMenu.show();
                        }
                    }
                    public void onClick(View itemView, int position) {
                    }
                });
        // Keeps the empty image in step with the list after every rebind.
        if (sceneList.size()>0) {
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    protected View.OnClickListener createEditClickListener(final int clickPosition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionMenu!= null&& actionMenu.isShowing()) {
                    actionMenu.dismiss();
                }

                // Example: clickPosition -1 with a view tag of "2" edits position 2; a long press
                // passes its own position instead.
                int position = clickPosition == -1 ? Integer.parseInt(v.getTag().toString()) : clickPosition;
                if (position <= sceneList.size()) {
                    Intent intent = new Intent(getActivity(),AddSecurityActivity.class);
                    // The Scene goes into the Intent as an extra, which putExtra accepts only for
                    // Serializable or Parcelable types.
                    intent.putExtra("scene", sceneList.get(position));
                    startActivity(intent);
                }
            }
        };
    }
    protected View.OnClickListener createDeleteClickListener(final int clickPosition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionMenu != null && actionMenu.isShowing()) {
                    actionMenu.dismiss();
                }
                int position = clickPosition == -1 ? Integer.parseInt(v.getTag().toString()) : clickPosition;
                if (position <= sceneList.size()) {
                    // Nothing is deleted here; the command is sent only from the confirm button of
                    // the dialog.
                    showDeleteDialog(sceneList.get(position));
                }
            }
        };
    }
    protected View.OnClickListener createTabClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tabIndex = Integer.parseInt(v.getTag().toString());
                // Tapping the tab that is already selected does nothing.
                if (tabIndex != currentTab) {
                    currentTab = tabIndex;
                    // Rebuilds the list from sceneArray and then animates the indicator over 200
                    // ms from an offset of minus the move distance (tab 1) or plus it (tab 0).
                    reloadScenes();
                    System.out.println("move:" + indicatorMoveDistance);
                    if (tabIndex == 1) {
                        AnimationUtil.startTranslateAnimation(indicatorView,
                                -indicatorMoveDistance, 0, 0, 0, 200);

                    } else {
                        AnimationUtil.startTranslateAnimation(indicatorView,
                                indicatorMoveDistance, 0, 0, 0, 200);

                    }
                    // Sets the final layout position after the animation has started.
                    updateIndicatorPosition();
                }
            }
        };
    }
    protected void updateIndicatorPosition() {
        // Builds fresh params each time, so any other rules on the indicator's previous params are
        // dropped.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(indicatorWidth,
                indicatorHeight);

        if (currentTab == 1) {
            layoutParams.leftMargin = leftMarginTabTwo;
        } else {
            layoutParams.leftMargin = leftMarginTabOne;
        }

        indicatorView.setLayoutParams(layoutParams);
    }
    protected void reloadScenes() {
        // No request is sent; if nothing has been parsed yet, sceneArray is null and parseScenes
        // does nothing.
        parseScenes(sceneArray);
    }
    protected AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position <= sceneList.size()) {
                    // While any item is slid open, a tap only closes the open items and sends
                    // nothing.
                    if (sceneAdapter != null
                            && sceneAdapter.isAnySlippageOpen()) {
                        sceneAdapter.closeAllSlippages();
                    } else {
                        // Id 0 opens the add screen with no scene extra.
                        if (sceneList.get(position).getSceneId() == 0) {
                            startActivity(new Intent(getActivity(), AddSecurityActivity.class));
                        } else {
                            ImageView switchImg = (ImageView) view
                                    .findViewById(R.id.img_scene_bufang);
                            // The switch image's tag records the local state. A null tag becomes
                            // the string "null" and takes the disarm branch; only "" arms.
                            String tags = "" + switchImg.getTag();
                            boolean isOpen = false;
                            if (tags.equals("")) {
                                isOpen = true;
                                // The image and tag change right away, before the reply arrives,
                                // and are not rolled back by the handler.
                                switchImg.setTag("bufang");
                                switchImg
                                        .setImageResource(R.drawable.lock_open_48px);
                            } else {
                                isOpen = false;
                                switchImg.setTag("");
                                switchImg
                                        .setImageResource(R.drawable.lock_closed_48px);
                            }
                            Scene scene = sceneList.get(position);
                            if (isOpen) {
                                armAlarm(scene.getSceneId(), scene.getDevId());
                            } else {
                                disarmAlarm(scene.getSceneId(), scene.getDevId());
                            }

                        }
                    }
                }
            }
        };
    }
    /**
     * Kept in a field so the confirm click can dismiss the dialog it belongs to.
     */
    private AgainConnectDialog messageDialog;
    private boolean hasLoaded = false;
    private boolean isLoading = false;
    /**
     * Set in onCreateView from the host version: true below 320.
     */
    private boolean isSmallScreen = true;
    @Override
    public void onRefresh(String refreshModule) {
        super.onRefresh(refreshModule);
        // Only the "SecurityModel" module triggers a reload; others are handled by the base class
        // alone.
        if ("SecurityModel".equals(refreshModule)) {
            loadSceneList();
        }
    }
    @Override
    public void onReset() {
        super.onReset();
        // A reset always reloads, using the cache when loadSceneList allows it.
        loadSceneList();
    }
    @Override
    public void onGlobalLayout() {
    }
    public void showDeleteDialog(final Scene scene) {
        messageDialog = new AgainConnectDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteScene(scene.getSceneId(), scene.getDevId());
                messageDialog.dismiss();
            }
        });
        // The confirm dialog cannot be closed with the back key or a touch outside.
        messageDialog.setCancelable(false);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setAgainConnectText(getActivity().getString(R.string.sure));
        // Example: a scene named "Away" shows the IS_SURE_DEL text followed by "Away" in quotes
        // and a question mark.
        messageDialog.setMessageText(getActivity().getString(R.string.IS_SURE_DEL) + "\""
                + scene.getName() + "\"?");
        messageDialog
                .setContentView(R.layout.dialog_again_connect_network_layout);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect frame = new Rect();
        getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        WindowManager.LayoutParams params = messageDialog.getWindow()
                .getAttributes();
        // 180 dp high, full screen width, with the y offset set to half the screen height.
        params.height = DensityUtil.dpToPx(getActivity(), 180);
        params.width = dm.widthPixels;
        params.y = ScreenUtil.getScreenHeight(getActivity()) / 2;
        messageDialog.getWindow().setWindowAnimations(R.style.mystyle);
        messageDialog.show();
    }
    /**
     * Adapter switch callback: true sends alarmOpenV2 with code bu_fang, false sends alarmCloseV2
     * with code che_fang; both branches only dismiss the dialog and toast.
     */
    private SecurityAdapter.SwitchListener armListener = new SecurityAdapter.SwitchListener() {
        @Override
        public void onSwitchChanged(Scene scene, boolean status) {
            int sceneId = scene.getSceneId();
            String devId = scene.getDevId();
            if (status) {
                Message message  =  handler
                        .obtainMessage();
                message.what = R.string.bu_fang;
                sendMessage("alarmOpenV2?id=" + sceneId + "&devId="
                                + devId,
                        message);
            } else {
                Message message = handler
                        .obtainMessage();
                message.what = R.string.che_fang;
                sendMessage("alarmCloseV2?id=" + sceneId + "&devId=" + devId,
                        message);
            }
        }
    };
    /**
     * item 点击
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index is bounds-checked with < size, and the command is the opposite of the
            // scene's stored status: a disarmed scene is armed, and an armed one is disarmed.
            clickedIndex = Integer.parseInt(v.getTag().toString());
            if (clickedIndex < sceneList.size()) {
                int id = sceneList.get(clickedIndex).getSceneId();
                if (!sceneList.get(clickedIndex).getStatus()) {
                    Message message = handler
                            .obtainMessage();
                    message.what = R.string.bu_fang;
                    sendMessage(
                            "alarmOpenV2?id=" + id + "&devId="
                                    + sceneList.get(clickedIndex).getDevId(),
                            message);
                } else {
                    Message message = handler.obtainMessage();
                    message.what = R.string.che_fang;
                    sendMessage("alarmCloseV2?id=" + id + "&devId="
                                    + sceneList.get(clickedIndex).getDevId(),
                            message);
                }
            }
        }
    };
    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * fragment, so AsyncTask posts are handled there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int flag = -1;// 请求结果状态：1=成功，2=无数据
            String msgs = "";
            // msgs defaults to the ERROR text, or "" when detached. A reply with a status but no
            // "msg" clears it, and a reply that fails to parse keeps the default with flag -1.
            Context context = getActivity();
            if (context != null) {
                msgs = context
                        .getString(R.string.ERROR);
            }
            JSONObject jsonObject = null;
            if (msg.obj != null) {
                try {
                    jsonObject = new JSONObject(msg.obj.toString());
                    flag = jsonObject.getInt("status");
                    if (!jsonObject.isNull("msg")) {
                        msgs = jsonObject.getString("msg");
                    } else {
                        msgs = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            switch (msg.what) {
                case R.string.get_result: {
                    if (dialog != null) {
                        dialog.dismissDialog();
                    }
                    try {
                        // Status 1 shows the list and then caches the same array for loadSceneList
                        // to reuse. Status 2 clears the list through an empty array so the empty
                        // image appears. Any other status leaves the list as it was and only shows
                        // the message.
                        if (flag == 1) {
                            // A reply with status 1 but no "data" throws into the catch below, so
                            // neither the list nor the cache changes.
                            JSONArray scenesData = jsonObject.getJSONArray("data");
                            parseScenes(scenesData);
                            CacheUtil.setSecurityModel(scenesData.toString());
                        } else if (flag == 2) {
                            parseScenes(new JSONArray());
                            ToastUtil.showLong(getActivity(), msgs);
                        } else {
                            ToastUtil.showLong(getActivity(), msgs);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case R.string.bu_fang: {// 布防
                    // Only dismisses the dialog and toasts; the list is not reloaded, so the arm
                    // state on screen comes from the local toggle.
                    dialog.dismissDialog();
                    ToastUtil.showLong(getActivity(), msgs);
                }
                break;
                case R.string.che_fang: {// 撤防
                    dialog.dismissDialog();
                    ToastUtil.showLong(getActivity(), msgs);
                }
                break;
                // Only a toast; the list is not reloaded.
                case R.string.ADD:
                    if (null != dialog) {
                        dialog.dismissDialog();
                    }
                    ToastUtil.showLong(getActivity(), msgs);
                    break;
                case R.string.DELETE:
                    if (null != dialog) {
                        dialog.dismissDialog();
                    }
                    ToastUtil.showLong(getActivity(), msgs);
                    // After a successful delete the list is reloaded through loadSceneList.
                    if (flag == 1) {
                        loadSceneList();
                    }
                    break;
                case R.string.control_back_result:
                    if (dialog != null) {
                        dialog.dismissDialog();
                    }
                    // The toast appears only when the reply carries a "msg" field, but the list is
                    // reloaded either way.
                    if (jsonObject != null && !jsonObject.isNull("msg")) {
                        ToastUtil.showLong(getActivity(), msgs);
                    }
                    loadSceneList();
                    break;
                // Code 0 is a plain reload request.
                case 0:
                    loadSceneList();
                    break;
                case 10001:
                    // Uses the activity captured at the top, which can be null once the fragment
                    // is detached.
                    dialog.dismissDialog();
                    ToastUtil.showLong(
                            context,
                            msgs);
                    break;
                case 10002:
                    dialog.dismissDialog();
                    ToastUtil.showLong(
                            context,
                            msgs);
                    break;
                case 10003:
                    // Posted by pull-to-refresh on hosts at 320 or above; the request is sent from
                    // the handler's thread.
                    requestSceneList();
                    break;
                case 204:
                    // Posted by pull-to-refresh on hosts below 320 instead of sending a request.
                    ToastUtil.showShortResource(getActivity(),R.string.host_version_lower_msg);
                    break;
            }
        }
    };
}
