/*
 * Shows a list of voice-controllable devices and reports taps to its host activity, which must
 * implement VoiceChooseListener. The host pushes data in with updateData at any time. Rows are
 * built from the shared voiceDevices list, so a tapped position is also the index into the list
 * the host last supplied. A separate remove button forwards a plain click to the same listener.
 */
package com.dallatro.smarthomecellphone.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.model.BaseFragment;
import com.dallatro.smarthomecellphone.model.Electric;

import java.util.ArrayList;
import java.util.List;

public class VoiceChooseFragment extends BaseFragment {
    /**
     * Created once and only refilled in place, because the adapter reads this same list object on
     * every getCount and getView call.
     */
    private List<Electric> voiceDevices = new ArrayList<>();
    private ListView listView;
    private ImageButton removeButton;
    private VoiceChooseAdapter adapter;

    private VoiceChooseListener listener;

    /**
     * Copies data into voiceDevices. If called before onCreateView, the adapter is still null, so
     * the data waits and is drawn once the adapter is created; after that, notifyDataSetChanged
     * redraws the rows. An empty list clears all rows.
     */
    public void updateData(List<Electric> data) {
        this.voiceDevices.clear();
        this.voiceDevices.addAll(data);
        Logger.logInfo(this.getClass().getSimpleName(), "data.size:" + this.voiceDevices.size());
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fails fast with a RuntimeException if the host activity does not implement
     * VoiceChooseListener. Since the interface is package-private, only an activity in this
     * package can implement it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(!(activity instanceof VoiceChooseListener)){
            throw new RuntimeException(activity.toString() + " must implement VoiceChooseListener");
        }
        this.listener = (VoiceChooseListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(this.getClass().getSimpleName(), "onCreateView");
        // Inflates using the context field inherited from BaseFragment, with no parent view.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_voicechoose, null);
        this.listView = (ListView)view.findViewById(R.id.voicelist);
        this.removeButton = (ImageButton)view.findViewById(R.id.remove);
        this.adapter = new VoiceChooseAdapter();
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener != null) {
                    // The position matches the index in voiceDevices, so the host can look up the
                    // device in the list it passed to updateData.
                    listener.onVoiceSelected(position);
                }
            }
        });
        this.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRemoveClicked();
                }
            }
        });
        return view;
    }

    // 语音设备列表数据适配器
    class VoiceChooseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return voiceDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return voiceDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.item_voicechoose, null);
            ImageView deviceIcon = (ImageView)view.findViewById(R.id.deviceIcon);
            TextView deviceName = (TextView)view.findViewById(R.id.deviceName);
            TextView deviceRoom = (TextView)view.findViewById(R.id.deviceRoom);
            Electric e = voiceDevices.get(position);
            if (e.getElectricType() == null) {
                deviceIcon.setImageResource(R.drawable.scene_disable);
            } else {
                deviceIcon.setImageResource(R.drawable.voice_electric);
            }
            deviceName.setText(e.getElectricName());
            if (e.getElectricRemark() == null) {
                deviceRoom.setVisibility(View.GONE);
            } else {
                deviceRoom.setVisibility(View.VISIBLE);
                deviceRoom.setText(e.getElectricRemark());
            }

            return view;
        }
    }

    interface VoiceChooseListener {
        void onVoiceSelected(int index);
        void onRemoveClicked();
    }
}
