/*
 * Opens one TCP connection per call and writes the request exactly as given, so the caller must
 * already have added the length with RequestPacker.requestLength. It then reads the reply's 8-byte
 * length and exactly that many bytes, decoding them only once all have arrived.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

import kd.ebg.receipt.banks.czccb.dc.constant.CzccbDcConstants;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

/**
 * 与银行前置机的TCP短连接：发送已带长度的请求（GBK），按应答前8位字节长度读取应答，返回长度之后的报文。
 */
public class SocketUtils {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(SocketUtils.class);

    /**
     * Three minutes, used both as the connect timeout and as the read timeout.
     */
    private static final int TIMEOUT = 3 * 60 * 1000;

    public static String sendRequest(String request, String host, int port) {
        Charset charset = Charset.forName(CzccbDcConstants.ENCODING);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(request.getBytes(charset));
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[RequestPacker.LENGTH_DIGITS];
            // readFully throws EOFException, an IOException, if the peer closes before all bytes
            // arrive. A non-numeric length raises NumberFormatException. Both are logged and
            // rethrown as ReceiptException.
            in.readFully(head);
            int length = Integer.parseInt(new String(head, charset).trim());
            byte[] body = new byte[length];
            in.readFully(body);
            return new String(body, charset);
        } catch (IOException | NumberFormatException e) {
            logger.error("沧州银行前置机" + host + ":" + port + "通讯失败", e);
            throw new ReceiptException("沧州银行前置机" + host + ":" + port + "通讯失败：" + e.getMessage(), e);
        }
    }
}
