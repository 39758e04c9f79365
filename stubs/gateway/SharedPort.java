// Stand-in for the smart-home cloud server and the Wi-Fi IR box: port 9090 is named twice by the
// app's code, by the SOAP URL (http://203.0.113.10:9090/servicev2.php) and by the Wi-Fi box that
// dialog.WifiConfigDialog configures (raw TCP to 192.168.0.1:9090). Both resolve to 127.0.0.1, so
// this listener tells them apart: a client that writes first is an HTTP client and is piped to
// the cloud's HTTP server; a client that stays silent is the app talking to the Wi-Fi box, which
// greets with "con_ok", takes one configuration packet ("ST...E") and answers "cfg_ok".
package gateway;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SharedPort {
    private final int port;
    private final int httpPort;
    private ServerSocket server;
    private volatile boolean running;
    /** Configuration packets the Wi-Fi box received, newest last. */
    final List<String> wifiPackets = new CopyOnWriteArrayList<>();

    public SharedPort(int port, int httpPort) {
        this.port = port;
        this.httpPort = httpPort;
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(GatewayStandIn.HOST), port));
        running = true;
        Thread t = new Thread(this::acceptLoop, "gateway-shared-" + port);
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        running = false;
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "gateway-shared-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            byte[] first = new byte[4096];
            int n;
            s.setSoTimeout(400);
            try {
                n = in.read(first);
            } catch (SocketTimeoutException silent) {
                wifiBox(s);
                return;
            }
            s.setSoTimeout(0);
            if (n <= 0) {
                s.close();
                return;
            }
            Socket up = new Socket(GatewayStandIn.HOST, httpPort);
            up.getOutputStream().write(first, 0, n);
            up.getOutputStream().flush();
            Thread back = new Thread(() -> pump(up, s), "gateway-shared-pipe");
            back.setDaemon(true);
            back.start();
            pump(s, up);
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // one side closed
        } finally {
            try {
                to.shutdownOutput();
            } catch (IOException ignored) {
            }
            try {
                from.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void wifiBox(Socket s) throws IOException {
        s.setSoTimeout(30000);
        OutputStream out = s.getOutputStream();
        out.write("con_ok".getBytes(StandardCharsets.UTF_8));
        out.flush();
        InputStream in = s.getInputStream();
        StringBuilder packet = new StringBuilder();
        byte[] buf = new byte[1024];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                packet.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                if (packet.indexOf("\n") >= 0) {
                    String p = packet.toString().trim();
                    boolean valid = p.startsWith("ST") && p.endsWith("E");
                    wifiPackets.add(p);
                    out.write((valid ? "cfg_ok" : "cfg_err").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    packet.setLength(0);
                }
            }
        } catch (SocketTimeoutException e) {
            // the app went away
        } finally {
            s.close();
        }
    }
}
