/*
 * Fills a desktop-list row for an Electric item. When sectionEnabled is set, it also shapes the
 * row as a section start or section body, using DesktopListAdapter's static viewTypes and titles.
 * bind stores the list it was given in items, which findSectionOf and countSectionItems then walk
 * to decide which section title a header row shows. The icon click tag is the Electric object
 * itself, not its position.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.DesktopListAdapter;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.AppConstants;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;

import java.util.List;

public class SectionHolder implements com.dallatro.smarthomecellphone.electric.ItemBinder {
    private ImageView iconView;
    private TextView nameView;
    private TextView splitView;
    private TextView headerView;
    private LinearLayout headerLayout;
    private RelativeLayout contentLayout;
    private List<DesktopItem> items;
    /**
     * Off by default. While false, bind sets only the name and icon and leaves the header views as
     * they were.
     */
    public boolean sectionEnabled;

    public void setSectionEnabled(boolean sectionEnabled) {
        this.sectionEnabled = sectionEnabled;
    }

    @Override
    public void bind(List<DesktopItem> items, int i,boolean isChinese,Context context) {
        // A null list returns before any view is touched.
        if (items == null){
            return;
        }
        // Name and icon are filled only for Electric objects. The icon name and device type come
        // from the DesktopItem, not from the Electric.
        if (iconView != null && nameView != null) {
            Object obj = items.get(i).getObj();
            if (obj != null) {
                if (obj instanceof Electric) {
                    this.items = items;
                    Electric electric = (Electric) obj;
                    // The failed marker is appended only when isChinese is set and
                    // getElectricIsFailed returns 1.
                    if (isChinese && electric.getElectricIsFailed() == 1) {
                        nameView.setText(AppConstants.appendFailedText(electric.getElectricName(), context));
                    } else {
                        nameView.setText(electric.getElectricName());
                    }
                    iconView.setImageResource(DeviceIconResolver.getImageIcon(items.get(i).getIcon()));
                    String type = items.get(i).getDeviceType();
                    // Switch sockets use a prefixed state icon: "on_" when status is above 0, and
                    // "off_" otherwise.
                    if (type.equals("switchSocket")) {
                        if (electric.getElectricStatus() > 0) {
                            iconView.setImageResource(DeviceIconResolver.getImageIcon("on_" + items.get(i).getIcon()));
                        }else {
                            iconView.setImageResource(DeviceIconResolver.getImageIcon("off_" + items.get(i).getIcon()));
                        }
                    }
                }
            }

            if (sectionEnabled) {
                // viewTypes must have an entry at index i. Types 1 and 4 show the header block, 2
                // and 3 hide it, and 0 leaves it as it is. Each branch runs only when the header,
                // split and content views exist.
                int viewType = DesktopListAdapter.viewTypes.get(i);
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                headerParams.setMargins(0, 0, 0, 0);
                switch (viewType) {
                    case 1:
                        if (headerView != null && splitView != null && contentLayout != null) {
                            headerView.setVisibility(View.VISIBLE);
                            headerLayout.setVisibility(View.VISIBLE);
                            splitView.setVisibility(View.VISIBLE);
                            contentLayout.setBackgroundResource(R.drawable.no_round);
                            contentLayout.setLayoutParams(headerParams);
                            // Only type 1 also gives the header text itself full-width,
                            // wrapped-height params.
                            headerView.setLayoutParams(headerParams);
                        }
                        break;
                    case 2:
                        if (headerView != null && splitView != null && contentLayout != null) {
                            contentLayout.setBackgroundResource(R.drawable.no_round);
                            contentLayout.setLayoutParams(headerParams);
                            headerView.setVisibility(View.GONE);
                            headerLayout.setVisibility(View.GONE);
                            splitView.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (headerView != null && splitView != null && contentLayout != null) {
                            contentLayout.setBackgroundResource(R.drawable.no_round);
                            headerView.setVisibility(View.GONE);
                            headerLayout.setVisibility(View.GONE);
                            splitView.setVisibility(View.GONE);
                            contentLayout.setLayoutParams(headerParams);
                        }
                        break;
                    case 4:
                        if (headerView != null && splitView != null && contentLayout != null) {
                            contentLayout.setBackgroundResource(R.drawable.no_round);
                            headerView.setVisibility(View.VISIBLE);
                            headerLayout.setVisibility(View.VISIBLE);
                            splitView.setVisibility(View.VISIBLE);
                            contentLayout.setLayoutParams(headerParams);
                        }
                    case 0://默认类型
                        break;

                }

                if (headerView != null && splitView != null && contentLayout != null) {
                    // Header rows get the title of the section that holds position i. Other rows
                    // clear the text, so a recycled view shows no stale title.
                    if (DesktopListAdapter.titles != null && (viewType == 1 || viewType == 4)) {
                        String title = DesktopListAdapter.titles.get(findSectionOf(i));
                        headerView.setText(title);

                    } else{
                        headerView.setText("");

                    }
                }
            }
        }
        headerView.setOnClickListener(null);
    }

    public ItemBinder findViews(View v) {
        iconView = (ImageView) v.findViewById(R.id.icon);
        nameView = (TextView) v.findViewById(R.id.name);
        splitView = (TextView) v.findViewById(R.id.sectionSplit);
        headerView = (TextView) v.findViewById(R.id.sectionHeader);
        headerLayout = (LinearLayout) v.findViewById(R.id.ll_sectionHeader);
        contentLayout = (RelativeLayout) v.findViewById(R.id.rl_content);
        return this;
    }

    public SectionHolder(View view) {
        findViews(view);
    }

    /**
     * Unlike BaseHolder, the tag is the Electric object itself, not the index. Rows holding other
     * objects keep whatever tag the icon had.
     */
    public void setIconClickListener(List<DesktopItem> items,
                                     View.OnClickListener listener, int position) {
        if (iconView != null) {
            iconView.setOnClickListener(listener);
            Object obj = items.get(position).getObj();
            if (obj != null) {
                if (obj instanceof Electric) {
                    iconView.setTag(obj);
                }
            }
        }
    }

    // 统计某个分组包含的条目数
    private int countSectionItems(int section) {
        // Section 0 counts Sight items, section 2 counts Camera items, and any other section
        // counts every item in the list. This reads the items field, which bind sets only for
        // Electric rows.
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            String type = items.get(i).getDeviceType();
            if (section == 0) {
                if (type.equals("Sight")) {
                    count++;
                }
            } else if (section == 2) {
                if (type.equals("Camera")) {
                    count++;
                }
            } else {
                count++;
            }
        }
        return count;
    }

    // 返回位置所在的分组序号，找不到时返回5
    private int findSectionOf(int index) {
        // Walks sections 0 to 4, adding each section's count to a running start position until the
        // next start passes index. With three Sight items in a ten-item list, index 1 returns 0 (3
        // > 1) and index 4 returns 1 (3 + 10 > 4).
        int section;
        int position = 0;
        for (section = 0; section < 5; section++) {
            int next = countSectionItems(section) + position;
            if (next > index) {
                break;
            }
            position = next;
        }
        return section;
    }

}
