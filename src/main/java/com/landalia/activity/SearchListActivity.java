/*
 * Builds a SearchListAdapter over the country_codes array, which does the grouping and handles the
 * choice, and expands every group so the whole list shows at once. getCountryName reads the same
 * array the other way, from calling code to name.
 */
package com.landalia.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.home.camera.R;
import com.landalia.adapter.SearchListAdapter;
import com.landalia.utils.ViewUtils;

/**
 * Country / region picker of the P2P account screens. The countries come from the string array
 * country_codes, one "name:calling code" entry each (e.g. "China:86"), grouped by their first
 * letter. Tapping one broadcasts "com.zben.ieye.ACTION_COUNTRY_CHOOSE" with the entry's parts and
 * closes the picker (SearchListAdapter).
 */
public class SearchListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.activity_search_list);
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.search_list);
        SearchListAdapter adapter = new SearchListAdapter(this, getResources().getStringArray(R.array.country_codes));
        listView.setAdapter(adapter);
        // Every group is opened up front, so the user scrolls one flat list.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        ImageView backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** The name of the country with that calling code, or "" when the list has none. */
    public static String getCountryName(Context context, int code) {
        for (String item : context.getResources().getStringArray(R.array.country_codes)) {
            // Entries without a colon have one part and are skipped. Example: code 86 matches
            // "China:86" and returns "China", while a code no entry has returns "".
            String[] parts = item.split(":");
            if (parts.length > 1 && parts[1].equals(String.valueOf(code))) {
                return parts[0];
            }
        }
        return "";
    }
}
