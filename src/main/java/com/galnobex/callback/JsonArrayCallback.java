/*
 * Single-method callback that receives a JSONArray, used by DeviceDiscovery to deliver found
 * hosts.
 */
package com.galnobex.callback;

import org.json.JSONArray;

public interface JsonArrayCallback {
    void onData(JSONArray array);
}
