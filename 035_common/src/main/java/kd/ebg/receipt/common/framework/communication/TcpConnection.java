/*
 * Made by ConnectionFactory for the "tcp" protocol, each instance holds at most one connected
 * socket, which both streams share. The timeout given bounds the connect and each blocking read
 * alike, and closeConnection drops the socket so the instance can open a new one later.
 */
package kd.ebg.receipt.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A plain socket to host:port. The streams are the socket's; closing either closes the socket.
 * The socket is opened by openConnection, or by the first stream asked for.
 */
class TcpConnection implements IConnection {

    private final String host;

    private final int port;

    private final int timeoutMillis;

    private Socket socket;

    TcpConnection(String host, int port, int timeoutMillis) {
        this.host = host;
        this.port = port;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public synchronized void openConnection() throws IOException {
        // Repeat calls return at once, so openConnection and either stream getter may come in any
        // order and still share one socket.
        if (socket != null) {
            return;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), timeoutMillis);
            // A read that waits longer than timeoutMillis throws SocketTimeoutException; with the
            // factory default of 3 minutes that is 180000 ms.
            s.setSoTimeout(timeoutMillis);
        } catch (IOException e) {
            // The half-made socket is closed on failure, and the field stays null, so the next
            // call tries a fresh connect.
            s.close();
            throw e;
        }
        socket = s;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        openConnection();
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        openConnection();
        return socket.getOutputStream();
    }

    @Override
    public synchronized void closeConnection() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already unusable
            }
            // Clearing the field lets a later openConnection or stream request connect again
            // instead of handing out the closed socket's streams.
            socket = null;
        }
    }

    @Override
    public String getUrl() {
        return "tcp://" + host + ":" + port;
    }
}
