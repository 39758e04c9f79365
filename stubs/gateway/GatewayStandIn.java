// Stand-in for the smart-home gateway and its cloud server, so the app's code can run its jobs on
// this machine: the gateway TCP protocol (GatewayServer + Commands), LAN discovery over UDP
// (Discovery) and the cloud's SOAP and plain HTTP calls (Cloud), all on 127.0.0.1, over one
// in-memory home (Home) seeded from home.json. The app reaches it because
// storage.AppPreferences.resolveHost maps the code's fixed hosts to the "server_host" setting.
//
// Ports: TCP per gateway as home.json says (9000, 9001, 9002 seeded); UDP 7777 (answers to 7778);
// HTTP 9090 (the SOAP URL's port, shared with the Wi-Fi IR box, see SharedPort) and 80 (the
// plain http:// URLs), both serving everything.
//
// Use: GatewayStandIn.start() (idempotent), .home(), .reset(), .stop(); or run
// `java -cp <classes> gateway.GatewayStandIn [home.json]` until killed.
package gateway;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GatewayStandIn {
    /** Key under which the running instance leaves its stop action in the system properties, so a
     *  copy of this class loaded by another class loader (a new test sandbox) can free the ports. */
    private static final String STOP_KEY = "gateway.standin.stop";
    private static GatewayStandIn instance;
    /** The loopback address it serves on: 127.0.0.1, or another one given as -Dgateway.host. */
    public static final String HOST = System.getProperty("gateway.host", "127.0.0.1");

    private final Home home;
    private final GatewayServer tcp;
    private final Discovery udp;
    private final Cloud http;
    private SharedPort shared;
    private List<Integer> tcpPorts = new ArrayList<>();
    private List<Integer> httpPorts = new ArrayList<>();

    private GatewayStandIn(Home home) {
        this.home = home;
        this.tcp = new GatewayServer(home);
        this.udp = new Discovery(home);
        this.http = new Cloud(home);
    }

    /** Starts the stand-in once and returns the running instance. */
    public static synchronized GatewayStandIn start() {
        if (instance != null) return instance;
        Object other = System.getProperties().get(STOP_KEY);
        if (other instanceof Runnable) ((Runnable) other).run();
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        GatewayStandIn s = new GatewayStandIn(Home.load());
        try {
            s.bind();
        } catch (Exception e) {
            s.unbind();
            throw new IllegalStateException("gateway stand-in could not start: " + e, e);
        }
        instance = s;
        System.getProperties().put(STOP_KEY, (Runnable) GatewayStandIn::stop);
        return s;
    }

    /** The running instance, or null. */
    public static synchronized GatewayStandIn get() {
        return instance;
    }

    /** Stops everything and frees the ports. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.unbind();
            instance = null;
        }
        System.getProperties().remove(STOP_KEY);
    }

    /** Puts the home back to the seed (the ports stay bound, open links are closed). */
    public synchronized GatewayStandIn reset() {
        Home fresh = Home.load();
        synchronized (home) {
            home.replaceWith(fresh);
        }
        for (GatewayServer.Session s : new ArrayList<>(tcp.sessions)) s.close();
        tcp.received.clear();
        http.calls.clear();
        if (shared != null) shared.wifiPackets.clear();
        return this;
    }

    private void bind() throws Exception {
        Set<Integer> ports = new LinkedHashSet<>();
        synchronized (home) {
            for (Map<String, Object> g : home.gateways()) ports.add((int) Home.num(g, "port"));
        }
        tcpPorts = new ArrayList<>(ports);
        tcp.start(tcpPorts);
        udp.start();
        List<Integer> wanted = new ArrayList<>();
        wanted.add(0); // behind the shared port 9090
        wanted.add((int) home.settingNum("webPort", 80));
        List<Integer> bound = http.start(wanted);
        if (bound.isEmpty()) throw new IllegalStateException("no HTTP port could be bound");
        int soapPort = (int) home.settingNum("soapPort", 9090);
        shared = new SharedPort(soapPort, bound.get(0));
        shared.start();
        httpPorts = new ArrayList<>();
        httpPorts.add(soapPort);
        httpPorts.addAll(bound.subList(1, bound.size()));
    }

    private void unbind() {
        if (shared != null) shared.stop();
        tcp.stop();
        udp.stop();
        http.stop();
    }

    // ------------------------------------------------------------------ what a test can look at

    /** The in-memory home (lock it while reading: synchronized (standIn.home()) {...}). */
    public Home home() {
        return home;
    }

    /** The gateway (as held in the home) with this DevID or HomeID. */
    public Map<String, Object> gateway(String id) {
        return home.gateway(id);
    }

    /** Request lines the gateway received (decrypted, newest last). */
    public List<String> receivedLines() {
        return new ArrayList<>(tcp.received);
    }

    /** HTTP paths and SOAP operations the cloud served (newest last). */
    public List<String> cloudCalls() {
        return new ArrayList<>(http.calls);
    }

    /** Number of app links open on the gateway TCP ports. */
    public int openLinks() {
        return tcp.sessions.size();
    }

    /** Sends a push line (a JSON object) to every app logged in on the gateway with this id. */
    public void push(String gatewayId, Map<String, Object> message) {
        Map<String, Object> gw = home.gateway(gatewayId);
        if (gw != null) tcp.push(gw, message);
    }

    /** Configuration packets the Wi-Fi IR box on port 9090 received (newest last). */
    public List<String> wifiBoxPackets() {
        return shared == null ? new ArrayList<>() : new ArrayList<>(shared.wifiPackets);
    }

    /** Cuts every open app link, as a network break would (the app's reconnect logic takes over). */
    public void dropLinks() {
        for (GatewayServer.Session s : new ArrayList<>(tcp.sessions)) s.close();
    }

    /** Resets every open app link (RST), as a gateway that restarts does. */
    public void resetLinks() throws java.net.SocketException {
        for (GatewayServer.Session s : new ArrayList<>(tcp.sessions)) {
            s.socket.setSoLinger(true, 0);
            s.close();
        }
    }

    /**
     * A device changes by itself (a sensor trips, a switch is pressed on the wall): its state in the
     * home is set and the state push goes to the apps logged in on that gateway.
     */
    public boolean deviceChanged(String gatewayId, long nodeId, long bit, long value) {
        synchronized (home) {
            Map<String, Object> gw = home.gateway(gatewayId);
            Map<String, Object> e = gw == null ? null : Home.find(Home.list(gw, "electrics"), "NodeId", nodeId);
            if (e == null) return false;
            List<Map<String, Object>> channels = e.get("MultiElectrics") instanceof List ? Home.list(e, "MultiElectrics") : null;
            if (channels != null && bit > 0) {
                Map<String, Object> ch = Home.find(channels, "ZWavePort", bit);
                if (ch != null) ch.put("Status", value);
            } else {
                e.put("Status", value);
            }
            tcp.push(gw, Commands.obj("status", 1, "nid", nodeId, "bit", bit, "value", value,
                    "eid", Home.num(e, "ElectricID"), "devId", Home.str(gw, "DevID")));
            if (value != 0) {
                // a device of an armed security mode raises the alarm (status 13, shown by AlarmDialog)
                for (Map<String, Object> sm : Home.list(gw, "securityModes")) {
                    if (!Home.flag(sm, "IsArm")) continue;
                    for (Object id : Home.list(sm, "eles")) {
                        if (String.valueOf(id).equals(Home.str(e, "ElectricID"))) {
                            tcp.push(gw, Commands.obj("status", 13, "msg", Home.str(e, "ElectricName") + " alarm ("
                                    + Home.str(sm, "Name") + ")", "devId", Home.str(gw, "DevID")));
                        }
                    }
                }
            }
            return true;
        }
    }

    public List<Integer> tcpPorts() {
        return tcpPorts;
    }

    public List<Integer> httpPorts() {
        return httpPorts;
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("gateway.home", args[0]);
        GatewayStandIn s = start();
        System.out.println("gateway stand-in on " + HOST + ": tcp " + s.tcpPorts + ", udp " + Discovery.LISTEN_PORT
                + ", http " + s.httpPorts + "; " + Commands.names().size() + " gateway commands");
        Thread.currentThread().join();
    }
}
