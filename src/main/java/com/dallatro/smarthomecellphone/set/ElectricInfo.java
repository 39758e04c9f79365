/*
 * Draws a ring chart of normal versus faulty electric circuits and offers a one-key repair
 * whenever any circuit is faulty. Layout sizes are only known once the window has focus, so the
 * first onWindowFocusChanged computes the ring bounds, adds the ChartView and requests the
 * summary. The summary reply reaches the handler, which fills the count texts, toggles the repair
 * button and turns the counts into the two angles drawn by the chart. The repair button asks for
 * confirmation before sending its request, and that reply only surfaces the server message on
 * failure.
 */
package com.dallatro.smarthomecellphone.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.ChartView;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电路回路状态统计
 *
 */
public class ElectricInfo extends BaseActivity {
	private final String logTag = "ElectricInfo";
	/** 正常回路数 */
	private TextView normalCountText;
	/** 异常回路数 */
	private TextView failCountText;
	/** 中间空出的半径 */
	private int radius;
	private LinearLayout circleLayout;
	/** 一键修复 */
	private Button repairButton;
	private ChartView circleView;
	/**
	 * Guards the one-time chart setup, because focus changes can fire many times.
	 */
	private boolean initialized = false;
	/**
	 * Stays null until the first focus change measures the layout.
	 */
	private RectF bounds = null;
	/** count[0]表示正常回路的角度，count[1]表示异常回路的角度 */
	private int[] counts = new int[] { 360, 0 };
	// 需要画的颜色
	private int[] colors = new int[] { 0xFF00FF00, 0xFFFF0000 };
	/** 中心点 */
	private int centerX = 0, centerY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(ElectricInfo.this,R.layout.activity_electric_info);
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(
				getString(R.string.main_other_set),
				getString(R.string.electric_info));

		circleLayout = (LinearLayout) findViewById(R.id.layout_circle);
		repairButton = (Button) findViewById(R.id.one_key_repair_btn);
		// 默认隐藏
		repairButton.setVisibility(View.GONE);
		repairButton.setOnClickListener(createRepairListener());
		normalCountText = (TextView) findViewById(R.id.normal_ele_count_txt);
		failCountText = (TextView) findViewById(R.id.fail_ele_count_txt);

		findViewById(R.id.normal_view).setBackgroundColor(colors[0]);
		findViewById(R.id.failed_view).setBackgroundColor(colors[1]);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (initialized) {
			return;
		}
		initialized = true;
		final int width = circleLayout.getWidth();
		final int height = circleLayout.getHeight();

		// The radius is 3/8 of the smaller layout side. For example an 800x600 layout gives
		// 600*3/4/2 = 225, a center of (400,300) and bounds from 175 to 625 horizontally and 75 to
		// 525 vertically.
		radius = width <= height ? width * 3 / 4 / 2 : height * 3 / 4 / 2;
		centerX = width / 2;
		centerY = height / 2;

		// 圆环的大小 参考drawArc的参数
		final int left = centerX - radius, right = centerX + radius, top = centerY
				- radius, bottom = centerY + radius;
		Log.v(logTag, "radius" + radius);
		Log.v(logTag, "width" + width);
		Log.v(logTag, "height" + height);
		bounds = new RectF(left, top, right, bottom);
		createCircleView();
		// The summary is requested only after the chart exists, because showSummary ends by
		// updating circleView.
		requestSummary();
	}

	/**
	 * 新建圆环图并加入布局
	 */
	private void createCircleView() {
		circleView = new ChartView(this, bounds, counts, colors, radius,
				centerX, centerY);
		circleView.invalidate();
		circleLayout.addView(circleView);
	}

	/** 显示数据汇总 */
	private void showSummary(int normalCount, int failCount) {
		// The repair button is shown only while at least one circuit is faulty.
		normalCountText.setText(String.valueOf(normalCount));
		failCountText.setText(String.valueOf(failCount));
		// 判断一键修复活不活
		if (failCount > 0) {
			repairButton.setVisibility(View.VISIBLE);
		} else {
			repairButton.setVisibility(View.GONE);
		}
		updateCounts(normalCount, failCount);
	}

	/**
	 * 更新 角度 360度两个数加在一起
	 */
	private void updateCounts(int normalCount, int failCount) {
		// perDegree is circuits per degree, so each count divided by it becomes an angle. For
		// example 7 normal and 4 faulty give about 229.09 and 130.91, truncated to 229 and 130.
		float perDegree = (normalCount + failCount) / 360f;
		counts[0] = (int) (normalCount / perDegree);
		counts[1] = (int) (failCount / perDegree);
		Log.v(logTag, "count[0]" + counts[0]);
		Log.v(logTag, "count[1]" + counts[1]);
		// Truncation can leave the two angles short of a full circle; the faulty angle takes the
		// remainder. In the example above it becomes 360 - 229 = 131.
		if (counts[1] + counts[0] < 360) {
			counts[1] = 360 - counts[0];
		}
		circleView.setCount(counts);
	}

	/** 创建一键修复监听 */
	private View.OnClickListener createRepairListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ElectricInfo.this);
				builder.setTitle(R.string.ONE_KEY_REPAIR);
				builder.setNegativeButton(R.string.NO, null);
				builder.setPositiveButton(R.string.YES,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendRepairRequest();
							}
						});
				builder.show();
			}
		};
	}

	/** 发送“一键修复”请求 */
	private void sendRepairRequest() {
		// The repair reply is routed to the control_back_result case of the handler.
		Message msg = handler.obtainMessage();
		msg.what = R.string.control_back_result;
		sendDatatoServer("repair", msg);
	}

	/** 请求回路汇总数据 */
	private void requestSummary() {
		// The summary reply is routed to the get_result case of the handler.
		Message msg = createMessage(R.string.get_result);
		sendDatatoServer("summaryCount", msg);
	}

	private Message createMessage(int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		return msg;
	}

	/**
	 * The reply text is parsed for "status" and "msg" before the switch. status stays -1 when
	 * there is no reply or it is not valid JSON, so both cases take the failure branch and toast
	 * msgd.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject result = null;
			JSONObject data = null;
			int status = -1;
			String msgd = "";
			if (msg.obj != null) {
				try {
					result = new JSONObject(msg.obj.toString());
					status = result.getInt("status");
					if (!result.isNull("msg")) {
						msgd = result.getString("msg");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			switch (msg.what) {
			case R.string.get_result:
				loadingDialog.dismissDialog();
				if (status == 1) {
					try {
						// Expects the counts under data.electric.normal and data.electric.failed;
						// a missing key is only printed and leaves the display unchanged.
						data = result.getJSONObject("data").getJSONObject(
								"electric");
						// 正常
						int normal = data.getInt("normal");
						// 异常
						int failed = data.getInt("failed");
						showSummary(normal, failed);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLong(ElectricInfo.this, msgd);
				}
				break;
			case R.string.control_back_result:
				loadingDialog.dismissDialog();
				if (status != 1) {
					ToastUtil.showLong(ElectricInfo.this, msgd);
				}
				break;
			}
		}

	};

}
