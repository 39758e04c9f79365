// Stand-in for the door intercom's access-control server (the HTTP side the com.sipphone.sdk.access
// stand-ins call; its address is the "Address" of the login answer's freeview account):
//  - GET /access/token?uuid=&user=          200 {"token"} for an account whose freeview has that
//                                            UUID and DevUserName, else 401
//  - GET /access/keys?tenantCode=&uuid=&user= 200 {"keys":[{"dir","name"}]}: the account's door units
//                                            (its "doors"), else 401
//  - GET /access/open?...&dir=               200 when the door is one of the account's, noted in the
//                                            cloud's "doorOpenings" ({"user","dir"}); 404 otherwise
package gateway;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

final class Access {
    private Access() {
    }

    static void serve(Home home, HttpExchange x, String path, Map<String, String> q) throws IOException {
        synchronized (home) {
            Map<String, Object> account = null;
            for (Map<String, Object> a : home.accounts()) {
                Map<String, Object> fv = Home.map(a, "freeview");
                if (!Home.str(fv, "UUID").isEmpty() && Home.str(fv, "UUID").equals(q.get("uuid"))
                        && Home.str(fv, "DevUserName").equals(q.get("user"))) {
                    account = a;
                }
            }
            if (account == null) {
                reply(x, 401, Cloud.obj("error", "unknown uuid or user"));
                return;
            }
            List<Map<String, Object>> doors = Home.list(account, "doors");
            switch (path) {
                case "/access/token":
                    reply(x, 200, Cloud.obj("token", Integer.toHexString((q.get("uuid") + q.get("user")).hashCode())));
                    break;
                case "/access/keys":
                    reply(x, 200, Cloud.obj("keys", doors));
                    break;
                case "/access/open":
                    if (Home.find(doors, "dir", q.get("dir")) == null) {
                        reply(x, 404, Cloud.obj("error", "no door " + q.get("dir")));
                    } else {
                        Home.list(Home.map(home.root(), "cloud"), "doorOpenings").add(Cloud.obj("user", q.get("user"), "dir", q.get("dir")));
                        reply(x, 200, Cloud.obj("opened", q.get("dir")));
                    }
                    break;
                default:
                    reply(x, 404, Cloud.obj("error", "no such page: " + path));
            }
        }
    }

    private static void reply(HttpExchange x, int code, Map<String, Object> m) throws IOException {
        Cloud.send(x, code, "application/json; charset=utf-8", Json.write(m).getBytes(StandardCharsets.UTF_8));
    }
}
