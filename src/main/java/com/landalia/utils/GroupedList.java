/*
 * Sorts strings into buckets by the first letter of PinyinComparator.toPinyin and keeps them in
 * Groups. Group titles stay in insertion order until sortGroups reorders them, and items inside a
 * group keep the order in which they were put. The positions given to getGroup and getChild index
 * that title order.
 */
package com.landalia.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Items grouped under the first letter of their pinyin spelling ("#" for items that do not start
 * with a letter), for an alphabetical, sectioned list.
 */
public class GroupedList {

    private final Groups groups = new Groups();

    public Groups getGroups() {
        return groups;
    }

    /** The section title an item belongs under: "A" to "Z", or "#". */
    public String getGroupTitle(String item) {
        String pinyin = PinyinComparator.toPinyin(item);
        if (pinyin.length() > 0) {
            // Example: "北京" becomes "beijing", so it goes under "B"; "3D" starts with '3' and goes
            // under "#", as do empty and null items.
            char first = Character.toUpperCase(pinyin.charAt(0));
            if (first >= 'A' && first <= 'Z') {
                return String.valueOf(first);
            }
        }
        return "#";
    }

    /** The groups in display order; each holds the items of one section. */
    public class Groups {
        /**
         * Maps each title to its items; order holds the titles separately, so sortGroups can
         * reorder them without touching the map.
         */
        private final Map<String, List<String>> byTitle = new LinkedHashMap<String, List<String>>();
        private final List<String> order = new ArrayList<String>();

        public void put(String item) {
            String title = getGroupTitle(item);
            List<String> group = byTitle.get(title);
            if (group == null) {
                group = new ArrayList<String>();
                byTitle.put(title, group);
                order.add(title);
            }
            group.add(item);
        }

        /** Orders the groups by their titles, "#" last. */
        public void sortGroups(final Comparator<String> comparator) {
            Collections.sort(order, new Comparator<String>() {
                @Override
                public int compare(String left, String right) {
                    // Equal titles are checked first, so two "#" compare as 0 and the ordering
                    // stays consistent.
                    if (left.equals(right)) {
                        return 0;
                    }
                    if (left.equals("#")) {
                        return 1;
                    }
                    if (right.equals("#")) {
                        return -1;
                    }
                    // Letter titles are ordered by the given comparator, for example a
                    // PinyinComparator.
                    return comparator.compare(left, right);
                }
            });
        }

        public int getGroupCount() {
            return order.size();
        }

        public List<String> getGroup(int groupPosition) {
            return byTitle.get(order.get(groupPosition));
        }

        public String getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition).get(childPosition);
        }
    }
}
