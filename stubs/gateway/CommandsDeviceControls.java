// Stand-in for the smart-home gateway: the commands of the device control screens for switches,
// dimmers, motors, kitchen appliances, sensors and alarms (eleactivity.FTSmartSocket, Dimmer,
// Curtain, the kitchen screens, Airdetector and airdetector.AirdetectorSet, Alarm, JTBAlarm,
// Zwave315 with RemoterAssociation and dialog.SecurityAssociationAct). Reply shapes follow those
// screens' parsers; each command changes the device record and pushes its state as the others do.
package gateway;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;


final class CommandsDeviceControls {
    private CommandsDeviceControls() {
    }

    static void register() {
        // metering socket readings (FTSmartSocket: data.voltage / electricCurrent / electricEnergy / power)
        Commands.on("getPowerUse", (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return Commands.fail(0, "device not found");
            return Commands.ok("ok", Json.copy(Home.map(e, "Power")));
        });
        // a channel's brightness: the channel's Status is its level (Dimmer reads it as progress)
        Commands.on("setBitLightness", (s, r, gw) -> {
            long v = r.num("value", 0);
            return Commands.setState(s, gw, Commands.eleByNid(gw, r), r.num("bit", 0), v, String.valueOf(v));
        });
        Commands.on("setReversal", (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return Commands.fail(0, "device not found");
            e.put("Reversal", r.num("value", 0));
            Commands.remember(gw, e);
            return Commands.ok(Home.str(e, "ElectricName") + ": direction " + (r.num("value", 0) == 1 ? "reversed" : "normal"));
        });
        Commands.on("setStopRun", (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return Commands.fail(0, "device not found");
            e.put("Stopped", 1);
            Commands.remember(gw, e);
            return Commands.ok(Home.str(e, "ElectricName") + ": stopped");
        });
        // curtain position 0..99 (Curtain sends val)
        Commands.on("curtainPos", (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            long v = r.num("val", 0);
            Map<String, Object> m = Commands.setState(s, gw, e, 0, v, String.valueOf(v));
            if (e != null) e.put("Position", v);
            return m;
        });

        // ---------------------------------------------------------- kitchen appliances
        Commands.on("waterHeater", settings("Level", "level"));
        Commands.on("inductionCooker", settings("Level", "level"));
        Commands.on("cooker", settings("Mode", "level", "Time", "t"));
        Commands.on("microWaveOven", settings("Fire", "fire", "Time", "time"));
        Commands.on("dcabinet", settings("Up", "up", "Down", "down"));
        Commands.on("rangehood", (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return Commands.fail(0, "device not found");
            long speed = r.num("speed", 0);
            if (speed == 3) {
                e.put("Light", r.num("status", 0) > 0 ? 1 : 0);
                Commands.remember(gw, e);
                return Commands.ok(Home.str(e, "ElectricName") + ": light " + (r.num("status", 0) > 0 ? "on" : "off"));
            }
            e.put("Speed", speed);
            return Commands.setState(s, gw, e, 0, 1, null);
        });

        // ---------------------------------------------------------- air detector
        Commands.on("pm25Get", (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return Commands.fail(0, "device not found");
            Map<String, Object> m = Commands.reply(212, "ok");
            m.put("data", Json.copy(Home.list(e, "Readings")));
            return m;
        });
        Commands.on("pm25GetAssList", (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return Commands.fail(0, "device not found");
            return Commands.listReply(Json.copy(Home.list(e, "Pm25Relations")), "no linkage yet");
        });
        Commands.on(Arrays.asList("pm25Relation", "pm25ModRelation"), (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return Commands.fail(0, "device not found");
            Map<String, Object> sc = Home.find(Commands.scenes(gw), "ID", r.get("sid"));
            if (sc == null) return Commands.fail(0, "no scene " + r.get("sid"));
            List<Map<String, Object>> rel = Home.list(e, "Pm25Relations");
            Map<String, Object> row = Home.find(rel, "type", r.get("type"));
            if (row == null) {
                row = Commands.obj("type", r.num("type", 0));
                rel.add(row);
            }
            String value = r.get("value");
            row.put("sid", Home.num(sc, "ID"));
            row.put("sightName", Home.str(sc, "Name"));
            row.put("compare", r.get("comp"));
            row.put("value", value.endsWith(".0") ? value.substring(0, value.length() - 2) : value);
            row.put("authorized", 1);
            row.put("devIdForSight", r.has("devIdForSight") ? r.get("devIdForSight") : Commands.devId(gw));
            return Commands.ok("linkage saved");
        });
        Commands.on("pm25UnRelation", (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return Commands.fail(0, "device not found");
            boolean removed = Home.list(e, "Pm25Relations").removeIf(x -> Home.str(x, "sid").equals(r.get("sid")));
            return removed ? Commands.ok("linkage removed") : Commands.fail(0, "no such linkage");
        });

        // ---------------------------------------------------------- alarms
        Commands.on("getAlarmSet", (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return Commands.fail(0, "device not found");
            if (!e.containsKey("AlarmSet")) return Commands.fail(2, "no alarm setting yet");
            return Commands.ok("ok", Json.copy(Home.map(e, "AlarmSet")));
        });
        Commands.on(Arrays.asList("alarmSet", "alarmSetV2"), (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return Commands.fail(0, "device not found");
            Map<String, Object> set = Commands.obj("ss", r.num("ss", 0));
            if (r.has("light")) set.put("light", r.num("light", 1));
            e.put("AlarmSet", set);
            return Commands.ok("alarm setting saved");
        });

        // ---------------------------------------------------------- 315 security host
        Commands.on("get315SecurityDevList", (s, r, gw) -> {
            Map<String, Object> host = Commands.eleByNid(gw, r);
            if (host == null) return Commands.fail(0, "device not found");
            List<Object> data = new ArrayList<>();
            data.add(sensorOut(gw, host, host));
            for (Map<String, Object> c : Home.list(host, "Sensors315")) data.add(sensorOut(gw, host, c));
            return Commands.ok("ok", data);
        });
        Commands.on("seDetailV2", (s, r, gw) -> {
            Map<String, Object> c = sensor(gw, r.get("eid"));
            if (c == null) return Commands.fail(0, "no 315 device " + r.get("eid"));
            if (!c.containsKey("Relation")) return Commands.fail(2, Home.str(c, "ElectricName") + " is not associated yet");
            Map<String, Object> rel = Json.copy(Home.map(c, "Relation"));
            rel.put("zWave315NID", Home.num(c, "hostNid"));
            rel.put("zWave315Port", Home.num(c, "ZWavePort"));
            rel.put("devId", Commands.devId(gw));
            rel.put("devIdForSight", Commands.devId(gw));
            return Commands.ok("ok", rel);
        });
        Commands.on("se315Relation", (s, r, gw) -> {
            Map<String, Object> c = sensor(gw, r.get("eid"));
            if (c == null) return Commands.fail(0, "no 315 device " + r.get("eid"));
            Map<String, Object> rel;
            if (r.num("rnid", 0) == 1) {
                Map<String, Object> sc = Home.find(Commands.scenes(gw), "ID", r.get("ports"));
                if (sc == null) return Commands.fail(0, "no scene " + r.get("ports"));
                rel = Commands.obj("type", 1, "relatID", Home.num(sc, "ID"), "rbit", "0", "TemplateCategory", "1",
                        "name", Home.str(sc, "Name"), "indexs", "0");
            } else {
                Map<String, Object> e = Home.find(Commands.electrics(gw), "NodeId", r.get("rnid"));
                if (e == null) return Commands.fail(0, "no device with node " + r.get("rnid"));
                rel = Commands.obj("type", 0, "relatID", Home.num(e, "NodeId"), "rbit", r.get("ports"),
                        "TemplateCategory", r.get("ports").split(",").length > 2 ? "2" : "1", "name", Home.str(e, "ElectricName"), "indexs", "0");
            }
            c.put("Relation", rel);
            return Commands.ok(Home.str(c, "ElectricName") + " associated with " + Home.str(rel, "name"));
        });
        Commands.on("se315Study", (s, r, gw) -> {
            Map<String, Object> c = sensor(gw, r.get("eid"));
            if (c == null || !c.containsKey("Relation")) return Commands.fail(0, "associate the remote first");
            Home.map(c, "Relation").put("indexs", r.get("index"));
            return Commands.ok("key " + r.get("index") + " learned");
        });
        Commands.on("seClearV2", (s, r, gw) -> {
            for (Map<String, Object> c : sensorsOf(gw, r.get("nid"))) {
                if (Home.num(c, "ZWavePort") == r.num("channel", -1) && c.containsKey("Relation")) {
                    Home.map(c, "Relation").put("indexs", "0");
                }
            }
            return Commands.ok("key cleared");
        });
        Commands.on("seClearChannelV2", (s, r, gw) -> {
            boolean any = false;
            for (Map<String, Object> c : sensorsOf(gw, r.get("nid"))) {
                if (Home.num(c, "ZWavePort") == r.num("channel", -1) && c.remove("Relation") != null) any = true;
            }
            return any ? Commands.ok("association cleared") : Commands.fail(0, "nothing to clear");
        });
        Commands.on("securityDevSet", (s, r, gw) -> {
            Map<String, Object> c = sensor(gw, r.get("eid"));
            if (c == null) return Commands.fail(0, "no 315 device " + r.get("eid"));
            c.put("Tip", r.num("s", 0));
            return Commands.ok(r.num("s", 0) == 1 ? "alarm on trigger" : "no alarm on trigger");
        });
    }

    /** A command that stores its arguments on the device (record field, request key pairs) and turns it on. */
    private static Commands.Handler settings(String... fieldAndArg) {
        return (s, r, gw) -> {
            Map<String, Object> e = Commands.eleByNid(gw, r);
            if (e == null) return Commands.fail(0, "device not found");
            for (int i = 0; i + 1 < fieldAndArg.length; i += 2) e.put(fieldAndArg[i], r.num(fieldAndArg[i + 1], 0));
            return Commands.setState(s, gw, e, 0, 1, null);
        };
    }

    /** The 315 sensors of the host with this node id (each remembers its host's node). */
    private static List<Map<String, Object>> sensorsOf(Map<String, Object> gw, String hostNid) {
        Map<String, Object> host = Home.find(Commands.electrics(gw), "NodeId", hostNid);
        return host == null ? new ArrayList<>() : Home.list(host, "Sensors315");
    }

    private static Map<String, Object> sensor(Map<String, Object> gw, String eid) {
        for (Map<String, Object> host : Commands.electrics(gw)) {
            Map<String, Object> c = Home.find(Home.list(host, "Sensors315"), "ElectricID", eid);
            if (c != null) {
                c.put("hostNid", Home.num(host, "NodeId"));
                return c;
            }
        }
        return null;
    }

    /** A row of get315SecurityDevList, in the shape Zwave315.showDevices reads. */
    private static Map<String, Object> sensorOut(Map<String, Object> gw, Map<String, Object> host, Map<String, Object> c) {
        Map<String, Object> rel = c.get("Relation") instanceof Map ? Home.map(c, "Relation") : null;
        return Commands.obj("ElectricID", c.get("ElectricID"), "ElectricName", c.get("ElectricName"),
                "ElectricIcon", Home.str(c, "ElectricType") + ".png", "ZWaveType", Home.str(c, "ElectricType"),
                "NodeId", c.get("NodeId"), "ZWavePort", Home.num(c, "ZWavePort"), "IsFailed", Home.num(c, "IsFailed"),
                "ElectricType", c.get("ElectricType"), "devId", Commands.devId(gw), "Status", Home.num(c, "Status"),
                "RelaType", rel == null ? 0 : 1, "RelaName", rel == null ? "" : Home.str(rel, "name"), "Tip", Home.num(c, "Tip"));
    }
}
