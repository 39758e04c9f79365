// Stand-in for the smart-home gateway and its cloud server: the home it keeps in memory. It is
// seeded from home.json beside this file (or the file named by the system property
// "gateway.home"): the cloud accounts, the gateways (each with its users, rooms, devices,
// scenes, security modes, cameras, desktop tiles and control history) and the device templates.
// Records hold the field names the app reads (RoomID, ElectricID, NodeId, ...); the stand-in adds
// what is derived (devId, eleCount) when it answers. All access goes through this object's lock.
package gateway;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class Home {
    private Map<String, Object> root;
    private final Random random = new Random();
    /** Verification codes sent by the cloud, by phone number or e-mail address. */
    private final Map<String, String> codes = new LinkedHashMap<>();
    /** Node ids whose button a test pressed; the next exclusion (delElectric) takes them. */
    private final List<Long> pressedButtons = new ArrayList<>();
    /** Uploaded room pictures: "devId/roomId" to PNG/JPEG bytes. */
    private final Map<String, byte[]> roomImages = new LinkedHashMap<>();
    private long cacheSerial = 0;

    public Home(Map<String, Object> seed) {
        this.root = seed;
    }

    /** Reads the seed: system property gateway.home, else stubs/gateway/home.json, else the class path. */
    public static Home load() {
        try {
            return new Home(Json.parseObject(readSeed()));
        } catch (Exception e) {
            throw new IllegalStateException("gateway stand-in: cannot read its home.json: " + e, e);
        }
    }

    static String readSeed() throws Exception {
        String prop = System.getProperty("gateway.home");
        List<File> candidates = new ArrayList<>();
        if (prop != null) candidates.add(new File(prop));
        candidates.add(new File("stubs/gateway/home.json"));
        for (File f : candidates) {
            if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = Home.class.getResourceAsStream("home.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        throw new IllegalStateException("home.json not found (set -Dgateway.home=...)");
    }

    // ------------------------------------------------------------------ access helpers

    public synchronized Map<String, Object> root() {
        return root;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<Map<String, Object>>();
            m.put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof Map)) {
            v = new LinkedHashMap<String, Object>();
            m.put(key, v);
        }
        return (Map<String, Object>) v;
    }

    /** The cloud account ids (UID) a gateway is bound to. */
    @SuppressWarnings("unchecked")
    public static List<Object> owners(Map<String, Object> g) {
        Object v = g.get("owners");
        if (!(v instanceof List)) {
            v = new ArrayList<Object>();
            g.put("owners", v);
        }
        return (List<Object>) v;
    }

    public static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v.toString();
    }

    public static long num(Map<String, Object> m, String key) {
        return toLong(m.get(key), 0);
    }

    public static long toLong(Object v, long dflt) {
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
        if (v != null) {
            try {
                return Long.parseLong(v.toString().trim());
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(v.toString().trim());
                } catch (NumberFormatException e2) {
                    return dflt;
                }
            }
        }
        return dflt;
    }

    public static boolean flag(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Boolean ? (Boolean) v : toLong(v, 0) != 0;
    }

    /** The record of the list whose field equals the value (compared as text), or null. */
    public static Map<String, Object> find(List<Map<String, Object>> l, String field, Object value) {
        if (value == null) return null;
        String want = value.toString();
        for (Map<String, Object> r : l) {
            if (want.equals(str(r, field))) return r;
        }
        return null;
    }

    public static long nextId(List<Map<String, Object>> l, String field) {
        long max = 0;
        for (Map<String, Object> r : l) max = Math.max(max, num(r, field));
        return max + 1;
    }

    public static boolean remove(List<Map<String, Object>> l, String field, Object value) {
        for (Iterator<Map<String, Object>> it = l.iterator(); it.hasNext(); ) {
            if (value != null && value.toString().equals(str(it.next(), field))) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ cloud

    public synchronized List<Map<String, Object>> accounts() {
        return list(map(root, "cloud"), "accounts");
    }

    /** The account whose user name, e-mail or phone is the given text (case-insensitive), or null. */
    public synchronized Map<String, Object> account(String login) {
        if (login == null) return null;
        for (Map<String, Object> a : accounts()) {
            for (String k : new String[]{"user", "email", "phone"}) {
                if (login.trim().equalsIgnoreCase(str(a, k)) && !str(a, k).isEmpty()) return a;
            }
        }
        return null;
    }

    public synchronized Map<String, Object> accountByUid(long uid) {
        return find(accounts(), "UID", uid);
    }

    public synchronized Map<String, Object> addAccount(String user, String email, String phone, String password) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("UID", nextId(accounts(), "UID"));
        a.put("user", user);
        a.put("email", email == null ? "" : email);
        a.put("phone", phone == null ? "" : phone);
        a.put("password", password);
        accounts().add(a);
        return a;
    }

    /** Makes, remembers and returns a 6-digit verification code for a phone number or address. */
    public synchronized String issueCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to.trim().toLowerCase(), code);
        return code;
    }

    /** The last verification code the cloud sent to this phone number or address, or null. */
    public synchronized String codeFor(String to) {
        return to == null ? null : codes.get(to.trim().toLowerCase());
    }

    /** The phone number or address the given code was last sent to, or null. */
    public synchronized String targetOfCode(String code) {
        if (code == null || code.trim().isEmpty()) return null;
        String found = null;
        for (Map.Entry<String, String> e : codes.entrySet()) {
            if (!"captcha".equals(e.getKey()) && e.getValue().equals(code.trim())) found = e.getKey();
        }
        return found;
    }

    public synchronized boolean checkCode(String to, String code) {
        String c = codeFor(to);
        return c != null && c.equals(code == null ? null : code.trim());
    }

    // ------------------------------------------------------------------ gateways

    public synchronized List<Map<String, Object>> gateways() {
        return list(root, "gateways");
    }

    /** The gateway with this DevID or HomeID, or null. */
    public synchronized Map<String, Object> gateway(String id) {
        if (id == null) return null;
        for (Map<String, Object> g : gateways()) {
            if (id.equals(str(g, "DevID")) || id.equals(str(g, "HomeID"))) return g;
        }
        return null;
    }

    /** The first gateway answering on this TCP port. */
    public synchronized Map<String, Object> gatewayOnPort(int port) {
        for (Map<String, Object> g : gateways()) {
            if (num(g, "port") == port) return g;
        }
        return null;
    }

    public synchronized List<Map<String, Object>> gatewaysOf(long uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : gateways()) {
            for (Object o : owners(g)) {
                if (toLong(o, -1) == uid) out.add(g);
            }
        }
        return out;
    }

    public synchronized long settingNum(String key, long dflt) {
        Object v = map(root, "settings").get(key);
        return v == null ? dflt : toLong(v, dflt);
    }

    public synchronized List<Map<String, Object>> templates() {
        return list(root, "templates");
    }

    // ------------------------------------------------------------------ test hooks

    /** Simulates pressing the pairing button of the device with this node id (used by delElectric). */
    public synchronized void pressButton(long nodeId) {
        pressedButtons.add(nodeId);
        notifyAll();
    }

    /** Waits up to the given time for a pressed button; returns its node id or -1. */
    public synchronized long takeButton(long waitMs) {
        // waits in slices without reading the clock (a test host may fake the clock)
        for (long slices = Math.max(1, waitMs / 50); pressedButtons.isEmpty() && slices > 0; slices--) {
            try {
                wait(50);
            } catch (InterruptedException e) {
                return -1;
            }
        }
        return pressedButtons.isEmpty() ? -1 : pressedButtons.remove(0);
    }

    public synchronized void putRoomImage(String devId, long roomId, byte[] data) {
        roomImages.put(devId + "/" + roomId, data);
    }

    public synchronized byte[] roomImage(long roomId) {
        for (Map.Entry<String, byte[]> e : roomImages.entrySet()) {
            if (e.getKey().endsWith("/" + roomId)) return e.getValue();
        }
        return null;
    }

    /** Takes over another home's content (used to reset to the seed). */
    public synchronized void replaceWith(Home fresh) {
        root = fresh.root;
        codes.clear();
        pressedButtons.clear();
        roomImages.clear();
    }

    public synchronized long nextCacheSerial() {
        return ++cacheSerial;
    }
}
