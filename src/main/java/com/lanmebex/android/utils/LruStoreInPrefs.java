/*
 * Stores id-to-index pairs as one comma-separated "id:index" string in shared preferences, newest
 * last; put rewrites the whole string and get scans it from the front.
 */
package com.lanmebex.android.utils;

import android.content.SharedPreferences;

public class LruStoreInPrefs implements Consts.UtilsConst {

    private final SharedPreferences prefs;
    private final String storeId;
    private final int maxItems;

    public LruStoreInPrefs(SharedPreferences prefs) {
        this(prefs, "$LruIndexes", 20);
    }

    public LruStoreInPrefs(SharedPreferences prefs, String storeId, int maxItems) {
        this.prefs = prefs;
        this.storeId = storeId;
        this.maxItems = maxItems;
    }

    public void put(String id, int index) {
        StringBuilder bld = new StringBuilder();
        String[] items = prefs.getString(storeId, "").split(",");
        // Keeps at most the last maxItems+1 stored entries; e.g. with 20 allowed and 25 stored,
        // the loop starts at index 4. An earlier entry for the same id is dropped before the new
        // one is appended.
        for (int i = Math.max(0, items.length - maxItems - 1); i < items.length; i++) {
            String s = items[i];
            if (!s.startsWith(id + ":")) {
                bld.append(s).append(",");
            }
        }
        bld.append(id).append(":").append(index);
        prefs.edit().putString(storeId, bld.toString()).commit();
    }

    public int get(String id) {
        String[] items = prefs.getString(storeId, "").split(",");
        for (String s : items) {
            if (s.startsWith(id + ":")) {
                // Parses the text after the first colon; the -1 below means the id was not found.
                return Integer.parseInt(s.split(":")[1]);
            }
        }

        return -1;
    }
}
