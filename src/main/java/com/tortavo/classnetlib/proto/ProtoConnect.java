/*
 * connect() records a fresh socket under the lock, so close() or a later connect() can end it at
 * any point. The listener then gets onConnectOpen, each frame in order, and then a close or an
 * error. It gets nothing for a socket that a later connect() has replaced. sendData writes on the
 * caller's thread, while reading stays on the thread that called connect().
 */
package com.tortavo.classnetlib.proto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP link. Each frame is the payload length and the message type (two big-endian ints),
 * then the payload. connect() blocks on the calling thread and reads until the link ends; a link
 * ended by the peer or by close() reports onConnectClose, any other failure onError.
 */
public class ProtoConnect {

    public interface OnConnectListener {
        void onMessageReceive(int type, byte[] msg);

        void onConnectOpen();

        void onConnectClose();

        void onError(Exception ex);
    }

    private static final int CONNECT_TIMEOUT = 5000;

    private String ip;
    private int port;
    private OnConnectListener listener;
    private Socket socket;
    /**
     * Null until the current socket is connected; sendData fails while it is null.
     */
    private DataOutputStream out;

    public ProtoConnect(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public void setOnConnectListener(OnConnectListener listener) {
        this.listener = listener;
    }

    public synchronized void setAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public void connect() {
        Socket s = new Socket();
        InetSocketAddress address;
        // Recording the socket before connecting lets close() abort a pending connect. Clearing
        // out makes sends fail instead of reaching the previous socket.
        synchronized (this) {
            socket = s;
            out = null;
            address = new InetSocketAddress(ip, port);
        }
        try {
            s.connect(address, CONNECT_TIMEOUT);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            synchronized (this) {
                // A later connect() took over meanwhile, so this socket is dropped without telling
                // the listener.
                if (socket != s) {
                    s.close();
                    return;
                }
                out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            }
            listener.onConnectOpen();
            while (true) {
                int len = in.readInt();
                int type = in.readInt();
                byte[] msg = new byte[len];
                in.readFully(msg);
                listener.onMessageReceive(type, msg);
            }
        } catch (IOException e) {
            // Read before close(s), which would make it true; it shows whether close() ended the
            // link.
            boolean closedHere = s.isClosed();
            close(s);
            synchronized (this) {
                if (socket != s) {
                    return;
                }
            }
            // EOF means the peer closed the stream.
            if (closedHere || e instanceof EOFException) {
                listener.onConnectClose();
            } else {
                listener.onError(e);
            }
        }
    }

    public synchronized void close() {
        if (socket != null) {
            close(socket);
        }
    }

    /**
     * Synchronized so frames from several threads never interleave. The length goes before the
     * type, as the reader expects: type 3 with 4 payload bytes puts 12 bytes on the wire.
     */
    public synchronized void sendData(int type, byte[] msg, int len) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        out.writeInt(len);
        out.writeInt(type);
        out.write(msg, 0, len);
        out.flush();
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
