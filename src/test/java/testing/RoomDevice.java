/*
 * Builds the intent ElectricActivity sends when a room's device row is tapped, so a test can start
 * that device's screen directly. It signs in, reads the device and its room from the Home
 * gateway's lists, fills in the row's fields and builds the intent with ElectricIntentFactory.
 * shows() gives the started screen a frame before reading its texts.
 */
package testing;

import android.app.Activity;
import android.content.Intent;

import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import gateway.GatewayStandIn;
import gateway.Home;
import gateway.Json;

/** Opens a device's screen the way ElectricActivity does when a user taps the device's row in a room. */
public final class RoomDevice {
    private RoomDevice() {
    }

    /** Lets one frame pass (so lists lay out their rows), then tells whether the screen shows the text. */
    public static boolean shows(Activity activity, String text) {
        // 20 ms of looper time, about one frame, lets lists lay out rows before the texts are
        // read.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return Screens.texts(activity).contains(text);
    }

    /** The Home gateway's record of a device in the stand-in. */
    public static Map<String, Object> record(long eid) {
        // Finds the device in the Home gateway's "electrics" list by its ElectricID.
        return Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "electrics"), "ElectricID", eid);
    }

    /**
     * Signs in on the LAN and returns the intent ElectricActivity.handleItemClick sends for the
     * device's row: ElectricIntentFactory's screen with the row's record (as getElectric answers
     * it), the room and the tapped Electric.
     */
    public static Intent open(long eid) {
        // The intent it returns is not needed; the sign-in is for the live link the device screen
        // uses.
        Session.signInOnLan();
        Map<String, Object> e = record(eid);
        // The room whose RoomID matches the device's, which gives the back label and rid.
        Map<String, Object> room = Home.find(Home.list(GatewayStandIn.get().gateway("D1000001"), "rooms"), "RoomID", e.get("RoomID"));
        try {
            // Copies the record through JSON, so the edits below leave the gateway's map
            // untouched.
            JSONObject row = new JSONObject(Json.write(e));
            row.remove("controller");
            row.put("devId", "D1000001");
            // Each missing field gets a default; with ElectricType "switch" and no icon,
            // ElectricIcon becomes "switch.png".
            if (!row.has("ZWavePort")) row.put("ZWavePort", 1);
            if (!row.has("IsFailed")) row.put("IsFailed", 0);
            if (!row.has("Status")) row.put("Status", 0);
            if (!row.has("ControlType")) row.put("ControlType", "");
            if (!row.has("ElectricIcon")) row.put("ElectricIcon", row.getString("ElectricType") + ".png");
            // A plain activity is enough as the context the factory needs to build the intent.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // The factory picks the device screen from the ElectricType alone.
            Intent intent = ElectricIntentFactory.createDeviceIntent(host, row.getString("ElectricType"));
            Electric item = new Electric();
            item.setElectricId((int) eid);
            item.setElectricName(row.getString("ElectricName"));
            item.setElectricType(row.getString("ElectricType"));
            item.setElectricNodeId(row.getInt("NodeId"));
            item.setElectricZwavePort(row.getInt("ZWavePort"));
            item.setDeviceId("D1000001");
            intent.putExtra("ElectricData", row.toString());
            intent.putExtra("backName", Home.str(room, "RoomName"));
            intent.putExtra("rid", (int) Home.num(room, "RoomID"));
            intent.putExtra("clickItem", item);
            String controlType = row.getString("ControlType").trim();
            // True for type "ircontroller" or ControlType 3. The default ControlType "" is false
            // without being parsed, and " 3 " trims to "3" and counts.
            intent.putExtra("isIRDevice", row.getString("ElectricType").equals("ircontroller")
                    || (!controlType.isEmpty() && Integer.parseInt(controlType) == 3));
            return intent;
        } catch (JSONException x) {
            throw new AssertionError(x);
        }
    }
}
