/*
 * Sends one framed message over a new TCP connection per call and reads one framed reply.
 * sendRequest returns the reply body unchanged, while sendDownloadRequest keeps the first six
 * characters as a return code. Both go through exchange, which encodes with
 * CbhbDcConstants.ENCODING, writes a six-digit zero-padded byte length followed by the body, then
 * reads a six-byte length and exactly that many bytes back.
 */
package kd.ebg.receipt.banks.cbhb.dc.service.receipt.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

import kd.ebg.receipt.banks.cbhb.dc.constants.CbhbDcConstants;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

/**
 * 与渤海银行前置机的TCP短连接（GBK）。报文 = 6位左补0的报文体字节长度 + 报文体，应答同样分帧：
 * <ul>
 * <li>交易报文：报文体为 &lt;CBHB&gt; XML，应答报文体为 &lt;CBHB&gt; XML；</li>
 * <li>回单文件下载：报文体为回单文件名（EDSQ02 应答的 PDFUrl），前置机把该回单文件取到其文件目录；
 * 应答报文体为6位返回码（000000 成功，E20001 文件不存在，999999 下载失败），即应答第7至12位。</li>
 * </ul>
 */
public class SocketUtils {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(SocketUtils.class);

    private static final int LENGTH_DIGITS = 6;

    /**
     * Three minutes in milliseconds, applied both to connecting and to each blocking read.
     */
    private static final int TIMEOUT = 3 * 60 * 1000;

    /**
     * 发送交易报文，返回应答报文体
     */
    public static String sendRequest(String xml, String host, int port) {
        return exchange(xml, host, port);
    }

    /**
     * 请求前置机下载回单文件，返回6位返回码
     */
    public static String sendDownloadRequest(String pdfUrl, String host, int port) {
        String code = exchange(pdfUrl, host, port).trim();
        // The reply is trimmed first. Fewer than six characters throws; anything longer keeps only
        // the first six.
        if (code.length() < 6) {
            throw new ReceiptException("渤海银行前置机回单下载应答有误：" + code);
        }
        return code.substring(0, 6);
    }

    private static String exchange(String body, String host, int port) {
        Charset charset = Charset.forName(CbhbDcConstants.ENCODING);
        byte[] bytes = body.getBytes(charset);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            // The length counts encoded bytes, not characters, so a body of 120 bytes is framed as
            // 000120.
            out.write(String.format("%06d", bytes.length).getBytes(charset));
            out.write(bytes);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[LENGTH_DIGITS];
            // readFully blocks until all six bytes arrive; if the stream ends early it throws
            // EOFException, which is an IOException and is wrapped below.
            in.readFully(head);
            // A length header that is not numeric raises NumberFormatException, which is caught
            // and reported as a communication failure like an I/O error.
            byte[] reply = new byte[Integer.parseInt(new String(head, charset).trim())];
            in.readFully(reply);
            return new String(reply, charset);
        } catch (IOException | NumberFormatException e) {
            logger.error("渤海银行前置机" + host + ":" + port + "通讯失败", e);
            throw new ReceiptException("渤海银行前置机" + host + ":" + port + "通讯失败：" + e.getMessage(), e);
        }
    }
}
