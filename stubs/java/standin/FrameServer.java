package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A TCP server speaking the frames of com.tortavo.classnetlib.proto.ProtoConnect: payload length
 * and message type as two big-endian ints, then the payload. Each connection's frames go to the
 * handler on that connection's own thread.
 */
public class FrameServer {

    public interface Handler {
        void onFrame(Conn conn, int type, byte[] payload) throws Exception;

        void onClose(Conn conn);
    }

    /** One client connection; attachment holds what the handler keeps for it. */
    public static final class Conn {
        private final Socket socket;
        private final DataOutputStream out;
        public volatile Object attachment;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        public synchronized void send(int type, byte[] payload) {
            try {
                out.writeInt(payload.length);
                out.writeInt(type);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final ServerSocket serverSocket;
    private final Handler handler;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();

    public FrameServer(Handler handler) throws IOException {
        this.handler = handler;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "frame-server-" + port());
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public List<Conn> conns() {
        return conns;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Conn conn = new Conn(socket);
                conns.add(conn);
                Thread reader = new Thread(() -> readLoop(conn), "frame-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Conn conn) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(conn.socket.getInputStream()));
            while (true) {
                int len = in.readInt();
                int type = in.readInt();
                byte[] payload = new byte[len];
                in.readFully(payload);
                handler.onFrame(conn, type, payload);
            }
        } catch (Exception e) {
            conn.close();
        } finally {
            conns.remove(conn);
            handler.onClose(conn);
        }
    }

    /** Stops accepting and drops every connection. */
    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Conn conn : conns) {
            conn.close();
        }
    }
}
