// Stand-in for the smart-home gateway: the commands of IR remotes, remote hubs, air conditioners,
// Wi-Fi remotes, panels, the voice receiver and health devices. Learned keys live in a device's
// "buttons" list ({BtnIndex, BtnValue, Channel}; Channel -1 = a key with a name but no IR code).
// Reply shapes follow the app's parsers (TV, RemoteKeyController, CustomButtonManager, LearnOpDialog,
// EditBtnName, ...).
package gateway;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import gateway.GatewayServer.Request;

import static gateway.Commands.eleByEid;
import static gateway.Commands.fail;
import static gateway.Commands.obj;
import static gateway.Commands.ok;
import static gateway.Commands.on;

final class CommandsRemotes {
    private CommandsRemotes() {
    }

    /**
     * The gateway's IR code library: brands by device kind (WifiMatchDialog's type: 0 air conditioner,
     * 1 projector, 2 fan, 3 set-top box, 4 DVD, 5 TV), each with its models.
     */
    static final Map<String, Object> LIBRARY = Json.parseObject("{"
            + "\"0\":[{\"index\":\"0\",\"name\":\"Gree\",\"pids\":[301,302]}],"
            + "\"1\":[{\"index\":\"0\",\"name\":\"Epson\",\"pids\":[401,402]}],"
            + "\"2\":[{\"index\":\"0\",\"name\":\"Midea\",\"pids\":[501,502]}],"
            + "\"3\":[{\"index\":\"0\",\"name\":\"Huawei\",\"pids\":[601,602]}],"
            + "\"4\":[{\"index\":\"0\",\"name\":\"Philips\",\"pids\":[701,702]}],"
            + "\"5\":[{\"index\":\"0\",\"name\":\"Sony\",\"pids\":[101,102,103]},"
            + "{\"index\":\"1\",\"name\":\"LG\",\"pids\":[201,202]},"
            + "{\"index\":\"2\",\"name\":\"海信\",\"pids\":[801]}]}");

    static List<Map<String, Object>> links(Map<String, Object> e) {
        if (!(e.get("links") instanceof List)) e.put("links", new ArrayList<>());
        return Home.list(e, "links");
    }

    static List<Map<String, Object>> phrases(Map<String, Object> e) {
        if (!(e.get("phrases") instanceof List)) e.put("phrases", new ArrayList<>());
        return Home.list(e, "phrases");
    }

    static List<Map<String, Object>> notes(Map<String, Object> e) {
        if (!(e.get("notes") instanceof List)) e.put("notes", new ArrayList<>());
        return Home.list(e, "notes");
    }

    /**
     * A unit on the stand-in's VRV bus as the gateway first reads it: cooling, auto fan, 26 degrees;
     * it takes heating, cooling, auto, fan and drying, fan auto, low, high and medium, 18-32 degrees.
     */
    static final String BUS_UNIT = "{\"Mode\":2,\"Wind\":0,\"Temp\":26,"
            + "\"limits\":{\"modes\":[1,2,3,6,8],\"winds\":[0,1,3,5],\"min\":18,\"max\":32}}";

    static Map<String, Object> vrvUnit(Map<String, Object> gw, GatewayServer.Request r) {
        Map<String, Object> e = eleByEid(gw, r);
        return e != null && "VRVAircond".equals(Home.str(e, "ElectricType")) ? e : null;
    }

    /** The VRV gateway (JTB300505) the request names by its node id, or null. */
    static Map<String, Object> vrvGateway(Map<String, Object> gw, GatewayServer.Request r) {
        Map<String, Object> vrv = Commands.eleByNid(gw, r);
        return vrv != null && "JTB300505".equals(Home.str(vrv, "ElectricType")) ? vrv : null;
    }

    /** The units on the bus of the VRV gateway with node id nid. */
    static List<Map<String, Object>> busUnits(Map<String, Object> gw, long nid) {
        List<Map<String, Object>> units = new ArrayList<>();
        for (Map<String, Object> e : Commands.electrics(gw)) if ("VRVAircond".equals(Home.str(e, "ElectricType")) && Home.num(e, "NodeId") == nid) units.add(e);
        return units;
    }

    static boolean takes(Map<String, Object> limits, String kind, long value) {
        for (Object o : Commands.castList(limits.get(kind))) if (Home.toLong(o, -1) == value) return true;
        return false;
    }

    /** A VRV unit's power (Onoff 0/1), mode, fan speed or temperature, set from one request value within its limits. */
    static Commands.Handler vrvSetting(String field, String arg, String kind) {
        return (s, r, gw) -> {
            Map<String, Object> e = vrvUnit(gw, r);
            if (e == null) return fail(0, "device not found");
            if (!(e.get("limits") instanceof Map)) return fail(0, "the limits of " + Home.str(e, "ElectricName") + " are not read yet");
            Map<String, Object> limits = Home.map(e, "limits");
            long v = r.num(arg, -1);
            boolean valid = kind != null ? takes(limits, kind, v) : "Temp".equals(field)
                    ? v >= Home.num(limits, "min") && v <= Home.num(limits, "max") : v == 0 || v == 1;
            if (!valid) return fail(0, Home.str(e, "ElectricName") + " does not take " + arg + "=" + r.get(arg));
            e.put(field, v);
            Commands.remember(gw, e);
            return ok("Status".equals(field) ? Home.str(e, "ElectricName") + (v == 1 ? " on" : " off") : field + " set");
        };
    }

    /** A state an air conditioner keeps (mode, fan speed), set from one request value while it is on. */
    static Commands.Handler airState(String field, String arg) {
        return airState(field, r -> r.num(arg, 0));
    }

    static Commands.Handler airState(String field, java.util.function.ToLongFunction<GatewayServer.Request> value) {
        return (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return fail(0, "device not found");
            if (Home.num(e, "Status") == 0) return fail(0, Home.str(e, "ElectricName") + " is off");
            e.put(field, value.applyAsLong(r));
            Commands.remember(gw, e);
            return ok(field + " set");
        };
    }

    /** A Daikin unit (DAIKIN_AC's module, the Daikin panel) by node id: it keeps Mode, Speed, Swing and a setpoint a mode. */
    static Commands.Handler daikin(java.util.function.BiConsumer<Map<String, Object>, GatewayServer.Request> change) {
        return (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return fail(0, "device not found");
            change.accept(e, r);
            Commands.remember(gw, e);
            return ok(Home.str(e, "ElectricName") + ": done");
        };
    }

    /** The field of the setpoint of the unit's mode (25 degrees until set). */
    static String setpoint(Map<String, Object> e) {
        return "Temp" + Home.num(e, "Mode");
    }

    static List<Map<String, Object>> buttons(Map<String, Object> e) {
        if (!(e.get("buttons") instanceof List)) e.put("buttons", new ArrayList<>());
        return Home.list(e, "buttons");
    }

    static void register() {
        // ---------------------------------------------------------- remote hubs
        // the remotes under a hub: devices whose "controller" is the hub's node id (getRemote) or
        // the Wi-Fi controller's device id (wifiGetBindRemoters)
        on("getRemote", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> e : Commands.electrics(gw)) {
                if (e.containsKey("controller") && Home.str(e, "controller").equals(r.get("nid"))) data.add(Commands.eleOut(gw, e));
            }
            return ok("ok", data);
        });
        on("wifiGetBindRemoters", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> e : Commands.electrics(gw)) {
                if (e.containsKey("controller") && Home.str(e, "controller").equals(r.get("eid"))) data.add(Commands.eleOut(gw, e));
            }
            return ok("ok", data);
        });

        // ---------------------------------------------------------- Wi-Fi remotes
        // RemoterControlType 0: the remote plays a model of the code library (every key works once
        // a model is matched); 1: only the keys learned into "buttons" work
        on("wifiGetRemoterDetail", (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            return ok("ok", obj("ControlType", Home.num(e, "RemoterControlType"), "pid", Home.num(e, "pid"),
                    "brand", Home.str(e, "brand")));
        });
        on(Arrays.asList("wifiGetLearnedBtns", "wifiGetModifiedBtns"), (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> b : buttons(e)) {
                if (Home.num(b, "Channel") != -1) data.add(obj("Index", b.get("BtnIndex"), "Name", b.get("BtnValue")));
            }
            return ok("ok", data);
        });
        // a renamed key is listed by wifiGetLearnedBtns under its new name; a key not in "buttons" yet
        // gets a code only on a matched model (control type 0), where every key works
        on("wifiModifyRemoterBtnName", (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            Map<String, Object> b = Home.find(buttons(e), "BtnIndex", r.get("index"));
            if (b == null) buttons(e).add(b = obj("BtnIndex", r.num("index", 0), "Channel", Home.num(e, "RemoterControlType") == 0 ? 1 : -1));
            b.put("BtnValue", r.get("name"));
            return ok("key renamed");
        });
        on(Arrays.asList("wifiTVCtl", "wifiDVDCtl", "wifiFanCtl", "wifiProjectorCtl", "wifiDVBCtl", "wifiCallRemoterBtnFunc"), (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            if (!e.containsKey("RemoterControlType")) return Commands.byEid().run(s, r, gw);
            long key = r.has("keyIndex") ? r.num("keyIndex", -1) : r.num("index", -1);
            if (Home.num(e, "RemoterControlType") == 0 && Home.num(e, "pid") == 0) return fail(0, "match a model first");
            if (Home.num(e, "RemoterControlType") != 0) {
                Map<String, Object> b = Home.find(buttons(e), "BtnIndex", key);
                if (b == null || Home.num(b, "Channel") == -1) return fail(0, "this key is not learned yet");
            }
            e.put("lastKey", key);
            Commands.remember(gw, e);
            return ok("sent");
        });
        on("wifiGetBrand", (s, r, gw) -> {
            Map<String, Object> brands = new java.util.LinkedHashMap<>();
            for (Map<String, Object> b : Home.list(LIBRARY, r.get("type"))) brands.put(Home.str(b, "index"), b.get("name"));
            if (brands.isEmpty()) return fail(0, "no brands of this kind");
            return ok("ok", brands);
        });
        on("wifiGetPID", (s, r, gw) -> {
            Map<String, Object> b = Home.find(Home.list(LIBRARY, r.get("type")), "index", r.get("brandIndex"));
            if (b == null) return fail(0, "no such brand");
            return ok("ok", Json.copy(b.get("pids")));
        });
        on("wifiMatching", (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            List<Object> tried = e.get("tried") instanceof List ? Commands.castList(e.get("tried")) : new ArrayList<>();
            tried.add(r.num("pid", -1));
            e.put("tried", tried);
            return ok("the device played the power key of model " + r.get("pid"));
        });
        on("wifiMatchingOK", (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            if (r.num("pid", -1) <= 0) return fail(0, "no model chosen");
            e.put("pid", r.num("pid", -1));
            e.put("brand", r.get("brand"));
            e.put("RemoterControlType", 0);
            // a matched remote gets a node of its own, which the air conditioner's screen needs
            if (Home.num(e, "NodeId") == 0) {
                e.put("NodeId", Home.nextId(Commands.electrics(gw), "NodeId"));
                Commands.changed(s, gw, "ElectricList", "mod", Commands.eleOut(gw, e), Home.num(e, "RoomID"), 0);
            }
            return ok("model matched");
        });
        // the air conditioner's line carries its whole state: power, temperature, mode, speed and winds
        on("wifiAirCtl", (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            if (Home.num(e, "pid") == 0) return fail(0, "match a model first");
            e.put("Temp", r.num("temp", 0));
            e.put("Mode", r.num("mode", 0));
            e.put("Fan", r.num("speed", 0));
            e.put("HandWind", r.num("hdir", 0));
            e.put("AutoWind", r.num("adir", 0));
            return Commands.setState(s, gw, e, 0, r.num("power", 0), null);
        });

        // ---------------------------------------------------------- scene panels
        // a panel's keys bound to scenes: "links" [{Port, ID, Name, devIdForSight}]; requests name
        // the panel by device id (getsightPanelAssList) or by node id (pid)
        on("getsightPanelAssList", (s, r, gw) -> {
            Map<String, Object> e = Home.find(Commands.electrics(gw), "ElectricID", r.get("id"));
            if (e == null) return fail(0, "device not found");
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> l : links(e)) {
                if (!r.has("port") || Home.str(l, "Port").equals(r.get("port"))) data.add(Json.copy(l));
            }
            if (data.isEmpty()) return Commands.listReply(data, "no key of this panel runs a scene");
            return ok("ok", data);
        });
        on(Arrays.asList("sightPanelAss", "sightPanelUpdateAss"), (s, r, gw) -> {
            Map<String, Object> e = Home.find(Commands.electrics(gw), "NodeId", r.get("pid"));
            if (e == null) return fail(0, "no panel with node " + r.get("pid"));
            Map<String, Object> sc = Home.find(Commands.scenes(gw), "ID", r.get("sid"));
            if (sc == null) return fail(0, "no scene " + r.get("sid"));
            Home.remove(links(e), "Port", r.get("bit"));
            links(e).add(obj("Port", r.num("bit", 1), "ID", sc.get("ID"), "Name", sc.get("Name"),
                    "devIdForSight", r.get("devIdForSight")));
            return ok("key " + r.get("bit") + " now runs " + Home.str(sc, "Name"));
        });
        on("sightPanelRemoveAss", (s, r, gw) -> {
            Map<String, Object> e = Home.find(Commands.electrics(gw), "NodeId", r.get("pid"));
            if (e == null) return fail(0, "no panel with node " + r.get("pid"));
            if (!Home.remove(links(e), "Port", r.get("bit"))) return fail(0, "key " + r.get("bit") + " runs no scene");
            return ok("key " + r.get("bit") + " runs no scene now");
        });

        // ---------------------------------------------------------- voice receiver
        // "phrases": the receiver's phrase numbers (bit) linked to a scene (sid) or a device command
        // (ele, as the app sends it)
        on("getSolaVoicerReceiverAss", (s, r, gw) -> {
            Map<String, Object> e = Home.find(Commands.electrics(gw), "NodeId", r.get("nid"));
            if (e == null) return fail(0, "device not found");
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> p : phrases(e)) {
                Map<String, Object> sc = Home.find(Commands.scenes(gw), "ID", p.get("sid"));
                // a device link: the command the app sent (one, in a list) and the device it names
                Map<String, Object> cmd = sc != null ? obj() : CommandsScenesSecurity.map(Commands.castList(Json.parse(Home.str(p, "ele"))).get(0));
                Map<String, Object> dev = Home.find(Commands.electrics(gw), "ElectricID", cmd.get("eid"));
                Map<String, Object> room = dev == null ? null : Home.find(Commands.rooms(gw), "RoomID", dev.get("RoomID"));
                data.add(obj("bit", p.get("bit"), "port", 0, "icon", "", "sid", Home.num(p, "sid") > 0 ? p.get("sid") : "",
                        "iface", Home.str(cmd, "iface"), "roomName", room == null ? "" : room.get("RoomName"),
                        "nid", cmd.containsKey("nid") ? cmd.get("nid") : Home.num(e, "NodeId"), "ename", dev == null ? "" : dev.get("ElectricName"),
                        "sightName", sc == null ? "" : sc.get("Name"), "type", sc == null ? "ele" : "scene", "eid", Home.str(cmd, "eid"),
                        "authorized", 1, "devIdForSight", Home.str(p, "devIdForSight"), "devId", Commands.devId(gw)));
            }
            if (data.isEmpty()) return Commands.listReply(data, "no phrase is linked yet");
            return ok("ok", data);
        });
        // the receiver's volume (1..15, from its row's slider), kept as its Status, which the row shows
        on("setSoundVolume", (s, r, gw) -> Commands.setState(s, gw, Commands.eleByNid(gw, r), 0, r.num("sv", 1), null));
        on(Arrays.asList("SolaVoicerReceiverAss", "editSolaVoicerReceiverAss"), (s, r, gw) -> {
            Map<String, Object> e = Home.find(Commands.electrics(gw), "NodeId", r.get("nid"));
            if (e == null) return fail(0, "device not found");
            if (r.num("sid", -1) > 0 && Home.find(Commands.scenes(gw), "ID", r.get("sid")) == null) return fail(0, "no scene " + r.get("sid"));
            if (r.num("sid", -1) <= 0 && !r.get("ele").matches("\\[\\{.*\\}\\]")) return fail(0, "nothing to link");
            Home.remove(phrases(e), "bit", r.get("bit"));
            phrases(e).add(obj("bit", r.num("bit", 0), "sid", r.num("sid", -1), "ele", r.get("ele"),
                    "devIdForSight", r.has("devIdForSight") ? r.get("devIdForSight") : ""));
            return ok("phrase " + r.get("bit") + " linked");
        });
        on("delSolaVoicerReceiverAss", (s, r, gw) -> {
            Map<String, Object> e = Home.find(Commands.electrics(gw), "NodeId", r.get("nid"));
            if (e == null) return fail(0, "device not found");
            if (!Home.remove(phrases(e), "bit", r.get("bit"))) return fail(0, "phrase " + r.get("bit") + " is not linked");
            return ok("phrase " + r.get("bit") + " unlinked");
        });

        // ---------------------------------------------------------- health devices
        // "notes": the measurements a health device took, newest last; UserName stays URL-encoded
        // as the app sends and reads it; ten a page; Status 0 = not read yet
        on("getHealthEQP", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> e : Commands.electrics(gw)) {
                if (!Arrays.asList("BloodBPM", "ElectronicWeight", "JBF").contains(Home.str(e, "ElectricType"))) continue;
                Map<String, Object> m = Commands.eleOut(gw, e);
                m.put("NoRead", notes(e).stream().filter(n -> Home.num(n, "Status") == 0).count());
                data.add(m);
            }
            return Commands.listReply(data, "no health devices yet");
        });
        on("getHealtheqpNote", (s, r, gw) -> {
            Map<String, Object> e = Home.find(Commands.electrics(gw), "NodeId", r.get("nid"));
            if (e == null) return fail(0, "device not found");
            List<Map<String, Object>> notes = notes(e);
            int from = (int) Math.max(0, (r.num("page", 1) - 1) * 10);
            List<Object> data = new ArrayList<>();
            for (int i = from; i < Math.min(notes.size(), from + 10); i++) {
                Map<String, Object> n = Json.copy(notes.get(i));
                n.put("devId", Commands.devId(gw));
                data.add(n);
            }
            return ok("ok", data);
        });
        on("updateHealtheqpNote", (s, r, gw) -> {
            Map<String, Object> e = Home.find(Commands.electrics(gw), "NodeId", r.get("nid"));
            if (e == null) return fail(0, "device not found");
            Map<String, Object> n = Home.find(notes(e), "Addtime", r.get("Addtime"));
            if (n == null) return fail(0, "no such record");
            if (r.get("Name").isEmpty()) return fail(0, "a record needs a name");
            n.put("UserName", r.get("Name"));
            return ok("record renamed");
        });
        on("HealtheqpNoteIsRead", (s, r, gw) -> {
            Map<String, Object> e = Home.find(Commands.electrics(gw), "NodeId", r.get("nid"));
            if (e == null) return fail(0, "device not found");
            Map<String, Object> n = Home.find(notes(e), "Addtime", r.get("Addtime"));
            if (n == null) return fail(0, "no such record");
            n.put("Status", 1);
            return ok("record read");
        });
        on("delHealtheqpNote", (s, r, gw) -> {
            Map<String, Object> e = Home.find(Commands.electrics(gw), "NodeId", r.get("nid"));
            if (e == null) return fail(0, "device not found");
            if (!Home.remove(notes(e), "Addtime", r.get("Addtime"))) return fail(0, "no such record");
            return ok("record deleted");
        });

        // ---------------------------------------------------------- air conditioners (Z-Wave)
        on("zxt110Mode", airState("Mode", "type"));
        on("zxt110Fan", airState("Fan", "type"));
        on("changeModel", airState("Mode", "t"));
        on("temperature", airState("Temp", "t"));
        on("windSpeed", airState("Fan", "t"));
        on("windSweep", airState("Sweep", r -> 1));
        on("blowingOff", airState("Sweep", r -> 0));
        on("zxt110Temperature", (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return fail(0, "device not found");
            if (Home.num(e, "Status") == 0) return fail(0, Home.str(e, "ElectricName") + " is off");
            e.put("Temp", r.num("temp", 0));
            e.put("Mode", r.num("type", 0));
            Commands.remember(gw, e);
            return ok("temperature set");
        });

        // DAIKIN_AC steps its module (reset: off, auto, speed 0, 25 degrees); the panel sets values and reads them back
        on("daikinReset", daikin((e, r) -> {
            e.keySet().removeIf(k -> k.startsWith("Temp"));
            e.putAll(obj("Status", 0, "Mode", 0, "Speed", 0, "Swing", 0));
        }));
        on("daikinModel", daikin((e, r) -> e.put("Mode", (Home.num(e, "Mode") + 1) % 5)));
        on("daikinSpeed", daikin((e, r) -> e.put("Speed", (Home.num(e, "Speed") + 1) % 7)));
        on("daikinBlow", daikin((e, r) -> e.put("Swing", 1 - Home.num(e, "Swing"))));
        on("daikinTemperature", daikin((e, r) -> e.put(setpoint(e), Home.toLong(e.get(setpoint(e)), 25) + (r.num("t", 0) == 2 ? 1 : -1))));
        on("daikinSetModel", daikin((e, r) -> e.put("Mode", r.num("t", 0))));
        on("daikinSetAirVolume", daikin((e, r) -> e.put("Speed", r.num("t", 0))));
        on("daikinSetTemp", daikin((e, r) -> e.put(setpoint(e), r.num("t", 25))));
        on("daikinGetState", (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return fail(0, "device not found");
            Map<String, Object> m = Commands.reply(20, "state read");
            m.put("data", Arrays.asList(obj("state", Home.num(e, "Status"), "model", Home.num(e, "Mode"), "airvolum", Home.num(e, "Speed"),
                    "temp", Home.toLong(e.get(setpoint(e)), 25))));
            return m;
        });
        on("daikinGetAdd", (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return fail(0, "device not found");
            Map<String, Object> m = ok("address read");
            m.put("value", Home.toLong(e.get("Address"), 1));
            return m;
        });
        on("daikinSetAdd", (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return fail(0, "device not found");
            long address = r.num("address", 0);
            if (address < 1 || address > 255) return fail(0, "the address is 1 to 255");
            e.put("Address", address);
            return ok("address set");
        });

        // ---------------------------------------------------------- VRV air conditioners
        // the units on a VRV gateway's bus (JTB300505): devices of type VRVAircond with the
        // gateway's node id, their bus address (0-127) in ZWavePort
        on("getVRVairlist", (s, r, gw) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> e : busUnits(gw, r.num("nid", -1))) data.add(Commands.eleOut(gw, e));
            return Commands.listReply(data, "no air conditioner on this VRV gateway yet");
        });
        on(Arrays.asList("addVRVairInfo", "modVRVairInfo"), (s, r, gw) -> {
            boolean add = "addVRVairInfo".equals(r.cmd);
            Map<String, Object> vrv = vrvGateway(gw, r);
            if (vrv == null) return fail(0, "no VRV gateway with node " + r.get("nid"));
            Map<String, Object> e = add ? null : eleByEid(gw, r);
            if (!add && e == null) return fail(0, "device not found");
            long addr = r.num("addr", -1);
            if (addr < 0 || addr > 127) return fail(0, "the address is 0 to 127");
            for (Map<String, Object> u : busUnits(gw, Home.num(vrv, "NodeId"))) {
                if (u != e && Home.num(u, "ZWavePort") == addr) return fail(0, "address " + addr + " is taken");
            }
            if (add) {
                long rid = r.num("rid", 0) > 0 ? r.num("rid", 0) : Home.num(vrv, "RoomID");
                e = obj("ElectricID", Home.nextId(Commands.electrics(gw), "ElectricID"), "ElectricName", "VRV air conditioner " + addr,
                        "ElectricType", "VRVAircond", "RoomID", rid, "NodeId", Home.num(vrv, "NodeId"), "Status", 0, "ControlType", 0,
                        "Order", Home.nextId(Commands.electrics(gw), "Order"), "IsFailed", 0);
                Commands.electrics(gw).add(e);
            }
            e.put("ZWavePort", addr);
            Commands.changed(s, gw, "ElectricList", add ? "add" : "mod", Commands.eleOut(gw, e), Home.num(e, "RoomID"), 0);
            return ok(add ? Home.str(e, "ElectricName") + " added" : "address saved");
        });
        on("setVRVairHost", (s, r, gw) -> {
            Map<String, Object> vrv = vrvGateway(gw, r);
            if (vrv == null) return fail(0, "no VRV gateway with node " + r.get("nid"));
            for (Map<String, Object> u : busUnits(gw, Home.num(vrv, "NodeId"))) {
                if (Home.str(u, "ZWavePort").equals(r.get("addr"))) {
                    vrv.put("MainAddr", Home.num(u, "ZWavePort"));
                    return ok(Home.str(u, "ElectricName") + " is the main unit now");
                }
            }
            return fail(0, "no air conditioner at address " + r.get("addr"));
        });
        // a unit keeps Status (on/off), Mode, Wind, Temp and "limits", the modes, fan speeds and
        // temperatures it takes, which the gateway reads from the unit on getVRVairlimitInfo
        // (VrvControlActivity asks for that read when getVRVairInfo answers status 2)
        on("getVRVairlimitInfo", (s, r, gw) -> {
            Map<String, Object> e = vrvUnit(gw, r);
            if (e == null) return fail(0, "device not found");
            if (Home.num(e, "IsFailed") != 0) return fail(0, Home.str(e, "ElectricName") + " does not answer on the bus");
            Json.parseObject(BUS_UNIT).forEach(e::putIfAbsent);
            return ok("limits read");
        });
        on("getVRVairInfo", (s, r, gw) -> {
            Map<String, Object> e = vrvUnit(gw, r);
            if (e == null) return fail(0, "device not found");
            if (!(e.get("limits") instanceof Map)) return fail(2, "the limits of " + Home.str(e, "ElectricName") + " are not read yet: read them now?");
            Map<String, Object> limits = Home.map(e, "limits");
            Map<String, Object> modes = new java.util.LinkedHashMap<>();
            for (int i = 0; i <= 13; i++) modes.put(String.valueOf(i), takes(limits, "modes", i) ? "Support" : "NoSupport");
            Map<String, Object> winds = new java.util.LinkedHashMap<>();
            for (int i = 0; i <= 10; i++) winds.put(String.valueOf(i), takes(limits, "winds", i) ? "Support" : "NoSupport");
            return ok("ok", Arrays.asList(obj("IsOpen", Home.num(e, "Status"), "Model", Home.num(e, "Mode"), "Wind", Home.num(e, "Wind"),
                    "Temp", Home.num(e, "Temp"), "SupportModel", modes, "SupportWind", winds)));
        });
        on("VRVairPower", vrvSetting("Status", "Onoff", null));
        on("setVRVairMode", vrvSetting("Mode", "M", "modes"));
        on("setVRVairWind", vrvSetting("Wind", "W", "winds"));
        on("setVRVairTemp", vrvSetting("Temp", "T", null));

        // ---------------------------------------------------------- learned IR keys
        on(Arrays.asList("getLearnedBtn", "getIR2LearnedInfo"), (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            return ok("ok", Json.copy(buttons(e)));
        });
        on(Arrays.asList("learnCmd", "learnIR2"), (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            e.put("learning", r.num("btnIndex", 0));
            return ok("point the remote at the controller and press the key");
        });
        on("exitLearn", (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            Object idx = e.remove("learning");
            if (idx == null) return ok("not learning");
            // the key pressed on the old remote during learning is stored under the index
            Map<String, Object> b = Home.find(buttons(e), "BtnIndex", idx);
            if (b == null) buttons(e).add(obj("BtnIndex", idx, "BtnValue", "Key " + idx, "Channel", 1));
            else b.put("Channel", 1);
            return ok("key learned");
        });
        on("delIR2btnLearn", (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            e.remove("learning");
            return ok("learning cancelled");
        });
        on(Arrays.asList("sendLearnedCmd", "sendIR2cmd"), (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            Map<String, Object> b = Home.find(buttons(e), "BtnIndex", r.get("btnIndex"));
            if (b == null || Home.num(b, "Channel") == -1) return fail(0, "this key is not learned yet");
            long key = Home.num(b, "BtnIndex");
            e.put("lastKey", key);
            if (key == 0 || key == 1) e.put("Status", key == 0 ? 1 : 0); // rows, tiles and remote pages send key 0 for on, 1 for off
            Commands.remember(gw, e);
            return ok(Home.str(b, "BtnValue") + " sent");
        });
        on("newIR2btn", (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            if (Home.find(buttons(e), "BtnIndex", r.get("btnIndex")) != null) return fail(0, "the key exists");
            buttons(e).add(obj("BtnIndex", r.num("btnIndex", 0), "BtnValue", r.get("btnValue"), "Channel", -1));
            return ok("key added");
        });
        on("reBtnName", (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            Map<String, Object> b = Home.find(buttons(e), "BtnIndex", r.get("btnIndex"));
            if (b == null) return fail(0, "no key " + r.get("btnIndex"));
            if (r.get("btnValue").trim().isEmpty()) return fail(0, "a key needs a name");
            b.put("BtnValue", r.get("btnValue").trim());
            return ok("key renamed");
        });
        on("delIR2btn", (s, r, gw) -> {
            Map<String, Object> e = eleByEid(gw, r);
            if (e == null) return fail(0, "device not found");
            if (!Home.remove(buttons(e), "BtnIndex", r.get("btnIndex"))) return fail(0, "no key " + r.get("btnIndex"));
            return ok("key deleted");
        });

        // ---------------------------------------------------------- linkage (double-control) panels
        // the gateway's "dcpLinks": {nid, bit, nid2, bit2, type}, one per linked pair of keys; a link
        // belongs to both ends (bit -1 = the panel as a whole, kept as its own port). A double-control
        // dimmer (the DCD commands) links as a whole, the same way.
        on(Arrays.asList("getDCPByNid", "getDCDByNid"), (s, r, gw) -> {
            long nid = r.num("nid", 0);
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> l : dcpLinks(gw)) {
                boolean mine = Home.num(l, "nid") == nid;
                if (!mine && Home.num(l, "nid2") != nid) continue;
                Map<String, Object> other = Home.find(Commands.electrics(gw), "NodeId", l.get(mine ? "nid2" : "nid"));
                if (other == null) continue;
                Map<String, Object> o = Commands.eleOut(gw, other);
                List<Object> bound = new ArrayList<>();
                bound.add(obj("Status", o.get("Status"), "ElectricType", o.get("ElectricType"), "NodeId", o.get("NodeId"),
                        "ElectricName", o.get("ElectricName"), "ZWavePort", l.get(mine ? "bit2" : "bit"),
                        "ElectricID", o.get("ElectricID"), "ElectricIcon", o.get("ElectricIcon"), "Rid", o.get("RoomID"),
                        "devId", Commands.devId(gw)));
                data.add(obj("ZWavePort", l.get(mine ? "bit" : "bit2"), "type", l.get("type"), "BindDCP", bound));
            }
            return ok("ok", data);
        });
        on("getAllDCP", (s, r, gw) -> ok("ok", dcpPanels(gw, null, "DoublePanel")));
        on("getDCPByRid", (s, r, gw) -> ok("ok", dcpPanels(gw, r.get("rid"), "DoublePanel")));
        on("getAllDCD", (s, r, gw) -> ok("ok", dcpPanels(gw, null, "DoubleControlDimmer1")));
        on("getDCDByRid", (s, r, gw) -> ok("ok", dcpPanels(gw, r.get("rid"), "DoubleControlDimmer1")));
        on(Arrays.asList("bindDCP", "bindDCD"), (s, r, gw) -> link(gw, r, false));
        on(Arrays.asList("RevDCPRel", "RevDCDRel"), (s, r, gw) -> link(gw, r, true));
        on(Arrays.asList("delDCPRel", "delDCDRel"), (s, r, gw) -> {
            Map<String, Object> a = Commands.eleByNid(gw, r);
            if (a == null) return fail(0, "panel not found");
            long nid = Home.num(a, "NodeId"), bit = r.num("bit", -1);
            if (!dcpLinks(gw).removeIf(l -> touches(l, nid, bit < 0 ? -1 : port(a, bit)))) return fail(0, "no link");
            return ok("unlinked");
        });
        // a key switched (SetDCP) or a dimmer set (SetDCD, the level in Status): the keys linked to it follow
        on(Arrays.asList("SetDCP", "SetDCD"), (s, r, gw) -> {
            Map<String, Object> a = Commands.eleByNid(gw, r);
            if (a == null) return fail(0, "device not found");
            long nid = Home.num(a, "NodeId"), bit = port(a, r.num("bit", -1)), v = r.num("value", 0);
            String level = "SetDCD".equals(r.cmd) ? String.valueOf(v) : null;
            Map<String, Object> m = Commands.setState(s, gw, a, bit, v, level);
            if (Home.num(m, "status") != 1) return m;
            for (Map<String, Object> l : dcpLinks(gw)) {
                if (!touches(l, nid, bit)) continue;
                boolean mine = Home.num(l, "nid") == nid;
                Map<String, Object> b = Home.find(Commands.electrics(gw), "NodeId", l.get(mine ? "nid2" : "nid"));
                if (b != null) Commands.setState(s, gw, b, Home.num(l, mine ? "bit2" : "bit"), v, level);
            }
            return m;
        });
        // a scene's steps on a key (ChooseLinkagePanelActivity, when a bind answers that the key is in a scene)
        on("DelSightEle", (s, r, gw) -> {
            int removed = 0;
            for (Map<String, Object> sc : Commands.scenes(gw)) {
                List<Map<String, Object>> steps = Home.list(sc, "ele");
                int before = steps.size();
                steps.removeIf(a -> inStep(a, r.num("nid", 0), r.num("bit", -1)));
                removed += before - steps.size();
            }
            if (removed == 0) return fail(0, "the key is in no scene");
            return ok("the key left its scenes");
        });
    }

    /** Links key (nid, bit) to key (nid2, bit2), in place of the key's own link when replace (RevDCPRel). */
    static Map<String, Object> link(Map<String, Object> gw, Request r, boolean replace) {
        Map<String, Object> a = Commands.eleByNid(gw, r);
        Map<String, Object> b = Home.find(Commands.electrics(gw), "NodeId", r.get("nid2"));
        if (a == null || b == null) return fail(0, "panel not found");
        long nid = Home.num(a, "NodeId"), nid2 = Home.num(b, "NodeId");
        long bit = port(a, r.num("bit", -1)), bit2 = port(b, r.num("bit2", -1));
        for (Map<String, Object> l : dcpLinks(gw)) {
            if (replace && touches(l, nid, bit)) continue;
            if (touches(l, nid, bit) || touches(l, nid2, bit2)) return fail(0, "key already linked");
        }
        // a key a scene drives is not linked: the answer names it, for DelSightEle
        for (long[] key : new long[][]{{nid, bit}, {nid2, bit2}}) {
            for (Map<String, Object> sc : Commands.scenes(gw)) {
                if (Home.list(sc, "ele").stream().noneMatch(step -> inStep(step, key[0], key[1]))) continue;
                Map<String, Object> m = fail(3, "the key is in scene " + Home.str(sc, "Name"));
                m.put("data", Arrays.asList(obj("nid", key[0], "bit", key[1])));
                return m;
            }
        }
        if (replace) dcpLinks(gw).removeIf(l -> touches(l, nid, bit));
        dcpLinks(gw).add(obj("nid", nid, "bit", bit, "nid2", nid2, "bit2", bit2, "type", r.num("type", 0)));
        return ok(replace ? "link changed" : "linked");
    }

    /** Whether a scene step acts on the key (a step or key without a bit: the whole device). */
    static boolean inStep(Map<String, Object> step, long nid, long bit) {
        long stepBit = Home.num(step, "bit");
        return Home.num(step, "nid") == nid && (stepBit <= 0 || bit <= 0 || stepBit == bit);
    }

    static List<Map<String, Object>> dcpLinks(Map<String, Object> gw) {
        if (!(gw.get("dcpLinks") instanceof List)) gw.put("dcpLinks", new ArrayList<>());
        return Home.list(gw, "dcpLinks");
    }

    /** A panel's key: bit -1 (the whole panel) is the panel's own port. */
    static long port(Map<String, Object> panel, long bit) {
        return bit < 0 ? Home.num(panel, "ZWavePort") == 0 ? 1 : Home.num(panel, "ZWavePort") : bit;
    }

    /** Whether a link holds the key (bit -1: any key of the panel). */
    static boolean touches(Map<String, Object> l, long nid, long bit) {
        return Home.num(l, "nid") == nid && (bit < 0 || Home.num(l, "bit") == bit)
                || Home.num(l, "nid2") == nid && (bit < 0 || Home.num(l, "bit2") == bit);
    }

    /** The double-control panels or dimmers (of a room, or all), each key marked IsBind when a link holds it. */
    static List<Object> dcpPanels(Map<String, Object> gw, String rid, String type) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> e : Commands.electrics(gw)) {
            if (!Home.str(e, "ElectricType").startsWith(type)) continue;
            if (rid != null && !Home.str(e, "RoomID").equals(rid)) continue;
            Map<String, Object> o = Commands.eleOut(gw, e);
            long nid = Home.num(e, "NodeId");
            Map<String, Object> room = Home.find(Commands.rooms(gw), "RoomID", e.get("RoomID"));
            o.put("RoomName", room == null ? "" : Home.str(room, "RoomName"));
            o.put("devId", Commands.devId(gw));
            o.put("IsBind", isBound(gw, nid, port(e, -1)) ? 1 : 0);
            if (o.get("MultiElectrics") instanceof List) {
                for (Map<String, Object> ch : Home.list(o, "MultiElectrics")) {
                    ch.put("IsBind", isBound(gw, nid, Home.num(ch, "ZWavePort")) ? 1 : 0);
                }
            }
            data.add(o);
        }
        return data;
    }

    static boolean isBound(Map<String, Object> gw, long nid, long bit) {
        for (Map<String, Object> l : dcpLinks(gw)) if (touches(l, nid, bit)) return true;
        return false;
    }
}
