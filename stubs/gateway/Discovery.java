// Stand-in for the smart-home gateway: LAN discovery over UDP. Listens on 127.0.0.1:7777 for the
// app's "device=ANDROID&key=smarthome" datagram (com.sdk.login.DeviceDiscovery and
// network.DeviceSearcher send it to the broadcast address, which AppPreferences.resolveHost points
// here) and answers, to the sender's address on port 7778 where both listen, one datagram per
// gateway marked "lan": {"data":[{ip,name,port,homeId,devId,gid,groupName,hostModel,version,p,
// groupDevId}]} AES-encrypted and ended by "\n". DeviceDiscovery opens it with the gateway key and
// DeviceSearcher with the cloud key, so each answer is sent once under each key (a reader skips
// the one it cannot open). The app's "ACK" datagrams are counted.
package gateway;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Discovery {
    public static final int LISTEN_PORT = 7777;
    public static final int ANSWER_PORT = 7778;

    private final Home home;
    private DatagramSocket socket;
    private volatile boolean running;
    volatile int acks;

    public Discovery(Home home) {
        this.home = home;
    }

    public void start() throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(GatewayStandIn.HOST), LISTEN_PORT));
        running = true;
        Thread t = new Thread(this::loop, "gateway-discovery");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        running = false;
        if (socket != null) socket.close();
    }

    private void loop() {
        byte[] buf = new byte[2048];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String text = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8).trim();
                if (text.startsWith("ACK")) {
                    acks++;
                    continue;
                }
                if (!text.contains("device=") || !text.contains("key=smarthome")) continue;
                for (String answer : answers()) {
                    for (String key : Aes.KEYS) {
                        byte[] out = (Aes.encrypt(key, answer) + "\n").getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(out, out.length, p.getAddress(), ANSWER_PORT));
                    }
                }
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /** The answer texts, one per gateway seen on the LAN. */
    List<String> answers() {
        List<String> out = new ArrayList<>();
        synchronized (home) {
            for (Map<String, Object> g : home.gateways()) {
                if (!Home.flag(g, "lan") || !Home.flag(g, "online")) continue;
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("ip", GatewayStandIn.HOST);
                d.put("name", g.get("Gwname"));
                d.put("port", Home.num(g, "port"));
                d.put("homeId", Home.str(g, "HomeID"));
                d.put("devId", Home.str(g, "DevID"));
                d.put("gid", CommandsHostMerge.grouped(g) ? Home.num(g, "groupID") : -1);
                d.put("groupName", Home.str(g, "groupName"));
                d.put("hostModel", Home.str(g, "model"));
                d.put("version", Home.str(g, "version"));
                d.put("p", Home.num(g, "p"));
                d.put("groupDevId", Home.str(g, "groupDevId"));
                List<Object> data = new ArrayList<>();
                data.add(d);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("data", data);
                out.add(Json.write(m));
            }
        }
        return out;
    }
}
