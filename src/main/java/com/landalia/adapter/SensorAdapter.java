/*
 * Shows sensors in a RecyclerView as fixed-size tiles, each with a switch set from the sensor's
 * state and the sensor's name, and reports taps to one listener. onCreateViewHolder and
 * onBindViewHolder only delegate to createSensorHolder and bindSensor, so every holder passed to
 * bindSensor is a SensorViewHolder.
 */
package com.landalia.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.app.R;
import com.landalia.entity.SensorInfo;
import com.landalia.global.MyApp;
import com.landalia.widget.SwitchView;

import java.util.List;

public class SensorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A quarter of the screen width, computed once when the class is first loaded and shared by
     * all tiles, so later changes to screenWidth are not picked up.
     */
    private static float itemWidth = ((float) (MyApp.screenWidth / 4));
    private SensorClickListener clickListener;
    private int itemHeight;
    private List<SensorInfo> sensors;

    /**
     * Holds the tile's root view, switch and name label, found once when the holder is created.
     */
    public class SensorViewHolder  extends  RecyclerView.ViewHolder{
        public View itemView;
        public SwitchView switchView;
        public TextView nameView;
        public SensorViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.switchView = (SwitchView) itemView.findViewById(R.id.iv_switch);
            this.nameView = (TextView) itemView.findViewById(R.id.tx_switchname);
        }
    }

    public interface SensorClickListener {
        void onSensorClick(View view, SensorInfo sensorInfo, int i);
    }

    public SensorAdapter(List<SensorInfo> sensors, int itemHeight) {
        this.sensors = sensors;
        this.itemHeight = itemHeight;
    }

    public SensorViewHolder createSensorHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.items_recy_switch, null);
        // Size is set here because the view is inflated without a parent, so the layout root's own
        // size attributes are not applied.
        view.setLayoutParams(new LinearLayout.LayoutParams((int) itemWidth, this.itemHeight));
        return new SensorViewHolder(view);
    }

    public void setClickListener(SensorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A listener must have been set before any tile is tapped, since the handler calls it without
     * a null check; the position passed on is the one from binding time.
     */
    public void bindSensor(SensorViewHolder holder, final int position) {
        final SensorInfo sensor = this.sensors.get(position);
        Log.e("leleSensor", "sensor name=" + sensor.getName());
        holder.switchView.setModeStatde(sensor.getState());
        holder.nameView.setText(sensor.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorAdapter.this.clickListener.onSensorClick(view, sensor, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.sensors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSensor((SensorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSensorHolder(parent, viewType);
    }
}
