// Stand-in for the smart-home gateway: adding a Wi-Fi remote device through a Wi-Fi controller
// (dialog.AddElectricDialog's wifiAddRemoter). The new device joins the controller's room, is
// controlled by it, and the reply carries status 120 as the dialog expects for a finished Wi-Fi add.
// Adding a device with S2 security (AddElectricActivity's addElectricWithS2): the gateway pushes
// status 126 (scan the device's QR code) and waits for the first digits of the device's key
// (setDsk) before it includes the device and answers.
package gateway;

import java.util.Arrays;
import java.util.Map;

import static gateway.Commands.eleByEid;
import static gateway.Commands.fail;
import static gateway.Commands.on;
import static gateway.Commands.reply;

final class CommandsRooms {
    private CommandsRooms() {
    }

    static void register() {
        on(Arrays.asList("addElectricWithS2", "addConjoinedPanelWithS2"), (s, r, gw) -> {
            if (r.get("type").isEmpty()) return fail(0, "no device type");
            synchronized (s.home()) {
                gw.remove("dsk");
            }
            s.send(Commands.obj("status", 126, "msg", "Scan the QR code on the device"), -1);
            long window = s.home().settingNum("dskWindowMs", 20000);
            Thread t = new Thread(() -> {
                Map<String, Object> reply = null;
                for (long slices = window / 50; reply == null && slices > 0; slices--) {
                    synchronized (s.home()) {
                        if (gw.containsKey("dsk")) {
                            Map<String, Object> e = Commands.include(s, gw, r.get("type"), r.get("icon"), r.num("rid", 0), r);
                            e.put("dsk", gw.remove("dsk"));
                            reply = reply(120, Home.str(e, "ElectricName") + " added");
                            reply.put("data", Commands.obj("id", e.get("ElectricID")));
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ignored) {
                        return;
                    }
                }
                s.answer(r, reply != null ? reply : fail(101, "no key of the device came"));
            }, "gateway-s2-inclusion");
            t.setDaemon(true);
            t.start();
            return null;
        });
        on("setDsk", (s, r, gw) -> {
            if (!r.has("dsk")) return fail(0, "no key");
            synchronized (s.home()) {
                gw.put("dsk", r.get("dsk"));
            }
            return Commands.ok("key accepted");
        });
        on("wifiAddRemoter", (s, r, gw) -> {
            Map<String, Object> ctl = eleByEid(gw, r);
            if (ctl == null || !"wifiController".equals(Home.str(ctl, "ElectricType"))) return fail(0, "no such Wi-Fi controller");
            if (r.get("eleType").isEmpty()) return fail(0, "no device type");
            Map<String, Object> e = Commands.include(s, gw, r.get("eleType"), r.get("eleType") + ".png", Home.num(ctl, "RoomID"), r);
            e.put("controller", Home.num(ctl, "ElectricID"));
            Map<String, Object> out = reply(120, Home.str(e, "ElectricName") + " added");
            out.put("data", Commands.obj("id", e.get("ElectricID")));
            return out;
        });
    }
}
