/*
 * Shows a summary of the gateway: electric, room, user, camera and scene counts, plus CPU, RAM and
 * disk usage. Each init method binds one section layout, writes its labels and icon, and keeps its
 * value TextViews, which the matching set method fills with a formatted number. onCreate posts
 * what=0. The handler then sends "summaryCount" tagged 11, and its reply fills the counts and
 * sends "getCPUMemInfo" tagged 12, so the second request is sent only after the first reply
 * arrives. JsonResponseHandler's own handleMessage runs first and supplies the status, msg and
 * json fields that both reply branches read.
 */
package com.dallatro.smarthomecellphone.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends BaseActivity {

	/**
	 * The tv* and value views show numbers; the *Info views show the row labels beside them.
	 */
	TextView tvLoop1;
	TextView tvLoop2;
	TextView tvExec_immediately;
	TextView tvExec_timing;
	TextView tvCpuUse;
	TextView tvCpuGateway;
	TextView cpuUseInfo;
	TextView cpuGatewayInfo;
	TextView ramUseInfo;
	TextView ramFreeInfo;
	TextView tvRamUse;
	TextView tvRamFree;
	TextView ramGatewayInfo;
	TextView tvRamGateway;
	TextView romUsemax;
	TextView tvRomTotal;
	TextView romFreeInfo;
	TextView tvRomFree;
	TextView tvHomeCount;
	TextView electricNormalInfo1;
	TextView electricFailedInfo1;
	TextView scene_count_now;
	TextView scene_count_time;
	TextView userCountInfo;
	TextView userOnlineInfo;
	TextView tvCameraCount;
	TextView tvUserCount;
	TextView tvUserOnline;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_info);
		HeaderBar header = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
		header.setTexts(getString(R.string.back),getString(R.string.system_info2));
		initViews();
		// Starts the request chain through the handler rather than calling requestSummary
		// directly.
		handler.sendEmptyMessage(0);
	}
	private void initViews(){
		initRoomCount();
		initSceneInfo();
		initElectricInfo();
		initUserInfo();
		initCameraCount();
		initCpuInfo();
		initRamInfo();
		initGatewayRamInfo();
		initRomInfo();
	}

	private void initRoomCount() {
		tvHomeCount = (TextView)findViewById(R.id.tvHomeCount);

		// Placeholder text until setRoomCount replaces it with the real count.
		tvHomeCount.setText(R.string.room_count);
	}

	private void setRoomCount(int count) {
		// Appends the unit "个": 3 becomes "3个".
		tvHomeCount.setText(count+"个");
	}
	private void initCameraCount() {
		tvCameraCount = (TextView)findViewById(R.id.tvCameraCount);

		tvCameraCount.setText(R.string.camera_count);
	}

	private void setCameraCount(int count) {
		tvCameraCount.setText(count+"个");
	}
	private void initElectricInfo() {
		// Each section reuses the ids title, info1, info2, value1, value2 and ivLogo. Lookups go
		// through the section's own layout, because findViewById on the activity would return the
		// first match in the whole screen.
		LinearLayout element = (LinearLayout) findViewById(R.id.ele_info_layout);
		TextView title = (TextView) element.findViewById(R.id.title);
		electricNormalInfo1 = (TextView) element.findViewById(R.id.info1);
		electricFailedInfo1 = (TextView) element.findViewById(R.id.info2);

		title.setText(R.string.ele_info);
		electricNormalInfo1.setText(R.string.ele_count_normal);
		electricFailedInfo1.setText(R.string.ele_count_failed);
		ImageView icon = (ImageView) element.findViewById(R.id.ivLogo);
		icon.setImageResource(R.drawable.sysinfo_ele);
		tvLoop1 = (TextView) element.findViewById(R.id.value1);
		tvLoop2 = (TextView) element.findViewById(R.id.value2);
	}
	/**
	 * applySummary passes normal as count1 and failed as count2.
	 */
	private void setElectricCounts(int count1, int count2) {
		tvLoop1.setText(count1+"");
		tvLoop2.setText(count2+"");
	}
	private void initUserInfo() {
		LinearLayout user = (LinearLayout) findViewById(R.id.user_info_layout);
		TextView title = (TextView) user.findViewById(R.id.title);
		userCountInfo = (TextView) user.findViewById(R.id.info1);
		userOnlineInfo = (TextView) user.findViewById(R.id.info2);

		title.setText(R.string.user_info);
		userCountInfo.setText(R.string.user_count);
		userOnlineInfo.setText(R.string.user_count_inline);
		tvUserCount = (TextView) user.findViewById(R.id.value1);
		tvUserOnline = (TextView) user.findViewById(R.id.value2);

		ImageView icon = (ImageView) user.findViewById(R.id.ivLogo);
		icon.setImageResource(R.drawable.system_user);
	}
	private void setUserCounts(int count, int online) {
		tvUserCount.setText(count+"");
		tvUserOnline.setText(online+"");
	}
	private void initSceneInfo() {
		LinearLayout scene = (LinearLayout) findViewById(R.id.scene_info_layout);
		TextView title = (TextView) scene.findViewById(R.id.title);
		scene_count_now = (TextView) scene.findViewById(R.id.info1);
		scene_count_time = (TextView) scene.findViewById(R.id.info2);

		title.setText(R.string.scene_info);
		scene_count_now.setText(R.string.scene_count_exec);
		scene_count_time.setText(R.string.scene_count_time);
		tvExec_immediately = (TextView) scene.findViewById(R.id.value1);
		tvExec_timing = (TextView) scene.findViewById(R.id.value2);

		ImageView icon = (ImageView) scene.findViewById(R.id.ivLogo);
		icon.setImageResource(R.drawable.system_scen);
	}
	private void setSceneCounts(int exec_immed, int exec_timing) {
		tvExec_immediately.setText(exec_immed+"");
		tvExec_timing.setText(exec_timing+"");
	}
	private void initCpuInfo(){
		LinearLayout cpuUse = (LinearLayout)findViewById(R.id.cpu_use_info_layout);

		TextView title = (TextView) cpuUse.findViewById(R.id.title);
		cpuUseInfo = (TextView) cpuUse.findViewById(R.id.info1);
		cpuGatewayInfo = (TextView) cpuUse.findViewById(R.id.info2);

		title.setText(R.string.cpu_use_info);
		cpuUseInfo.setText(R.string.system_cpu_use);
		cpuGatewayInfo.setText(R.string.gateway_cpu_use);

		tvCpuUse = (TextView) cpuUse.findViewById(R.id.value1);
		tvCpuGateway = (TextView) cpuUse.findViewById(R.id.value2);

		ImageView icon = (ImageView) cpuUse.findViewById(R.id.ivLogo);
		icon.setImageResource(R.drawable.system_cpu);
	}
	/**
	 * os and sm are shown as percentages: 12 becomes "12%".
	 */
	private void setCpuUsage(int os, int sm) {
		tvCpuUse.setText(os+"%");
		tvCpuGateway.setText(sm+"%");
	}
	private void initRamInfo() {
		LinearLayout ramUse = (LinearLayout)findViewById(R.id.ram_use_info_layout);

		TextView title = (TextView) ramUse.findViewById(R.id.title);
		ramUseInfo = (TextView) ramUse.findViewById(R.id.info1);
		ramFreeInfo = (TextView) ramUse.findViewById(R.id.info2);

		title.setText(R.string.ram_use_info);
		ramUseInfo.setText(R.string.ram_use_max);
		ramFreeInfo.setText(R.string.ram_free);

		tvRamUse = (TextView) ramUse.findViewById(R.id.value1);
		tvRamFree = (TextView) ramUse.findViewById(R.id.value2);
		ImageView icon = (ImageView) ramUse.findViewById(R.id.ivLogo);
		icon.setImageResource(R.drawable.system_memory);
	}
	/**
	 * Both values are shown with an "M" suffix: 512 becomes "512M".
	 */
	private void setRamUsage(int mb, int sm) {
		tvRamUse.setText(mb+"M");
		tvRamFree.setText(sm+"M");
	}
	private void initGatewayRamInfo() {
		LinearLayout ramUse = (LinearLayout)findViewById(R.id.gateway_ram_use_info_layout);

		TextView title = (TextView) ramUse.findViewById(R.id.title);
		ramGatewayInfo = (TextView) ramUse.findViewById(R.id.info1);
		title.setText(R.string.gateway_ram_use_info);
		ramGatewayInfo.setText(R.string.gateway_ram_use_count);
		TextView secondInfo = (TextView) ramUse.findViewById(R.id.info2);
		// This section shows a single value, so its second label row is hidden.
		secondInfo.setVisibility(View.GONE);

		tvRamGateway = (TextView) ramUse.findViewById(R.id.value1);
		TextView tvRamFree = (TextView) ramUse.findViewById(R.id.value2);
		ImageView icon = (ImageView) ramUse.findViewById(R.id.ivLogo);
		icon.setImageResource(R.drawable.system_netgate);
	}
	private void setGatewayRamUsage(int mb) {
		tvRamGateway.setText(mb+"M");
	}
	private void initRomInfo() {
		LinearLayout romUse = (LinearLayout)findViewById(R.id.system_rom_info_layout);

		TextView title = (TextView) romUse.findViewById(R.id.title);
		romUsemax = (TextView) romUse.findViewById(R.id.info1);
		romFreeInfo = (TextView) romUse.findViewById(R.id.info2);

		title.setText(R.string.system_rom_info);
		romUsemax.setText(R.string.system_rom_max);
		romFreeInfo.setText(R.string.system_rom_free);
		tvRomTotal = (TextView) romUse.findViewById(R.id.value1);
		tvRomFree = (TextView) romUse.findViewById(R.id.value2);

		ImageView icon = (ImageView) romUse.findViewById(R.id.ivLogo);
		icon.setImageResource(R.drawable.system_disk);
	}
	private void setRomUsage(int mb, int sm) {
		tvRomTotal.setText(mb+"M");
		tvRomFree.setText(sm+"M");
	}
	/**
	 * what=11 sends the reply to the summary branch, which then chains the CPU and memory request.
	 */
	private void requestSummary() {
		Message msg = handler.obtainMessage();
		msg.what = 11;
		String data = "summaryCount";
		sendDatatoServer(data, msg);
	}
	private void requestCpuMemInfo() {
		Message msg = handler.obtainMessage();
		msg.what = 12;
		String data = "getCPUMemInfo";
		sendDatatoServer(data, msg);
	}
	/**
	 * Expects data shaped like
	 * {"electric":{"normal","failed"},"rooms":{"count"},"users":{"count","online"},"cameras":{"count"},"sights":{"immediately","timing"}}.
	 * A missing key throws and skips the rest, but setters that already ran keep their values.
	 */
	private void applySummary(JSONObject json) {
		if(json != null) {
			try {
				setElectricCounts(json.getJSONObject("electric").getInt("normal"), json.getJSONObject("electric").getInt("failed"));
				setRoomCount(json.getJSONObject("rooms").getInt("count"));
				setUserCounts(json.getJSONObject("users").getInt("count"), json.getJSONObject("users").getInt("online"));
				setCameraCount(json.getJSONObject("cameras").getInt("count"));
				setSceneCounts(json.getJSONObject("sights").getInt("immediately"), json.getJSONObject("sights").getInt("timing"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reads cpu.os and cpu.sm, disk.total.mb and disk.free.mb, mem.os.total.mb and mem.os.free.mb,
	 * then mem.sm.mb. Like applySummary, it stops at the first missing key.
	 */
	private void applyCpuMemInfo(JSONObject json) {
		if(json != null) {
			try {
				setCpuUsage(json.getJSONObject("cpu").getInt("os"), json.getJSONObject("cpu").getInt("sm"));
				setRomUsage(json.getJSONObject("disk").getJSONObject("total").getInt("mb"), json.getJSONObject("disk").getJSONObject("free").getInt("mb"));
				setRamUsage(json.getJSONObject("mem").getJSONObject("os").getJSONObject("total").getInt("mb"), json.getJSONObject("mem").getJSONObject("os").getJSONObject("free").getInt("mb"));
				setGatewayRamUsage(json.getJSONObject("mem").getJSONObject("sm").getInt("mb"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * A JsonResponseHandler subclass. The super call must come first so that status, msg and json
	 * are set for this message before the switch reads them.
	 */
	private Handler handler = new JsonResponseHandler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				// Only onCreate posts this code.
				case 0:
					requestSummary();
					break;
				case 11:
					Log.d("xxxxxxxxxxxxxxx", "ddddddddddddddddddddddddddddddddd");
					loadingDialog.dismissDialog();
					// status 1 means success. Otherwise the toast shows this.msg, the handler's
					// server message field, not the Message parameter.
					if(status == 1) {
						try {
							applySummary(json.getJSONObject("data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ToastUtil.showLong(InfoActivity.this, this.msg);
					}
					// The CPU and memory request goes out whether or not the summary succeeded.
					requestCpuMemInfo();
					break;
				case 12:
					Log.d("xxxxxxxxxxxxxxx", "ssssssssssssssssssssssss");
					loadingDialog.dismissDialog();
					// A failed reply shows its server message as a toast, and the chain ends here.
					if(status == 1) {
						try {
							applyCpuMemInfo(json.getJSONObject("data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ToastUtil.showLong(InfoActivity.this, this.msg);
					}
					break;
			}
		}
	};

}
