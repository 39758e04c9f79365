// Stand-in for the smart-home gateway: adding a Wi-Fi remote device through a Wi-Fi controller
// (dialog.AddElectricDialog's wifiAddRemoter). The new device joins the controller's room, is
// controlled by it, and the reply carries status 120 as the dialog expects for a finished Wi-Fi add.
package gateway;

import java.util.Map;

import static gateway.Commands.eleByEid;
import static gateway.Commands.fail;
import static gateway.Commands.on;
import static gateway.Commands.reply;

final class CommandsRooms {
    private CommandsRooms() {
    }

    static void register() {
        on("wifiAddRemoter", (s, r, gw) -> {
            Map<String, Object> ctl = eleByEid(gw, r);
            if (ctl == null || !"wifiController".equals(Home.str(ctl, "ElectricType"))) return fail(0, "no such Wi-Fi controller");
            if (r.get("eleType").isEmpty()) return fail(0, "no device type");
            Map<String, Object> e = Commands.include(s, gw, r.get("eleType"), r.get("eleType") + ".png", Home.num(ctl, "RoomID"), r);
            if (!r.get("name").trim().isEmpty()) e.put("ElectricName", r.get("name").trim());
            e.put("controller", Home.num(ctl, "ElectricID"));
            Map<String, Object> out = reply(120, Home.str(e, "ElectricName") + " added");
            out.put("data", Commands.obj("id", e.get("ElectricID")));
            return out;
        });
    }
}
