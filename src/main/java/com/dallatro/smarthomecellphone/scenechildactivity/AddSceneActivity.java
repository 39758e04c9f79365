/*
 * Edits a scene: its name, when it runs, an ordered list of device commands and delays, and
 * optional music. It creates a new scene when the intent has no "scene" extra, and edits the scene
 * when it does. In edit mode it fetches the linked devices from the server, then fetches the music
 * list, and the handler routes each reply by its Message.what tag. Child screens opened with
 * startActivityForResult send back the name, the timing, device choices, music settings and
 * authority, which onActivityResult writes into the shared timing fields. On save,
 * buildMusicParams and buildEleCommand turn the lists into JSON strings, which go into an add or
 * modify request whose endpoint depends on SysApplication.cameraVersion.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.ArrayItemAdapter;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.TextUtil;
import com.dallatro.smarthomecellphone.dialog.ActionSheet;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.CardBean;
import com.dallatro.smarthomecellphone.model.CheckableItem;
import com.dallatro.smarthomecellphone.model.Credentials;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;
import com.dallatro.smarthomecellphone.model.SceneAssMulitEleItem;
import com.dallatro.smarthomecellphone.security.ObjectAuthorizeActivity;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.dslv.DragSortListView;
import com.dallatro.smarthomecellphone.unit.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works in two modes, chosen by whether scene is null. Much of the state lives in fields that the
 * listeners, onActivityResult and the handler all read and write, so the order of those callbacks
 * decides what gets sent on save.
 */
public class AddSceneActivity extends BaseActivity {
    private TextView safeText;
    private SwitchButton sceneSwitch;

    private TextView saveButton;
    private TextView nameText;
    private TextView typeText;
    private TextView musicNameText;
    private TextView sceneText;
    private TextView editSceneText;

    private ImageView sceneIcon;

    private RelativeLayout saveLayout, safeLayout, openLayout;

    private TextView addOperationText;

    private DragSortListView dragList;
    private SceneEleAdapter sceneAdapter;

    private OptionsPickerView timePicker;
    private CardBean selectedDelay;

    private ListView musicList;
    private ArrayItemAdapter<CheckableItem> musicAdapter;

    private final String logTag = AddSceneActivity.class.getSimpleName();

    /**
     * execTime is "now", a time string with a single colon, "-1" for interval or weekly runs, or
     * "" when unset. eleCommand is the JSON array text built by buildEleCommand, or "" when no
     * linked item is marked as part of the scene. musicParams is JSON object text from
     * buildMusicParams, or "" when no music is checked.
     */
    private String execTime = "",
                   eleCommand = "",
                   musicParams = "";
    /**
     * The raw device array last loaded from the server, kept only so the detail screen can show it
     * unchanged.
     */
    private JSONArray eleJsonArray;

    private Scene scene = null; // 为null时代表为新建情景模式

    // 声音音量默认值
    private int repeatCount = 1, voiceVolume = 50;
    /**
     * Holds zero-based day indexes from 0 to 6, where 0 matches the first entry of weekNameIds. On
     * save each index is sent as the index plus one.
     */
    private ArrayList<Integer> weekDays = new ArrayList<Integer>();// 重复日期列表

    /**
     * Keyed by the same zero-based day index. setExecTime builds the displayed day names from
     * these keys, not from weekDays.
     */
    public HashMap<Integer, String> weekNames = new HashMap<Integer, String>();// 重复日期和对应的名字
    /**
     * Set from the type chooser's result. When it is false and weekDays is empty, IsRepeat is sent
     * as 1; otherwise it is sent as 0.
     */
    private boolean isRepeat = false;// 是否是选择重复日期
    /**
     * "00:00:00" means no interval. Any other value is an interval string from the type chooser.
     * The save path resets it to "" for "now" and one-time runs before it is sent.
     */
    private String headway = "00:00:00";// 间隔时间
    /**
     * Indexed by the zero-based day, so it must hold exactly seven entries in day order.
     */
    private int[] weekNameIds = { R.string.MON, R.string.TUE, R.string.WED, R.string.THU, R.string.FRI, R.string.SAT, R.string.SUN };

    /**
     * 情景模式关联电器列表
     */
    public static ArrayList<SceneAssEleItem> sceneEles = null;

    /**
     * 音乐列表
     */
    public static ArrayList<CheckableItem> musicItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.scene_add_activity);
        // This must run before findView, because findView refreshes the switch and authority rows
        // from scene. The weekday maps it fills are also used by fillScene when it builds the type
        // text.
        loadSceneFromIntent();

        ActionBar bar = new ActionBar(this);
        bar.setTitle(getString(R.string.add_scene));
        bar.setSaveButton("", null);

        // The lists are created before findView because both adapters are built on these exact
        // list objects. From here on they are only cleared and refilled, never replaced, so the
        // adapters stay attached to them.
        sceneEles = new ArrayList<SceneAssEleItem>();
        musicItems = new ArrayList<CheckableItem>();

        // The 60 delay entries must exist before the picker is built, because initTimePicker hands
        // delayItems to setPicker.
        initDelayList();
        initTimePicker(new DelaySelectListener());

        findView();

        if (scene != null) {
            // The request runs asynchronously, and its reply fills the device list later through
            // the handler. fillScene runs straight away from the data carried in the intent.
            requestSceneEles(scene.getSceneId(), scene.getDevId());
            fillScene(scene);

            // In edit mode the save button becomes a button that opens the linked-device details.
            saveButton.setText(R.string.scene_assed_ele_detailed);
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(createEleInfoListener());

            bar.setTitle(getString(R.string.edit_scene));

        } else {
            // A new scene has no server id yet, so the rows that need one are hidden: the enable
            // switch, authority and edit.
            saveButton.setVisibility(View.INVISIBLE);
            editSceneText.setVisibility(View.GONE);
            openLayout.setVisibility(View.GONE);
            safeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the scene's 1-based day list into zero-based indexes and day names, and skips
     * duplicates. For example, a list of [1,3,3] gives weekDays [0,2] and weekNames {0: MON, 2:
     * WED}. Each value must be between 1 and 7, because it indexes weekNameIds after one is
     * subtracted.
     */
    private void loadSceneFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            scene = (Scene) intent.getSerializableExtra("scene"); // 编辑模式跳转到本界面
        }

        if (scene != null) {// 编辑情景模式
            headway = scene.getHeadway();
            // 重复日期文字
            if (scene.list.size() > 0) {
                weekDays.clear();
                weekNames.clear();
                for (int i = 0; i < scene.list.size(); i++) {
                    int dayIndex = scene.list.get(i) - 1;
                    if (!weekDays.contains(dayIndex)) {
                        weekDays.add(dayIndex);
                    }
                    if (!weekNames.containsKey(dayIndex)) {
                        weekNames.put(dayIndex, getResources().getString(weekNameIds[dayIndex]));
                    }
                }
            }
        }

    }

    /**
     * Entry i holds a delay of i+1, so picker index 4 means a delay of 5. The adapter labels this
     * value in seconds.
     */
    private ArrayList<CardBean> delayItems = new ArrayList<CardBean>();

    /**
     * Clears the list first, so calling this again rebuilds exactly 60 entries instead of adding
     * more.
     */
    private void initDelayList() {
        delayItems.clear();
        for (int i = 1; i <= 60; i++) {
            CardBean item = new CardBean(String.valueOf(i));
            item.setElectricName(getString(R.string.scene_delay));
            delayItems.add(item);
        }
    }

    @Override
    public void findView() {
        saveButton = (TextView) findViewById(R.id.btn_save);
        nameText = (TextView) findViewById(R.id.scene_name_edtTxt);
        typeText = (TextView) findViewById(R.id.scene_type_tv);
        musicNameText = (TextView) findViewById(R.id.scene_ass_music_name_tv);
        openLayout = (RelativeLayout) findViewById(R.id.scene_open_rtlayout);
        editSceneText = (TextView) findViewById(R.id.tv_edit_scene);
        safeLayout = (RelativeLayout) findViewById(R.id.scene_safe_rtlayout);
        safeText = (TextView) findViewById(R.id.scene_safe_edtTxt);

        sceneIcon = (ImageView) findViewById(R.id.iv_scene);
        sceneText = (TextView) findViewById(R.id.tv_scene);
        sceneSwitch = (SwitchButton) findViewById(R.id.sb_scene_open);
        sceneSwitch.setOnCheckedChangeListener(createSwitchListener());
        saveLayout = (RelativeLayout) findViewById(R.id.scene_save_rtlayout);

        addOperationText = (TextView) findViewById(R.id.tv_add_operation);
        // The action sheet has two items. Adding an operation opens the device chooser under
        // request code 2. Adding a delay opens the delay picker, but only when cameraVersion is at
        // least 573; otherwise it shows a version-too-low toast that names 5.7.3.
        addOperationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheet(context).addItem(getString(R.string.add_operation), ActionSheet.ActionSheetColor.Black, new ActionSheet.SheetClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent(AddSceneActivity.this, ChooseSceneAssEleActivity.class);
                                startActivityForResult(intent, 2);
                            }
                        }).addItem(getString(R.string.add_delay), ActionSheet.ActionSheetColor.Black, new ActionSheet.SheetClickListener() {
                            @Override
                            public void onClick(int which) {
                                    if (SysApplication.cameraVersion >= 573) {
                                        timePicker.show();
                                    } else {
                                        ToastUtil.showText(context, TextUtil.getVersionTooLowMessage(context, "5.7.3"), Toast.LENGTH_LONG);
                                    }
                            }
                        }).create().show();
            }
        });

        dragList = (DragSortListView) findViewById(R.id.dslvList);
        dragList.setmNoScroller(true);
        dragList.setFocusable(false);
        sceneAdapter = new SceneEleAdapter(sceneEles);
        dragList.setAdapter(sceneAdapter);

        // Tapping a delay row reopens the picker, preset to that row's value. Tapping a device row
        // reopens the chooser with that item preselected.
        dragList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check makes a position beyond the list fall through to the chooser
                // branch instead of being read as a delay.
                if (sceneEles.size() > position && sceneEles.get(position) instanceof CardBean) {
                    // Setting selectedDelay tells DelaySelectListener to change this entry in
                    // place instead of adding a new one at the end.
                    selectedDelay =  (CardBean) sceneEles.get(position);
                    int index = Integer.parseInt(selectedDelay.getDelayTime());
                    Logger.logInfo("延时", "clickPos:" + position + ",item:" + selectedDelay.toString());
                    initDelayList();
                    // Converts the stored delay to a picker index. For example, a delay of "5"
                    // becomes index 4, which is the entry built from 5. A value of 0 stays at
                    // index 0.
                    if (index > 0)
                        index = index - 1;
                    timePicker.setSelectOptions(index);
                    timePicker.show();
                }else{
                    Intent intent = new Intent(context, ChooseSceneAssEleActivity.class);
                    intent.putExtra("showChoosen", true);
                    intent.putExtra("choosenItem", sceneEles.get(position));
                    startActivityForResult(intent, 2);
                }
            }
        });

        // A long press asks for confirmation before deleting the row. Returning true consumes the
        // long press, so no ordinary click follows it.
        dragList.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new CustomAlertDialog(context).createView()
                        .setTitle(getString(R.string.ele_op_del))
                        .setMessage(getString(R.string.sure_to_delete_operation))
                        .setNegativeButton(context.getString(R.string.cancel), null)
                        .setPositiveButton(context.getString(R.string.sure), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sceneAdapter.removeItem(position);
                                sceneAdapter.notifyDataSetChanged();
                            }
                        }).show();
                return true;
            }
        });

        dragList.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (from != to) {
                    // The item is read before removal because removing it shifts the later
                    // indexes. For example, moving from 0 to 2 in [A,B,C] first gives [B,C] and
                    // then inserting gives [B,C,A].
                    SceneAssEleItem item = (SceneAssEleItem) sceneAdapter.getItem(from);
                    sceneAdapter.removeItem(from);
                    sceneAdapter.insertItem(item, to);
                }
            }
        });

        // Both refreshes read scene, which loadSceneFromIntent has already set.
        refreshSwitchState();
        refreshAuthorityText();

        saveLayout.setOnClickListener(createSaveListener());
        safeLayout.setOnClickListener(createAuthorityListener());
        findViewById(R.id.scene_type_rtlayout).setOnClickListener(createTypeListener());
        findViewById(R.id.scene_ass_music_rtlayout).setOnClickListener(createMusicListener());
        findViewById(R.id.scene_name_rtlayout).setOnClickListener(createNameListener());

        // 音乐列表，仅展示信息
        musicList = (ListView) findViewById(R.id.lsv_music);
        // Each call to getView inflates a new row and only shows the track name; the row has no
        // controls.
        musicAdapter = new ArrayItemAdapter<CheckableItem>(musicItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View dataBinding = View.inflate(context, R.layout.scene_ass_music_item, null);
                TextView textNameTextView = (TextView) dataBinding.findViewById(R.id.txt_music_name);
                textNameTextView.setText(musicItems.get(position).getName());
                return dataBinding;
            }
        };
        musicList.setAdapter(musicAdapter);

    }

    /**
     * The custom layout's finish button calls returnData, which passes the current selection to
     * the DelaySelectListener, and then closes the dialog.
     */
    private void initTimePicker(DelaySelectListener listener) {
        // 延时选择器
        timePicker = new OptionsPickerBuilder(this, listener)
                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View view) {
                        TextView finish = (TextView) view.findViewById(R.id.tv_finish);
                        finish.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePicker.returnData();
                                timePicker.dismiss();
                            }
                        });
                    }
                }).isDialog(true).build();

        timePicker.setPicker(delayItems);
    }

    /**
     * 更新开关的状态
     */
    private void refreshSwitchState() {
        // A new scene, or one whose status is off, is drawn greyed out with the switch off. An
        // enabled scene is drawn in the normal colours with the switch on.
        if (scene == null || !scene.getStatus()) {
            sceneIcon.setImageResource(R.drawable.scene_disable);
            sceneText.setTextColor(Color.parseColor("#898989"));
            sceneSwitch.setChecked(false, false);
        } else {
            sceneIcon.setImageResource(R.drawable.scene);
            sceneText.setTextColor(Color.parseColor("#363636"));
            sceneSwitch.setChecked(true, false);
        }
    }

    /**
     * 刷新安全级别的界面
     */
    private void refreshAuthorityText() {
        // Authority codes 0, 1 and 2 map to everyone, self and specific people. Any other code
        // leaves the text unchanged, and a new scene leaves it blank.
        if (scene == null) {
            return;
        }
        switch (scene.getAuthority()) {
            case 0:
                safeText.setText(R.string.authority_everyone);
                break;
            case 1:
                safeText.setText(R.string.authority_self);
                break;
            case 2:
                safeText.setText(R.string.authority_someone);
                break;
        }
    }

    /**
     * Sends the new on/off state for an existing scene. The reply, under tag 66, flips the scene's
     * status only on success and then redraws the switch from that status. If the request fails,
     * the switch goes back to the state the server reports.
     */
    private OnCheckedChangeListener createSwitchListener() {
        return new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int status = isChecked ? 1 : 0;
                if (scene != null) {
                    int sceneId = scene.getSceneId();
                    String devId = scene.getDevId();
                    Message m = handler.obtainMessage();
                    m.what = 66;

                    // Versions from 1 to 310 use the original endpoint, and versions above 310 use
                    // V2. A cameraVersion of 0 or less matches neither branch, so no request is
                    // sent.
                    if (SysApplication.cameraVersion <= 310 && SysApplication.cameraVersion != 0) {
                        sendDatatoServer("editSightStatus?id=" + sceneId + "&s=" + status + "&devId=" + devId, m);
                    } else if (SysApplication.cameraVersion > 310) {
                        sendDatatoServer("editSightStatusV2?id=" + sceneId + "&s=" + status + "&devId=" + devId, m);
                    }
                }
            }

        };
    }

    /**
     * 填充情景数据
     */
    private void fillScene(Scene scene) {
        if (scene != null) {
            nameText.setText(scene.getName());
            // setExecTime reads weekNames, which loadSceneFromIntent has already filled, so the
            // type text includes the scene's repeat days.
            setExecTime(scene.getTime());
        }
    }

    /**
     * Sorts the list passed in, in place, and then joins the day names in ascending order with
     * commas. For example, [4,0] is sorted to [0,4] and gives the MON and FRI strings joined by a
     * comma. An empty list gives "".
     */
    public String weekDaysText(ArrayList<Integer> weekDays) {
        StringBuilder builder = new StringBuilder();
        if (weekDays.size() > 0) {
            // 重复日期排序
            Collections.sort(weekDays, new Comparator<Integer>() {
                @Override
                public int compare(Integer d1, Integer d2) {
                    return d1 - d2;
                }
            });
            String weekName = null;
            for (int i = 0; i < weekDays.size(); i++) {
                int index = weekDays.get(i) + 1;
                if (index == 1) {
                    weekName = getResources().getString(R.string.MON);
                } else if (index == 2) {
                    weekName = getResources().getString(R.string.TUE);
                } else if (index == 3) {
                    weekName = getResources().getString(R.string.WED);
                } else if (index == 4) {
                    weekName = getResources().getString(R.string.THU);
                } else if (index == 5) {
                    weekName = getResources().getString(R.string.FRI);
                } else if (index == 6) {
                    weekName = getResources().getString(R.string.SAT);
                } else if (index == 7) {
                    weekName = getResources().getString(R.string.SUN);
                }
                builder.append(weekName + ",");
            }
            // Removes the trailing comma added by the last step of the loop.
            if (builder.toString().endsWith(",")) {
                builder.deleteCharAt(builder.toString().lastIndexOf(","));
            }
        }
        return builder.toString();
    }

    private OnClickListener createSaveListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs in a fixed order: first the name, then the timing, then the
                // device commands. Only the first failure is shown as a toast.
                String name = nameText.getText().toString();

                if (name == null || name.trim().equals("")) {
                    ToastUtil.showShortResource(AddSceneActivity.this, R.string.PLEASE_INPUT_SCENE_NAME);
                } else {

                    // The timing counts as missing when no execution time was chosen and no
                    // interval is set.
                    if ((execTime == null || execTime.equals("")) && (headway != null) && headway.equals("00:00:00")) {
                        ToastUtil.showShortResource(AddSceneActivity.this, R.string.PLEASE_INPUT_SCENE_TYPE);
                    } else {
                        buildMusicParams();
                        // eleCommand is rebuilt from the current sceneEles right before it is
                        // checked, so rows deleted or reordered since onResume are reflected.
                        buildEleCommand();
                        if (eleCommand == null || eleCommand.equals("")) {
                            ToastUtil.showShortResource(AddSceneActivity.this, R.string.PLEASE_INPUT_SCENE_ASS_ELE);
                        } else {
                            int isRepet;// 给服务器传参数
                            // For example, a single run at a fixed time with no repeat days sends
                            // IsRepeat=1. Any repeat flag or chosen day sends 0.
                            if (!isRepeat && weekDays.size() <= 0)
                                isRepet = 1;
                            else
                                isRepet = 0;

                            /**
                             * 构建重复天数这个jsonArray
                             */
                            JSONArray repetArray = new JSONArray();

                            // An immediate run sends an empty weekly array and an empty interval.
                            if (execTime.equals("now")) {// 立即执行
                                try {
                                    repetArray = new JSONArray("[]");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                headway = "";// 设置间隔时间为空
                            } else if ((headway != null && headway.equals("00:00:00")) || headway.equals("")) {// 只执行一次
                                headway = "";
                                if (weekDays.size() > 0) {// 重复了
                                    try {
                                        for (int i = 0; i < weekDays.size(); i++) {
                                            JSONObject json = new JSONObject();
                                            json.put("week", weekDays.get(i) + 1);
                                            json.put("time", execTime);
                                            repetArray.put(json);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {// 重复，比如多少分钟执行一次。
                                // An interval run sends execTime "-1" and keeps headway as the
                                // interval.
                                execTime = "-1";
                            }
                            Logger.logInfo("addScecne:repetArray", repetArray.toString());

                            // A new scene is added. An existing scene is modified, with status
                            // sent as 1 or 0 from its current enabled state.
                            if (scene == null) {
                                Logger.logInfo("alex--addScene", "发送请求：execTimeStr=" + execTime);
                                sendAddScene(name, getString(R.string.scene_type_custom), execTime,
                                        repetArray.toString(), isRepet, headway);
                            } else {
                                if (scene.getStatus()) {

                                    sendModifyScene(name.trim(), getString(R.string.scene_type_custom), execTime,
                                            scene.getSceneId(), 1, repetArray.toString(), isRepet, headway, scene.getDevId());
                                } else {
                                    sendModifyScene(name.trim(), getString(R.string.scene_type_custom), execTime, scene.getSceneId(), 0, repetArray.toString(), isRepet, headway, scene.getDevId());
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Only works for an existing scene. The reply comes back under request code 777 and is handled
     * in onActivityResult.
     */
    private OnClickListener createAuthorityListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scene == null) {
                    return;
                }
                Intent intent = new Intent(AddSceneActivity.this, ObjectAuthorizeActivity.class);
                intent.putExtra("authority", scene.getAuthority());
                intent.putExtra("objectType", 2);
                intent.putExtra("objectId", scene.getSceneId());
                intent.putExtra("devId", scene.getDevId());
                startActivityForResult(intent, 777);
            }
        };
    }

    private OnClickListener createNameListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddSceneActivity.this, SceneInputNameActivity.class);

                intent.putExtra("name", nameText.getText().toString());
                // Request code 0 for the name screen.
                startActivityForResult(intent, 0);
            }
        };
    }

    private OnClickListener createTypeListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddSceneActivity.this, ChooseSceneTypeActivity.class);

                // In edit mode the type chooser receives the scene's saved time, days and
                // interval, so it can open on the current settings.
                if (scene != null) {
                    intent.putExtra("scene", scene);
                    intent.putExtra("execTime", scene.getTime());
                    intent.putExtra("weeks", scene.list);
                    Logger.logInfo("AddScene..chooseSceneType", scene.list.size() + "/");
                    intent.putExtra("headway", scene.getHeadway());
                }
                startActivityForResult(intent, 1);
            }
        };
    }

    private OnClickListener createMusicListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AddSceneActivity.this, ChooseSceneAssMusicActivity.class);
                intent.putExtra("repeat", repeatCount);
                intent.putExtra("voice", voiceVolume);
                // Request code 3. The reply carries the repeat count and volume.
                startActivityForResult(intent, 3);

            }
        };
    }

    private OnClickListener createEleInfoListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关联设备信息详情
                if (eleJsonArray == null || eleJsonArray.length() == 0) {
                    ToastUtil.showLong(AddSceneActivity.this, "");
                } else {
                    Intent intent = new Intent(AddSceneActivity.this, SceneAssEleInfoActivity.class);
                    intent.putExtra("eleArray", eleJsonArray.toString());
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * 接收各个页面带过来的值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result that has no data leaves all state unchanged. Any result that has data shows the
        // save row again.
        if (data == null) {
            return;
        }
        // 显示保存按钮
        findViewById(R.id.scene_save_rtlayout).setVisibility(View.VISIBLE);

        // The name branch is chosen by resultCode, and the other branches by requestCode. The
        // first condition that matches wins, so a result with resultCode 0 is always treated as a
        // name.
        if (resultCode == 0) {// 情景名称
            setSceneName(data.getStringExtra("name"));

        } else if (requestCode == 1) {// 情景类型 1
            String timeStr = data.getStringExtra("exec");

            isRepeat = data.getBooleanExtra("isRepet", false);// 是否是重复

            Logger.logInfo("AddScene...timeStr", "timeStr=" + timeStr);

            // 清空之前添加的天数
            weekDays.clear();
            // 清空之前添加的时间，选择执行一次的时候
            weekNames.clear();

            // The type result is classified by its text. "now" means run immediately. Exactly one
            // colon means run once at that time, for example "07:30". Anything else, such as
            // "00:15:00", is treated as an interval.
            if (!timeStr.equals("now")) {
                if (timeStr.indexOf(":") == timeStr.lastIndexOf(":") && timeStr.indexOf(":") != -1) {// 只执行一次：在几点几分执行一次
                    // These assignments share ChooseSceneTypeActivity's static collections instead
                    // of copying them. A later clear() here therefore also empties those
                    // collections.
                    weekDays = ChooseSceneTypeActivity.repeatDays;// 添加天数
                    weekNames = ChooseSceneTypeActivity.weekMap;// 添加那些天
                    // Resetting the interval makes the save listener treat this as a one-time or
                    // weekly run.
                    headway = "00:00:00";
                    Logger.logInfo("AddScene/repets.size:...=", weekDays.size() + "");
                    setExecTime(timeStr);// 添加时间

                } else {// 重复 比如多少分钟执行一次，每过多久多长时间才执行一次
                    // Clearing execTime makes the save listener's timing check depend only on the
                    // new headway.
                    execTime = "";
                    Logger.logInfo("alex--addScene", "从上个界面接收到的返回：headway=" + headway);
                    headway = data.getStringExtra("headway");
                    typeText.setText(getString(R.string.scene_every) + headway + getString(R.string.scene_execute_once));
                }
            } else {// 立即执行
                headway = "00:00:00";
                setExecTime(timeStr);
            }

        } else if (requestCode == 2) {
            // After the device chooser returns, each item's execTime ranges are parsed again from
            // its jsonStr into childList, so each row can show its first range. For example,
            // ranges of [{"start":a,"end":b}] become one Credentials entry with start stored as
            // the username and end as the password. Items that have no list and no execTime text
            // are skipped.
            for (SceneAssEleItem item : sceneEles) {
                if (item.getJsonStr() != null) {
                    List<Credentials> childList = item.getChildList();
                    if (childList == null) {
                        if (item.getJsonStr() != null && item.getJsonStr().contains("execTime")) {
                            childList = new ArrayList<Credentials>();
                        } else {
                            continue;
                        }
                    }
                    childList.clear();
                    try {
                        JSONObject json = new JSONObject(item.getJsonStr());
                        if (json.toString().contains("execTime")) {
                            String string = json.getString("execTime");
                            System.out.println("execTime:" + string);
                            // getString returns the range array as text, which is parsed back into
                            // a JSONArray here.
                            JSONArray jsonArray = new JSONArray(string);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Credentials credentialsItem = new Credentials();
                                credentialsItem.setUsername(jsonArray.getJSONObject(i).getString("start"));
                                credentialsItem.setPassword(jsonArray.getJSONObject(i).getString("end"));
                                childList.add(credentialsItem);
                            }
                            item.setChildList(childList);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            sceneAdapter.notifyDataSetChanged();
        } else if (requestCode == 3) {// 音乐页面返回的值
            // If the extras are missing, the defaults are 1 repeat and volume 50.
            repeatCount = data.getIntExtra("repeat", 1);
            voiceVolume = data.getIntExtra("voice", 50);
            musicAdapter.notifyDataSetChanged();
        }

        // 情景保护级别
        if (resultCode == RESULT_OK && requestCode == 777) {
            int authority = data.getIntExtra("authority", scene.getAuthority());
            // 更改保护级别显示内容
            scene.setAuthority(authority);
            refreshAuthorityText();
        }
    }

    /**
     * 设置情景的执行时间
     */
    protected void setExecTime(String time) {
        execTime = time;
        Logger.logInfo("execTime..", time + "");

        ArrayList<Integer> integerList = new ArrayList<Integer>();
        for (int integer : weekNames.keySet()) {
            integerList.add(integer);
        }
        // 重复天数
        String weekStr = weekDaysText(integerList);
        Logger.logInfo("weekStr...", weekStr);

        if ((time + weekStr).equals("-1")) {
            typeText.setText(getString(R.string.scene_every) + scene.getHeadway() + getString(R.string.scene_execute_once));
        } else if (integerList.size() == 7) {
            typeText.setText(time + getString(R.string.everyDay));
        } else
            typeText.setText(time + weekStr);
    }

    /**
     * 设置情景名称
     */
    protected void setSceneName(String name) {

        if (name == null || name.equals("")) {
        } else {
            nameText.setText(name);
        }
    }

    /**
     * 加载情景音乐列表
     */
    public void loadMusicList(JSONArray jsonArr) {
        if (jsonArr == null || jsonArr.length() == 0) {
            return;
        }
        musicItems.clear();

        StringBuffer musicText = new StringBuffer();
        for (int i = 0; i < jsonArr.length(); i++) {
            try {
                CheckableItem item = new CheckableItem();
                JSONObject json = jsonArr.getJSONObject(i);
                if (!json.isNull("Name")) {
                    musicText.append(json.getString("Name"));
                    musicText.append(",");
                    item.setName(json.getString("Name"));
                }

                // Marking every entry checked means buildMusicParams sends all loaded tracks.
                item.setChecked(true);// 都显示为选中状态
                if (!json.isNull("MusicID")) {
                    item.setMusicId(json.getInt("MusicID"));
                }
                if (!json.isNull("FileName")) {
                    item.setFileName(json.getString("FileName"));
                }
                if (!json.isNull("Artist")) {
                    item.setArtist(json.getString("Artist"));
                }

                if (!json.isNull("devId")) {
                    item.setDevId(json.getString("devId"));
                }

                musicItems.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 刷新列表
        musicAdapter.notifyDataSetChanged();
        // Once tracks are loaded, the music row label changes to a "see detail" prompt.
        musicNameText.setText(R.string.host_see_detail);
    }

    /**
     * 请求情景相关电器信息
     */
    private void requestSceneEles(int sceneId, String devId) {

            Message m = handler.obtainMessage();
            // A string resource id is used only as the message tag that the handler switches on.
            m.what = R.string.get_result;
            sendDatatoServer("getSightEle?sid=" + sceneId + "&devId=" + devId, m);// 获取情景和电器列表的数据
    }

    /**
     * 请求情景音乐列表信息
     */
    private void requestMusicList(int sceneId, String devId) {

            Message m = handler.obtainMessage();
            // Tag 101 routes the reply to the music-list case in the handler.
            m.what = 101;
            sendDatatoServer("sightMusicList?sid=" + sceneId + "&devId=" + devId, m);// 获取能播放的音乐列表
    }

    /**
     * 添加情景
     */
    private void sendAddScene(String name, String tname, String execTime, String weekDays, int isRepeat, String headway) {
        Message m = handler.obtainMessage();
        m.what = R.string.ADD;
        String url;
        // When between 1 and 7 days are chosen, execTime is replaced with "-1", because the weekly
        // array carries the real time. The parameter weekDays is the JSON text, while
        // this.weekDays is the field.
        if (this.weekDays.size() <= 0 || this.weekDays.size() > 7) {
        } else {// 在几点分按星期重复执行
            execTime = "-1";
        }
        if (musicParams != null && !musicParams.equals("")) {
            // Below version 320 the request leaves out music. Below 350 it uses V3 and adds music
            // when any is chosen. From 350 it uses V4, which always carries music, empty when
            // none, and Headway. For example, version 330 with music selected uses
            // addSightV3&music=….
            if (SysApplication.cameraVersion < 320)
                url = "addSight2?name=" + name + "&tname=" + tname + "&execTime=" + execTime + "&ele=" + eleCommand + "&weekTime=" + weekDays + "&IsRepeat=" + isRepeat;
            else if (SysApplication.cameraVersion < 350)
                url = "addSightV3?name=" + name + "&tname=" + tname + "&execTime=" + execTime + "&ele=" + eleCommand + "&music=" + musicParams + "&weekTime=" + weekDays + "&IsRepeat=" + isRepeat;
            else
                url = "addSightV4?name=" + name + "&tname=" + tname + "&execTime=" + execTime + "&ele=" + eleCommand + "&music=" + musicParams + "&weekTime=" + weekDays + "&IsRepeat=" + isRepeat + "&Headway=" + headway;
        } else {
            if (SysApplication.cameraVersion < 320)
                url = "addSight2?name=" + name + "&tname=" + tname + "&execTime=" + execTime + "&ele=" + eleCommand + "&weekTime=" + weekDays + "&IsRepeat=" + isRepeat;
            else if (SysApplication.cameraVersion < 350)
                url = "addSightV3?name=" + name + "&tname=" + tname + "&execTime=" + execTime + "&ele=" + eleCommand + "&weekTime=" + weekDays + "&IsRepeat=" + isRepeat;
            else
                url = "addSightV4?name=" + name + "&tname=" + tname + "&execTime=" + execTime + "&ele=" + eleCommand + "&music=" + musicParams + "&weekTime=" + weekDays + "&IsRepeat=" + isRepeat + "&Headway=" + headway;
        }

        sendDatatoServer(url, m);
    }

    /**
     * 修改情景
     */
    public void sendModifyScene(String name, String tname, String execTime, int id, int status, String weekDays, int isRepeat, String headway, String devId) {
        String url;
        Message m = handler.obtainMessage();
        m.what = R.string.ADD;
        // The same weekly override as in add, except that an immediate run keeps "now".
        if (this.weekDays.size() <= 0 || this.weekDays.size() > 7 || execTime.endsWith("now")) {
        } else {// 在几点分按星期重复执行
            execTime = "-1";
        }

        if (musicParams != null && !musicParams.equals("")) {
            // This follows the same version thresholds as add, and also sends sid, status and
            // devId. When no music is chosen, the V4 URL leaves out the music parameter.
            if (SysApplication.cameraVersion < 320)
                url = "modSight2?name=" + name + "&sid=" + id + "&status=" + status + "&tname=" + tname + "&execTime=" + execTime + "&ele=" + eleCommand + "&weekTime=" + weekDays + "&IsRepeat=" + isRepeat + "&devId=" + devId;
            else if (SysApplication.cameraVersion < 350)
                url = "modSightV3?name=" + name + "&sid=" + id + "&status=" + status + "&tname=" + tname + "&execTime=" + execTime + "&ele=" + eleCommand + "&music=" + musicParams + "&weekTime=" + weekDays + "&IsRepeat=" + isRepeat + "&devId=" + devId;
            else
                url = "modSightV4?name=" + name + "&sid=" + id + "&status=" + status + "&tname=" + tname + "&execTime=" + execTime + "&ele=" + eleCommand + "&music=" + musicParams + "&weekTime=" + weekDays + "&IsRepeat=" + isRepeat + "&Headway=" + headway + "&devId=" + devId;

        } else {
            if (SysApplication.cameraVersion < 320)
                url = "modSight2?name=" + name + "&sid=" + id + "&status=" + status + "&tname=" + tname + "&execTime=" + execTime + "&ele=" + eleCommand + "&weekTime=" + weekDays + "&IsRepeat=" + isRepeat + "&devId=" + devId;
            else if (SysApplication.cameraVersion < 350)
                url = "modSightV3?name=" + name + "&sid=" + id + "&status=" + status + "&tname=" + tname + "&execTime=" + execTime + "&ele=" + eleCommand + "&weekTime=" + weekDays + "&IsRepeat=" + isRepeat + "&devId=" + devId;
            else
                url = "modSightV4?name=" + name + "&sid=" + id + "&status=" + status + "&tname=" + tname + "&execTime=" + execTime + "&ele=" + eleCommand + "&weekTime=" + weekDays + "&IsRepeat=" + isRepeat + "&Headway=" + headway + "&devId=" + devId;
        }
        sendDatatoServer(url, m);

    }

    /**
     * 加载电器列表
     */
    protected void loadSceneEles(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        eleJsonArray = jsonArray;
        sceneEles.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                String type = json.getString("type");
                if ("delay".equals(type)) {
                    // A delay arrives as {"type":"delay","value":{"value":D}}, and D becomes the
                    // CardBean's delay.
                    String str = json.getJSONObject("value").getString("value");
                    CardBean item = new CardBean(str);
                    item.setElectricName(getString(R.string.scene_delay));
                    item.setAssScene(true);
                    item.setElectricLevel(1);
                    item.setElectricType("delay");
                    JSONObject j = new JSONObject();
                    // An empty JSON object, so the execTime parsing in onActivityResult skips
                    // delay items. buildEleCommand builds their command separately.
                    item.setJsonStr(j.toString());
                    sceneEles.add(item);
                } else {
                    SceneAssEleItem item = new SceneAssEleItem();
                    item.setElectricType(type);
                    item.setElectricId(json.getInt("eid"));
                    if (!json.isNull("devId")) {
                        item.setDeviceId(json.getString("devId"));
                    }
                    item.setNodeId(json.getInt("nid"));
                    item.setAssId(json.getInt("id"));
                    item.setElectricName(json.getString("ename"));

                    if (!json.isNull("roomId")) {
                        item.setRoomId(json.getInt("roomId"));
                    }
                    if (!json.isNull("authorized")) {
                        item.setElectricLevel(json.getInt("authorized"));
                    }
                    if (!json.isNull("icon")) {
                        item.setElectricImg(json.getString("icon"));
                    }
                    JSONObject childJsonObj = new JSONObject();

                    if (!json.isNull("iface")) {
                        childJsonObj.put("iface", json.getString("iface"));
                    }

                    if (!json.isNull("devId")) {
                        childJsonObj.put("devId", json.getString("devId"));
                    }

                    // getString turns a numeric nid or eid into text in the command object.
                    childJsonObj.put("nid", json.getString("nid"));

                    childJsonObj.put("eid", json.getString("eid"));

                    if (!json.isNull("port")) {
                        item.setZwPort(json.getInt("port"));

                        childJsonObj.put("port", json.getInt("port"));
                    }

                    // Both port and bit set the same item port. When both are present, bit is
                    // applied last, so its value is kept.
                    if (!json.isNull("bit")) {
                        item.setZwPort(json.getInt("bit"));
                        childJsonObj.put("bit", json.getInt("bit"));
                    }
                    // The value object's keys are copied flat into the command object as strings.
                    // For example, {"value":{"k":1}} adds "k":"1" to the command.
                    if (!json.isNull("value")) {
                        try {
                            JSONObject valueJson;
                            valueJson = json.getJSONObject("value");
                            if (valueJson != null) {
                                Iterator iterator = valueJson.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next().toString();
                                    Object object = valueJson.getString(key);
                                    childJsonObj.put(key, object);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    /**
                     * 获取子电器的生效时间
                     */
                    JSONArray childArray = null;
                    // Each {start,end} range becomes a Credentials entry, and the array is also
                    // copied into the command.
                    if (!json.isNull("execTime")) {
                        childArray = json.getJSONArray("execTime");
                    }
                    if (childArray != null) {
                        List<Credentials> childList = new ArrayList<Credentials>();
                        for (int rangeIndex = 0; rangeIndex < childArray.length(); rangeIndex++) {
                            Credentials credentialsItem = new Credentials();
                            JSONObject rangeJson = childArray.optJSONObject(rangeIndex);
                            credentialsItem.setUsername(rangeJson.getString("start"));
                            credentialsItem.setPassword(rangeJson.getString("end"));
                            childList.add(credentialsItem);
                        }
                        item.setChildList(childList);
                        childJsonObj.put("execTime", childArray);
                    }
                    /**
                     * SLLTC须特殊处理
                     */
                    if (type.contains("SLLTC")) {

                            if (json.toString().contains("conjoinedOpen")) {
                                item.setControlMode(1);
                                item.setConjoinedAction(1);
                                childJsonObj.put("iface", "conjoinedOpen");
                            } else if (json.toString().contains("conjoinedClose")) {
                                item.setControlMode(1);
                                item.setConjoinedAction(2);
                                childJsonObj.put("iface", "conjoinedClose");
                            } else {
                                item.setControlMode(2);// 代表下面有子电器
                            }
                    }

                    /**
                     * 含有子电器的电器类型
                     */
                    if (type.equals("multidimmer2") || type.equals("multidimmer3")
                            || type.equals("multidimmer4") || type.equals("multilamp2") 
                            || type.equals("multilamp3") || type.equals("multilamp4")
                            || type.equals("DoublePanel2") || type.equals("DoublePanel3")
                            || type.equals("VRVAircond")
                            || type.contains("SLLTC")) {// 包含多个子电器的时候

                        // Each port becomes a child item with its own command of value, bit (the
                        // port number), iface, nid, devId, eid and optional execTime. The raw
                        // ports array is kept in sceneCode.
                        if (!json.isNull("ports")) {
                            try {
                                JSONArray portsJsonArr = json.getJSONArray("ports");
                                // 将数组存储起来
                                item.setSceneCode(portsJsonArr.toString());
                                ArrayList<SceneAssMulitEleItem> childEleItems = new ArrayList<SceneAssMulitEleItem>();
                                for (int j = 0; j < portsJsonArr.length(); j++) {
                                    JSONObject jsonObject = portsJsonArr.getJSONObject(j);
                                    SceneAssMulitEleItem multiItem = new SceneAssMulitEleItem();
                                    multiItem.setEleName(jsonObject.getString("portName"));
                                    multiItem.setElePort(jsonObject.getInt("portNum"));
                                    if (!jsonObject.isNull("type")) {
                                        multiItem.setType(jsonObject.getString("type"));
                                    }
                                    // A port value of "" has no value object, so the child keeps
                                    // its default value. VRVAircond reads Onoff, and all other
                                    // types read value.
                                    if (!jsonObject.getString("value").equals("")) {
                                        JSONObject jsonValue = jsonObject.getJSONObject("value");
                                        if (type.equals("VRVAircond")) {
                                            if (!jsonValue.isNull("Onoff")) {
                                                multiItem.setValue(jsonValue.getInt("Onoff"));
                                            }
                                        } else {
                                            if (!jsonValue.isNull("value")) {
                                                multiItem.setValue(jsonValue.getInt("value"));
                                            }
                                        }

                                    }
                                    // 子电器的接口信息
                                    String childIface = jsonObject.getString("iface");
                                    JSONObject portJsonObj = new JSONObject();
                                    portJsonObj.put("value", multiItem.getValue());
                                    portJsonObj.put("bit", multiItem.getElePort());
                                    portJsonObj.put("iface", childIface);
                                    portJsonObj.put("nid", item.getNodeId());
                                    portJsonObj.put("devId", item.getDeviceId());
                                    portJsonObj.put("eid", item.getElectricId());

                                    // 子电器的生效时间
                                    if (childArray != null) {
                                        portJsonObj.put("execTime", childArray);
                                    }

                                    // 父电器的接口信息
                                    childJsonObj.put("iface", childIface);

                                    multiItem.setJsonStr(portJsonObj.toString());

                                    childEleItems.add(multiItem);
                                    Logger.logInfo("setData:,childJsonStr:", portJsonObj.toString());
                                }

                                item.setSceneAssMultiChilds(childEleItems);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logVerbose("AddSceneActivity", "ports null");
                            }

                        } else {
                            // A VRVAircond that has no ports gets a one-port array built from its
                            // own name, iface and value, and stored as sceneCode.
                            if (type.equals("VRVAircond")) {
                                JSONArray portsJsonArr = new JSONArray();
                                JSONObject portJson = new JSONObject();
                                portJson.put("portName", json.getString("ename"));
                                portJson.put("iface", json.getString("iface"));
                                portJson.put("value", json.getJSONObject("value"));
                                portsJsonArr.put(portJson);
                                item.setSceneCode(portsJsonArr.toString());
                            }
                        }

                    }
                    System.out.println("当前电器下面的子电器：" + item.getElectricName() + "," + (item.getSceneAssMultiChilds() == null));

                    // This is set after every branch, so the command includes the SLLTC iface
                    // override and any copied ranges.
                    item.setJsonStr(childJsonObj.toString());
                    item.setRoomName(json.getString("roomName"));
                    item.setAssScene(true);

                    sceneEles.add(item);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.logInfo("关联电器数量", "size==" + sceneEles.size());
    }

    /**
     * 收集情景关联电器列表
     */
    private void buildEleCommand() {
        Logger.logInfo(logTag, "assEleList:" + sceneEles.size());
        JSONArray array = new JSONArray();
        for (int i = 0; i < sceneEles.size(); i++) {
            SceneAssEleItem item = sceneEles.get(i);
            Logger.logInfo(logTag, item.getElectricName() + ":" + item.isAssScene());
            if (item.isAssScene()) {
                String eType = item.getElectricType();

                // Delays are checked first because delay items created by DelaySelectListener
                // never get an electric type, so calling eType.equals on them would fail.
                if (item instanceof CardBean ) {
                    JSONObject delayJson = new JSONObject();
                    try {
                        delayJson.put("iface", "delay");
                        delayJson.put("value", ((CardBean)item).delayTime);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(delayJson);
                } else if (eType.equals("multidimmer2") || eType.equals("multidimmer3") || eType.equals("multidimmer4")
                        || eType.equals("multilamp2") || eType.equals("multilamp3") || eType.equals("multilamp4")
                        || eType.equals("DoublePanel2") || eType.equals("DoublePanel3") || eType.equals("VRVAircond")) {// 需要用子电器的数据构建
                    try {
                        JSONObject json = new JSONObject(item.getJsonStr());
                        // Per-port commands are sent when the item has port children and either a
                        // bit other than -1 or no bit. Otherwise the parent's own command is
                        // sent.
                        if (((!json.isNull("bit") && json.getInt("bit") != -1) || json.isNull("bit")) && item.getSceneAssMultiChilds() != null) {
                            for (int m = 0; m < item.getSceneAssMultiChilds().size(); m++) {
                                SceneAssMulitEleItem multItem = item.getSceneAssMultiChilds().get(m);
                                array.put(new JSONObject(multItem.getJsonStr()));
                            }
                        } else {
                            array.put(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (eType.contains("SLLTC")) {
                    try {
                            // An SLLTC item without "conjoined" in its command sends one command
                            // per child port, and nothing if it has no children. A conjoined item
                            // sends its single parent command.
                            if (item.getJsonStr() == null || !item.getJsonStr().contains("conjoined")) {
                                ArrayList<SceneAssMulitEleItem> mullist = item.getSceneAssMultiChilds();
                                if (mullist != null) {
                                    Logger.logInfo("addScene_", "SLLTC单控");
                                    for (int m = 0; m < mullist.size(); m++) {
                                        SceneAssMulitEleItem multItem = item.getSceneAssMultiChilds().get(m);
                                        if (multItem != null) {
                                            array.put(new JSONObject(multItem.getJsonStr()));
                                        }
                                    }
                                }
                            } else {
                                Logger.logInfo("addScene_", "SLLTC总控");
                                array.put(new JSONObject(item.getJsonStr()));
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {// 其他和之前的单个电器不需要改变的

                    try {
                        array.put(new JSONObject(item.getJsonStr()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (array.length() > 0) {
            eleCommand = array.toString();
        } else {
            eleCommand = "";
        }
        Logger.logInfo("电器命令:", eleCommand + "//");
    }

    /**
     * 构建音乐列表的命令串
     */
    private void buildMusicParams() {
        StringBuffer musicNameBuilder = new StringBuffer();
        StringBuffer midBuilder = new StringBuffer();
        StringBuffer devIdBuilder = new StringBuffer();
        for (int i = 0; i < musicItems.size(); i++) {
            CheckableItem item = musicItems.get(i);
            if (item.isChecked()) {
                musicNameBuilder.append(item.getName());
                musicNameBuilder.append(",");
                midBuilder.append(item.getMusicId());
                midBuilder.append(",");
                devIdBuilder.append(item.getDevId());
                devIdBuilder.append(",");
            }
        }
        if (musicNameBuilder.length() > 0) {
            musicNameBuilder.deleteCharAt(musicNameBuilder.length() - 1);
        }
        if (midBuilder.length() > 0) {
            midBuilder.deleteCharAt(midBuilder.length() - 1);
            JSONObject json = new JSONObject();
            try {
                json.put("repeat", repeatCount);
                json.put("voice", voiceVolume);
                json.put("mid", midBuilder.toString());
                json.put("devId", devIdBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            musicParams = json.toString();
        } else {
            musicParams = "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds eleCommand every time the screen comes to the foreground, which includes the
        // return from a chooser after onActivityResult.
        buildEleCommand();
    }

    /**
     * Each case reads the status, json and msg fields after the superclass has handled the
     * message.
     */
    private Handler handler = new JsonResponseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case R.string.get_result:// 获取情景关联电器

                    loadingDialog.dismissDialog();
                    if (status == 1) {
                        try {
                            JSONArray jsonArr = json.getJSONArray("data");
                            loadSceneEles(jsonArr);
                            sceneAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The music request is scheduled 300 ms after the device reply, whatever its
                    // status, so the two requests run one after the other.
                    handler.sendEmptyMessageDelayed(2, 300);

                    break;
                // Add and modify share this tag, and the screen closes only when the server
                // reports success.
                case R.string.ADD:
                    loadingDialog.dismissDialog();
                    ToastUtil.showLong(AddSceneActivity.this, this.msg);
                    if (status == 1 ) {
                        finish();
                    }
                    break;
                case 2:// 获取情景音乐列表
                    // Tag 2 is only scheduled from the edit path, so scene is non-null here.
                    requestMusicList(scene.getSceneId(), scene.getDevId());
                    break;
                case 66:
                    if (loadingDialog != null) {
                        loadingDialog.dismissDialog();
                    }
                    ToastUtil.showLong(AddSceneActivity.this, this.msg);
                    if (status == 1) {
                        // Flipping only on success keeps the local status in step with the server.
                        // refreshSwitchState then redraws the switch from that status.
                        scene.setStatus(!scene.getStatus());
                    }
                    refreshSwitchState();
                    break;
                case 101:// 获取情景音乐列表
                    loadingDialog.dismissDialog();
                    if (status == 1) {
                        try {
                            JSONObject jsonObj = json.getJSONObject("data");
                            // The server's Config replaces the local repeat count and volume
                            // before the tracks are loaded.
                            voiceVolume = jsonObj.getJSONObject("Config").getInt("voice");
                            repeatCount = jsonObj.getJSONObject("Config").getInt("repeat");
                            JSONArray jsonArr = jsonObj.getJSONArray("data");
                            loadMusicList(jsonArr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        musicNameText.setText("");
                    }
                    break;

            }

        }

    };

    /**
     * Wraps the same list object as sceneEles, so changes made through the adapter or through the
     * static list both appear after a notify.
     */
    class SceneEleAdapter extends BaseAdapter {
        private List<SceneAssEleItem> items;

        public SceneEleAdapter(List<SceneAssEleItem> items) {
            this.items = items;
        }

        public void removeItem(int position) {
            items.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Accepts positions from 0 to size, and a position equal to size adds the item at the end.
         */
        public void insertItem(SceneAssEleItem item, int position) {
            items.add(position, item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView.
            View dataBinding = LayoutInflater.from(context).inflate(R.layout.item_scene_ass_ele_dragsortlistview, parent, false);
            TextView textName = (TextView) dataBinding.findViewById(R.id.textview);
            ImageView imv_type = (ImageView) dataBinding.findViewById(R.id.imv_scene_ass_ele_type);
            TextView time = (TextView) dataBinding.findViewById(R.id.tv_delay_time);
            // Delay rows show the delay in seconds. Device rows show their first time range as
            // start--end followed by "execute …", or hide the time text when they have no ranges.
            if (items.get(position) instanceof CardBean ) {
                CardBean delayItem = (CardBean)items.get(position);
                time.setVisibility(View.VISIBLE);
                textName.setText(delayItem.getElectricName());
                time.setText(delayItem.getDelayTime() + "\r\r秒");
                imv_type.setImageResource(R.drawable.ic_delay);
            }else{
                textName.setText(items.get(position).getElectricName());
                imv_type.setImageResource(DeviceIconResolver.getImageIcon(items.get(position).getElectricImg()));
                if (items.get(position).getChildList() != null && items.get(position).getChildList().size() > 0) {
                    time.setVisibility(View.VISIBLE);
                    Credentials credentials = items.get(position).getChildList().get(0);
                    StringBuilder builder = new StringBuilder(credentials.getUsername()).append("--").append(credentials.getPassword()).append("\r\r").append(getString(R.string.execute)).append("\r\r").append("...");
                    time.setText(builder.toString());
                } else {
                    time.setVisibility(View.GONE);
                }
            }

            return dataBinding;
        }

    }

    /**
     * Applies the picked delay. options1 indexes delayItems, so index 9 is the entry built from
     * 10. With no selectedDelay the new delay is added at the end. Otherwise the tapped entry's
     * delay is changed in place and keeps its position.
     */
    class DelaySelectListener implements OnOptionsSelectListener {
        @Override
        public void onOptionsSelect(int options1, int option2, int options3, View v) {
            Logger.logInfo("延时", "selectPos:" + options1);
            CardBean item = new CardBean(delayItems.get(options1).getDelayTime());
            item.setElectricName(getString(R.string.scene_delay));
            item.setAssScene(true);

            if(selectedDelay == null){
                sceneEles.add(item);
            }else{
                selectedDelay.delayTime = item.getDelayTime();
            }
            sceneAdapter.notifyDataSetChanged();
            // Clearing the selection makes the next pick from the add-delay item add a new entry
            // instead of changing the last one that was tapped.
            selectedDelay = null;
        }
    }
}
