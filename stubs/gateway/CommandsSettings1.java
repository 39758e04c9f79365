// Stand-in for the smart-home gateway: the commands of the host system screens (gateway MAC and
// time, system backup / restore / reset, host upgrade with its auto-upgrade time, host info and
// log upload, CPU and memory figures, circuit repair with its result push).
// Reply shapes follow the app's parsers (GatewayMAC, GatewayTimeZone, SystemInfoActivity,
// SystemUpgrade with PushManager's status 25 push, UploadHostInfoActivity, InfoActivity,
// RepairEleResultActivity with PushManager's status 109 push).
package gateway;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static gateway.Commands.electrics;
import static gateway.Commands.fail;
import static gateway.Commands.obj;
import static gateway.Commands.ok;
import static gateway.Commands.on;

final class CommandsSettings1 {
    private CommandsSettings1() {
    }

    /** Sends a push to the gateway's signed-in sessions a little after the reply. */
    static void pushLater(GatewayServer.Session s, Map<String, Object> gw, long delayMs, Map<String, Object> message) {
        GatewayServer server = s.server();
        new Thread(() -> {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException ignored) {
            }
            synchronized (s.home()) {
                server.push(gw, message);
            }
        }).start();
    }

    /** What a system backup holds and a reset clears. */
    static final String[] HOME_LISTS = {"rooms", "electrics", "scenes", "securityModes", "cameras", "desktop", "history"};

    static long mb(long bytes) {
        return bytes / (1024 * 1024);
    }

    static void register() {
        // ---------------------------------------------------------- gateway network screens
        on("getMACAddress", (s, r, gw) -> ok("ok", obj("address", gw.containsKey("mac") ? Home.str(gw, "mac") : "00:1A:2B:3C:4D:5E")));
        on("modifyMACAddress", (s, r, gw) -> {
            if (!r.get("value").matches("^[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}$")) return fail(0, "invalid MAC address");
            gw.put("mac", r.get("value").toUpperCase());
            return ok("MAC address changed");
        });
        on("getDateTime", (s, r, gw) -> ok("ok", obj("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))));

        // ---------------------------------------------------------- system backup, restore, reset
        on("lastBackupInfo", (s, r, gw) -> gw.get("lastBackup") instanceof Map
                ? ok("ok", Home.map(gw, "lastBackup")) : fail(2, "no backup yet"));
        on("backup", (s, r, gw) -> {
            Map<String, Object> saved = obj();
            for (String key : HOME_LISTS) saved.put(key, Json.copy(Home.list(gw, key)));
            gw.put("lastBackup", obj("fromSvnCode", Home.str(gw, "version"), "toSvnCode", Home.str(gw, "version"), "datetime", CommandsSettings.now()));
            gw.put("backupData", saved);
            return ok("system backed up");
        });
        on("lastRestoreInfo", (s, r, gw) -> ok("ok", obj("svnCode", Home.str(gw, "version"))));
        on("restore", (s, r, gw) -> {
            if (!(gw.get("lastBackup") instanceof Map)) return fail(0, "no backup to restore");
            Map<String, Object> b = Home.map(gw, "lastBackup");
            gw.put("version", Home.str(b, "toSvnCode"));
            Map<String, Object> saved = Home.map(gw, "backupData");
            for (String key : HOME_LISTS) gw.put(key, Json.copy(saved.get(key)));
            return fail(205, "restored the backup of " + Home.str(b, "datetime") + ", the gateway restarts");
        });
        on(Arrays.asList("resetAll", "resetAllV2"), (s, r, gw) -> {
            Map<String, Object> user = Home.find(Home.list(gw, "users"), "name", s.user);
            if (user == null || !Home.str(user, "psw").equals(r.get("psw"))) return fail(0, "wrong password");
            for (String key : HOME_LISTS) Home.list(gw, key).clear();
            return ok("the gateway is reset");
        });

        // ---------------------------------------------------------- host upgrade
        on("getautoTime", (s, r, gw) -> {
            if (!(gw.get("autoUpgrade") instanceof Map)) gw.put("autoUpgrade", obj("type", 1L, "time", "03:00"));
            return ok("ok", Home.map(gw, "autoUpgrade"));
        });
        on("manualSetTime", (s, r, gw) -> {
            long type = r.num("type", -1);
            if (type < 0 || type > 2) return fail(0, "bad type");
            String time = type == 0 && gw.get("autoUpgrade") instanceof Map ? Home.str(Home.map(gw, "autoUpgrade"), "time") : r.get("time");
            if (!time.matches("\\d{1,2}:\\d{2}")) return fail(0, "bad time " + time);
            gw.put("autoUpgrade", obj("type", type, "time", time));
            return ok(type == 2 ? "auto upgrade off" : type == 0 ? "auto upgrade on" : "auto upgrade at " + time);
        });
        on("upgradeV2", (s, r, gw) -> {
            String nv = Home.str(gw, "upgradeVersion");
            if (nv.isEmpty()) return fail(0, "nothing to upgrade");
            gw.put("version", nv);
            gw.remove("upgradeVersion");
            pushLater(s, gw, 200, obj("status", 25L, "msg", "downloading " + nv, "data", 50L));
            pushLater(s, gw, 400, obj("status", 25L, "msg", "installing " + nv, "data", 100L));
            return ok("downloading " + nv);
        });
        on("CancelDownload", (s, r, gw) -> fail(0, "no download running"));

        // ---------------------------------------------------------- host info, upload, figures
        on("getHostInfo", (s, r, gw) -> ok("ok", new ArrayList<>(Arrays.asList(obj("model", Home.str(gw, "model"),
                "version", Home.str(gw, "version"), "homeId", Home.str(gw, "HomeID"), "devId", Commands.devId(gw))))));
        on("feedHostInfo", (s, r, gw) -> {
            gw.put("hostInfoUploaded", CommandsSettings.now());
            return ok("host info uploaded");
        });
        on("uploadLog", (s, r, gw) -> {
            gw.put("logUploaded", CommandsSettings.now());
            return ok("log uploaded");
        });
        on("getCPUMemInfo", (s, r, gw) -> {
            // this machine's figures: the stand-in runs where the gateway would
            Runtime rt = Runtime.getRuntime();
            File root = new File("/");
            long load = Math.max(0, Math.round(ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage() * 100
                    / rt.availableProcessors()));
            return ok("ok", obj("cpu", obj("os", Math.min(100, load), "sm", Math.min(100, load / 2)),
                    "disk", obj("total", obj("mb", mb(root.getTotalSpace())), "free", obj("mb", mb(root.getUsableSpace()))),
                    "mem", obj("os", obj("total", obj("mb", mb(rt.maxMemory())), "free", obj("mb", mb(rt.maxMemory() - rt.totalMemory() + rt.freeMemory()))),
                            "sm", obj("mb", mb(rt.totalMemory() - rt.freeMemory())))));
        });

        // ---------------------------------------------------------- remote login (LAN only or through the cloud)
        on("dataGetRemoteType", (s, r, gw) -> ok("ok", obj("type", Home.num(gw, "remoteModel"))));
        on("dataModRemoteType", (s, r, gw) -> {
            long type = r.num("type", -1);
            if (type != 1 && type != 2) return fail(0, "bad type");
            gw.put("remoteModel", type);
            return ok(type == 1 ? "switched to LAN only" : "switched to the cloud");
        });
        on("getLinkState", (s, r, gw) -> Home.num(gw, "remoteModel") == 2 && Home.flag(gw, "online")
                ? ok("connected to the cloud server") : fail(0, "not connected to the cloud server"));

        // ---------------------------------------------------------- self-check report
        on("updateRouter", (s, r, gw) -> {
            Map<String, Object> e = Home.find(electrics(gw), "NodeId", r.num("nid", -1));
            if (e == null) return fail(0, "no device " + r.get("nid"));
            e.put("IsFailed", 0L);
            return ok("route of " + e.get("ElectricName") + " updated");
        });

        on("assignReturnRoute", (s, r, gw) -> {
            Map<String, Object> e = Home.find(electrics(gw), "NodeId", r.num("nid", -1));
            if (e == null) return fail(0, "no device " + r.get("nid"));
            e.put("ReturnRoute", 1L);
            return ok("return route of " + e.get("ElectricName") + " assigned");
        });
        on("deleteReturnRoute", (s, r, gw) -> {
            Map<String, Object> e = Home.find(electrics(gw), "NodeId", r.num("nid", -1));
            if (e == null) return fail(0, "no device " + r.get("nid"));
            e.put("ReturnRoute", 0L);
            return ok("return route of " + e.get("ElectricName") + " deleted");
        });

        // ---------------------------------------------------------- circuit repair
        on("repair", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            long success = 0;
            for (Map<String, Object> e : electrics(gw)) {
                if (!Home.flag(e, "IsFailed")) continue;
                // a device answers again after the repair unless it stays unreachable
                boolean fixed = !Home.flag(e, "Unreachable");
                if (fixed) {
                    e.put("IsFailed", 0L);
                    success++;
                }
                Map<String, Object> room = Home.find(Commands.rooms(gw), "RoomID", e.get("RoomID"));
                data.add(obj("nodeId", Home.num(e, "NodeId"), "eleName", e.get("ElectricName"),
                        "roomName", room == null ? "" : room.get("RoomName"), "msg", fixed ? "repaired" : "no answer",
                        "icon", Home.str(e, "ElectricType"), "time", 1L, "devId", Commands.devId(gw), "status", fixed ? 1L : 0L));
            }
            pushLater(s, gw, 200, obj("status", 109L, "msg", "repair finished", "success", success,
                    "failure", (long) data.size() - success, "time", (long) data.size(), "data", data));
            return ok("repair started");
        });
    }
}
