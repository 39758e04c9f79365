// Stand-in for the smart-home gateway: host merge (set.HostMergeActivity, HostDetailListActivity).
// The signed-in gateway takes another LAN host into its group when given that host's admin
// password (AddAssHost), drops one from it (delAssHost, with its own admin password) and renames
// the group (modGroupName). A group is the shared "groupID" (0 and the cloud's 20170808 mean none,
// as getAssHost reads it), named by "groupName", led by "groupDevId". Replies: {status, msg}.
package gateway;

import java.util.Map;

import static gateway.Commands.fail;
import static gateway.Commands.ok;
import static gateway.Commands.on;

final class CommandsHostMerge {
    private CommandsHostMerge() {
    }

    static boolean grouped(Map<String, Object> g) {
        long group = Home.num(g, "groupID");
        return group != 0 && group != 20170808;
    }

    private static boolean admin(Map<String, Object> g, String psw) {
        Map<String, Object> admin = Home.find(Home.list(g, "users"), "name", "admin");
        return admin != null && Home.str(admin, "psw").equals(psw);
    }

    static void register() {
        on("AddAssHost", (s, r, gw) -> {
            Map<String, Object> host = s.home().gateway(r.get("devId"));
            if (host == null || host == gw) return fail(0, "no such host");
            if (!admin(host, r.get("psw"))) return fail(0, "wrong password");
            if (!grouped(gw)) {
                gw.put("groupID", Home.toLong(gw.get("HomeID"), Home.num(gw, "id")));
                gw.put("groupName", gw.get("Gwname"));
                gw.put("groupDevId", gw.get("DevID"));
            }
            for (String k : new String[]{"groupID", "groupName", "groupDevId"}) host.put(k, gw.get(k));
            return ok(host.get("Gwname") + " merged into " + gw.get("groupName"));
        });
        on("delAssHost", (s, r, gw) -> {
            Map<String, Object> host = s.home().gateway(r.get("devId"));
            if (host == null || !grouped(gw) || Home.num(host, "groupID") != Home.num(gw, "groupID")) return fail(0, "not in this group");
            if (!admin(gw, r.get("psw"))) return fail(0, "wrong password");
            host.put("groupID", 0L);
            host.put("groupName", "");
            host.put("groupDevId", "");
            return ok(host.get("Gwname") + " left the group");
        });
        on("modGroupName", (s, r, gw) -> {
            if (!grouped(gw)) return fail(0, "not in a group");
            for (Map<String, Object> g : s.home().gateways()) {
                if (Home.num(g, "groupID") == Home.num(gw, "groupID")) g.put("groupName", r.get("n"));
            }
            return ok("group renamed");
        });
    }
}
