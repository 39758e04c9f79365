/*
 * Shows the camera's display name as the title and a list backed by an empty adapter, so the user
 * sees the list's empty view. The back button closes the screen.
 */
package com.landalia;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.home.camera.R;
import com.landalia.activity.BaseActivity;
import com.landalia.model.Contact;
import com.landalia.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Recordings of a P2P camera (extra "contact"). The P2P stand-in keeps no recordings, so the list
 * shows its empty text.
 */
public class PlayBackListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.activity_playback_list);
        Contact contact = (Contact) getIntent().getSerializableExtra("contact");
        TextView titleText = (TextView) findViewById(R.id.title_text);
        // Without a contact extra, the title keeps its text from the layout.
        if (contact != null) {
            titleText.setText(contact.getDisplayName());
        }
        ListView recordList = (ListView) findViewById(R.id.record_list);
        // The empty view is set before the adapter, so a list with zero items shows empty_text
        // instead of rows.
        recordList.setEmptyView(findViewById(R.id.empty_text));
        recordList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
