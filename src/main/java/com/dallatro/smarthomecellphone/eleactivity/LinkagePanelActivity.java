/*
 * Shows each switch port of the electric device passed in the "eleObject" extra as a list row,
 * together with the element that port is linked to on the server, and lets the user link or unlink
 * ports. initPanels builds one LinkPanelBean per port, and onResume then asks the server for the
 * current links. The handler's case 1 hands the reply to applyLinkInfo, which attaches linked
 * elements to beans by port and derives linkType. Outside edit mode, tapping a row's link text
 * opens ChooseLinkagePanelActivity; in edit mode, tapping the icon calls unbindLinkPanel, and a
 * successful reply re-requests the links. When SysApplication.cameraVersion is 563 or higher, a
 * link-type row lets the user pick type 1 or type 2.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.ChooseLinkagePanelActivity;
import com.dallatro.smarthomecellphone.dialog.ActionSheet;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.LinkPanelBean;
import com.dallatro.smarthomecellphone.model.MultiElectric;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkagePanelActivity extends BaseActivity {

    /**
     * One bean per port, built once in initPanels; a bean's index here is the position that the
     * adapter stores as view tag and the click listeners read back.
     */
    private List<LinkPanelBean> linkPanels = new ArrayList<>();
    private ListView listView;
    /**
     * Stays 0 until the user picks a type or applyLinkInfo copies it from the first linked bean; 1
     * is shown with the by-host string and 2 with the by-element string.
     */
    private int linkType;
    private TextView linkTypeView;

    /**
     * Ports named in the last successful server reply; applyLinkInfo uses it to clear the linked
     * element of every other port.
     */
    private ArrayList<Integer> selectedPanelIds = new ArrayList<>();
    private PanelAdapter adapter;
    private boolean editMode = false;
    private TextView chooseAllView;
    private Electric electric;
    private Electric assocElectric;
    /**
     * Flips between edit and normal mode; notifyDataSetChanged is needed because getView chooses
     * the delete or the linked icon from editMode.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!editMode) {
                editMode = true;
                chooseAllView.setText(R.string.FINISH);
                adapter.notifyDataSetChanged();
            } else {
                editMode = false;
                chooseAllView.setText(R.string.edit);
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Only acts outside edit mode; the view tag is the list position set in getView.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!editMode) {
                int index = (int) v.getTag();
                LinkPanelBean panel = linkPanels.get(index);
                Intent intent = new Intent(LinkagePanelActivity.this, ChooseLinkagePanelActivity.class);
                intent.putExtra("eleObj", electric);
                // These two device types always send position -1, so the chooser is not tied to
                // one port; other types send the bean's port.
                if (electric.getElectricType().equals("DoublePanel") || electric.getElectricType().equals("DoubleControlDimmer1")) {
                    intent.putExtra("position", -1);
                } else {
                    intent.putExtra("position", panel.getPort());
                }
                intent.putExtra("linkType", linkType);
                // A linked port passes its linked element and replaces the linkType extra with the
                // bean's stored type. An unlinked port on a host at version 563 or higher needs a
                // chosen type first, so with linkType still 0 it shows a toast and returns without
                // starting the chooser.
                if (panel.getItem() != null) {
                    assocElectric = panel.getItem();
                    intent.putExtra("assElepanel", assocElectric);//关联的元素，和联动中的相关信息
                    intent.putExtra("linkType", panel.getLinkType());//关联控制的类型
                } else if (SysApplication.cameraVersion >= 563) {
                    if (linkType == 0) {
                        ToastUtil.showLong(context, getString(R.string.interconnection_type_choose));
                        return;
                    }
                }
                startActivity(intent);
            }
        }
    };
    /**
     * Only acts in edit mode and only on linked rows. DoublePanel unbinds through the device's own
     * node with bit -1. Other types unbind the linked element's node and port.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editMode) {
                int index = (int) v.getTag();
                LinkPanelBean panel = linkPanels.get(index);
                if (panel.getItem() != null) {
                    Logger.logInfo("解除连体，", panel.toString());
                    if (electric.getElectricType().equals("DoublePanel")) {
                        unbindLinkPanel(electric.getElectricNodeId(), -1, electric.getDeviceId());
                    } else {
                        unbindLinkPanel(panel.getItem().getElectricNodeId(), panel.getItem().getElectricZwavePort(),
                                panel.getItem().getDeviceId());
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_linkage_panel);
        listView = findViewById(R.id.linkage_panel);
        chooseAllView = findViewById(R.id.choose_all_cb);
        chooseAllView.setOnClickListener(editClickListener);
        setupTitleBar();
        RelativeLayout rlLinkType = findViewById(R.id.rlLinkType);
        linkTypeView = findViewById(R.id.tvLinkType);

        System.out.println("主机版本：" + SysApplication.cameraVersion);
        if (SysApplication.cameraVersion < 563) {
            rlLinkType.setVisibility(View.GONE);
        } else {
            rlLinkType.setVisibility(View.VISIBLE);
            linkTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLinkTypeDialog();
                }
            });
        }
        initPanels();
    }

    /**
     * Returns false as soon as one linked bean has a different type; unlinked beans are skipped,
     * so an empty or fully unlinked list gives true. Example: beans with types 1 (linked) and 0
     * (unlinked) give true for 1 and false for 2.
     */
    private boolean isLinkTypeCompatible(int type) {
        for (LinkPanelBean bean : linkPanels) {
            int linkType = bean.getLinkType();
            System.out.println("linkType:" + linkType);
            if (bean.getItem() != null && linkType != type) {
                return false;
            }
        }
        return true;

    }

    /**
     * Picking a type only updates linkType and its label here, and nothing is sent to the server;
     * the value reaches ChooseLinkagePanelActivity through the intent in itemClickListener.
     */
    private void showLinkTypeDialog() {
        new ActionSheet(this).create().addItem(getString(R.string.interconnection_by_host), ActionSheet.ActionSheetColor.Black, new ActionSheet.SheetClickListener() {
            @Override
            public void onClick(int which) {
                if (!isLinkTypeCompatible(1)) {
                    ToastUtil.showLong(context, getString(R.string.interconnection_clear_tip));
                } else {
                    linkType = 1;//联动类型

                    linkTypeView.setText(R.string.interconnection_by_host);
                }

            }
        }).addItem(getString(R.string.interconnection_by_ele), ActionSheet.ActionSheetColor.Black, new ActionSheet.SheetClickListener() {
            @Override
            public void onClick(int which) {
                if (!isLinkTypeCompatible(2)) {
                    ToastUtil.showLong(context, getString(R.string.interconnection_clear_tip));
                } else {
                    linkType = 2;//联动类型
                    linkTypeView.setText(R.string.interconnection_by_ele);
                }

            }
        }).show();
    }

    /**
     * The "eleObject" extra must be present, since its type is read at once. SLLTC devices take
     * ports from each sub-element, devices with a non-empty multi list take one port per entry,
     * and any other device becomes a single row for its own port. Example: an SLLTC device whose
     * sub-elements have 3 multi entries and none gives 4 rows.
     */
    private void initPanels() {
        electric = (Electric) getIntent().getSerializableExtra("eleObject");
        if (electric.getElectricType().contains("SLLTC")) {
            for (Electric ele : electric.getSlltcList()) {
                // A sub-element whose multi list is null or empty contributes one row for its own
                // port.
                if (ele.getMulitList() == null || (ele.getMulitList() != null && ele.getMulitList().size() == 0)) {
                    LinkPanelBean bean = new LinkPanelBean();
                    bean.setEleName(ele.getElectricName());
                    bean.setPort(ele.getElectricZwavePort());
                    bean.setEleName(ele.getElectricName());
                    linkPanels.add(bean);
                } else {
                    for (MultiElectric ele1 : ele.getMulitList()) {
                        LinkPanelBean bean = new LinkPanelBean();
                        bean.setEleName(ele1.getEleName());
                        bean.setPort(ele1.getElePort());
                        bean.setEleName(ele1.getEleName());
                        linkPanels.add(bean);
                    }
                }

            }
        } else if (electric.getMulitList() != null && electric.getMulitList().size() > 0) {
            for (MultiElectric ele : electric.getMulitList()) {
                LinkPanelBean bean = new LinkPanelBean();
                bean.setEleName(ele.getEleName());
                bean.setPort(ele.getElePort());
                bean.setEleName(ele.getEleName());
                linkPanels.add(bean);
            }
        } else {
            LinkPanelBean bean = new LinkPanelBean();
            bean.setEleName(electric.getElectricName());
            bean.setPort(electric.getElectricZwavePort());
            bean.setEleName(electric.getElectricName());
            linkPanels.add(bean);
        }
        adapter = new PanelAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestLinkInfo(electric.getElectricNodeId(), electric.getDeviceId());
    }

    public void setupTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle(getResources().getString(R.string.ele_linkage_panel));
    }

    /**
     * Sends getDCPByNid by default, or getDCDByNid for DoubleControlDimmer1. what = 1 makes the
     * handler treat the reply as link data.
     */
    private void requestLinkInfo(int nodeId, String devId) {
        String command = "getDCPByNid";
        switch (electric.getElectricType()) {
            case "DoubleControlDimmer1":
                command = "getDCDByNid";
                break;
        }
        Message message = handler.obtainMessage();
        message.what = 1;
        sendDatatoServer(command + "?nid=" + nodeId + "&devId=" + devId, message);
    }

    /**
     * @param nid 连体控制器nid
     * @param bit 移除的开关port
     */
    private void unbindLinkPanel(int nid, int bit, String devId) {
        // Only the default form carries the bit; the DoubleControlDimmer1 form names the node and
        // device alone. what = 2 routes the reply to the unbind branch of the handler.
        String command = "delDCPRel?nid=" + nid + "&bit=" + bit + "&devId=" + devId;
        switch (electric.getElectricType()) {
            case "DoubleControlDimmer1":
                command = "delDCDRel?nid=" + nid + "&devId=" + devId;
                break;
        }
        Message message = handler.obtainMessage();
        message.what = 2;
        sendDatatoServer(command, message);
    }

    /**
     * Each array entry holds a port of this device (ZWavePort), an optional type, and a BindDCP
     * list of linked elements. The entry is matched to the bean with the same port. An entry whose
     * port matches no bean leaves panel null, and the exception raised when it is used is caught
     * below, which stops processing the remaining entries.
     */
    private void applyLinkInfo(JSONArray array) {
        selectedPanelIds.clear();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                int port = json.getInt("ZWavePort");
                JSONArray panels = json.getJSONArray("BindDCP");
                LinkPanelBean panel = null;
                for (LinkPanelBean bean : linkPanels) {
                    if (port == bean.getPort()) {
                        panel = bean;
                        break;
                    }
                }
                if (!json.isNull("type")) {
                    panel.setLinkType(json.getInt("type"));
                }
                // Each bound object replaces the bean's item, so when BindDCP holds two elements,
                // only the second one stays linked.
                for (int j = 0; j < panels.length(); j++) {
                    JSONObject jsonObject = panels.getJSONObject(j);
                    Electric ele = new Electric();
                    ele.setElectricStatus(jsonObject.getInt("Status"));
                    ele.setElectricType(jsonObject.getString("ElectricType"));
                    ele.setElectricNodeId(jsonObject.getInt("NodeId"));
                    ele.setElectricName(jsonObject.getString("ElectricName"));
                    ele.setElectricZwavePort(jsonObject.getInt("ZWavePort"));
                    ele.setElectricId(jsonObject.getInt("ElectricID"));
                    ele.setElectricImg(jsonObject.getString("ElectricIcon"));
                    ele.setRoomId(jsonObject.getInt("Rid"));
                    if (!jsonObject.isNull("authorized")) {
                        ele.setElectricLevel(jsonObject.getInt("authorized"));
                    }
                    if (!jsonObject.isNull("devId")) {
                        ele.setDeviceId(jsonObject.getString("devId"));
                    }
                    panel.setItem(ele);
                }
                selectedPanelIds.add(port);
            }
            // Ports the server no longer reports lose their element, so a port unbound on the
            // server shows as unlinked after the refresh.
            for (LinkPanelBean bean : linkPanels) {
                if (!selectedPanelIds.contains(bean.getPort())) {
                    bean.setItem(null);
                }
            }
            adapter.notifyDataSetChanged();

            // linkType and its label come from the first linked bean in list order. With no linked
            // bean, both keep their previous values.
            for (LinkPanelBean linkPanelBean : linkPanels) {
                if (linkPanelBean.getItem() != null) {
                    linkType = linkPanelBean.getLinkType();
                    if (linkType == 1) {
                        linkTypeView.setText(R.string.interconnection_by_host);
                    } else if (linkType == 2) {
                        linkTypeView.setText(R.string.interconnection_by_ele);
                    }
                    break;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every reply first dismisses the loading dialog. In case 1, status 1 applies the data, and
     * any other status clears all links and shows the server's msg. In case 2, only status 1
     * triggers a fresh link request; a failed unbind changes nothing on screen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            loadingDialog.dismissDialog();
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        String message = json.getString("msg");
                        if (json.getInt("status") == 1) {
                            JSONArray array = json.getJSONArray("data");
                            Logger.logInfo("array.size..", "" + array.length());
                            applyLinkInfo(array);
                        } else {
                            selectedPanelIds.clear();
                            for (LinkPanelBean bean : linkPanels) {
                                bean.setItem(null);
                            }
                            ToastUtil.showLong(LinkagePanelActivity.this, message);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    Logger.logInfo("取消绑定", msg.obj.toString());
                    loadingDialog.dismissDialog();
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        if (json.getInt("status") == 1) {
                            requestLinkInfo(electric.getElectricNodeId(), electric.getDeviceId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lists linkPanels directly, so its item positions are the same indices the click listeners
     * use.
     */
    class PanelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return linkPanels.size();
        }

        @Override
        public Object getItem(int position) {
            return linkPanels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is ignored.
            convertView = View.inflate(LinkagePanelActivity.this, R.layout.adapter_linkage_panel, null);
            TextView panelName = convertView.findViewById(R.id.tv_linkage_panelname);
            ImageView imgLinkagepanel = convertView.findViewById(R.id.img_linkagepanel);
            TextView isLinkage = convertView.findViewById(R.id.tv_linked_object);
            ImageView linkStatus = convertView.findViewById(R.id.tv_link_icon);

            LinkPanelBean bean = linkPanels.get(position);
            // This local electric is the linked element; the device shown by the screen is reached
            // below through LinkagePanelActivity.this.electric.
            Electric electric = bean.getItem();

            isLinkage.setTag(position);
            linkStatus.setTag(position);
            convertView.setTag(position);
            isLinkage.setOnClickListener(itemClickListener);
            linkStatus.setOnClickListener(deleteClickListener);
            panelName.setText(bean.getEleName());
            System.out.println("electric:" + electric);
            if (electric != null) {
                // A linked element whose status is 0 is drawn in gray; any other status is drawn
                // in black.
                if (electric.getElectricStatus() == 0) {
                    isLinkage.setTextColor(getResources().getColor(R.color.gray_light));
                } else {
                    isLinkage.setTextColor(getResources().getColor(R.color.black));
                }

                isLinkage.setText(electric.getElectricName() + "-" + electric.getElectricZwavePort());
                if (editMode) {
                    linkStatus.setImageResource(R.drawable.delete);
                } else {
                    linkStatus.setImageResource(R.drawable.icon_linkage_true);
                }
                // Overrides the text set above: DoubleControlDimmer1 devices show the name alone
                // with the dimmer icon, and others show name and port, e.g. "Lamp-2", with the
                // bulb icon.
                if (LinkagePanelActivity.this.electric.getElectricType().equals("DoubleControlDimmer1")) {
                    isLinkage.setText(electric.getElectricName());
                    imgLinkagepanel.setImageResource(R.drawable.dimmer);
                } else {
                    isLinkage.setText(electric.getElectricName() + "-" + electric.getElectricZwavePort());
                    imgLinkagepanel.setImageResource(R.drawable.bulb_on);
                }

            } else {
                // Unlinked rows show a placeholder text and the link icon whatever the mode, and
                // deleteClickListener ignores them because their item is null.
                isLinkage.setText(R.string.ele_op_title);
                linkStatus.setImageResource(R.drawable.linkage_inter_relasion);
            }
            return convertView;
        }
    }

}
