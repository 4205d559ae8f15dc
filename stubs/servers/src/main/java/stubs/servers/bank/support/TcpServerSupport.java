package stubs.servers.bank.support;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain-TCP plumbing of the bank front-machine replacements (servers that can't be had here; not
 * part of the product): a socket server on 127.0.0.1:port (0 = any free port), one request per
 * connection. The request is read until {@link RequestEnd} says it is whole (or the client closes
 * its side); the handler's reply is written and the connection closed, since the clients read the
 * reply to its end.
 */
public final class TcpServerSupport implements Closeable {

    /**
     * Tells whether the bytes read so far are a whole request.
     */
    public interface RequestEnd {
        boolean isWhole(byte[] read);
    }

    /**
     * Answers one request; the bytes returned are the whole reply.
     */
    public interface Handler {
        byte[] answer(byte[] request) throws Exception;
    }

    private final ServerSocket server;

    private final RequestEnd end;

    private final Handler handler;

    private final ExecutorService workers = Executors.newCachedThreadPool();

    public TcpServerSupport(int port, RequestEnd end, Handler handler) throws IOException {
        this.server = new ServerSocket();
        this.server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        this.end = end;
        this.handler = handler;
    }

    /**
     * A request in the given charset is whole once its text, trimmed, ends with the marker (e.g. the
     * closing tag of an XML message's root).
     */
    public static RequestEnd endsWith(String marker, Charset charset) {
        return read -> new String(read, charset).trim().endsWith(marker);
    }

    /**
     * A request whose first {@code digits} bytes are its length in decimal (zero-padded) is whole
     * once that many bytes follow them.
     */
    public static RequestEnd lengthPrefixed(int digits) {
        return read -> {
            if (read.length < digits) {
                return false;
            }
            String head = new String(read, 0, digits, java.nio.charset.StandardCharsets.US_ASCII).trim();
            if (head.isEmpty() || !head.chars().allMatch(Character::isDigit)) {
                return false;
            }
            return read.length >= digits + Long.parseLong(head);
        };
    }

    public void start() {
        workers.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    workers.execute(() -> serve(socket));
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        System.err.println("tcp accept failed: " + e);
                    }
                }
            }
        });
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
        workers.shutdownNow();
    }

    @Override
    public String toString() {
        return "tcp://127.0.0.1:" + getPort();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60_000);
            InputStream in = s.getInputStream();
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                request.write(chunk, 0, read);
                if (end.isWhole(request.toByteArray())) {
                    break;
                }
            }
            byte[] reply;
            try {
                reply = handler.answer(request.toByteArray());
            } catch (Exception e) {
                System.err.println("tcp request not answered: " + e);
                return;
            }
            OutputStream out = s.getOutputStream();
            out.write(reply);
            out.flush();
        } catch (SocketException e) {
            // the client went away
        } catch (IOException e) {
            System.err.println("tcp connection failed: " + e);
        }
    }
}
