// Stand-in for the smart-home gateway: the commands of the settings screens (host cache switch,
// database backups, listen port, self-check, operation log, music library and player, robots), of the
// host system screens (gateway MAC and time, system backup / restore / reset, host upgrade with its
// auto-upgrade time, host info and log upload, CPU and memory figures, circuit repair with its result
// push) and the gateway's own music library beside the user's play list.
// Reply shapes follow the app's parsers (SetHostSetActivity, DbBackUpListActivity, GatewayPort,
// SelfCheckingActivity with PushManager's status 112 push, HostRecordActivity, MusicMangerActivity,
// XiaoBaiListActivity, XiaoBaiQrcodeCreateActivity, GatewayMAC, GatewayTimeZone, SystemInfoActivity,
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
import static gateway.Commands.reply;

final class CommandsSettings {
    private CommandsSettings() {
    }

    static List<Map<String, Object>> list(Map<String, Object> gw, String key) {
        if (!(gw.get(key) instanceof List)) gw.put(key, new ArrayList<>());
        return Home.list(gw, key);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Object types of the operation log, as HostRecordActivity lists them ({name, type}). */
    static final Object[][] OBJECT_TYPES = {{"User", 5L}, {"Host", 6L}};
    /** Events of the operation log ({event, cmd}): cmd is what a filter sends back. */
    static final String[][] EVENTS = {{"Add user", "addUser"}, {"Lock user", "userLockOp"},
            {"Delete user", "delUser"}, {"Rename host", "modifyServerName"}};

    /** Runs a command of the table and writes it to the operation log when it succeeded. */
    static void logged(String name, long objectType, String argName) {
        Commands.Handler inner = Commands.handler(name);
        on(name, (s, r, gw) -> {
            Map<String, Object> answer = inner.run(s, r, gw);
            long status = answer == null ? 0 : Home.num(answer, "status");
            String event = name.startsWith("delUser") ? "delUser" : name;
            List<Map<String, Object>> log = list(gw, "operationLog");
            String user = s.user == null ? "" : s.user;
            log.add(obj("ID", Home.nextId(log, "ID"), "Time", now(), "At", System.currentTimeMillis() / 1000,
                    "Uid", user, "UserName", user, "ObjectId", 0L, "ObjectType", objectType,
                    "ObjectName", r.get(argName), "Event", event, "Result", status == 1 ? 1L : 0L,
                    "Remark", status == 1 ? new ArrayList<>() : new ArrayList<>(Arrays.asList(obj("msg", Home.str(answer, "msg"))))));
            return answer;
        });
    }

    static Map<String, Object> track(Map<String, Object> m, long seconds) {
        return obj("TotalSeconds", seconds, "Minutes", seconds / 60, "Seconds", seconds % 60);
    }

    /** The second the player is at: where it was set ("pos", at "since" ms), plus the time it has played since, up to the track's end. */
    static long position(Map<String, Object> player, Map<String, Object> t) {
        long pos = Home.num(player, "pos");
        if (Home.num(player, "isPause") == 0) pos += (System.currentTimeMillis() - Home.num(player, "since")) / 1000;
        return Math.min(pos, Home.num(t, "Seconds"));
    }

    /** Sets the player at a second of its track, paused or playing on from there. */
    static void setPlayer(Map<String, Object> player, long pos, long isPause) {
        player.put("pos", pos);
        player.put("since", System.currentTimeMillis());
        player.put("isPause", isPause);
    }

    /** The player state as MusicMangerActivity reads it: status 1, msg = the track JSON, Sub = 1-based row. */
    static Map<String, Object> playerState(Map<String, Object> gw) {
        List<Map<String, Object>> music = list(gw, "music");
        Map<String, Object> player = Home.map(gw, "player");
        Map<String, Object> t = Home.find(music, "ID", player.get("id"));
        if (t == null) return fail(0, "nothing is playing");
        long pos = position(player, t);
        Map<String, Object> state = obj("End", 0L, "FileName", "/music/" + Home.str(t, "FileName"), "Artist", t.get("Artist"),
                "pos", pos, "Name", t.get("Name"), "TotalTime", track(t, Home.num(t, "Seconds")),
                "CurTime", track(t, pos), "isPause", Home.num(player, "isPause"));
        Map<String, Object> m = reply(1, Json.write(state));
        m.put("Sub", String.valueOf(music.indexOf(t) + 1));
        return m;
    }

    static void register() {
        // ---------------------------------------------------------- host settings
        on("CacheDataState", (s, r, gw) -> Home.flag(gw, "cacheOpen") ? ok("cache on") : reply(0, "cache off"));
        on("dbBackup", (s, r, gw) -> {
            List<Map<String, Object>> backups = list(gw, "dbBackups");
            String time = now();
            if (Home.find(backups, "creatime", time) != null) time = time + "." + backups.size();
            backups.add(obj("version", Home.str(gw, "version"), "creatime", time));
            return ok("backup made");
        });
        on("getDbBackupList", (s, r, gw) -> {
            List<Map<String, Object>> backups = list(gw, "dbBackups");
            return backups.isEmpty() ? reply(2, "no backup") : ok("ok", Json.copy(backups));
        });
        on("delDbBackup", (s, r, gw) -> {
            List<String> times = Arrays.asList(r.get("t").split(","));
            boolean removed = list(gw, "dbBackups").removeIf(b -> times.contains(Home.str(b, "creatime")));
            return removed ? ok("backup deleted") : fail(0, "no such backup");
        });
        on("cleanDbBackup", (s, r, gw) -> {
            list(gw, "dbBackups").clear();
            return ok("backups cleared");
        });
        on("recoveryDb", (s, r, gw) -> Home.find(list(gw, "dbBackups"), "creatime", r.get("t")) == null
                ? fail(0, "no such backup") : ok("restored from " + r.get("t")));
        on("getListenPort", (s, r, gw) -> ok("ok", obj("port", gw.containsKey("listenPort") ? Home.num(gw, "listenPort") : 9000L)));
        on("setListenPort", (s, r, gw) -> {
            long port = r.num("p", -1);
            if (port < 1025 || port > 10000) return fail(0, "port out of range");
            gw.put("listenPort", port);
            return ok("the gateway restarts on port " + port);
        });

        // ---------------------------------------------------------- self-check
        on("selfChecking", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> e : electrics(gw)) {
                Map<String, Object> room = Home.find(Commands.rooms(gw), "RoomID", e.get("RoomID"));
                data.add(obj("count", 1L, "eleName", e.get("ElectricName"), "icon", Home.str(e, "ElectricType"),
                        "nodeId", Home.num(e, "NodeId"), "roomName", room == null ? "" : room.get("RoomName"),
                        "status", Home.flag(e, "IsFailed") ? 0L : 1L, "time", 1L, "devId", Commands.devId(gw)));
            }
            long failed = data.stream().filter(d -> Home.num((Map<String, Object>) d, "status") != 1).count();
            Map<String, Object> result = obj("status", 112, "msg", "self-check finished", "data", data,
                    "success", data.size() - failed, "failure", failed, "time", data.size() * 1000L);
            GatewayServer server = s.server();
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {
                }
                synchronized (s.home()) {
                    server.push(gw, result);
                }
            }).start();
            return ok("self-check started");
        });
        on("summaryCount", (s, r, gw) -> {
            long failed = 0;
            for (Map<String, Object> e : electrics(gw)) if (Home.flag(e, "IsFailed")) failed++;
            long timing = 0;
            for (Map<String, Object> sc : Home.list(gw, "scenes")) if (!Home.str(sc, "ExecTime").isEmpty() && !"now".equals(Home.str(sc, "ExecTime"))) timing++;
            long online = s.server().sessions.stream().filter(x -> x.gateway == gw && x.user != null).map(x -> x.user).distinct().count();
            return ok("ok", obj("electric", obj("normal", electrics(gw).size() - failed, "failed", failed),
                    "rooms", obj("count", (long) Commands.rooms(gw).size()), "users", obj("count", (long) Home.list(gw, "users").size(), "online", online),
                    "cameras", obj("count", (long) Commands.cameras(gw).size()), "sights", obj("immediately", Home.list(gw, "scenes").size() - timing, "timing", timing)));
        });
        on("stopSelfChecking", (s, r, gw) -> ok("self-check stopped"));

        // ---------------------------------------------------------- operation log
        logged("addUser", 5, "name");
        logged("userLockOp", 5, "name");
        logged("delUser", 5, "name");
        logged("delUserV2", 5, "name");
        logged("modifyServerName", 6, "name");
        on("getObjectType", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Object[] t : OBJECT_TYPES) data.add(obj("name", t[0], "type", t[1]));
            return ok("ok", data);
        });
        on("getEvents", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            data.add(obj("event", "All", "cmd", "ALL"));
            for (String[] e : EVENTS) data.add(obj("event", e[0], "cmd", e[1]));
            return ok("ok", data);
        });
        on("getOperationLogRecord", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> l : list(gw, "operationLog")) {
                if (r.num("type", -1) >= 0 && Home.num(l, "ObjectType") != r.num("type", -1)) continue;
                if (r.has("event") && !"ALL".equals(r.get("event")) && !r.get("event").equals(Home.str(l, "Event"))) continue;
                if (r.num("state", -1) >= 0 && Home.num(l, "Result") != r.num("state", -1)) continue;
                if (r.has("name") && !r.get("name").equals(Home.str(l, "UserName"))) continue;
                long at = Home.num(l, "At");
                if (at < r.num("start", 0) || at > r.num("end", Long.MAX_VALUE)) continue;
                Map<String, Object> m = Json.copy(l);
                m.remove("At");
                data.add(m);
            }
            Map<String, Object> m = data.isEmpty() ? reply(2, "no records") : ok("ok", data);
            m.put("Page", 1);
            m.put("Pages", 1);
            return m;
        });
        on("cleanOperationLog", (s, r, gw) -> {
            Map<String, Object> admin = Home.find(Home.list(gw, "users"), "name", "admin");
            if (admin == null || !Home.str(admin, "psw").equals(r.get("psw"))) return fail(0, "wrong password");
            list(gw, "operationLog").clear();
            return ok("log cleared");
        });

        // ---------------------------------------------------------- music
        on("musicUserList", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> t : list(gw, "music")) {
                data.add(obj("ID", t.get("ID"), "FileName", t.get("FileName"), "Artist", t.get("Artist"), "Name", t.get("Name"),
                        "devId", Commands.devId(gw), "FileSize", obj("SizeStr", t.get("Size")), "TotalTime", track(t, Home.num(t, "Seconds"))));
            }
            Map<String, Object> m = data.isEmpty() ? reply(2, "no music") : ok("ok", obj("data", data));
            if (data.isEmpty()) m.put("data", obj("data", data));
            return m;
        });
        on("musicInfo", (s, r, gw) -> playerState(gw));
        on("musicRun", (s, r, gw) -> {
            if (Home.find(list(gw, "music"), "ID", r.get("id")) == null) return fail(0, "no track " + r.get("id"));
            gw.put("player", obj("id", r.num("id", 0)));
            setPlayer(Home.map(gw, "player"), 0, 0);
            return playerState(gw);
        });
        on("musicPause", (s, r, gw) -> {
            Map<String, Object> player = Home.map(gw, "player");
            if (!player.containsKey("id")) return fail(0, "nothing is playing");
            Map<String, Object> t = Home.find(list(gw, "music"), "ID", player.get("id"));
            if (t != null) setPlayer(player, position(player, t), Home.num(player, "isPause") == 0 ? 1 : 0);
            return playerState(gw);
        });
        on("musicProgress", (s, r, gw) -> {
            Map<String, Object> player = Home.map(gw, "player");
            if (!player.containsKey("id")) return fail(0, "nothing is playing");
            setPlayer(player, r.num("val", 0), 0); // the player plays on from there (the app resumes a paused track so)
            return playerState(gw);
        });
        on("getVoice", (s, r, gw) -> ok("ok", String.valueOf(gw.containsKey("volume") ? Home.num(gw, "volume") : 50L)));
        on("musicVoice", (s, r, gw) -> {
            long v = r.num("val", -1);
            if (v < 0 || v > 100) return fail(0, "volume out of range");
            gw.put("volume", v);
            return ok("volume " + v);
        });
        on("musicUserRemove", (s, r, gw) -> { // one track, or the whole list at once (mid=1,2)
            List<Map<String, Object>> music = list(gw, "music");
            for (String mid : r.get("mid").split(",")) {
                if (Home.find(music, "ID", mid) == null) return fail(0, "no track " + mid);
            }
            for (String mid : r.get("mid").split(",")) Home.remove(music, "ID", mid);
            return ok("removed from the play list");
        });

        // ---------------------------------------------------------- robots
        on("getRobotList", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> rb : list(gw, "robots")) {
                Map<String, Object> m = Json.copy(rb);
                m.put("devId", Commands.devId(gw));
                m.put("Config", obj("data", obj("NAME", Home.str(gw, "Gwname"))));
                data.add(m);
            }
            return data.isEmpty() ? reply(2, "no robot") : ok("ok", data);
        });
        on("editRobotName", (s, r, gw) -> {
            Map<String, Object> rb = Home.find(list(gw, "robots"), "ID", r.get("ID"));
            if (rb == null) return fail(0, "no robot " + r.get("ID"));
            if (r.get("n").trim().isEmpty()) return fail(0, "a robot needs a name");
            rb.put("Name", r.get("n").trim());
            return ok("robot renamed");
        });
        on("delRobotInfo", (s, r, gw) -> Home.remove(list(gw, "robots"), "ID", r.get("ID")) ? ok("robot deleted") : fail(0, "no robot " + r.get("ID")));
        on("checkAdminPw", (s, r, gw) -> {
            Map<String, Object> admin = Home.find(Home.list(gw, "users"), "name", "admin");
            if (admin == null || !Home.str(admin, "psw").equals(r.get("PW"))) return fail(0, "wrong admin password");
            return ok("ok", obj("ssid", r.get("ssid"), "psw", r.get("psw"), "Company", r.get("Company"),
                    "homeId", r.get("homeId"), "devId", r.get("devId"), "serverName", r.get("serverName"),
                    "host", GatewayStandIn.HOST, "port", Home.num(gw, "port")));
        });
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

    static void registerHostSystem() {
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
            gw.put("lastBackup", obj("fromSvnCode", Home.str(gw, "version"), "toSvnCode", Home.str(gw, "version"), "datetime", now()));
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
            gw.put("hostInfoUploaded", now());
            return ok("host info uploaded");
        });
        on("uploadLog", (s, r, gw) -> {
            gw.put("logUploaded", now());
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

    // ---------------------------------------------------------- the gateway's music library
    // "music" is the play list (musicUserList); "library" holds the gateway's other tracks. The
    // library screen (ServerMusicMangerActivity) scans, lists both, adds tracks to the play list and
    // deletes tracks; a file the phone uploads (LocalMusicUploadActivity through ImageUploader to the
    // cloud's scms/File/upload) waits in "uploads" until the app's musicDownload takes it into the library.

    private static Map<String, Object> row(Map<String, Object> gw, Map<String, Object> t) {
        return obj("ID", t.get("ID"), "FileName", t.get("FileName"), "Artist", t.get("Artist"), "Name", t.get("Name"),
                "devId", Commands.devId(gw), "FileSize", obj("SizeStr", t.get("Size")),
                "TotalTime", track(t, Home.num(t, "Seconds")));
    }

    /** A file the phone uploaded for a gateway (called by Cloud with the multipart fields). */
    static void uploaded(Home home, Map<String, String> fields, byte[] file) {
        synchronized (home) {
            Map<String, Object> gw = home.gateway(fields.getOrDefault("devid", ""));
            if (gw == null) return;
            String path = fields.getOrDefault("file", "");
            list(gw, "uploads").add(obj("FileName", path.substring(path.lastIndexOf('/') + 1), "Bytes", (long) file.length));
        }
    }

    static void registerMusicLibrary() {
        on("musicScan", (s, r, gw) -> ok("scan finished"));
        // the gateway's tracks: the play list's and the library's, with their total size
        Commands.Handler inner = Commands.handler("musicList");
        on("musicList", (s, r, gw) -> {
            Map<String, Object> answer = inner.run(s, r, gw);
            Map<String, Object> data = Home.map(answer, "data");
            List<Object> rows = new ArrayList<>(Home.list(data, "data"));
            for (Map<String, Object> t : list(gw, "library")) rows.add(row(gw, t));
            data.put("data", rows);
            data.put("TotalSize", obj("SizeStr", rows.size() + " files"));
            return answer;
        });
        on("musicUserAdd", (s, r, gw) -> {
            List<Map<String, Object>> library = list(gw, "library");
            int added = 0;
            for (String mid : r.get("mid").split(",")) {
                Map<String, Object> t = Home.find(library, "ID", mid);
                if (t == null) continue;
                library.remove(t);
                list(gw, "music").add(t);
                added++;
            }
            return added == 0 ? fail(0, "no such track in the library") : ok(added + " added to the play list");
        });
        on("musicRemove", (s, r, gw) -> {
            for (String key : new String[]{"library", "music"}) {
                if (Home.remove(list(gw, key), "ID", r.get("id"))) return ok("track deleted");
            }
            return fail(0, "no track " + r.get("id"));
        });
        // the gateway fetches what the phone uploaded into its library
        on("musicDownload", (s, r, gw) -> {
            List<Map<String, Object>> uploads = list(gw, "uploads");
            if (uploads.isEmpty()) return fail(0, "nothing uploaded");
            List<Map<String, Object>> library = list(gw, "library");
            for (Map<String, Object> u : uploads) {
                String name = Home.str(u, "FileName");
                long id = Math.max(Home.nextId(library, "ID"), Home.nextId(list(gw, "music"), "ID"));
                library.add(obj("ID", id, "Name", name.replaceAll("\\.[^.]*$", ""), "Artist", "", "FileName", name,
                        "Size", Home.num(u, "Bytes") + "B", "Seconds", 0L));
            }
            uploads.clear();
            return ok("downloaded");
        });
    }
}
