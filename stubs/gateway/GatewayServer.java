// Stand-in for the smart-home gateway: the TCP side. One listener per gateway port (127.0.0.1
// only). Framing as the app's SocketClient / GatewayAddAct / HostConnector write it: one text line
// per request, "cmd?args&funcid=N" (funcid may be absent), AES/CBC Base64 under the gateway key or
// the cloud key, or plain text. The reply goes back under the key the request came in (plain
// requests get the gateway key), with the request's funcid; "haha" heartbeats are answered with
// the raw line "haha". Pushes (device state with "nid", cache changes with status 26) go to every
// session logged in on the gateway. "clientlink?id=" picks the gateway a relay session talks to.
package gateway;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GatewayServer {
    private final Home home;
    private final List<ServerSocket> listeners = new ArrayList<>();
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    private volatile boolean running;
    /** Every line received (decrypted), newest last; a test can look at what the app sent. */
    final List<String> received = new CopyOnWriteArrayList<>();

    public GatewayServer(Home home) {
        this.home = home;
    }

    public void start(List<Integer> ports) throws IOException {
        running = true;
        InetAddress lo = InetAddress.getByName(GatewayStandIn.HOST);
        for (int port : ports) {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(lo, port));
            listeners.add(ss);
            Thread t = new Thread(() -> acceptLoop(ss, port), "gateway-tcp-" + port);
            t.setDaemon(true);
            t.start();
        }
    }

    public void stop() {
        running = false;
        for (ServerSocket ss : listeners) {
            try {
                ss.close();
            } catch (IOException ignored) {
            }
        }
        listeners.clear();
        for (Session s : sessions) s.close();
        sessions.clear();
    }

    private void acceptLoop(ServerSocket ss, int port) {
        while (running) {
            try {
                Socket s = ss.accept();
                Map<String, Object> gw = home.gatewayOnPort(port);
                synchronized (home) {
                    // a gateway reached directly (not through the cloud relay, remoteModel 2) takes
                    // no link while it is off; through the relay, clientlink answers 10000 instead
                    if (gw == null || (!Home.flag(gw, "online") && Home.num(gw, "remoteModel") != 2)) {
                        s.close();
                        continue;
                    }
                }
                Session session = new Session(s, port);
                sessions.add(session);
                Thread t = new Thread(session, "gateway-session-" + port);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /** Sends a push line to every session logged in on the gateway (or only to that session). */
    public void push(Map<String, Object> gw, Map<String, Object> message) {
        push(gw, message, null);
    }

    /** The same, leaving out one session (the one whose request caused the change). */
    public void push(Map<String, Object> gw, Map<String, Object> message, Session except) {
        for (Session s : sessions) {
            if (s.gateway == gw && s.user != null && s != except) s.send(message, -1);
        }
    }

    /** Closes the sessions of a user on a gateway after sending them a push (e.g. status 214). */
    public void kick(Map<String, Object> gw, String user, Map<String, Object> message) {
        for (Session s : sessions) {
            if (s.gateway == gw && user.equals(s.user)) {
                s.send(message, -1);
                s.close();
            }
        }
    }

    public final class Session implements Runnable {
        final Socket socket;
        final int port;
        volatile Map<String, Object> gateway;
        /** The name the session logged in with (gateway user or cloud account), null before login. */
        volatile String user;
        /** Authority of the logged-in user (1 admin, 0 ordinary). */
        volatile int authority;
        /** Key of the last encrypted line: index in Aes.KEYS. */
        private volatile int keyIndex = 0;
        private final Object writeLock = new Object();

        Session(Socket socket, int port) {
            this.socket = socket;
            this.port = port;
            this.gateway = home.gatewayOnPort(port);
        }

        public GatewayServer server() {
            return GatewayServer.this;
        }

        public Home home() {
            return home;
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty()) continue;
                    handleLine(line);
                }
            } catch (SocketException e) {
                // closed
            } catch (IOException e) {
                // dropped
            } finally {
                close();
            }
        }

        private void handleLine(String line) {
            String plain;
            int k = Aes.keyOf(line);
            if (k >= 0) {
                keyIndex = k;
                plain = Aes.decrypt(Aes.KEYS[k], line);
            } else {
                plain = line;
            }
            plain = plain.trim();
            received.add(plain);
            Request req = Request.parse(plain);
            if ("haha".equals(req.cmd)) {
                writeRaw("haha");
                return;
            }
            Map<String, Object> reply;
            try {
                reply = Commands.handle(this, req);
            } catch (RuntimeException e) {
                reply = Commands.fail(0, "gateway error: " + e);
            }
            if (reply == null) return; // the command answers later (e.g. inclusion / exclusion)
            answer(req, reply);
        }

        /** Sends the reply of a request: with its funcid unless the command says otherwise. */
        public void answer(Request req, Map<String, Object> reply) {
            long funcid = req.funcid;
            if (Boolean.TRUE.equals(reply.remove("_noFuncid"))) funcid = -1;
            send(reply, funcid);
        }

        /** Writes one JSON line, encrypted under the session's key, funcid appended when >= 0. */
        public void send(Map<String, Object> message, long funcid) {
            Map<String, Object> m = new LinkedHashMap<>(message);
            if (funcid >= 0) m.put("funcid", funcid);
            writeRaw(Aes.encrypt(Aes.KEYS[keyIndex], Json.write(m)));
        }

        void writeRaw(String line) {
            synchronized (writeLock) {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One request line: the command, its arguments (in order, raw text) and its funcid (-1 if none). */
    public static final class Request {
        public final String line;
        public final String cmd;
        public final Map<String, String> args;
        public final long funcid;

        Request(String line, String cmd, Map<String, String> args, long funcid) {
            this.line = line;
            this.cmd = cmd;
            this.args = args;
            this.funcid = funcid;
        }

        public static Request parse(String line) {
            int q = line.indexOf('?');
            String cmd = q < 0 ? line : line.substring(0, q);
            Map<String, String> args = new LinkedHashMap<>();
            long funcid = -1;
            if (q >= 0) {
                for (String part : line.substring(q + 1).split("&")) {
                    if (part.isEmpty()) continue;
                    int e = part.indexOf('=');
                    String k = e < 0 ? part : part.substring(0, e);
                    String v = e < 0 ? "" : part.substring(e + 1);
                    if ("funcid".equals(k)) {
                        funcid = Home.toLong(v, -1);
                    } else {
                        args.put(k, v);
                    }
                }
            }
            return new Request(line, cmd.trim(), args, funcid);
        }

        public String get(String k) {
            String v = args.get(k);
            return v == null ? "" : v;
        }

        public long num(String k, long dflt) {
            return Home.toLong(args.get(k), dflt);
        }

        public boolean has(String k) {
            return args.containsKey(k) && !args.get(k).isEmpty();
        }
    }
}
