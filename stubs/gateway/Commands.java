// Stand-in for the smart-home gateway: the command table. Each entry maps a command name (the part
// before "?" of a request line) to what the gateway does with the home and what it answers. The
// reply shapes follow the app's parsers (RoomFragment, ElectricActivity, DesktopFragment,
// SceneFragment, SecurityFragment2, LoginClient, GatewayAddAct, AddElectricActivity, ...).
// Adding a command is one more `on("name", (s, r, gw) -> ...)` line in register().
package gateway;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import gateway.GatewayServer.Request;
import gateway.GatewayServer.Session;

public final class Commands {

    /** What a command does: returns the reply, or null when it answers later through s.answer. */
    public interface Handler {
        Map<String, Object> run(Session s, Request r, Map<String, Object> gw);
    }

    private static final Map<String, Handler> TABLE = new LinkedHashMap<>();

    static {
        register();
        registerMore();
        registerSettings();
        CommandsRemotes.register();
        CommandsSettings.register();
        CommandsSettings.registerHostSystem();
        CommandsDeviceControls.register();
        CommandsCameras.register();
        CommandsScenesSecurity.register();
        CommandsRooms.register();
        CommandsSettings.registerMusicLibrary();
        CommandsHostMerge.register();
    }

    private Commands() {
    }

    /** Adds (or replaces) a command. */
    public static void on(String name, Handler h) {
        TABLE.put(name, h);
    }

    public static void on(List<String> names, Handler h) {
        for (String n : names) TABLE.put(n, h);
    }

    static Handler handler(String name) {
        return TABLE.get(name);
    }

    public static java.util.Set<String> names() {
        return TABLE.keySet();
    }

    static Map<String, Object> handle(Session s, Request r) {
        Handler h = TABLE.get(r.cmd);
        if (h == null) return fail(0, "unsupported command: " + r.cmd);
        Map<String, Object> gw = s.gateway;
        if (gw == null) return fail(10000, "no gateway on this link");
        synchronized (s.home()) {
            return h.run(s, r, gw);
        }
    }

    // ------------------------------------------------------------------ reply helpers

    public static Map<String, Object> reply(int status, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        return m;
    }

    public static Map<String, Object> ok(String msg) {
        return reply(1, msg);
    }

    public static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> m = reply(1, msg);
        m.put("data", data);
        return m;
    }

    public static Map<String, Object> fail(int status, String msg) {
        return reply(status, msg);
    }

    /** A list answer: status 1 with data, or status 2 ("no data") when empty, as the list screens expect. */
    static Map<String, Object> listReply(List<?> data, String emptyMsg) {
        if (data.isEmpty()) {
            Map<String, Object> m = reply(2, emptyMsg);
            m.put("data", data);
            return m;
        }
        return ok("ok", data);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ------------------------------------------------------------------ model views

    static List<Map<String, Object>> rooms(Map<String, Object> gw) {
        return Home.list(gw, "rooms");
    }

    static List<Map<String, Object>> electrics(Map<String, Object> gw) {
        return Home.list(gw, "electrics");
    }

    static List<Map<String, Object>> scenes(Map<String, Object> gw) {
        return Home.list(gw, "scenes");
    }

    static List<Map<String, Object>> securityModes(Map<String, Object> gw) {
        return Home.list(gw, "securityModes");
    }

    static List<Map<String, Object>> cameras(Map<String, Object> gw) {
        return Home.list(gw, "cameras");
    }

    static String devId(Map<String, Object> gw) {
        return Home.str(gw, "DevID");
    }

    static List<Map<String, Object>> sorted(List<Map<String, Object>> l, String orderField) {
        List<Map<String, Object>> out = new ArrayList<>(l);
        out.sort(Comparator.comparingLong(m -> Home.num(m, orderField)));
        return out;
    }

    static Map<String, Object> roomOut(Map<String, Object> gw, Map<String, Object> room) {
        Map<String, Object> m = Json.copy(room);
        long rid = Home.num(room, "RoomID");
        int count = 0;
        for (Map<String, Object> e : electrics(gw)) if (Home.num(e, "RoomID") == rid) count++;
        m.put("eleCount", count);
        m.putIfAbsent("IsHp", 0);
        m.putIfAbsent("RoomType", Home.str(room, "RoomIcon"));
        m.putIfAbsent("authority", 0); // none given: everyone, as getForUserByAuthority counts it
        m.put("devId", devId(gw));
        return m;
    }

    static Map<String, Object> eleOut(Map<String, Object> gw, Map<String, Object> ele) {
        Map<String, Object> m = Json.copy(ele);
        m.putIfAbsent("ElectricIcon", Home.str(ele, "ElectricType") + ".png");
        m.putIfAbsent("ZWavePort", 1);
        m.putIfAbsent("IsFailed", 0);
        m.putIfAbsent("ControlType", "");
        m.putIfAbsent("Order", Home.num(ele, "ElectricID"));
        m.putIfAbsent("Status", 0);
        m.putIfAbsent("authority", 0);
        m.remove("controller");
        m.put("devId", devId(gw));
        return m;
    }

    static Map<String, Object> sceneOut(Map<String, Object> gw, Map<String, Object> sc) {
        Map<String, Object> m = Json.copy(sc);
        m.putIfAbsent("ExecTime", "now");
        m.putIfAbsent("Sort", Home.num(sc, "ID"));
        m.putIfAbsent("Status", 1);
        m.putIfAbsent("Icon", "scene_default");
        m.putIfAbsent("IsRepeat", 0);
        m.putIfAbsent("Headway", "00:00:00"); // no interval: the app's editor reads it as a clock-time scene
        m.putIfAbsent("Lastest", 0);
        m.putIfAbsent("authority", 0);
        m.remove("ele");
        m.remove("tablet");
        m.put("devId", devId(gw));
        return m;
    }

    static Map<String, Object> securityOut(Map<String, Object> gw, Map<String, Object> sm) {
        Map<String, Object> m = Json.copy(sm);
        m.put("IsArm", Home.flag(sm, "IsArm") ? "1" : "0");
        List<Map<String, Object>> eles = new ArrayList<>();
        for (Object id : Home.list(sm, "eles")) {
            Map<String, Object> e = Home.find(electrics(gw), "ElectricID", id);
            if (e != null) eles.add(obj("ElectricID", e.get("ElectricID"), "ElectricName", e.get("ElectricName"),
                    "ElectricType", e.get("ElectricType"), "NodeId", e.get("NodeId")));
        }
        m.remove("eles");
        m.put("SecurityEle", eles);
        m.putIfAbsent("authority", 0);
        m.put("devId", devId(gw));
        return m;
    }

    static Map<String, Object> cameraOut(Map<String, Object> gw, Map<String, Object> cam) {
        Map<String, Object> m = Json.copy(cam);
        for (String k : new String[]{"HomeAddress", "PublicAddress"}) // the seed names 127.0.0.1; serve on this stand-in's host
            if (m.get(k) instanceof String) m.put(k, ((String) m.get(k)).replace("//127.0.0.1:", "//" + GatewayStandIn.HOST + ":"));
        m.putIfAbsent("Reversal", 0);
        m.putIfAbsent("authority", 0);
        m.put("devId", devId(gw));
        return m;
    }

    /** A desktop tile of a device, in the shape DesktopFragment reads for keys "1" and "4". */
    static Map<String, Object> deskEle(Map<String, Object> gw, Map<String, Object> e, long order) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("DeviceType", e.get("ElectricType"));
        m.put("Order", order);
        m.put("ID", e.get("ElectricID"));
        m.put("NodeID", e.get("NodeId"));
        m.put("ControlType", e.containsKey("ControlType") ? e.get("ControlType") : "");
        m.put("Icon", eleOut(gw, e).get("ElectricIcon"));
        m.put("Name", e.get("ElectricName"));
        m.put("ExecTime", "");
        m.put("devId", devId(gw));
        m.put("Port", e.containsKey("ZWavePort") ? e.get("ZWavePort") : 1);
        m.put("IsFailed", Home.num(e, "IsFailed"));
        List<Object> data = new ArrayList<>();
        if (e.get("ConjoinedPanels") instanceof List) {
            data.addAll(Json.copy(Home.list(e, "ConjoinedPanels")));
        } else if (e.get("MultiElectrics") instanceof List) {
            data.addAll(Json.copy(Home.list(e, "MultiElectrics")));
        } else {
            data.add(obj("ElectricName", e.get("ElectricName"), "ZWavePort", m.get("Port"), "Status", Home.num(e, "Status")));
        }
        m.put("data", data);
        return m;
    }

    // ------------------------------------------------------------------ change notices

    /** Bumps the module's update number and pushes the status-26 cache change the app applies. */
    static void changed(Session s, Map<String, Object> gw, String where, String operate, Map<String, Object> record,
                        long rid, long fromRid) {
        Map<String, Object> nos = Home.map(gw, "updateNos");
        nos.put(where, Home.num(nos, where) + 1);
        Map<String, Object> push = obj("status", 26, "gid", s.home().nextCacheSerial(), "where", where,
                "operate", operate, "data", new ArrayList<>(Arrays.asList(record)));
        if ("ElectricList".equals(where)) {
            push.put("rid", rid);
            push.put("FromRid", fromRid);
        }
        s.server().push(gw, push);
    }

    /** Pushes a device state change: {"nid","bit","value"} as the app's push path expects. */
    static void pushState(Session s, Map<String, Object> gw, Map<String, Object> e, long bit, long value) {
        s.server().push(gw, obj("status", 1, "nid", Home.num(e, "NodeId"), "bit", bit, "value", value,
                "eid", Home.num(e, "ElectricID"), "devId", devId(gw)));
    }

    static void remember(Map<String, Object> gw, Map<String, Object> e) {
        List<Object> h = gw.get("history") instanceof List ? castList(gw.get("history")) : new ArrayList<>();
        Object id = e.get("ElectricID");
        h.removeIf(x -> String.valueOf(x).equals(String.valueOf(id)));
        h.add(0, id);
        while (h.size() > 20) h.remove(h.size() - 1);
        gw.put("history", h);
    }

    @SuppressWarnings("unchecked")
    static List<Object> castList(Object o) {
        return (List<Object>) o;
    }

    static Map<String, Object> eleByNid(Map<String, Object> gw, Request r) {
        return Home.find(electrics(gw), "NodeId", r.get("nid"));
    }

    static Map<String, Object> eleByEid(Map<String, Object> gw, Request r) {
        String eid = r.has("eid") ? r.get("eid") : r.get("id");
        return Home.find(electrics(gw), "ElectricID", eid);
    }

    /** Sets a device's state (channel bit, 0 = the whole device) and records and pushes it. */
    static Map<String, Object> setState(Session s, Map<String, Object> gw, Map<String, Object> e, long bit, long value,
                                        String level) {
        if (e == null) return fail(0, "device not found");
        if (Home.num(e, "IsFailed") != 0) return fail(0, Home.str(e, "ElectricName") + " is not responding");
        List<Map<String, Object>> channels = e.get("MultiElectrics") instanceof List ? Home.list(e, "MultiElectrics") : null;
        if (channels != null && bit > 0) {
            Map<String, Object> ch = Home.find(channels, "ZWavePort", bit);
            if (ch == null && bit <= channels.size()) ch = channels.get((int) bit - 1);
            if (ch == null) return fail(0, "no channel " + bit);
            ch.put("Status", value);
            if (level != null) ch.put("Level", level);
        } else {
            if (channels != null) for (Map<String, Object> ch : channels) ch.put("Status", value);
            e.put("Status", value);
            if (level != null) e.put("Level", level);
        }
        remember(gw, e);
        pushState(s, gw, e, bit, value);
        return ok(Home.str(e, "ElectricName") + ": done");
    }

    static Handler onOff(long value) {
        return (s, r, gw) -> setState(s, gw, r.has("nid") ? eleByNid(gw, r) : eleByEid(gw, r), r.num("bit", 0), value, null);
    }

    /** IR / Wi-Fi commands addressed by eid: onoff (wifiBtnPower) when given, else the power key toggles. */
    static Handler byEid() {
        return (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            long v = r.has("onoff") ? r.num("onoff", 0) : (Home.num(e, "Status") == 0 ? 1 : 0);
            return setState(s, gw, e, 0, v, null);
        };
    }

    // ------------------------------------------------------------------ the table

    private static void register() {
        // ---------------------------------------------------------- link and login
        on("clientlink", (s, r, gw) -> {
            Map<String, Object> g = s.home().gateway(r.get("id"));
            if (g == null) return fail(10001, "no gateway with id " + r.get("id"));
            if (!Home.flag(g, "online")) return fail(10000, Home.str(g, "Gwname") + " is offline");
            s.gateway = g;
            return ok("linked to " + Home.str(g, "Gwname"));
        });
        on("getVersion", (s, r, gw) -> {
            Map<String, Object> m = reply(210, "ok");
            m.put("version", Home.str(gw, "version"));
            m.put("_noFuncid", true); // the app takes this reply on its push path (LoginClient what 51)
            return m;
        });
        on("checkActivate", (s, r, gw) -> Home.flag(gw, "activated") ? ok("activated") : fail(9, "not activated"));
        on("telActivate", (s, r, gw) -> {
            gw.put("activated", true);
            return fail(14, "activated");
        });
        on(Arrays.asList("login", "loginV2", "SdkLocalLogin"), (s, r, gw) -> {
            Map<String, Object> u = Home.find(Home.list(gw, "users"), "name", r.get("name"));
            if (u == null || !Home.str(u, "psw").equals(r.get("psw"))) return fail(0, "wrong user name or password");
            if (Home.flag(u, "locked")) return fail(0, "user " + r.get("name") + " is locked");
            if (Home.flag(u, "mustChange")) return fail(215, "the admin password must be changed first");
            s.user = Home.str(u, "name");
            s.authority = (int) Home.num(u, "auth");
            u.put("LastLoginDevice", r.get("device"));
            return ok("login ok");
        });
        on(Arrays.asList("SolaLogin", "SdkLogin"), (s, r, gw) -> {
            String id = r.has("SolaId") ? r.get("SolaId") : r.get("SdkId");
            String psw = r.has("SolaPsw") ? r.get("SolaPsw") : r.get("SdkPsw");
            Map<String, Object> a = s.home().account(id);
            if (a == null || !Home.str(a, "password").equals(psw)) return fail(0, "wrong account or password");
            if (!s.home().gatewaysOf(Home.num(a, "UID")).contains(gw)) return fail(0, "this account is not bound to " + Home.str(gw, "Gwname"));
            s.user = Home.str(a, "user");
            s.authority = 1;
            return ok("login ok");
        });
        on("getServerName", (s, r, gw) -> ok("ok", obj("name", Home.str(gw, "Gwname"))));
        on("about", (s, r, gw) -> {
            Map<String, Object> m = reply(12, "ok");
            m.put("data", obj("version", Home.str(gw, "version"), "svn", Home.num(gw, "svn"), "model", Home.str(gw, "model")));
            return m;
        });
        on("exit", (s, r, gw) -> {
            s.user = null;
            return ok("bye");
        });
        on("setLang", (s, r, gw) -> {
            gw.put("lang", r.get("lang"));
            return ok("ok");
        });
        on("editPwd", (s, r, gw) -> {
            Map<String, Object> u = Home.find(Home.list(gw, "users"), "name", r.get("name"));
            if (u == null) return fail(0, "no user " + r.get("name"));
            String old = Home.str(u, "psw");
            String given = r.get("oPsw");
            String newPsw;
            if (r.has("nPsw")) {
                if (!old.equals(given)) return fail(0, "the old password is wrong");
                newPsw = r.get("nPsw");
            } else if (given.startsWith(old) && given.length() > old.length()) {
                // the app joins old and new password with a separator this copy leaves blank
                newPsw = given.substring(old.length());
            } else {
                return fail(0, "the old password is wrong");
            }
            u.put("psw", newPsw);
            u.put("mustChange", false);
            return ok("password changed");
        });
        on("SolaAddUser", (s, r, gw) -> {
            Map<String, Object> admin = Home.find(Home.list(gw, "users"), "name", "admin");
            if (admin == null || !Home.str(admin, "psw").equals(r.get("psw"))) return fail(0, "wrong admin password");
            List<Map<String, Object>> users = Home.list(gw, "users");
            Map<String, Object> u = Home.find(users, "name", r.get("SolaId"));
            if (u == null) {
                u = obj("name", r.get("SolaId"), "psw", "", "auth", r.num("auth", 0), "cloud", true, "Lock", r.num("lock", 0));
                users.add(u);
            }
            return ok("user added");
        });
        on(Arrays.asList("delSolaUser", "delSdkUser"), (s, r, gw) -> {
            String id = r.has("SolaId") ? r.get("SolaId") : r.get("SdkId");
            Home.remove(Home.list(gw, "users"), "name", id);
            return ok("user removed");
        });
        on("checkUpgradeInfo", (s, r, gw) -> {
            String nv = Home.str(gw, "upgradeVersion");
            if (nv.isEmpty()) return fail(0, "version " + Home.str(gw, "version") + " is the latest");
            return ok("new version " + nv + " is available");
        });
        on("upgrade", (s, r, gw) -> {
            String nv = Home.str(gw, "upgradeVersion");
            if (nv.isEmpty()) return fail(0, "nothing to upgrade");
            gw.put("version", nv);
            gw.remove("upgradeVersion");
            return fail(205, "upgraded to " + nv + ", restarting");
        });
        on("getLastUpdateNo", (s, r, gw) -> {
            Map<String, Object> nos = Home.map(gw, "updateNos");
            List<Object> data = new ArrayList<>();
            for (String t : new String[]{"RoomList", "ElectricList", "SightList", "CamerList", "SecurityModel"}) {
                data.add(obj("Type", t, "No", Home.num(nos, t)));
            }
            return ok("ok", data);
        });
        on("acceptCache", (s, r, gw) -> ok("ok"));
        on(Arrays.asList("CacheDataState"), (s, r, gw) -> ok("ok", obj("IsOpen", Home.flag(gw, "cacheOpen") ? 1 : 0)));
        on("CacheData", (s, r, gw) -> {
            gw.put("cacheOpen", r.num("IsOpen", 1) != 0);
            return ok("ok");
        });
        on("getAssHost", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            long group = Home.num(gw, "groupID");
            for (Map<String, Object> g : s.home().gateways()) {
                if (g == gw || (group != 0 && group != 20170808 && Home.num(g, "groupID") == group)) {
                    data.add(obj("name", g.get("Gwname"), "devId", g.get("DevID"), "homeId", g.get("HomeID")));
                }
            }
            return ok("ok", data);
        });

        // ---------------------------------------------------------- rooms
        on("getRoom", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> room : sorted(rooms(gw), "Order")) data.add(roomOut(gw, room));
            return listReply(data, "no rooms yet");
        });
        on("addRoom", (s, r, gw) -> {
            if (r.get("name").trim().isEmpty()) return fail(0, "a room needs a name");
            if (Home.find(rooms(gw), "RoomName", r.get("name")) != null) return fail(0, "room " + r.get("name") + " exists");
            long id = Home.nextId(rooms(gw), "RoomID");
            Map<String, Object> room = obj("RoomID", id, "RoomName", r.get("name"), "RoomIcon", r.get("icon"),
                    "RoomType", r.get("type"), "Order", Home.nextId(rooms(gw), "Order"), "IsHp", 0, "authority", 1);
            rooms(gw).add(room);
            changed(s, gw, "RoomList", "add", roomOut(gw, room), 0, 0);
            return ok("room added", obj("Rid", id));
        });
        on("editRoom", (s, r, gw) -> {
            Map<String, Object> room = Home.find(rooms(gw), "RoomID", r.get("id"));
            if (room == null) return fail(0, "no room " + r.get("id"));
            if (r.has("name")) room.put("RoomName", r.get("name"));
            if (r.has("type")) room.put("RoomType", r.get("type"));
            if (r.has("icon")) room.put("RoomIcon", r.get("icon"));
            changed(s, gw, "RoomList", "mod", roomOut(gw, room), 0, 0);
            return ok("room saved");
        });
        on("delRoom", (s, r, gw) -> {
            Map<String, Object> room = Home.find(rooms(gw), "RoomID", r.get("id"));
            if (room == null) return fail(0, "no room " + r.get("id"));
            for (Map<String, Object> e : electrics(gw)) {
                if (Home.str(e, "RoomID").equals(r.get("id"))) return fail(0, "the room still holds devices");
            }
            Map<String, Object> out = roomOut(gw, room);
            rooms(gw).remove(room);
            Home.list(gw, "desktop").removeIf(d -> Home.num(d, "type") == 0 && Home.str(d, "id").equals(r.get("id")));
            changed(s, gw, "RoomList", "del", out, 0, 0);
            return ok("room deleted");
        });
        on(Arrays.asList("editRoomSortBatch", "editRoomSortBatchV2"), (s, r, gw) -> {
            for (Map.Entry<String, String> a : r.args.entrySet()) {
                String key = a.getKey();
                if (key.startsWith("{")) {
                    try {
                        key = Home.str(Json.parseObject(key), "id");
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                }
                Map<String, Object> room = Home.find(rooms(gw), "RoomID", key);
                if (room != null) room.put("Order", Home.toLong(a.getValue(), 0));
            }
            for (Map<String, Object> room : rooms(gw)) changed(s, gw, "RoomList", "mod", roomOut(gw, room), 0, 0);
            return ok("order saved");
        });
        on(Arrays.asList("iconDelV2", "iconDel"), (s, r, gw) -> ok("picture removed"));
        on("desktopAdd", (s, r, gw) -> {
            List<Map<String, Object>> desk = Home.list(gw, "desktop");
            for (Map<String, Object> d : desk) {
                if (Home.num(d, "type") == r.num("type", -1) && Home.str(d, "id").equals(r.get("id"))) return fail(0, "already on the desktop");
            }
            if (r.num("type", 0) == 0) {
                // one home room: it replaces the room tile that was on the desktop
                desk.removeIf(d -> Home.num(d, "type") == 0);
                for (Map<String, Object> room : rooms(gw)) room.put("IsHp", Home.str(room, "RoomID").equals(r.get("id")) ? 1 : 0);
            }
            desk.add(obj("type", r.num("type", 0), "id", r.num("id", 0)));
            return ok("added to the desktop");
        });
        on("desktopRemove", (s, r, gw) -> {
            boolean removed = Home.list(gw, "desktop").removeIf(d -> Home.num(d, "type") == r.num("type", -1) && Home.str(d, "id").equals(r.get("id")));
            if (r.num("type", 0) == 0) {
                Map<String, Object> room = Home.find(rooms(gw), "RoomID", r.get("id"));
                if (room != null) room.put("IsHp", 0);
            }
            return removed ? ok("removed from the desktop") : fail(0, "not on the desktop");
        });
        on(Arrays.asList("desktopList", "desktopListV2", "desktopListV3"), (s, r, gw) -> {
            Map<String, Object> data = obj("0", new ArrayList<>(), "1", new ArrayList<>(), "2", new ArrayList<>(),
                    "3", new ArrayList<>(), "4", new ArrayList<>());
            long order = 0;
            for (Map<String, Object> d : Home.list(gw, "desktop")) {
                long type = Home.num(d, "type");
                String id = Home.str(d, "id");
                order++;
                if (type == 0) {
                    Map<String, Object> room = Home.find(rooms(gw), "RoomID", id);
                    if (room != null) castList(data.get("0")).add(roomOut(gw, room));
                } else if (type == 1 || type == 4) {
                    Map<String, Object> e = Home.find(electrics(gw), "ElectricID", id);
                    if (e != null) castList(data.get(Home.str(e, "ElectricType").contains("SLLTC") ? "4" : "1")).add(deskEle(gw, e, order));
                } else if (type == 2) {
                    Map<String, Object> sc = Home.find(scenes(gw), "ID", id);
                    if (sc != null) {
                        Map<String, Object> m = sceneOut(gw, sc);
                        m.put("DeviceType", "Sight");
                        m.put("Order", order);
                        m.put("NodeID", 0);
                        m.put("SightLastest", m.get("Lastest"));
                        castList(data.get("2")).add(m);
                    }
                } else if (type == 3) {
                    Map<String, Object> c = Home.find(cameras(gw), "ID", id);
                    if (c != null) {
                        Map<String, Object> m = cameraOut(gw, c);
                        m.put("DeviceType", "Camera");
                        m.put("Order", order);
                        m.put("NodeID", 0);
                        m.putIfAbsent("Icon", "camera");
                        m.put("ExecTime", "");
                        castList(data.get("3")).add(m);
                    }
                }
            }
            return ok("ok", data);
        });

        // ---------------------------------------------------------- devices
        on(Arrays.asList("getElectric", "getPowerPackEle"), (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> e : sorted(electrics(gw), "Order")) {
                if (!r.has("rid") || Home.str(e, "RoomID").equals(r.get("rid"))) data.add(eleOut(gw, e));
            }
            return listReply(data, "no devices in this room");
        });
        on(Arrays.asList("setOn", "switchOn", "basicOn", "alarmOpen", "zxt110Open", "daikinOpen", "airBoxOpen", "conjoinedOpen"), onOff(1));
        on(Arrays.asList("setOff", "switchOff", "basicOff", "alarmClose", "zxt110Close", "daikinClose", "airBoxClose", "conjoinedClose"), onOff(0));
        on("setSwitch", (s, r, gw) -> setState(s, gw, eleByNid(gw, r), r.num("bit", 0), r.num("value", 0), null));
        on(Arrays.asList("setLightness", "setBitLightness"), (s, r, gw) -> {
            long v = r.num("value", 0);
            return setState(s, gw, eleByNid(gw, r), r.num("bit", 0), v > 0 ? 1 : 0, String.valueOf(v));
        });
        on("setPosition", (s, r, gw) -> {
            Map<String, Object> e = eleByNid(gw, r);
            long v = r.num("value", 0);
            Map<String, Object> m = setState(s, gw, e, r.num("bit", 0), v, String.valueOf(v));
            if (e != null) e.put("Position", v);
            return m;
        });
        on(Arrays.asList("setStopRun", "setReversal"), (s, r, gw) -> {
            Map<String, Object> e = eleByNid(gw, r);
            if (e == null) return fail(0, "device not found");
            if ("setReversal".equals(r.cmd)) e.put("Reversal", Home.num(e, "Reversal") == 0 ? 1 : 0);
            remember(gw, e);
            return ok(Home.str(e, "ElectricName") + ": done");
        });
        on("curtainPos", (s, r, gw) -> {
            Map<String, Object> e = eleByNid(gw, r);
            if (e == null) return fail(0, "device not found");
            return ok("ok", obj("value", Home.num(e, "Status"), "position", Home.num(e, "Status")));
        });
        on(Arrays.asList("sendIR2cmd", "sendLearnedCmd", "sendPowerCmd", "sendIR2PowerCmd", "wifiBtnPower",
                "wifiTVCtl", "wifiDVDCtl", "wifiFanCtl", "wifiDVBCtl", "wifiProjectorCtl"), byEid());
        on(Arrays.asList("delRemote", "delIR2Remote", "wifiDelEle", "delSecurityProd", "delVRVairInfo"), (s, r, gw) -> deleteDevice(s, gw, eleByEid(gw, r)));
        on("delEleForce", (s, r, gw) -> deleteDevice(s, gw, eleByNid(gw, r)));
        on("delElectric", (s, r, gw) -> {
            if (r.has("eid")) return deleteDevice(s, gw, eleByEid(gw, r));
            // exclusion: the gateway waits for a device to announce it leaves (a pressed button)
            long window = s.home().settingNum("exclusionWindowMs", 1500);
            Thread t = new Thread(() -> {
                long nid = s.home().takeButton(window);
                Map<String, Object> reply;
                synchronized (s.home()) {
                    Map<String, Object> e = nid < 0 ? null : Home.find(electrics(s.gateway), "NodeId", nid);
                    reply = e == null ? fail(105, "no device left the network") : deleteDevice(s, s.gateway, e);
                }
                s.answer(r, reply);
            }, "gateway-exclusion");
            t.setDaemon(true);
            t.start();
            return null;
        });
        on(Arrays.asList("abortDelElectric", "abortAddElectric"), (s, r, gw) -> ok("stopped"));
        on(Arrays.asList("addElectric", "addElectricWithS2", "addConjoinedPanel", "addConjoinedPanelWithS2"), (s, r, gw) -> {
            String type = r.get("type");
            if (type.isEmpty()) return fail(0, "no device type");
            long delay = s.home().settingNum("inclusionDelayMs", 300);
            Thread t = new Thread(() -> {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ignored) {
                }
                Map<String, Object> reply;
                synchronized (s.home()) {
                    Map<String, Object> e = include(s, s.gateway, type, r.get("icon"), r.num("rid", 0), r);
                    reply = reply(120, Home.str(e, "ElectricName") + " added");
                    Map<String, Object> data = eleOut(s.gateway, e);
                    data.put("id", e.get("ElectricID"));
                    reply.put("data", data);
                }
                s.answer(r, reply);
            }, "gateway-inclusion");
            t.setDaemon(true);
            t.start();
            return null;
        });
        on("wifiAddEle", (s, r, gw) -> {
            Map<String, Object> e = include(s, gw, r.get("eleType"), r.get("eleType") + ".png", r.num("rid", 0), r);
            e.put("ip", r.get("ip"));
            e.put("port", r.get("port"));
            Map<String, Object> reply = reply(120, Home.str(e, "ElectricName") + " added");
            reply.put("data", obj("id", e.get("ElectricID")));
            return reply;
        });
        on("setDsk", (s, r, gw) -> r.has("dsk") ? ok("key accepted") : fail(0, "no key"));
        on(Arrays.asList("bindIR2", "se315Bind", "bindAV"), (s, r, gw) -> {
            Map<String, Object> ctl = eleByNid(gw, r);
            Map<String, Object> e = eleByEid(gw, r);
            if (ctl == null || e == null) return fail(0, "device not found");
            e.put("controller", Home.num(ctl, "NodeId"));
            e.put("ControlType", 3);
            return ok(Home.str(e, "ElectricName") + " bound to " + Home.str(ctl, "ElectricName"));
        });
        on("editEleName", (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            String name = r.get("name").trim();
            if (name.isEmpty()) return fail(0, "a device needs a name");
            long port = r.num("port", 0);
            if (port > 0 && e.get("MultiElectrics") instanceof List && Home.list(e, "MultiElectrics").size() > 1) {
                Map<String, Object> ch = Home.find(Home.list(e, "MultiElectrics"), "ZWavePort", port);
                if (ch == null) return fail(0, "no channel " + port);
                ch.put("ElectricName", name);
            } else {
                e.put("ElectricName", name);
            }
            changed(s, gw, "ElectricList", "mod", eleOut(gw, e), Home.num(e, "RoomID"), 0);
            return ok("name saved");
        });
        on("moveEle", (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            if (Home.find(rooms(gw), "RoomID", r.get("rid")) == null) return fail(0, "no room " + r.get("rid"));
            long from = Home.num(e, "RoomID");
            e.put("RoomID", r.num("rid", 0));
            changed(s, gw, "ElectricList", "mod", eleOut(gw, e), r.num("rid", 0), from);
            return ok("device moved");
        });
        on("editEleSortBatch", (s, r, gw) -> {
            for (Map.Entry<String, String> a : r.args.entrySet()) {
                Map<String, Object> e = Home.find(electrics(gw), "ElectricID", a.getKey());
                if (e != null) {
                    e.put("Order", Home.toLong(a.getValue(), 0));
                    changed(s, gw, "ElectricList", "mod", eleOut(gw, e), Home.num(e, "RoomID"), 0);
                }
            }
            return ok("order saved");
        });
        on("editConjoinedPanelName", (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            List<Map<String, Object>> panels = Home.list(e, "ConjoinedPanels");
            // {"port","Ismulti","name"}: port 0 is the panel itself, port n its n-th panel; Ismulti 1 is the branch on bit port
            for (Object o : castList(Json.parse(r.get("names")))) {
                @SuppressWarnings("unchecked") Map<String, Object> n = (Map<String, Object>) o;
                long port = Home.num(n, "port");
                if (Home.num(n, "Ismulti") == 1) {
                    for (Map<String, Object> p : panels) {
                        Map<String, Object> branch = p.get("MultiElectrics") instanceof List ? Home.find(Home.list(p, "MultiElectrics"), "ZWavePort", port) : null;
                        if (branch != null) branch.put("ElectricName", n.get("name"));
                    }
                } else if (port == 0) {
                    e.put("ElectricName", n.get("name"));
                } else if (port <= panels.size()) {
                    panels.get((int) port - 1).put("ElectricName", n.get("name"));
                }
            }
            changed(s, gw, "ElectricList", "mod", eleOut(gw, e), Home.num(e, "RoomID"), 0);
            return ok("names saved");
        });
        on("getElectricTempl", templates("electric"));
        on("get315HostTempl", templates("315host"));
        on("getSecurityTemplV2", templates("security"));
        on("getRemoteTempl", templates("remote"));
        on("getConjoinedEleTempl", templates("conjoined"));
        on("getIR2List", devicesOfType("ircontroller"));
        on("getACList", devicesOfType("zxt300", "iacc", "IACC"));
        on("wifiGetAllController", devicesOfType("wifiController"));
        on("getSecurityList", devicesOfType("zwave315"));
        on("get315HostList", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            int index = 0;
            for (Map<String, Object> e : electrics(gw)) {
                if (!"zwave315".equals(Home.str(e, "ElectricType"))) continue;
                Map<String, Object> m = eleOut(gw, e);
                m.putIfAbsent("TemplateCategory", 8);
                m.putIfAbsent("Tip", 0);
                m.put("Index", index++);
                m.putIfAbsent("RelaName", "");
                m.putIfAbsent("RelaID", 0);
                m.putIfAbsent("RelaType", 0);
                data.add(m);
            }
            return listReply(data, "no 315 hosts yet");
        });
        on("getHistoryCtrl", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            if (gw.get("history") instanceof List) {
                for (Object id : castList(gw.get("history"))) {
                    Map<String, Object> e = Home.find(electrics(gw), "ElectricID", id);
                    if (e != null) data.add(eleOut(gw, e));
                }
            }
            return listReply(data, "no control history");
        });
        on("delHistoryCtrl", (s, r, gw) -> {
            if (gw.get("history") instanceof List) castList(gw.get("history")).removeIf(x -> String.valueOf(x).equals(r.get("eid")));
            return ok("deleted");
        });
        on("cleanHistoryCtrl", (s, r, gw) -> {
            gw.put("history", new ArrayList<>());
            return ok("history cleared");
        });

        // ---------------------------------------------------------- scenes
        on(Arrays.asList("getSightList", "getSightListV2", "getSightListV3"), (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> sc : sorted(scenes(gw), "Sort")) data.add(sceneOut(gw, sc));
            return listReply(data, "no scenes yet");
        });
        on("executeSight", (s, r, gw) -> {
            Map<String, Object> sc = Home.find(scenes(gw), "ID", r.get("sid"));
            if (sc == null) return fail(0, "no scene " + r.get("sid"));
            // each element of the scene is a command of this table: {"iface":"setOn","nid":..,...}
            for (Map<String, Object> a : Home.list(sc, "ele")) {
                String iface = Home.str(a, "iface");
                Handler h = TABLE.get(iface);
                if (h == null || "delay".equals(iface)) continue;
                Map<String, String> args = new LinkedHashMap<>();
                for (Map.Entry<String, Object> kv : a.entrySet()) {
                    if (!"iface".equals(kv.getKey())) args.put(kv.getKey(), Home.str(a, kv.getKey()));
                }
                h.run(s, new Request(iface, iface, args, -1), gw);
            }
            for (Map<String, Object> other : scenes(gw)) other.put("Lastest", other == sc ? 1 : 0);
            // the other apps on this gateway hear of it (status 4 marks the latest scene)
            s.server().push(gw, obj("status", 4, "msg", Home.str(sc, "Name") + " executed", "sid", Home.num(sc, "ID"),
                    "devId", devId(gw)), s);
            Map<String, Object> m = ok(Home.str(sc, "Name") + " executed");
            m.put("sid", Home.num(sc, "ID"));
            return m;
        });
        on(Arrays.asList("addSight2", "addSightV3", "addSightV4", "modSight2", "modSightV3", "modSightV4"), (s, r, gw) -> {
            boolean add = r.cmd.startsWith("add");
            String name = r.get("name").trim();
            if (name.isEmpty()) return fail(0, "a scene needs a name");
            Map<String, Object> sc;
            if (add) {
                if (Home.find(scenes(gw), "Name", name) != null) return fail(0, "scene " + name + " exists");
                sc = obj("ID", Home.nextId(scenes(gw), "ID"), "Status", 1, "Lastest", 0);
                sc.put("Sort", Home.nextId(scenes(gw), "Sort"));
                sc.put("Icon", "scene_default");
            } else {
                sc = Home.find(scenes(gw), "ID", r.get("sid"));
                if (sc == null) return fail(0, "no scene " + r.get("sid"));
                if (r.has("status")) sc.put("Status", r.num("status", 1));
            }
            List<Object> ele;
            List<Object> week;
            try {
                ele = r.has("ele") ? castList(Json.parse(r.get("ele"))) : new ArrayList<>();
                week = r.has("weekTime") ? castList(Json.parse(r.get("weekTime"))) : new ArrayList<>();
            } catch (RuntimeException e) {
                return fail(0, "bad scene data: " + e.getMessage());
            }
            if (ele.isEmpty()) return fail(0, "a scene needs at least one device");
            sc.put("Name", name);
            sc.put("tname", r.get("tname"));
            sc.put("ExecTime", r.has("execTime") ? r.get("execTime") : "now");
            sc.put("IsRepeat", r.num("IsRepeat", 0));
            if (r.has("Headway")) sc.put("Headway", r.get("Headway"));
            else sc.remove("Headway");
            sc.put("weekTime", week);
            sc.put("ele", ele);
            if (r.has("music")) sc.put("music", r.get("music"));
            if (add) scenes(gw).add(sc);
            changed(s, gw, "SightList", add ? "add" : "mod", sceneOut(gw, sc), 0, 0);
            Map<String, Object> m = ok(add ? "scene added" : "scene saved");
            m.put("sid", Home.num(sc, "ID"));
            return m;
        });
        on("getSightEle", (s, r, gw) -> {
            Map<String, Object> sc = Home.find(scenes(gw), "ID", r.get("sid"));
            if (sc == null) return fail(0, "no scene " + r.get("sid"));
            List<Object> data = new ArrayList<>();
            int id = 0;
            for (Map<String, Object> a : Home.list(sc, "ele")) {
                id++;
                if ("delay".equals(Home.str(a, "iface"))) {
                    data.add(obj("type", "delay", "value", obj("value", Home.str(a, "value"))));
                    continue;
                }
                Map<String, Object> e = a.containsKey("eid") ? Home.find(electrics(gw), "ElectricID", a.get("eid"))
                        : Home.find(electrics(gw), "NodeId", a.get("nid"));
                if (e == null) continue;
                Map<String, Object> room = Home.find(rooms(gw), "RoomID", e.get("RoomID"));
                Map<String, Object> value = new LinkedHashMap<>();
                for (Map.Entry<String, Object> kv : a.entrySet()) {
                    if (!Arrays.asList("iface", "nid", "eid", "bit", "port", "devId", "execTime").contains(kv.getKey())) value.put(kv.getKey(), kv.getValue());
                }
                Map<String, Object> m = obj("type", e.get("ElectricType"), "eid", e.get("ElectricID"), "nid", e.get("NodeId"), "id", id,
                        "ename", e.get("ElectricName"), "roomId", e.get("RoomID"), "roomName", room == null ? "" : room.get("RoomName"),
                        "icon", eleOut(gw, e).get("ElectricIcon"), "iface", a.get("iface"), "devId", devId(gw), "authorized", 1);
                if (a.containsKey("bit")) m.put("bit", Home.num(a, "bit"));
                if (a.containsKey("port")) m.put("port", Home.num(a, "port"));
                if (!value.isEmpty()) m.put("value", value);
                // the hours a device's step runs in: the app sends them as a JSON string, reads them as an array
                if (a.get("execTime") != null) m.put("execTime", a.get("execTime") instanceof String ? Json.parse(Home.str(a, "execTime")) : a.get("execTime"));
                data.add(m);
            }
            return ok("ok", data);
        });
        on(Arrays.asList("editSightStatus", "editSightStatusV2"), (s, r, gw) -> {
            Map<String, Object> sc = Home.find(scenes(gw), "ID", r.get("id"));
            if (sc == null) return fail(0, "no scene " + r.get("id"));
            sc.put("Status", r.num("s", 1));
            changed(s, gw, "SightList", "mod", sceneOut(gw, sc), 0, 0);
            return ok(r.num("s", 1) == 1 ? "scene enabled" : "scene disabled");
        });
        on(Arrays.asList("delSight"), (s, r, gw) -> {
            String id = r.has("sid") ? r.get("sid") : r.get("id");
            Map<String, Object> sc = Home.find(scenes(gw), "ID", id);
            if (sc == null) return fail(0, "no scene " + id);
            Map<String, Object> out = sceneOut(gw, sc);
            scenes(gw).remove(sc);
            Home.list(gw, "desktop").removeIf(d -> Home.num(d, "type") == 2 && Home.str(d, "id").equals(id));
            changed(s, gw, "SightList", "del", out, 0, 0);
            return ok("scene deleted");
        });

        // ---------------------------------------------------------- security, cameras, users
        on("getSecurityModel", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> sm : securityModes(gw)) data.add(securityOut(gw, sm));
            return listReply(data, "no security modes yet");
        });
        on(Arrays.asList("alarmOpenV2", "alarmCloseV2"), (s, r, gw) -> {
            Map<String, Object> sm = Home.find(securityModes(gw), "ID", r.get("id"));
            if (sm == null) return fail(0, "no security mode " + r.get("id"));
            boolean arm = "alarmOpenV2".equals(r.cmd);
            sm.put("IsArm", arm ? 1 : 0);
            changed(s, gw, "SecurityModel", "mod", securityOut(gw, sm), 0, 0);
            return ok(Home.str(sm, "Name") + (arm ? " armed" : " disarmed"));
        });
        on("delSecurityModel", (s, r, gw) -> {
            Map<String, Object> sm = Home.find(securityModes(gw), "ID", r.get("id"));
            if (sm == null) return fail(0, "no security mode " + r.get("id"));
            Map<String, Object> out = securityOut(gw, sm);
            securityModes(gw).remove(sm);
            changed(s, gw, "SecurityModel", "del", out, 0, 0);
            return ok("security mode deleted");
        });
        on(Arrays.asList("getCameraList", "getCameraListV2"), (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> c : cameras(gw)) data.add(cameraOut(gw, c));
            return listReply(data, "no cameras yet");
        });
        on("cameraCtlApply", (s, r, gw) -> {
            Map<String, Object> c = Home.find(cameras(gw), "ID", r.get("cid"));
            if (c == null) return fail(0, "no camera " + r.get("cid"));
            String holder = Home.str(c, "controlledBy");
            if (!holder.isEmpty() && !holder.equals(String.valueOf(s.user))) return fail(0, "the camera is controlled by " + holder);
            if (holder.equals(String.valueOf(s.user))) return ok("You is controling this camera"); // the text CameraControlActivity and ContactFragment check
            c.put("controlledBy", String.valueOf(s.user));
            return ok("control granted");
        });
        on("cameraCtlDispose", (s, r, gw) -> {
            Map<String, Object> c = Home.find(cameras(gw), "ID", r.get("cid"));
            if (c != null) c.remove("controlledBy");
            return ok("control released");
        });
        on("getUserList", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            long uid = 0;
            for (Map<String, Object> u : Home.list(gw, "users")) {
                uid++;
                data.add(obj("ID", uid, "Name", u.get("name"), "Authority", String.valueOf(Home.num(u, "auth")), "IP", GatewayStandIn.HOST,
                        "Device", userKind(u), "LastLoginIP", GatewayStandIn.HOST, "LastLoginDevice", Home.str(u, "LastLoginDevice"),
                        "Lock", Home.num(u, "Lock"), "Uid", uid));
            }
            return ok("ok", data);
        });
    }

    /** Commands of other areas (cameras, users, panels); one line each, as the rest of the table. */
    private static void registerMore() {
        on("addP2PAccount", (s, r, gw) -> {
            gw.put("p2pAccount", obj("account", r.get("account"), "psw", r.get("psw")));
            return ok("camera account saved");
        });
        on(Arrays.asList("updateRouter", "resetSolaVoicerReceiver"), (s, r, gw) -> {
            Map<String, Object> e = eleByNid(gw, r);
            return e == null ? fail(0, "device not found") : ok(Home.str(e, "ElectricName") + ": done");
        });
        on(Arrays.asList("addTabletUserSid", "delTabletUserSid"), (s, r, gw) -> {
            Map<String, Object> sc = Home.find(scenes(gw), "ID", r.get("sid"));
            if (sc == null) return fail(0, "no scene " + r.get("sid"));
            sc.put("tablet", "addTabletUserSid".equals(r.cmd) ? 1 : 0);
            return ok("saved");
        });
        on("userLockOp", (s, r, gw) -> {
            Map<String, Object> u = Home.find(Home.list(gw, "users"), "name", r.get("name"));
            if (u == null) return fail(0, "no user " + r.get("name"));
            u.put("Lock", r.num("l", 0));
            return ok(r.num("l", 0) == 1 ? "user locked" : "user unlocked");
        });
        on(Arrays.asList("addCamera", "addCameraV2"), (s, r, gw) -> {
            long id = Home.nextId(cameras(gw), "ID");
            Map<String, Object> c = obj("ID", id, "Name", r.get("name"), "Pid", r.get("pid"),
                    "HomeAddress", r.has("homeAddr") ? r.get("homeAddr") : "http://" + GatewayStandIn.HOST + ":9090",
                    "PublicAddress", r.has("publicAddr") ? r.get("publicAddr") : "http://" + GatewayStandIn.HOST + ":9090",
                    "Account", r.get("account"), "Password", r.get("psw"), "Reversal", r.num("reversal", 0));
            cameras(gw).add(c);
            changed(s, gw, "CamerList", "add", cameraOut(gw, c), 0, 0);
            return ok("camera added", obj("id", id));
        });
        on(Arrays.asList("editCamera", "editCameraV2"), (s, r, gw) -> {
            Map<String, Object> c = r.has("id") ? Home.find(cameras(gw), "ID", r.get("id")) : Home.find(cameras(gw), "Account", r.get("account"));
            if (c == null) return fail(0, "camera not found");
            if (r.has("name")) c.put("Name", r.get("name"));
            if (r.has("publicAddr")) c.put("PublicAddress", r.get("publicAddr"));
            if (r.has("homeAddr")) c.put("HomeAddress", r.get("homeAddr"));
            if (r.has("user")) c.put("Account", r.get("user"));
            if (r.has("psw")) c.put("Password", r.get("psw"));
            if (r.has("pid")) c.put("Pid", r.get("pid"));
            if (r.has("reversal")) c.put("Reversal", r.num("reversal", 0));
            changed(s, gw, "CamerList", "mod", cameraOut(gw, c), 0, 0);
            return ok("camera saved");
        });
        on(Arrays.asList("delCamera", "delCameraV2"), (s, r, gw) -> {
            Map<String, Object> c = r.has("id") ? Home.find(cameras(gw), "ID", r.get("id")) : Home.find(cameras(gw), "Account", r.get("account"));
            if (c == null) return fail(0, "camera not found");
            Map<String, Object> out = cameraOut(gw, c);
            cameras(gw).remove(c);
            Home.list(gw, "desktop").removeIf(d -> Home.num(d, "type") == 3 && Home.str(d, "id").equals(Home.str(c, "ID")));
            changed(s, gw, "CamerList", "del", out, 0, 0);
            return ok("camera deleted");
        });
    }

    /** Security modes, gateway users and the gateway name (settings screens). */
    private static void registerSettings() {
        on(Arrays.asList("addSecurityModelV2", "addSecurityModelV3", "editSecurityModelV2", "editSecurityModelV3"), (s, r, gw) -> {
            boolean add = r.cmd.startsWith("add");
            String name = r.get("name").trim();
            if (name.isEmpty()) return fail(0, "a security mode needs a name");
            List<Object> triggers;
            Object linked; // the devices it switches instead of a scene (AddSecurityActivity sends "null" when none)
            try {
                Object parsed = r.has("jsonNid") ? Json.parse(r.get("jsonNid")) : null; // "null" for type 0 (neither scene nor devices)
                triggers = parsed instanceof List ? castList(parsed) : new ArrayList<>();
                linked = r.has("ele") ? Json.parse(r.get("ele")) : null;
            } catch (RuntimeException e) {
                return fail(0, "bad security data: " + e.getMessage());
            }
            if (triggers.isEmpty() && r.num("type", -1) != 0) return fail(0, "a security mode needs at least one device");
            Map<String, Object> sm;
            if (add) {
                if (Home.find(securityModes(gw), "Name", name) != null) return fail(0, "security mode " + name + " exists");
                sm = obj("ID", Home.nextId(securityModes(gw), "ID"));
            } else {
                sm = Home.find(securityModes(gw), "ID", r.get("id"));
                if (sm == null) return fail(0, "no security mode " + r.get("id"));
            }
            List<Object> eles = new ArrayList<>();
            boolean scene = false;
            for (Object t : triggers) {
                if (!(t instanceof Map)) continue;
                @SuppressWarnings("unchecked") Map<String, Object> tm = (Map<String, Object>) t;
                tm.putIfAbsent("sid", r.num("SightID", 0)); // the V2 forms name the scene beside the nodes
                scene |= Home.num(tm, "sid") > 0;
                Map<String, Object> e = Home.find(electrics(gw), "NodeId", tm.get("nid"));
                if (e != null && !eles.contains(e.get("ElectricID"))) eles.add(e.get("ElectricID"));
            }
            List<Object> linkedEles = new ArrayList<>();
            for (Object l : linked instanceof List ? castList(linked) : new ArrayList<>()) {
                Map<String, Object> e = l instanceof Map ? Home.find(electrics(gw), "NodeId", ((Map<?, ?>) l).get("nid")) : null;
                if (e != null) linkedEles.add(e.get("ElectricID"));
            }
            sm.put("Name", name);
            sm.put("IsArm", r.num("IsArm", 1));
            sm.put("IsNotice", r.num("IsNotice", 0));
            sm.put("MailBox", r.get("MailBox"));
            sm.put("triggers", triggers);
            sm.put("eles", eles);
            sm.put("type", r.num("type", scene ? 1 : 0));
            sm.put("linkedEles", linkedEles);
            if (add) securityModes(gw).add(sm);
            changed(s, gw, "SecurityModel", add ? "add" : "mod", securityOut(gw, sm), 0, 0);
            return ok(add ? "security mode added" : "security mode saved");
        });
        on("modifyServerName", (s, r, gw) -> {
            String name = r.get("name").trim();
            if (name.isEmpty()) return fail(0, "a gateway needs a name");
            gw.put("Gwname", name);
            return ok("name saved");
        });
        on("addUser", (s, r, gw) -> {
            List<Map<String, Object>> users = Home.list(gw, "users");
            if (r.get("name").trim().isEmpty() || r.get("psw").isEmpty()) return fail(0, "a user needs a name and a password");
            if (Home.find(users, "name", r.get("name")) != null) return fail(0, "user " + r.get("name") + " exists");
            users.add(obj("name", r.get("name"), "psw", r.get("psw"), "auth", r.num("auth", 0), "Lock", r.num("lock", 0)));
            return ok("user added");
        });
        on(Arrays.asList("editUser", "editUserV2"), (s, r, gw) -> {
            String name = r.has("Name") ? r.get("Name") : r.get("name");
            Map<String, Object> u = Home.find(Home.list(gw, "users"), "name", name);
            if (u == null) return fail(0, "no user " + name);
            if (r.args.containsKey("Opsw") && !Home.str(u, "psw").equals(r.get("Opsw"))) return fail(0, "the old password is wrong");
            String psw = r.has("Npsw") ? r.get("Npsw") : r.get("psw");
            if (!psw.isEmpty()) u.put("psw", psw);
            if (r.has("Auth") || r.has("auth")) u.put("auth", r.has("Auth") ? r.num("Auth", 0) : r.num("auth", 0));
            return ok("user saved");
        });
        on(Arrays.asList("delUser", "delUserV2"), (s, r, gw) -> {
            List<Map<String, Object>> users = Home.list(gw, "users");
            Map<String, Object> u = Home.find(users, "name", r.get("name"));
            if (u == null) return fail(0, "no user " + r.get("name"));
            if ("admin".equals(Home.str(u, "name"))) return fail(0, "admin cannot be deleted");
            if (r.args.containsKey("pwd")) {
                Map<String, Object> me = Home.find(users, "name", String.valueOf(s.user));
                Map<String, Object> admin = Home.find(users, "name", "admin");
                boolean okPwd = (me != null && Home.str(me, "psw").equals(r.get("pwd"))) || (admin != null && Home.str(admin, "psw").equals(r.get("pwd")));
                if (!okPwd) return fail(0, "wrong password");
            }
            users.remove(u);
            return ok("user deleted");
        });
    }

    static Handler templates(String group) {
        return (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> t : s.home().templates()) {
                if (!group.equals(Home.str(t, "group"))) continue;
                if (r.has("type") && t.containsKey("remoteType") && !Home.str(t, "remoteType").equals(r.get("type"))) continue;
                Map<String, Object> m = Json.copy(t);
                m.remove("group");
                data.add(m);
            }
            return listReply(data, "no templates");
        };
    }

    static Handler devicesOfType(String... types) {
        List<String> want = Arrays.asList(types);
        return (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> e : electrics(gw)) {
                if (want.contains(Home.str(e, "ElectricType"))) data.add(eleOut(gw, e));
            }
            return listReply(data, "no such devices");
        };
    }

    static Map<String, Object> deleteDevice(Session s, Map<String, Object> gw, Map<String, Object> e) {
        if (e == null) return fail(0, "device not found");
        Map<String, Object> out = eleOut(gw, e);
        electrics(gw).remove(e);
        String id = Home.str(e, "ElectricID");
        Home.list(gw, "desktop").removeIf(d -> (Home.num(d, "type") == 1 || Home.num(d, "type") == 4) && Home.str(d, "id").equals(id));
        if (gw.get("history") instanceof List) castList(gw.get("history")).removeIf(x -> String.valueOf(x).equals(id));
        changed(s, gw, "ElectricList", "del", out, Home.num(e, "RoomID"), 0);
        return ok(Home.str(e, "ElectricName") + " deleted");
    }

    /** How a user of the gateway's lists signs in ("Device"): a cloud user "WebService". */
    static String userKind(Map<String, Object> u) {
        return Home.flag(u, "cloud") ? "WebService" : "ANDROID";
    }

    /** A device joins the network: a new record built from the template of its type, named as the request names it. */
    static Map<String, Object> include(Session s, Map<String, Object> gw, String type, String icon, long rid, Request r) {
        Map<String, Object> tpl = Home.find(s.home().templates(), "Type", type);
        long nodeMax = 1;
        for (Map<String, Object> e : electrics(gw)) nodeMax = Math.max(nodeMax, Home.num(e, "NodeId"));
        long eid = Home.nextId(electrics(gw), "ElectricID");
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("ElectricID", eid);
        String name = r != null ? r.get("name").trim() : "";
        e.put("ElectricName", !name.isEmpty() ? name : tpl != null ? Home.str(tpl, "TemplateName") : type);
        e.put("ElectricType", type);
        e.put("ElectricIcon", icon == null || icon.isEmpty() ? type + ".png" : icon);
        e.put("NodeId", nodeMax + 1);
        e.put("ZWavePort", 1);
        e.put("Status", 0);
        e.put("ControlType", "");
        e.put("Order", Home.nextId(electrics(gw), "Order"));
        e.put("IsFailed", 0);
        e.put("RoomID", rid);
        long channels = tpl != null ? Home.num(tpl, "channels") : 0;
        if (channels > 1) {
            List<Object> multi = new ArrayList<>();
            for (int i = 1; i <= channels; i++) multi.add(obj("ElectricName", Home.str(e, "ElectricName") + " " + i, "ZWavePort", i, "Status", 0));
            e.put("MultiElectrics", multi);
        }
        if (r != null && r.has("p1")) {
            List<Object> panels = new ArrayList<>();
            for (String p : new String[]{"p1", "p2", "p3", "p4"}) {
                if (!r.has(p)) continue;
                panels.add(obj("ElectricType", r.get(p), "ElectricName", r.get(p), "ElectricIcon", r.get(p) + ".png",
                        "ZWavePort", panels.size() + 1, "Status", 0));
            }
            e.put("ConjoinedPanels", panels);
        }
        electrics(gw).add(e);
        changed(s, gw, "ElectricList", "add", eleOut(gw, e), rid, 0);
        return e;
    }
}
