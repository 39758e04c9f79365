// Stand-in for the smart-home gateway: the security devices of a room, a security mode's actions and
// devices, and object authority (who may use a room, device, scene,
// camera or security mode). applyAuthority takes the admin password, as the app's
// AdminAuthorizeDialog asks for it; getForUserByAuthority lists the users an object is given to.
package gateway;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static gateway.Commands.fail;
import static gateway.Commands.obj;
import static gateway.Commands.ok;

final class CommandsScenesSecurity {
    private CommandsScenesSecurity() {
    }

    /** The record an object type of the app names: 0 room, 1 device, 2 scene, 3 camera, 4 security mode. */
    static Map<String, Object> object(Map<String, Object> gw, String type, String id) {
        switch (type) {
            case "0": return Home.find(Home.list(gw, "rooms"), "RoomID", id);
            case "1": return Home.find(Home.list(gw, "electrics"), "ElectricID", id);
            case "2": return Home.find(Home.list(gw, "scenes"), "ID", id);
            case "3": return Home.find(Home.list(gw, "cameras"), "ID", id);
            case "4": return Home.find(Home.list(gw, "securityModes"), "ID", id);
            default: return null;
        }
    }

    /** The app URL-encodes the password and the account list of applyAuthority. */
    static String decoded(String value) {
        try {
            return java.net.URLDecoder.decode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    /** The device types that can trigger a security mode (sensors and alarms). */
    static final List<String> SECURITY_TYPES = java.util.Arrays.asList("alarm", "doormagnetic", "ZWdoormagnetic", "WirelessDoor", "JTB100806");

    static void register() {
        // the security devices of a room (ChooseSecurityAssEleActivity's tabs)
        Commands.on("getSecurityDevListByRoomId", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> e : Commands.sorted(Home.list(gw, "electrics"), "Order")) {
                if (Home.str(e, "RoomID").equals(r.get("rid")) && SECURITY_TYPES.contains(Home.str(e, "ElectricType"))) data.add(Commands.eleOut(gw, e));
            }
            return Commands.listReply(data, "no security devices in this room");
        });
        // the devices of a room a scene may drive (ChooseSceneAssEleActivity); -1 asks for every room
        Commands.on("validAssSightEle", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> e : Commands.sorted(Home.list(gw, "electrics"), "Order")) {
                if ("-1".equals(r.get("rid")) || Home.str(e, "RoomID").equals(r.get("rid"))) data.add(Commands.eleOut(gw, e));
            }
            return Commands.listReply(data, "no devices in this room");
        });
        // the gateway's music a scene may play (ChooseSceneAssMusicActivity), shaped as musicUserList
        Commands.on("musicList", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> t : Home.list(gw, "music")) {
                data.add(obj("ID", t.get("ID"), "FileName", t.get("FileName"), "Artist", t.get("Artist"), "Name", t.get("Name"),
                        "devId", Commands.devId(gw), "FileSize", obj("SizeStr", t.get("Size")), "TotalTime", CommandsSettings.track(t, Home.num(t, "Seconds"))));
            }
            return ok("ok", obj("data", data));
        });
        // a scene's music (AddSceneActivity when editing): its repeat/voice and the tracks its "mid" names
        Commands.on("sightMusicList", (s, r, gw) -> {
            Map<String, Object> sc = Home.find(Home.list(gw, "scenes"), "ID", r.get("sid"));
            if (sc == null) return fail(0, "no scene " + r.get("sid"));
            Map<String, Object> music;
            try {
                music = sc.get("music") == null ? null : map(Json.parse(Home.str(sc, "music")));
            } catch (RuntimeException e) {
                return fail(0, "bad scene music: " + e.getMessage());
            }
            if (music == null || Home.str(music, "mid").isEmpty()) return fail(0, "no music in this scene");
            List<Object> data = new ArrayList<>();
            for (String mid : Home.str(music, "mid").split(",")) {
                Map<String, Object> t = Home.find(Home.list(gw, "music"), "ID", mid);
                if (t != null) data.add(obj("Name", t.get("Name"), "MusicID", t.get("ID"), "FileName", t.get("FileName"),
                        "Artist", t.get("Artist"), "devId", Commands.devId(gw)));
            }
            return ok("ok", obj("data", data, "Config", obj("voice", music.get("voice"), "repeat", music.get("repeat"))));
        });
        // a security mode opened for editing (AddSecurityActivity): its settings, then its devices as add/edit stored them
        Commands.on(java.util.Arrays.asList("getSeAction", "getSeActionV2"), (s, r, gw) -> {
            Map<String, Object> sm = Home.find(Commands.securityModes(gw), "ID", r.get("id"));
            if (sm == null) return fail(0, "no security mode " + r.get("id"));
            return ok("ok", java.util.Collections.singletonList(obj("ID", sm.get("ID"), "Name", sm.get("Name"), "IsArm", Home.num(sm, "IsArm"),
                    "IsNotice", Home.num(sm, "IsNotice"), "MailBox", Home.str(sm, "MailBox"), "devId", Commands.devId(gw))));
        });
        // one entry a scene the triggers start (SightID 0: none), with its trigger devices and their Cmd;
        // the first entry carries the devices switched instead of a scene, "type" tells which
        Commands.on(java.util.Arrays.asList("getSecurityDevListV2", "getSecurityDevListV3"), (s, r, gw) -> {
            Map<String, Object> sm = Home.find(Commands.securityModes(gw), "ID", r.get("id"));
            if (sm == null) return fail(0, "no security mode " + r.get("id"));
            Map<Long, Map<String, Object>> entries = new java.util.LinkedHashMap<>();
            for (Object t : Home.list(sm, "triggers")) {
                Map<String, Object> e = Home.find(Home.list(gw, "electrics"), "NodeId", map(t).get("nid"));
                if (e == null) continue;
                Map<String, Object> entry = entries.computeIfAbsent(Home.num(map(t), "sid"), sid -> {
                    Map<String, Object> sc = Home.find(Home.list(gw, "scenes"), "ID", sid);
                    return obj("SightID", sid, "SightName", sc == null ? "" : sc.get("Name"), "devIdForSgiht", Commands.devId(gw), "SecurityDev", new ArrayList<>());
                });
                Map<String, Object> dev = Commands.eleOut(gw, e);
                dev.put("Cmd", Home.str(map(t), "cmd"));
                Commands.castList(entry.get("SecurityDev")).add(dev);
            }
            List<Object> linked = new ArrayList<>();
            for (Object id : Home.list(sm, "linkedEles")) {
                Map<String, Object> e = Home.find(Home.list(gw, "electrics"), "ElectricID", id);
                if (e != null) linked.add(Commands.eleOut(gw, e));
            }
            List<Object> data = new ArrayList<>(entries.values());
            if (!data.isEmpty()) map(data.get(0)).put("ele", linked);
            Map<String, Object> reply = Commands.listReply(data, "no devices in this security mode");
            reply.put("type", Home.num(sm, "type"));
            return reply;
        });
        Commands.on("applyAuthority", (s, r, gw) -> {
            Map<String, Object> target = object(gw, r.get("type"), r.get("id"));
            if (target == null) return fail(0, "no such object");
            long safe = r.num("safe", 0);
            List<Object> users = new ArrayList<>();
            if (safe == 1) users.add(obj("name", String.valueOf(s.user)));
            if (safe == 2 && r.has("accounts")) {
                try {
                    users.addAll(Commands.castList(Json.parse(decoded(r.get("accounts")))));
                } catch (RuntimeException e) {
                    return fail(0, "bad accounts: " + e.getMessage());
                }
            }
            if (safe == 3) { // a user applies for it (ApplyObjectAuthority): given to them as well, unless everyone has it
                if (target.get("authorizedUsers") instanceof List) users.addAll(Commands.castList(target.get("authorizedUsers")));
                if (!given(gw, target).contains(String.valueOf(s.user))) users.add(obj("name", String.valueOf(s.user)));
                safe = target.containsKey("authority") && Home.num(target, "authority") != 0 ? 2 : 0;
            }
            // taking the object from someone needs the admin password (ChooseUserAuthorizeDialog
            // sends none when it only adds users; ObjectAuthorizeActivity always asks for it).
            // Admin keeps every object; after a cloud sign-in the picker counts the cloud users
            // only (ChooseUserAuthorizeDialog's constructor): the other users its list leaves out keep theirs.
            Map<String, Object> me = Home.find(Home.list(gw, "users"), "name", s.user);
            boolean cloud = me != null && Home.flag(me, "cloud");
            List<String> now = new ArrayList<>();
            for (Object o : users) now.add(Home.str(map(o), "name"));
            boolean addsOnly = safe != 0;
            for (String name : given(gw, target)) {
                if ("admin".equals(name) || now.contains(name)) continue;
                if (!cloud || Home.flag(Home.find(Home.list(gw, "users"), "name", name), "cloud")) addsOnly = false;
                else if (safe == 2) users.add(obj("name", name));
            }
            Map<String, Object> admin = Home.find(Home.list(gw, "users"), "name", "admin");
            if (!(addsOnly && r.get("psw").isEmpty()) && (admin == null || !Home.str(admin, "psw").equals(decoded(r.get("psw"))))) {
                return fail(0, "wrong admin password");
            }
            target.put("authority", safe);
            target.put("authorizedUsers", users);
            return ok("authority saved");
        });
        Commands.on("getForUserByAuthority", (s, r, gw) -> {
            Map<String, Object> target = object(gw, r.get("type"), r.get("id"));
            if (target == null) return fail(0, "no such object");
            List<Object> data = new ArrayList<>();
            List<Map<String, Object>> users = Home.list(gw, "users");
            List<String> given = given(gw, target);
            for (Map<String, Object> u : users) {
                long uid = users.indexOf(u) + 1;
                if (given.contains(Home.str(u, "name"))) data.add(obj("ID", uid, "Name", u.get("name"), "Device", Commands.userKind(u), "Uid", uid));
            }
            return ok("ok", data);
        });
    }

    /** The names of the users an object is given to: everyone (authority 0 or none), else admin and those listed. */
    static List<String> given(Map<String, Object> gw, Map<String, Object> target) {
        long safe = target.containsKey("authority") ? Home.num(target, "authority") : 0;
        List<String> names = new ArrayList<>();
        for (Map<String, Object> u : Home.list(gw, "users")) {
            String name = Home.str(u, "name");
            boolean listed = safe == 0 || "admin".equals(name);
            if (target.get("authorizedUsers") instanceof List) {
                for (Object o : (List<?>) target.get("authorizedUsers")) {
                    if (o instanceof Map && name.equals(Home.str(map(o), "name"))) listed = true;
                }
            }
            if (listed) names.add(name);
        }
        return names;
    }
}
