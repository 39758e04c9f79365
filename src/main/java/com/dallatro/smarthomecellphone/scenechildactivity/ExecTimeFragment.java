/*
 * Holds and edits the list of time windows in which a scene step may run, shows them as a list and
 * exports them as a JSON array. Each window is a Credentials whose username holds the start clock
 * and whose password holds the end clock. New windows arrive through a static listener registered
 * on SceneAssEleTimeSetActivity in onCreateView, and the add link opens that activity.
 * Long-pressing a row deletes it after confirmation. The list is filled with setTimePeriods, read
 * with toJson and emptied when the view is destroyed.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.ArrayItemAdapter;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.model.Credentials;
import com.dallatro.smarthomecellphone.unit.NoScrollerListView;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecTimeFragment extends Fragment {
	private NoScrollerListView timeListView;
	private TextView addTimeView;
	/**
	 * Start clock is stored as username and end clock as password; this same list object is handed
	 * to the adapter and read by the row renderer.
	 */
	public List<Credentials> timePeriods = new ArrayList<Credentials>();
	public ArrayItemAdapter<Credentials> timeAdapter;
	
	/**
	 * Returns null when there are no windows or when building JSON fails; otherwise one object per
	 * window, e.g. a single 08:00 to 09:30 window gives [{"start":"08:00","end":"09:30"}].
	 */
	public String toJson() {
		if (timePeriods.size() > 0) {
			JSONArray array = new JSONArray();
			try {
				for (Credentials item : timePeriods) {
					JSONObject obj = new JSONObject();
					obj.put("start", item.getUsername());
					obj.put("end", item.getPassword());
					array.put(obj);
				}
				return array.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setTimePeriods(List<Credentials> timePeriods) {
		// Copies into the existing list instead of replacing the field, so the adapter built on
		// this object keeps seeing the data; a null or empty argument just leaves the list empty.
		// The adapter is not notified here.
		this.timePeriods.clear();
		if (timePeriods != null && timePeriods.size() > 0) {
			this.timePeriods.addAll(timePeriods);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_scene_assele_exec_time, null);
		timeListView = (NoScrollerListView) view.findViewById(R.id.lvw_ele_exec_time);
		addTimeView = (TextView) view.findViewById(R.id.tv_add_exec_time);
		TextView errorView = (TextView) view.findViewById(R.id.tv_error);
		String message=TextUtil.getVersionTooLowMessage(getActivity(), "5.7.3");
		errorView.setText(message);
		addTimeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SceneAssEleTimeSetActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// Below camera version 573 the add link is hidden and the version message is shown
		// instead, so no new window can be added.
		if(SysApplication.cameraVersion<573){
			addTimeView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}else{
			addTimeView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
		}
		timeAdapter = new ArrayItemAdapter<Credentials>(timePeriods) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = View.inflate(ExecTimeFragment.this.getActivity(), R.layout.item_single_text, null);
				TextView timeView = (TextView) view.findViewById(R.id.tv_exec_time);
				// Each row reads like "08:00--09:30" followed by two carriage returns and the
				// execute label; a fresh row is inflated on every call.
				StringBuilder timePeriod = new StringBuilder(timePeriods.get(position).getUsername());
				timePeriod.append("--")
				.append(timePeriods.get(position).getPassword())
				.append("\r\r")
				.append(ExecTimeFragment.this.getString(R.string.execute));
				timeView.setText(timePeriod.toString());
				return view;
			}
		};
		timeListView.setAdapter(timeAdapter);
		timeListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new CustomAlertDialog(getActivity()).createView().setTitle(getString(R.string.ele_op_del))
						.setMessage(getString(R.string.sure_to_delete_time_period))
						.setNegativeButton(getActivity().getString(R.string.cancel), null)
						.setPositiveButton(getActivity().getString(R.string.sure),
								new OnClickListener() {
							@Override
							public void onClick(View v) {
								// position was captured when the row was long-pressed, so this
								// removes whichever entry sits at that index when the dialog is
								// confirmed.
								timePeriods.remove(position);
								timeAdapter.notifyDataSetChanged();
							}
						}).show();
				// Returning true consumes the long press so no ordinary click follows.
				return true;
			}
		});
		// Times chosen in the picker that the add link starts come back through this callback.
		SceneAssEleTimeSetActivity.setTimeListener(new SceneAssEleTimeSetActivity.TimeSelectListener() {
			@Override
			public void onTimeSelected(String startClock, String endClock) {
				// Both clocks must be present; they are then compared as numbers with the colons
				// dropped, so "08:30" becomes 830 and "17:05" becomes 1705. A start of 17:05 with
				// an end of 08:30 is rejected, while equal start and end are accepted.
				if (TextUtils.isEmpty(startClock) || TextUtils.isEmpty(endClock)) {
					ToastUtil.showLong(getActivity(), getString(R.string.select_start_end_time));
				} else if (Integer.parseInt(startClock.replace(":", "").toString()) > Integer
						.parseInt(endClock.replace(":", "").toString())) {
					ToastUtil.showLong(getActivity(), getString(R.string.select_start_end_time_wrong));
				} else {
					Credentials credentials = new Credentials();
					credentials.setUsername(startClock);
					credentials.setPassword(endClock);
					timePeriods.add(credentials);
					timeAdapter.notifyDataSetChanged();
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Because the list is emptied here, data must be passed in again through setTimePeriods
		// before the view is rebuilt.
		timePeriods.clear();
	}
}
