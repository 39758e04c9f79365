/*
 * Fills each row of a list of devices tied to a scene with the device name, its room, a text
 * summary of the command the scene sends and, on some settings, a 有/无 marker. getView inflates or
 * reuses a row through the ViewHolder and then calls buildStatusText. buildStatusText parses the
 * item's JSON command, writes the parsed value back into the item's status, and picks a text form
 * from the device type string. localize turns fixed Chinese keys into string resources. The marker
 * reads the status that buildStatusText writes, so the text must be built before the marker is
 * set.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.CardBean;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;
import com.dallatro.smarthomecellphone.model.SceneAssMulitEleItem;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 情景关联电器Adapter类
 */
public class SceneAssEleinfoItemAdapter extends BaseAdapter {
	/**
	 * Log tag used by the constructor and the multi-lamp branch; the VRVAircond and SLLTC branches
	 * log under their own literal tags instead.
	 */
	private final String tag = "SceneAssEleinfoItemAdapter";
	
	/**
	 * Row layout inflated for each new row; it must contain the name, room_name_tv, cmd_tv and
	 * authoriy views looked up in getView.
	 */
	private int layoutId = R.layout.adapter_scene_ass_ele_info_item;
	private Context context;
	/**
	 * The caller's own list, not a copy, so changes the caller makes to it are seen by getCount
	 * and getView; the constructor casts to ArrayList, so a List of another class throws
	 * ClassCastException there.
	 */
	private ArrayList<SceneAssEleItem> items;
	
	public SceneAssEleinfoItemAdapter(Context context, List<SceneAssEleItem> items) {
		this.context = context;
		this.items = (ArrayList<SceneAssEleItem>) items;
		
		// Logs the row count at creation; items must be non-null because size() is called here.
		Logger.logInfo(tag, ""+items.size());
	}

	@Override
	public int getCount() {
	    // The row count follows the live list size, so rows the caller adds or removes show on the
	    // next call.
	    return items.size();
	}

	@Override
	public Object getItem(int position) { return items.get(position); }

	/**
	 * The position doubles as the id, so ids change when items move in the list.
	 */
	@Override
	public long getItemId(int position) { return position; }

	/**
	 * Binds one row: reuses or creates the row views, fills name and room straight from the item,
	 * builds the command text, then sets the authority column, which depends on a status written
	 * while that text is built.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so a new row is inflated, its
		// four TextViews are found once and kept in a ViewHolder stored as the view tag; a
		// recycled row takes that holder back from its tag, avoiding repeated findViewById calls.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, null);
			
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.roomNameView = (TextView) convertView.findViewById(R.id.room_name_tv);
			viewHolder.cmdView = (TextView) convertView.findViewById(R.id.cmd_tv);
			viewHolder.authorityView= (TextView) convertView.findViewById(R.id.authoriy);
			convertView.setTag(viewHolder);
		}else {
	        // The tag must be the ViewHolder set when this row was first inflated.
	        viewHolder = (ViewHolder) convertView.getTag();
        }
		
		
		SceneAssEleItem sceneItem = items.get(position);
		viewHolder.nameView.setText(sceneItem.getElectricName());
        viewHolder.roomNameView.setText(sceneItem.getRoomName());
		
		
		// Building the text also stores the parsed command value in the item's electricStatus,
		// which the authority check below reads.
		String cmd = buildStatusText(sceneItem);
		// Most branches end each line with a newline, so one trailing newline is dropped to avoid
		// an empty last line. Example: "Lamp\r\r>\r\rOn\n" becomes "Lamp\r\r>\r\rOn", while text
		// with no trailing newline, such as the power-only labels, is left as is.
		if(cmd.length() > 0) {
			String lastChar = cmd.substring(cmd.length() - 1);
			if (lastChar.equals("\n")) {
				cmd = cmd.substring(0, cmd.length() - 1);
			}
        }
		// 复用的行也要刷新，避免显示上一项的指令
		viewHolder.cmdView.setText(cmd);
		
		// When the static cameraVersion is 400 or higher, the fourth column shows 有 for an
		// electricStatus of exactly 1 and 无 for any other value; otherwise the column is hidden.
		if(SysApplication.cameraVersion >= 400) {
            String auth = "";
            // electricStatus here is the value buildStatusText just parsed from the item's "value"
            // field, or 0 when that field is absent or the JSON did not parse.
            if(sceneItem.getElectricStatus() == 1) auth = "有";
            else auth = "无";
            viewHolder.authorityView.setText(auth);
        } else {
            viewHolder.authorityView.setVisibility(View.GONE);
        }
		
		return convertView;
	}

    /**
     * Turns one item's stored command into display text. The item's jsonStr is parsed first for
     * the numeric "value" and the "iface" command name; then the item's electricType string
     * selects one branch of the if/else chain. Each branch appends lines made of a name, the
     * separator "\r\r>\r\r", a localized label and usually a newline. A type that matches no
     * branch, or a branch whose cases all miss, appends no lines.
     */
    private String buildStatusText(SceneAssEleItem sceneItem) {
        // Every branch appends to this one buffer, which is returned as the row's command text.
        StringBuffer cmdStr = new StringBuffer();

        // electricType selects the branch below; every test uses equals except SLLTC, which uses
        // contains, so any type containing that text goes to the SLLTC branch.
        String sceneData = sceneItem.getElectricType();
        String iface = "";
        // state stays 0 when "value" is absent or null, so a missing value reads as off in the
        // branches that test state.
        int state = 0;
        JSONObject ja = null;
        // The steps fail independently: a bad jsonStr leaves ja null, while good JSON with no
        // "iface" keeps ja and any state already read but leaves iface empty, so the iface-based
        // branches append nothing.
        try {
            ja = new JSONObject(sceneItem.getJsonStr());
            Logger.logInfo("jsonStr:", ja.toString());
            if(!ja.isNull("value")) state = ja.getInt("value");
            iface = ja.getString("iface");
        }catch (Exception e) {}

        // The parsed value is written back into the item on every call, even when parsing failed,
        // so getView can show the authority marker from it.
        sceneItem.setElectricStatus(state);

        // Without parsed JSON no branch runs and the row shows no command; the later branches can
        // therefore use ja without a null check.
        if(null == ja) {
            return "";
        }else if(sceneData.equals("multilamp2") || sceneData.equals("multilamp3") || sceneData.equals("multilamp4")) { //多路灯
            try {
                // port defaults to 0 and bit defaults to port, so with neither key the channel is
                // 0; a bit of -1 selects the whole device. Example: {"port":2} gives bit 2, while
                // {"port":2,"bit":-1} gives -1.
                int port = 0;
                if(!ja.isNull("port")) {
                    port = ja.getInt("port");
                }
                int bit = port;
                if(!ja.isNull("bit")) {
                    bit = ja.getInt("bit");
                }
                Logger.logVerbose(tag, "multilamp2:"+ja.toString());
                if(sceneItem.getSceneAssMultiChilds() == null) {
                    Logger.logVerbose(tag, "getSceneAssMultiChilds:null");
                }
                // The whole-device line is used when bit is -1 or the item has no child list, and
                // only then is iface read for a single line; with children and a real channel, one
                // line is written per child instead.
                if(bit == -1 //总控
                        || sceneItem.getSceneAssMultiChilds() == null) {
                    //总控
                    if(iface.equals("setOn")) {
                        cmdStr.append(sceneItem.getElectricName() + "\r\r>\r\r"+localize("全开")+"\n");
                    } else if(iface.equals("setOff")) {
                        cmdStr.append(sceneItem.getElectricName() + "\r\r>\r\r"+localize("全关")+"\n");
                    } else if(iface.equals("setSwitch")) {
                        // setSwitch reads "value" strictly: if it is missing, getInt throws a
                        // JSONException, which the catch below swallows, leaving no text for this
                        // item.
                        state = ja.getInt("value");

                        if(state == 0) cmdStr.append(sceneItem.getElectricName() + "\r\r>\r\r"+localize("全关")+"\n");
                        else 	cmdStr.append(sceneItem.getElectricName() + "\r\r>\r\r"+localize("全开")+"\n");
                    }

                } else {
                    //单控
                    ArrayList<SceneAssMulitEleItem> childs = sceneItem.getSceneAssMultiChilds();
                    Logger.logVerbose(tag, "multilamp2:"+childs.size());
                    // setOn and setOff give every child the same label; any other iface uses each
                    // child's own eleStatus, where any value above 0 counts as on. Example: under
                    // setSwitch, children with status 1 and 0 give one 开 line and one 关 line.
                    for(int i = 0; i < childs.size(); i ++) {
                        if(iface.equals("setOn")) {
                            cmdStr.append(childs.get(i).getEleName() + "\r\r>\r\r"+localize("开")+"\n");
                        } else if(iface.equals("setOff")) {
                            cmdStr.append(childs.get(i).getEleName() + "\r\r>\r\r"+localize("关")+"\n");
                        }else {
                            //单控
                            if(childs.get(i).getEleStatus() > 0) {
                                cmdStr.append(childs.get(i).getEleName() + "\r\r>\r\r"+localize("开")+"\n");
                            } else {
                                cmdStr.append(childs.get(i).getEleName() + "\r\r>\r\r"+localize("关")+"\n");
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // A JSONException ends this branch; lines already appended are kept.
                e.printStackTrace();
            }

        }


        else if(sceneData.equals("86TypeSocket")) {
            try {
                // Unlike the top-level parse, "value" is required here: 0 shows all off, any other
                // number all on, and a missing key appends nothing.
                if(ja.getInt("value") == 0) {
                    cmdStr.append(sceneItem.getElectricName() + "\r\r>\r\r"+localize("全关")+"\n");
                } else {
                    cmdStr.append(sceneItem.getElectricName() + "\r\r>\r\r"+localize("全开")+"\n");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(sceneData.equals("VRVAircond")) {  //大金空调
            try {
                // This branch ignores the parsed iface and reads the separate sceneCode JSON array
                // string instead.
                Logger.logInfo("大金空调_", "portsStr:" +sceneItem.getSceneCode());

                // A null sceneCode shows off. Otherwise the array is scanned for the first object
                // whose iface is VRVairPower; an Onoff of 1 in its "value" object shows 开, 0 shows
                // 关, any other number shows nothing, and the loop stops at that first match either
                // way.
                if(sceneItem.getSceneCode() != null) {
                    JSONArray ja_ = new JSONArray(sceneItem.getSceneCode());
                    for (int i = 0; i < ja_.length(); i ++) {
                        JSONObject jo = ja_.optJSONObject(i);
                        if(jo.getString("iface").equals("VRVairPower")) {
                            JSONObject dja = jo.getJSONObject("value");
                            int Onoff = dja.getInt("Onoff");
                            if(Onoff == 1) { //开
                                cmdStr.append(localize("开") + "\n");
                            } else if(Onoff == 0){
                                cmdStr.append(localize("关") + "\n");
                            }
                            break;
                        }
                    }
                } else { //关
                    cmdStr.append(localize("关") + "\n");
                }
            } catch (Exception e) {
                // Any error while scanning, such as a missing key, ends the branch with whatever
                // text was already appended.
                e.printStackTrace();
            }
        }else if(sceneData.equals("DoublePanel2") || sceneData.equals("DoublePanel3")) {
            try {
                // Each child carries its own jsonStr with "value" and "bit"; its line shows the
                // parent name, a dash and the bit as the channel number. Example: parent "Panel"
                // with child {"value":1,"bit":2} gives "Panel-2\r\r>\r\r" followed by the on
                // label. With no child list nothing is shown.
                if(sceneItem.getSceneAssMultiChilds() != null) {
                    ArrayList<SceneAssMulitEleItem> childs = sceneItem.getSceneAssMultiChilds();
                    for(int i = 0; i < childs.size(); i ++) {
                        SceneAssMulitEleItem childItem = childs.get(i);

                        JSONObject jo = new JSONObject(childItem.getJsonStr());
                        // state is overwritten by each child, so after this loop it no longer
                        // holds the top-level value.
                        state = jo.getInt("value");
                        int channel = jo.getInt("bit");

                        //单控
                        if(state == 0) {
                            cmdStr.append(sceneItem.getElectricName()+"-"+channel+ "\r\r>\r\r"+localize("关")+"\n");
                        } else {
                            cmdStr.append(sceneItem.getElectricName()+"-" +channel+ "\r\r>\r\r"+localize("开")+"\n");
                        }
                    }
                }

            } catch (JSONException e) {
                // A child missing "value" or "bit" throws here, and the remaining children are
                // skipped.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else if(sceneData.equals("multidimmer2") || sceneData.equals("multidimmer3") || sceneData.equals("multidimmer4")) {
            //多路调光灯
            try {

                // Same channel rule as the multi-lamp branch: bit falls back to port, and either
                // -1 or a missing child list selects the whole-device line.
                int port = 0;
                if(!ja.isNull("port")) {
                    port = ja.getInt("port");
                }
                int bit = port;
                if(!ja.isNull("bit")) {
                    bit = ja.getInt("bit");
                }

                // The whole-device line shows the item's electricLevel as a percent, and per-child
                // lines show each child's eleStatus as a percent. Example: an electricLevel of 60
                // gives the all-brightness label, the separator and "60%".
                if(bit == -1 	//总控
                        || sceneItem.getSceneAssMultiChilds() == null) {

                    //总控
                    cmdStr.append(localize("全部亮度")
                            + "\r\r>\r\r" + sceneItem.getElectricLevel()+"%\n");

                } else {
                    //单控

                    ArrayList<SceneAssMulitEleItem> childs = sceneItem.getSceneAssMultiChilds();
                    // One line per child; this loop does not read iface.
                    for(int i = 0; i < childs.size(); i ++) {
                        //单控
                        cmdStr.append(childs.get(i).getEleName()
                                + "\r\r>\r\r" + childs.get(i).getEleStatus()+"%\n");
                    }

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }else if(
                sceneData.equals("multilamp") ||
                        sceneData.equals("autodoor") ||
                        sceneData.equals("doorlock") ||
                        sceneData.equals("faucet") ||
                        sceneData.equals("switchSocket") ||
                        sceneData.equals("window1g") ||
                        sceneData.equals("dirtCollector") ||
                        sceneData.equals("smartLock") ||
                        sceneData.equals("strongelemachine") ||
                        sceneData.equals("weakelemachine") ||
                        sceneData.equals("strongelemachine1") ||

                        sceneData.equals("daikinPPanel") || //大金面板
                        sceneData.equals("DAIKIN_AC") || //大金空调
                        sceneData.equals("DoublePanel") ||//双路面板

                        sceneData.equals("DoubleControlDimmer1") ||
                        sceneData.equals("FT145k19")

        ) {
            // These types share plain on/off handling. setOn and setOff are generic, daikinOpen
            // and daikinClose serve the panel type, and SetDCP and SetDCD use the state read from
            // "value" at the top, 0 for off and anything else for on. Any other iface produces
            // nothing.
            if(iface.equals("setOn")) {
                cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("开")+"\n");
            } else if(iface.equals("setOff")) {
                cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("关")+"\n");
            }



            else if(iface.equals("daikinOpen")) {  //大金面板
                cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("开")+"\n");
            } else if(iface.equals("daikinClose")) {
                cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("关")+"\n");
            }

            else if(iface.equals("SetDCP")) {       //双路面板
                if(state == 0) {
                    cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("关")+"\n");
                } else {
                    cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("开")+"\n");
                }
            } else if(iface.equals("SetDCD")) {     //双路调光
                if(state == 0) {
                    cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("关")+"\n");
                } else {
                    cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("开")+"\n");
                }
            }


        }else if(sceneData.equals("multidimmer")) {	//调光灯
            // The single dimmer shows the item's electricLevel rather than the parsed value.
            // Example: a level of 45 gives the brightness label, the separator and "45%".
            cmdStr.append(localize("亮度")
                    + "\r\r>\r\r" + sceneItem.getElectricLevel() +"%\n");
        }
        else if(sceneData.equals("rollershutter") || sceneData.equals("curtain2g") ||
                sceneData.equals("autowindow") || sceneData.equals("hanger") ||
                sceneData.equals("eleTurndoor")
                ) {	//卷帘窗
            // These types show the item's electricLevel as a percent with the position label,
            // whatever the iface.
            cmdStr.append(localize("位置")
                    + "\r\r>\r\r" + sceneItem.getElectricLevel()+"%\n");
        }else if(sceneData.equals("curtain")) {
            // For this type setOn is labeled 关 and setOff 开, the reverse of the generic on/off
            // group above.
            if(iface.equals("setOn")) {
                cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("关")+"\n");
            } else if(iface.equals("setOff")) {
                cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("开")+"\n");
            }
        }
        else if(sceneData.equals("SLWMZN")) {
            // setOn shows 升 and setOff shows 降; cagelifter below uses the opposite mapping.
            if(iface.equals("setOn")) {
                cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("升")+"\n");
            } else if(iface.equals("setOff")) {
                cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("降")+"\n");
            }
        }
        else if(sceneData.equals("dvd") || sceneData.equals("tv") ||
                sceneData.equals("projector") || sceneData.equals("fan") ||

                sceneData.equals("wifiDVD") || sceneData.equals("wifiTV") ||
                sceneData.equals("wifiFan") || sceneData.equals("wifiDVB")
                ) {//dvd和tv
            // These types show only the power label, with no name, separator or newline.
            cmdStr.append(""+localize("电源"));
        } else if(sceneData.equals("aircond")) {
            // btnIndex 0 shows power on and any other index power off; a missing btnIndex stays 0
            // and so reads as power on. The next two branches apply the same rule.
            int btnIndex = 0;
            try {
                btnIndex = ja.getInt("btnIndex");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(btnIndex == 0) {
                cmdStr.append(localize("电源开"));
            } else {
                cmdStr.append(localize("电源关"));
            }
        }
        else if(sceneData.equals("Genaircond")) {
            int dvdVol = 0;
            try {
                dvdVol = ja.getInt("btnIndex");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(dvdVol == 0) {
                cmdStr.append(localize("电源开"));
            } else {
                cmdStr.append(localize("电源关"));
            }
        }
        else if(sceneData.equals("Remote")) {
            // Same btnIndex rule, but with the plain on/off labels instead of the power labels.
            int dvdVol = 0;
            try {
                dvdVol = ja.getInt("btnIndex");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(dvdVol == 0) {
                cmdStr.append(localize("开"));
            } else {
                cmdStr.append(localize("关"));
            }
        }
        else if(sceneData.equals("wifiAir") || sceneData.equals("wifiProjector")) {
            // onoff starts at 1, so a missing key shows power on; an explicit 1 is on and any
            // other number is off.
            int onoff = 1;
            try {
                onoff = ja.getInt("onoff");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(onoff == 1) {
                cmdStr.append(localize("电源开"));
            } else {
                cmdStr.append(localize("电源关"));
            }
        }else if(sceneData.equals("aircond2g")) {
            // Only the exact airBoxOpen iface is on; every other iface, including an empty one,
            // shows power off.
            if(iface.equals("airBoxOpen")) cmdStr.append(localize("电源开"));
            else cmdStr.append(localize("电源关"));
        }
        else if(sceneData.equals("ZXT110") || sceneData.equals("zxt110")) {

            // Both spellings of the type share this branch, and only zxt110Open counts as on.
            if(iface.equals("zxt110Open")) {
                cmdStr.append(localize("电源开"));
            } else {
                cmdStr.append(localize("电源关"));
            }
        }else if(sceneData.equals("delay")) { //延时

            // The delay entry must be a CardBean, or this cast throws ClassCastException; the text
            // is fixed Chinese and does not go through localize. Example: a delay of 5 gives
            // "延时:5秒".
            CardBean cb = (CardBean) sceneItem;
            cmdStr.append("延时:").append(cb.getDelayTime()).append("秒");
        }else if(sceneData.contains("SLLTC")) {
            try {
                // 读取以校验port/bit为数字，格式不对时抛出JSONException
                if(!ja.isNull("port")) {
                    ja.getInt("port");
                }
                if(!ja.isNull("bit")) {
                    ja.getInt("bit");
                }
                Logger.logInfo("SLLTC", "单控/总控:"+sceneItem.getZwPort()+",SceneAssMultiChilds == null:"+(sceneItem.getSceneAssMultiChilds() == null));
                // zwPort 2 with a child list means per-channel control, with lines built per
                // child; zwPort 1 means whole-device control chosen by nodeId, 1 for all on and 2
                // for all off; any other combination appends nothing.
                if(sceneItem.getZwPort() == 2
                    && sceneItem.getSceneAssMultiChilds() != null) {

                    //单控
                    ArrayList<SceneAssMulitEleItem> childs = sceneItem.getSceneAssMultiChilds();

                    for(int i = 0; i < childs.size(); i ++) {
                        SceneAssMulitEleItem sameti = childs.get(i);
                        String eleType = sameti.getSceneData();
                        Logger.logInfo("情景关联电器信息/连体", "子电器："+eleType);
                        String jsonStr = sameti.getJsonStr();

                        // A child's iface replaces the shared iface only when the child's JSON has
                        // one, so a child without it inherits the iface of the parent or of the
                        // previous child.
                        JSONObject childJson = new JSONObject(jsonStr);
                        if(!childJson.isNull("iface")) {
                            iface = childJson.getString("iface");
                        }
                        // Among lamp-like children, only the exact type multilamp maps setSwitch
                        // or setDCP to eleStatus; other matching types, such as DoublePanel, fall
                        // back to eleStatus for any iface other than setOn or setOff.
                        if(eleType.contains("multilamp") || eleType.contains("DoublePanel")) {
                            if(eleType.equals("multilamp")) { //多路灯
                                if(iface.equals("setOn")) {
                                    cmdStr.append(sameti.getEleName() + "\r\r>\r\r"+localize("开")+"\n");
                                } else if(iface.equals("setOff")) {
                                    cmdStr.append(sameti.getEleName() + "\r\r>\r\r"+localize("关")+"\n");
                                } else if(iface.equals("setSwitch") || iface.equals("setDCP")) {
                                    if(sameti.getEleStatus() > 0) {
                                        cmdStr.append(sameti.getEleName() + "\r\r>\r\r"+localize("开")+"\n");
                                    } else {
                                        cmdStr.append(sameti.getEleName() + "\r\r>\r\r"+localize("关")+"\n");
                                    }
                                }
                            } else {
                                //双路面板
                                if(iface.equals("setOn")) {
                                    cmdStr.append(sameti.getEleName() + "\r\r>\r\r"+localize("开")+"\n");
                                } else if(iface.equals("setOff")) {
                                    cmdStr.append(sameti.getEleName() + "\r\r>\r\r"+localize("关")+"\n");
                                } else if(sameti.getEleStatus() > 0) {
                                    cmdStr.append(sameti.getEleName() + "\r\r>\r\r"+localize("开")+"\n");
                                } else {
                                    cmdStr.append(sameti.getEleName() + "\r\r>\r\r"+localize("关")+"\n");
                                }
                            }
                        } else {
                            // Dimmer children put the brightness label straight after the child
                            // name and show eleStatus as a percent. Example: child "Hall" with
                            // status 30 gives "Hall", the brightness label, the separator and
                            // "30%".
                            if(eleType.contains("multidimmer")) { //多路调光灯
                                //调光灯显示 百分比

                                cmdStr.append(sameti.getEleName()
                                        + localize("亮度")+"\r\r>\r\r" + sameti.getEleStatus() +"%\n");
                            } else {
                                // rollershutter children show eleStatus as a percent. Curtain-like
                                // children map status 3 to 关 and 1 to 开. Any other status, like
                                // any other child type, adds no line.
                                if(eleType.equals("rollershutter")) {
                                    cmdStr.append(sameti.getEleName()+"\r\r>\r\r"+sameti.getEleStatus()+"%\n");
                                } else if(eleType.equals("curtain") || eleType.equals("window1g") || eleType.equals("rollershutterWXC")) {
                                    if (sameti.getEleStatus() == 3) {
                                        cmdStr.append(sameti.getEleName()+"\r\r>\r\r"+localize("关")+"\n");
                                    } else if (sameti.getEleStatus() == 1) {
                                        cmdStr.append(sameti.getEleName()+"\r\r>\r\r"+localize("开")+"\n");
                                    }
                                }


                            }
                        }

                    }
                }
                else if(sceneItem.getZwPort() == 1) {
                    //总控

                    if(sceneItem.getNodeId() == 1) {//开
                        // The whole-device text is fixed Chinese here and does not go through
                        // localize.
                        cmdStr.append("全开");
                    } else if(sceneItem.getNodeId() == 2) { //关
                        cmdStr.append("全关");
                    }
                }

            } catch (JSONException e) {
                // A JSONException from a bad port or bit, or from a child's jsonStr, stops the
                // branch and keeps the lines already built.
                e.printStackTrace();
            }

        }else if(sceneData.equals("rangehood") || sceneData.equals("dcabinet") ||
                sceneData.equals("inductioncooker") || sceneData.equals("waterheater") ||
                sceneData.equals("microwaveoven") || sceneData.equals("e-cooker")) {
            // Kitchen appliances: a plain setOff or setOn shows a single label, and any other
            // iface reads device-specific fields from the same parsed JSON.
            if(iface.equals("setOff")) {
                cmdStr.append(localize("关"));
            } else if(iface.equals("setOn")) {
                cmdStr.append(localize("开"));
            }
            else {
                try {
                    if(sceneData.equals("rangehood")) { //抽油烟机
                        // status matters only when speed is 3, where 0 means light off and
                        // anything else light on; speeds outside 1 to 3 append nothing.
                        int statusStr = ja.getInt("status"); //灯光状态，0：灯关
                        int speedStr = ja.getInt("speed");   //1低速，2高速，3：灯开/灯关
                        switch (speedStr) {
                            case 1://低
                                cmdStr.append(localize("低速"));
                                break;
                            case 2://高
                                cmdStr.append(localize("高速"));
                                break;
                            case 3://灯光
                                if(statusStr == 0) {
                                    cmdStr.append(localize("关灯"));
                                } else {
                                    cmdStr.append(localize("开灯"));
                                }
                                break;
                            default:
                        }
                    } else if(sceneData.equals("dcabinet")) { //消毒柜
                        // up and down arrive as strings and are parsed to int. Up values 0 to 6
                        // and down values 0 to 2 each add one line; other values add none.
                        // Example: up "2" and down "1" give an upper-layer line with the 90-minute
                        // sterilize label and a lower-layer line with the disinfect label.
                        int upLevel = Integer.parseInt(ja.getString("up"));
                        int downLevel = Integer.parseInt(ja.getString("down"));
                        switch (upLevel) {
                            case 0:
                                cmdStr.append(localize("上层")+"\r\r>\r\r"+localize("关")+"\n");
                                break;
                            case 1:
                                cmdStr.append(localize("上层")+"\r\r>\r\r"+localize("杀菌60分钟")+"\n");
                                break;
                            case 2:
                                cmdStr.append(localize("上层")+"\r\r>\r\r"+localize("杀菌90分钟")+"\n");
                                break;
                            case 3:
                                cmdStr.append(localize("上层")+"\r\r>\r\r"+localize("杀菌120分钟")+"\n");
                                break;
                            case 4:
                                cmdStr.append(localize("上层")+"\r\r>\r\r"+localize("保鲜30分钟")+"\n");
                                break;
                            case 5:
                                cmdStr.append(localize("上层")+"\r\r>\r\r"+localize("保鲜60分钟")+"\n");
                                break;
                            case 6:
                                cmdStr.append(localize("上层")+"\r\r>\r\r"+localize("保鲜90分钟")+"\n");
                                break;
                            default:
                        }
                        switch (downLevel) {
                            case 0:
                                cmdStr.append(localize("下层")+"\r\r>\r\r"+localize("关")+"\n");
                                break;
                            case 1:
                                cmdStr.append(localize("下层")+"\r\r>\r\r"+localize("消毒")+"\n");
                                break;
                            case 2:
                                cmdStr.append(localize("下层")+"\r\r>\r\r"+localize("烘干")+"\n");
                                break;
                            default:

                        }

                    } else if(sceneData.equals("inductioncooker")) { //电磁炉
                        // Levels 0 to 7 map to fixed wattage text that is not localized; other
                        // levels append nothing.
                        int levelStr = Integer.parseInt(ja.getString("level"));
                        switch (levelStr) {
                            case 0:
                                cmdStr.append("180W");
                                break;
                            case 1:
                                cmdStr.append("350W");
                                break;
                            case 2:
                                cmdStr.append("500W");
                                break;
                            case 3:
                                cmdStr.append("700W");
                                break;
                            case 4:
                                cmdStr.append("1000W");
                                break;
                            case 5:
                                cmdStr.append("1400W");
                                break;
                            case 6:
                                cmdStr.append("1600W");
                                break;
                            case 7:
                                cmdStr.append("1800W");
                                break;
                            default:
                        }

                    } else if(sceneData.equals("waterheater")) { //热水器
                        // Levels 1 to 7 map to the numbered gear labels; 0 or any other level
                        // appends nothing.
                        int levelStr = Integer.parseInt(ja.getString("level"));
                        switch (levelStr) {
                            case 1:
                                cmdStr.append(localize("1档"));
                                break;
                            case 2:
                                cmdStr.append(localize("2档"));
                                break;
                            case 3:
                                cmdStr.append(localize("3档"));
                                break;
                            case 4:
                                cmdStr.append(localize("4档"));
                                break;
                            case 5:
                                cmdStr.append(localize("5档"));
                                break;
                            case 6:
                                cmdStr.append(localize("6档"));
                                break;
                            case 7:
                                cmdStr.append(localize("7档"));
                                break;
                            default:
                        }



                    } else if(sceneData.equals("microwaveoven")) {
                        // fire values 1 to 6 pick the power-level line, and the time line is
                        // always appended, even when fire is out of range. Example: fire "4" with
                        // time "10" gives the medium-power line, then the time label, the
                        // separator, "10" and the minutes label.
                        int fireValue = Integer.parseInt(ja.getString("fire")); //火力档位
                        int time = Integer.parseInt(ja.getString("time")); //时间
                        switch (fireValue) {
                            case 1:
                                cmdStr.append(localize("火力")+"\r\r>\r\r"+localize("默认")+"\n");
                                break;
                            case 2:
                                cmdStr.append(localize("火力")+"\r\r>\r\r"+localize("低火")+"\n");
                                break;
                            case 3:
                                cmdStr.append(localize("火力")+"\r\r>\r\r"+localize("中低火")+"\n");
                                break;
                            case 4:
                                cmdStr.append(localize("火力")+"\r\r>\r\r"+localize("中火")+"\n");
                                break;
                            case 5:
                                cmdStr.append(localize("火力")+"\r\r>\r\r"+localize("中高火")+"\n");
                                break;
                            case 6:
                                cmdStr.append(localize("火力")+"\r\r>\r\r"+localize("高火")+"\n");
                                break;
                            default:
                                break;
                        }
                        cmdStr.append(localize("时间")+"\r\r>\r\r"+time+localize("分钟"));


                    } else if(sceneData.equals("e-cooker")) {
                        // Modes 1, 2 and 7 show only the mode, with no newline; modes 3 to 6 add a
                        // second line with the time taken from "t".
                        int mode = Integer.parseInt(ja.getString("level")); //模式
                        int time = Integer.parseInt(ja.getString("t")); //时间
                        switch (mode) {
                            case 1:
                                cmdStr.append(localize("模式")+"\r\r>\r\r"+localize("饭"));
                                break;
                            case 2:
                                cmdStr.append(localize("模式")+"\r\r>\r\r"+localize("快煮"));
                                break;
                            case 3:
                                cmdStr.append(localize("模式")+"\r\r>\r\r"+localize("热粥")+"\n");
                                cmdStr.append(localize("时间")+"\r\r>\r\r"+time + localize("分钟"));
                                break;
                            case 4:
                                cmdStr.append(localize("模式")+"\r\r>\r\r"+localize("营养粥")+"\n");
                                cmdStr.append(localize("时间")+"\r\r>\r\r"+time+localize("分钟"));
                                break;
                            case 5:
                                cmdStr.append(localize("模式")+"\r\r>\r\r"+localize("汤")+"\n");
                                cmdStr.append(localize("时间")+"\r\r>\r\r"+time+localize("分钟"));
                                break;
                            case 6:
                                cmdStr.append(localize("模式")+"\r\r>\r\r"+localize("蒸")+"\n");
                                cmdStr.append(localize("时间")+"\r\r>\r\r"+time+localize("分钟"));
                                break;
                            case 7:
                                cmdStr.append(localize("模式")+"\r\r>\r\r"+localize("营养保鲜"));
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // A missing field throws a JSONException here, so the text stops at whatever
                    // was already appended.
                    e.printStackTrace();
                }
            }


        }
        else if(sceneData.equals("standardswitchpanel")) {
            // This panel uses basicOn and basicOff instead of setOn and setOff.
            if(iface.equals("basicOn")) { //开
                cmdStr.append(sceneItem.getElectricName()+ "\r\r>\r\r" + localize("开") + "\n");
            } else if(iface.equals("basicOff")) { //关
                cmdStr.append(sceneItem.getElectricName()+ "\r\r>\r\r" + localize("关") + "\n");
            }

        } else if(sceneData.equals("watervalve")) {//水阀
            // The valve uses switchOn and switchOff; any other iface appends nothing.
            if(iface.equals("switchOn")) { //开
                cmdStr.append(sceneItem.getElectricName()+ "\r\r>\r\r" + localize("开") + "\n");
            } else if(iface.equals("switchOff")) { //关
                cmdStr.append(sceneItem.getElectricName()+ "\r\r>\r\r" + localize("关") + "\n");
            }

        } else if(sceneData.equals("cagelifter")) {
            // setOn shows 降, setOff shows 升 and setPosition shows the electricLevel as a percent.
            if (iface.equals("setOn")) {//降
                cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("降")+"\n");
            } else if (iface.equals("setOff")) {//升
                cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("升")+"\n");
            }else if(iface.equals("setPosition")) {
                cmdStr.append(localize("位置") + "\r\r>\r\r" + sceneItem.getElectricLevel() + "%\n");
            }
        }else if(sceneData.equals("lockgate") ){
            // setOn shows 升 and setOff shows 降, the same mapping as SLWMZN.
            if (iface.equals("setOn")) {//升
                cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("升")+"\n");
            } else if (iface.equals("setOff")) {//降
                cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("降")+"\n");
            }
        }
        else if(sceneData.equals("alarm") || sceneData.equals("JTB100806")) {
            // alarmOpen and setOn both count as on, and only setOff counts as off.
            if(iface.equals("alarmOpen") || iface.equals("setOn")) {//开
                cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("开")+"\n");
            } else if(iface.equals("setOff")) {//关
                cmdStr.append(sceneItem.getElectricName()+"\r\r>\r\r"+localize("关")+"\n");
            }
        }

        // When no branch produced text, localize is called with a key that matches none of its
        // cases, so it returns the starting value of its result and the row gets no visible
        // command.
        if(cmdStr.length() <= 0)
            cmdStr.append(localize(""));

        return cmdStr.toString();
    }

    /**
     * Holds the four row TextViews found once at inflation and reused through the row's tag on
     * later getView calls.
     */
    class ViewHolder{
		TextView nameView, roomNameView, cmdView, authorityView;
	}

	/**
	 * Maps a fixed set of Chinese keys to string resources from the adapter's Context, so labels
	 * follow the app's resources. 全开 and 全关 reuse the same resources as 开 and 关, and the power-on
	 * and power-off keys join the power string and the on or off string with "\r\r". A key
	 * matching no case returns the initial value of local, so callers must pass one of these exact
	 * keys.
	 */
	private String localize(String str) {
		String local = "";
		if(str.equals("开")) local = context.getString(R.string.ele_on);
		else if(str.equals("关")) local = context.getString(R.string.ele_off);
		else if(str.equals("停")) local = context.getString(R.string.ele_stop);
		else if(str.equals("升")) local = context.getString(R.string.ele_up);
		else if(str.equals("降")) local = context.getString(R.string.ele_down);
		else if(str.equals("全开")) local = context.getString(R.string.ele_on);
		else if(str.equals("全关")) local = context.getString(R.string.ele_off);
		else if(str.equals("电源")) local = context.getString(R.string.power);
		else if(str.equals("电源开")) local = context.getString(R.string.power) +
				"\r\r"+context.getString(R.string.ele_on);
		else if(str.equals("电源关")) local = context.getString(R.string.power) +
				"\r\r"+context.getString(R.string.ele_off);

		else if(str.equals("模式")) local = context.getString(R.string.cooker_model);
		else if(str.equals("亮度")) local = context.getString(R.string.lightness);
		else if(str.equals("全部亮度")) local = context.getString(R.string.all_lightness);
		else if(str.equals("位置")) local = context.getString(R.string.position);
		else if(str.equals("开灯")) local = context.getString(R.string.rh_light_open);
		else if(str.equals("关灯")) local = context.getString(R.string.rh_light_close);
		else if(str.equals("高速")) local = context.getString(R.string.rh_speed_high);
		else if(str.equals("低速")) local = context.getString(R.string.rh_speed_low);

		else if(str.equals("上层")) local = context.getString(R.string.dcabinet_up);
		else if(str.equals("下层")) local = context.getString(R.string.dcabinet_down);
		else if(str.equals("消毒")) local = context.getString(R.string.dcabinet_disinfect);
		else if(str.equals("烘干")) local = context.getString(R.string.dcabinet_drying);
		else if(str.equals("保鲜30分钟")) local = context.getString(R.string.dcabinet_fresh_30);
		else if(str.equals("保鲜60分钟")) local = context.getString(R.string.dcabinet_fresh_60);
		else if(str.equals("保鲜90分钟")) local = context.getString(R.string.dcabinet_fresh_90);
		else if(str.equals("杀菌60分钟")) local = context.getString(R.string.dcabinet_disinfect_60);
		else if(str.equals("杀菌90分钟")) local = context.getString(R.string.dcabinet_disinfect_90);
		else if(str.equals("杀菌120分钟")) local = context.getString(R.string.dcabinet_disinfect_120);

		else if(str.equals("1档")) local = context.getString(R.string.num_1);
		else if(str.equals("2档")) local = context.getString(R.string.num_2);
		else if(str.equals("3档")) local = context.getString(R.string.num_3);
		else if(str.equals("4档")) local = context.getString(R.string.num_4);
		else if(str.equals("5档")) local = context.getString(R.string.num_5);
		else if(str.equals("6档")) local = context.getString(R.string.num_6);
		else if(str.equals("7档")) local = context.getString(R.string.num_7);

		else if(str.equals("火力")) local = context.getString(R.string.mirc_fire_size);
		else if(str.equals("时间")) local = context.getString(R.string.cooker_time);
		else if(str.equals("默认")) local = context.getString(R.string.mirc_fire_default);
		else if(str.equals("低火")) local = context.getString(R.string.mirc_fire_low);
		else if(str.equals("中低火")) local = context.getString(R.string.mirc_fire_middle_low);
		else if(str.equals("中火")) local = context.getString(R.string.mirc_fire_middle);
		else if(str.equals("中高火")) local = context.getString(R.string.mirc_fire_middle_high);
		else if(str.equals("高火")) local = context.getString(R.string.mirc_fire_high);

		else if(str.equals("饭")) local = context.getString(R.string.cooker_meals);
		else if(str.equals("快煮")) local = context.getString(R.string.cooker_fast);
		else if(str.equals("热粥")) local = context.getString(R.string.cooker_hot_meals);
		else if(str.equals("营养粥")) local = context.getString(R.string.cooker_nutrition_gruel);
		else if(str.equals("汤")) local = context.getString(R.string.cooker_soup);
		else if(str.equals("蒸")) local = context.getString(R.string.cooker_steam);
		else if(str.equals("营养保鲜")) local = context.getString(R.string.cooker_nutrition_fresh);
		else if(str.equals("分钟")) local = context.getString(R.string.cooker_time_unit);
		else if(str.equals("没有数据")) local = context.getString(R.string.no_data);
		return local;
	}

}
