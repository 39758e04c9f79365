/*
 * Holds one list of Electric objects shared by the network callbacks and the search. prepare
 * clears the list and asks for the rooms, then sends one getElectric request per room. Each reply
 * adds its devices and counts pendingRooms down, and the reply that reaches zero posts
 * ReadyCallback to the main thread. searchElectric needs that callback first to see the full list;
 * it records the sentence in lastCommand and reports matches to the SearchCallback.
 * queryWithMessage and queryWithCallback use that same lastCommand to choose setOn or setOff, so a
 * newer search changes what a later query sends.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dallatro.smarthomecellphone.model.Electric;
import com.f.a.callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Voice control of the home's devices. prepare() loads every device of every room from the
 * gateway (getRoom, then getElectric for each room); searchElectric() finds the devices a spoken
 * sentence names; the query methods then switch the chosen device on or off as the sentence
 * says (setOn / setOff) and hand back the gateway's reply.
 */
public class VoiceManager {

    public interface ReadyCallback {
        void onReady();
    }

    public interface SearchCallback {
        void onElectricsFound(List<Electric> electrics);
    }

    /** Words that ask for a device to be switched off; anything else switches it on. */
    private static final String[] OFF_WORDS = {"\u5173", "off", "close", "stop"};
    /** Words that only say what to do; they are ignored when matching device names. */
    private static final String[] ACTION_WORDS = {"\u6253\u5f00", "\u5173\u95ed", "\u5f00\u542f",
            "\u5f00", "\u5173", "\u628a", "\u8bf7", "\u5e2e\u6211", "turn on", "turn off", "switch on",
            "switch off", "open", "close", "on", "off", "the", "please"};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Electric> electrics = new ArrayList<Electric>();
    private SearchCallback searchCallback;
    private String lastCommand = "";
    private int pendingRooms;

    public VoiceManager(Context context) {
        this.context = context;
    }

    public void setSearchCallback(SearchCallback callback) {
        this.searchCallback = callback;
    }

    /** Loads the device list for a gateway of the given version, then calls back on the UI thread. */
    public void prepare(int version, final ReadyCallback callback) {
        electrics.clear();
        SysApplication.getInstance().httpRequester.sendRequest("getRoom", null, new ResultCallback() {
            @Override
            public void onResult(String result) {
                // A reply that fails to parse, has a status other than 1 or lists no rooms
                // finishes at once, with the device list empty.
                JSONArray rooms = dataOf(result);
                if (rooms == null || rooms.length() == 0) {
                    ready(callback);
                    return;
                }
                // The count is set before any room request goes out, so no early reply can bring
                // it to zero too soon.
                synchronized (VoiceManager.this) {
                    pendingRooms = rooms.length();
                }
                for (int i = 0; i < rooms.length(); i++) {
                    JSONObject room = rooms.optJSONObject(i);
                    // A missing room entry still gets a request, with rid 0 and an empty devId, so
                    // the count still reaches zero.
                    String cmd = "getElectric?rid=" + (room == null ? 0 : room.optInt("RoomID"))
                            + "&devId=" + (room == null ? "" : room.optString("devId"));
                    SysApplication.getInstance().httpRequester.sendRequest(cmd, null, new ResultCallback() {
                        @Override
                        public void onResult(String result) {
                            // A failed room reply adds nothing but still counts down, so the
                            // callback always fires once all rooms have answered.
                            addElectrics(dataOf(result));
                            boolean last;
                            synchronized (VoiceManager.this) {
                                last = --pendingRooms == 0;
                            }
                            if (last) {
                                ready(callback);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Finds the devices the sentence names. A device whose whole name is in the sentence is a sure
     * match (serial "1"); without one, devices whose name holds what is left of the sentence once
     * the action words are taken out are offered (serial "0").
     */
    public void searchElectric(String command) {
        lastCommand = command == null ? "" : command;
        String text = lastCommand.toLowerCase(Locale.getDefault());
        List<Electric> found = new ArrayList<Electric>();
        synchronized (electrics) {
            for (Electric electric : electrics) {
                String name = electric.getElectricName();
                // Case-insensitive whole-name match: "turn on the kitchen light" matches a device
                // named "Kitchen Light". Every named device is kept, so one sentence can find
                // several.
                if (name != null && name.length() > 0 && text.contains(name.toLowerCase(Locale.getDefault()))) {
                    // The serial is set on the shared Electric objects themselves. It tells the
                    // callback how each device was found, until a later search overwrites it.
                    electric.setElectricSerial("1");
                    found.add(electric);
                }
            }
            if (found.isEmpty()) {
                String rest = text;
                // Plain substring replacement in list order, so longer phrases such as "turn on"
                // go before their parts, and short words like "on" are also cut out of longer
                // words. E.g. "please open the fan" loses "open", "the" and "please", leaving
                // spaces around "fan".
                for (String word : ACTION_WORDS) {
                    rest = rest.replace(word, "");
                }
                // Then whitespace, ASCII punctuation and the four listed extra characters are
                // removed; the example above ends as "fan".
                rest = rest.replaceAll("[\\s\\p{Punct}\u3002\uff0c\uff01\uff1f]", "");
                // An empty remainder means the sentence held only action words, and nothing is
                // offered.
                if (rest.length() > 0) {
                    for (Electric electric : electrics) {
                        String name = electric.getElectricName();
                        // Here the match goes the other way: the device name must contain the
                        // remainder. E.g. "fan" offers both "Fan" and "Ceiling Fan".
                        if (name != null && name.toLowerCase(Locale.getDefault()).contains(rest)) {
                            electric.setElectricSerial("0");
                            found.add(electric);
                        }
                    }
                }
            }
        }
        if (searchCallback != null) {
            // Runs on the caller's thread, with an empty list when nothing matched.
            searchCallback.onElectricsFound(found);
        }
    }

    /** Switches the device as the last sentence says; the reply goes to msg's handler. */
    public void queryWithMessage(Electric electric, Message msg) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The Message travels in the params map under "msg", and no callback is passed.
        params.put("msg", msg);
        SysApplication.getInstance().httpRequester.sendRequest(buildCommand(electric), params, null);
    }

    /** Switches the device as the last sentence says; the reply goes to the callback. */
    public void queryWithCallback(Electric electric, ResultCallback callback) {
        SysApplication.getInstance().httpRequester.sendRequest(buildCommand(electric), null, callback);
    }

    private String buildCommand(Electric electric) {
        String text = lastCommand.toLowerCase(Locale.getDefault());
        String name = electric.getElectricName();
        if (name != null && name.length() > 0) {
            // The device name is blanked out first, so its words cannot flip the command: "turn on
            // stop button" for a device named "Stop Button" leaves "turn on" and sends setOn.
            text = text.replace(name.toLowerCase(Locale.getDefault()), " ");
        }
        boolean off = false;
        for (String word : OFF_WORDS) {
            // English off words must stand alone: the lookarounds reject a letter on either side,
            // so "off" matches in "turn off the fan" but not in "office", and (?s) lets the dots
            // cross line breaks. The other off words match anywhere as substrings.
            if (word.matches("[a-z]+") ? text.matches("(?s).*(?<![a-z])" + word + "(?![a-z]).*") : text.contains(word)) {
                off = true;
                break;
            }
        }
        // E.g. node 5 with device id "abc" gives "setOff?nid=5&devId=abc".
        return (off ? "setOff" : "setOn") + "?nid=" + electric.getElectricNodeId()
                + "&devId=" + electric.getDeviceId();
    }

    private void addElectrics(JSONArray array) {
        if (array == null) {
            return;
        }
        // searchElectric holds the same lock, so a search never sees a room's devices half added.
        synchronized (electrics) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                Electric electric = new Electric();
                electric.setElectricId(obj.optInt("ElectricID"));
                electric.setElectricName(obj.optString("ElectricName"));
                // A JSON null stays null here, instead of the text that optString would return for
                // it.
                electric.setElectricType(obj.isNull("ElectricType") ? null : obj.optString("ElectricType"));
                electric.setElectricNodeId(obj.optInt("NodeId"));
                electric.setElectricZwavePort(obj.optInt("ZWavePort"));
                electric.setRoomId(obj.optInt("RoomID"));
                // devId stays unset when it is absent or null.
                if (!obj.isNull("devId")) {
                    electric.setDeviceId(obj.optString("devId"));
                }
                electrics.add(electric);
            }
        }
    }

    private void ready(final ReadyCallback callback) {
        // Network replies may arrive on another thread; posting here makes onReady always run on
        // the main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onReady();
                }
            }
        });
    }

    /** The "data" array of a reply with status 1, or null. */
    private static JSONArray dataOf(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // Any other status, a missing data array or a reply that is not a JSON object all give
            // null, and the callers treat that as no data.
            if (obj.optInt("status") == 1) {
                return obj.optJSONArray("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
