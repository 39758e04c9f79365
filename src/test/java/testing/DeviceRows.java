/*
 * Opens a room's device list from a getRoom reply and finds device rows by the Electric item
 * behind each position. openRoom sends getRoom through LoginPromptHelper from a bare host Activity
 * and copies the matching room's fields into SceneData. It then starts ElectricActivity and waits
 * for the list to fill, and tap clicks a row and returns the intent it started. field and device
 * read GatewayStandIn's record of gateway D1000001 while holding the home's lock.
 */
package testing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.ElectricActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.util.LoginPromptHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Opens a room's device list (ElectricActivity) the way RoomFragment does after a LAN sign-in,
 * and taps a device's row there.
 */
public final class DeviceRows {
    private DeviceRows() {
    }

    /** Signs in on the LAN, asks the gateway for its rooms (getRoom) and opens the named room. */
    public static Activity openRoom(String roomName) {
        Session.signInOnLan();
        // LoginPromptHelper is given an Activity; an empty one built and set up by Robolectric
        // serves as host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] reply = new String[1];
        Message msg = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // String.valueOf stores "null" when obj is missing, so the wait still ends and the
                // JSON parse below fails instead.
                reply[0] = String.valueOf(m.obj);
            }
        }.obtainMessage(R.string.get_result);
        new LoginPromptHelper(host).sendMessage("getRoom", msg);
        StandIn.until(() -> reply[0] != null);
        try {
            JSONArray rooms = new JSONObject(reply[0]).getJSONArray("data");
            for (int i = 0; i < rooms.length(); i++) {
                JSONObject room = rooms.getJSONObject(i);
                // Names compare exactly; the first room with the name is used.
                if (!roomName.equals(room.getString("RoomName"))) continue;
                // the fields RoomFragment.showRooms copies into the room it hands on
                SceneData data = new SceneData();
                data.setSceneName(room.getString("RoomName"));
                data.setSceneId(room.getInt("RoomID"));
                // Room fields go into SceneData's setters as listed, RoomIcon into sceneTime and
                // Order into sceneSort. The opt reads give 0 or "" for a missing key, while the
                // get reads throw JSONException, turned into an AssertionError below.
                data.setSceneTime(room.getString("RoomIcon"));
                data.setSceneSort(room.getInt("Order"));
                data.setSceneStatus(room.getInt("eleCount"));
                data.setSceneLast(room.optInt("IsHp"));
                data.setSceneImg(room.optString("RoomType"));
                data.setSceneWeek(room.optInt("authority"));
                data.setSceneIcon(room.getString("devId"));
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElectricActivity.class)
                        .putExtra("room", data).putExtra("roomArray", rooms.toString());
                Activity electric = Screens.start(intent);
                ListView list = (ListView) electric.findViewById(R.id.gv_electric);
                // Waits until the adapter holds at least two items.
                StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
                return electric;
            }
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        // Reached when no room in the reply has the name; the raw reply is shown.
        throw new AssertionError("no room " + roomName + " in " + reply[0]);
    }

    /** A number the stand-in keeps on the Home gateway's device with this name. */
    public static long field(String name, String key) {
        return gateway.Home.num(device(name), key);
    }

    /** The stand-in's record of the Home gateway's device with this name (read under the home's lock). */
    public static java.util.Map<String, Object> device(String name) {
        gateway.Home home = gateway.GatewayStandIn.get().home();
        // The lock covers only the lookup; callers read the returned map after it is released.
        synchronized (home) {
            // find gives null when no device has the name, which becomes the failure below.
            java.util.Map<String, Object> e = gateway.Home.find(gateway.Home.list(home.gateway("D1000001"), "electrics"), "ElectricName", name);
            if (e == null) throw new AssertionError("no device " + name + " in the stand-in");
            return e;
        }
    }

    /** Signs in, opens the room and taps the device's row; returns the device screen it starts. */
    public static Activity open(String roomName, String deviceName) {
        Intent intent = tap(openRoom(roomName), deviceName);
        if (intent == null) throw new AssertionError("the row of " + deviceName + " opened nothing");
        return Screens.start(intent);
    }

    /** Taps the row of the named device and returns the intent of the screen it opens (or null). */
    public static Intent tap(Activity electric, String deviceName) {
        ListView list = (ListView) electric.findViewById(R.id.gv_electric);
        ListAdapter adapter = list.getAdapter();
        // Walks adapter positions rather than laid-out children, so rows off screen are found too;
        // items that are not Electric are skipped.
        for (int position = 0; position < adapter.getCount(); position++) {
            Object item = adapter.getItem(position);
            if (item instanceof Electric && deviceName.equals(((Electric) item).getElectricName())) {
                // getNextStartedActivity removes each intent as it returns it, so the loop ends
                // when the queue is empty.
                while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                    // screens started before the tap are not the tap's
                }
                list.performItemClick(null, position, position);
                StandIn.until(() -> true);
                // null when the click started nothing; open turns that into a failure.
                return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + deviceName);
    }
}
