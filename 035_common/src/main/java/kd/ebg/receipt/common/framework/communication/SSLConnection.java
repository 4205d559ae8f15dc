package kd.ebg.receipt.common.framework.communication;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import kd.ebg.receipt.common.exception.EBExceiptionUtil;

/**
 * A TLS socket to the secure proxy in front of a bank's front machine, used when the EBContext
 * names a proxy type. The server certificate is checked against the JVM's trust store and the host
 * name.
 * <p>
 * Messages go both ways as one frame: the byte length of the body as 8 ASCII digits, then the
 * body in the bank login's charset. Because closing a socket stream closes the socket, AbstractImpl
 * keeps the output stream open until the reply has been read.
 */
public class SSLConnection implements IConnection {

    private static final int LENGTH_DIGITS = 8;

    private final String host;

    private final int port;

    private final int timeoutMillis;

    private final String charset;

    private SSLSocket socket;

    SSLConnection(String host, int port, int timeoutMillis, String charset) {
        this.host = host;
        this.port = port;
        this.timeoutMillis = timeoutMillis;
        this.charset = charset;
    }

    @Override
    public synchronized void openConnection() throws IOException {
        if (socket != null) {
            return;
        }
        SSLSocket s = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        try {
            SSLParameters parameters = s.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            s.setSSLParameters(parameters);
            s.connect(new InetSocketAddress(host, port), timeoutMillis);
            s.setSoTimeout(timeoutMillis);
            s.startHandshake();
        } catch (IOException e) {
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
            socket = null;
        }
    }

    @Override
    public String getUrl() {
        return "ssl://" + host + ":" + port;
    }

    /**
     * Writes the message as one frame and flushes; the stream stays open.
     */
    public void sendMsg(OutputStream outputStream, String message) {
        try {
            byte[] body = message.getBytes(charset);
            String length = String.format(Locale.ENGLISH, "%0" + LENGTH_DIGITS + "d", body.length);
            outputStream.write(length.getBytes(StandardCharsets.US_ASCII));
            outputStream.write(body);
            outputStream.flush();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("通过安全代理发送请求失败：" + e.getMessage(), e);
        }
    }

    /**
     * Reads one frame and returns its body.
     *
     * @throws IOException when the stream ends early or the length is not a number
     */
    public String getResponse(InputStream inputStream) throws IOException {
        DataInputStream in = new DataInputStream(inputStream);
        byte[] lengthBytes = new byte[LENGTH_DIGITS];
        in.readFully(lengthBytes);
        String lengthText = new String(lengthBytes, StandardCharsets.US_ASCII).trim();
        int length;
        try {
            length = Integer.parseInt(lengthText);
        } catch (NumberFormatException e) {
            throw new IOException("安全代理响应的长度无效：" + lengthText, e);
        }
        if (length < 0) {
            throw new IOException("安全代理响应的长度无效：" + lengthText);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return new String(body, charset);
    }
}
