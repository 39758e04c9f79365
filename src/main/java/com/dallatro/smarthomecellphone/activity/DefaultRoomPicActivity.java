/*
 * Shows a grid of five built-in room pictures, each with a localized name, and returns the one the
 * user taps to the activity that opened this screen. loadRoomData fills two parallel lists whose
 * indices line up with the roomTypes array. The adapter draws each cell from those lists, and the
 * click listener reads all three by the same position. A tap packs the drawable resource id and
 * the type key into an Intent, sets result code 2 and finishes, so the caller reads the "drawable"
 * and "roomType" extras in its result handling.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class DefaultRoomPicActivity extends BaseActivity {
    /**
     * Drawable resource ids; entry i belongs with roomNames entry i and roomTypes entry i.
     */
    private ArrayList<Integer> roomPicIds;
    private ArrayList<String> roomNames;
    /**
     * Type keys returned to the caller, in the same order as the lists built in loadRoomData; for
     * example, position 4 pairs rt_car with "garage".
     */
    private String[] roomTypes = {"bedroom", "livingroom", "kitchen", "bathroom", "garage"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_default_roompic);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(getString(R.string.select_default_roompic));
        actionBar.setSaveButton("", null);
        GridView gridView = (GridView) findViewById(R.id.defaultGridView);
        // Must run before the adapter is attached, because getCount and getView read roomPicIds
        // and roomNames.
        loadRoomData();
        gridView.setAdapter(new RoomPicAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent=new Intent();
                // The cast to Serializable selects the putExtra overload that stores the boxed
                // Integer resource id as a serializable extra.
                intent.putExtra("drawable",(Serializable)(roomPicIds.get(position)));
                intent.putExtra("roomType",roomTypes[position]);
                // Result code 2 plus the two extras is what the opening activity receives in its
                // result callback.
                DefaultRoomPicActivity.this.setResult(2,intent);
                DefaultRoomPicActivity.this.finish();
            }
        });
    }
    /**
     * Adds one id and one name per room in matching order, so a new room needs an entry in both
     * lists and in roomTypes at the same index.
     */
    private void loadRoomData(){
        roomPicIds = new ArrayList<Integer>();
        roomNames = new ArrayList<String>();
        roomPicIds.add(R.drawable.rt_bedroom);
        roomPicIds.add(R.drawable.rt_livingroom);
        roomPicIds.add(R.drawable.rt_kitchen);
        roomPicIds.add(R.drawable.rt_bathroom);
        roomPicIds.add(R.drawable.rt_car);
        roomNames.add(getString(R.string.bedroom));
        roomNames.add(getString(R.string.room_livingroom));
        roomNames.add(getString(R.string.kitchen));
        roomNames.add(getString(R.string.room_bathroom));
        roomNames.add(getString(R.string.room_car));
    }
     class RoomPicAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return roomPicIds.size();
        }

        @Override
        public Object getItem(int position) {
            return roomPicIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new cell on every call and does not reuse convertView.
            View view=View.inflate(DefaultRoomPicActivity.this, R.layout.item_defaultroom_pic, null);
            ImageView imageView=(ImageView) view.findViewById(R.id.defaultPic);
            TextView defaultType=(TextView) view.findViewById(R.id.defaultType);
            imageView.setImageResource(roomPicIds.get(position));
            defaultType.setText(roomNames.get(position));
            return view;
        }

    }

}
