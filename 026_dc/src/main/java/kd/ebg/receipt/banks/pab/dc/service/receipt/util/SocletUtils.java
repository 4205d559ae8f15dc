/*
 * Sends one request to the bank front machine over tcp and returns the full reply. It uses the IP
 * and port configured for the bank login, and its timeout comes from the bank parameters. The
 * reply is read in two steps: the fixed 222-byte head first, then as many body bytes as the head's
 * length field names. Head and body are returned together for the caller's parser, and I/O errors
 * are wrapped in ReceiptException.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import kd.ebg.receipt.banks.pab.dc.constants.PABDCConstants;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * 与平安银行前置机的tcp通讯：按前置机配置的IP和端口连接，发送GBK报文，
 * 读取应答的222字节报文头，再按报文头中的报文体长度读取报文体。
 */
public class SocletUtils {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(SocletUtils.class);

    /**
     * 报文头长度
     */
    private static final int HEAD_LENGTH = 222;

    /**
     * 报文头中报文体长度字段的位置和宽度
     */
    private static final int BODY_LENGTH_OFFSET = 30;

    /**
     * Bytes 30 to 39 of the head hold the body length as text.
     */
    private static final int BODY_LENGTH_WIDTH = 10;

    private static final int DEFAULT_TIMEOUT_MINUTES = 3;

    public static String sendRequest(String msg, String bankLoginId) throws Exception {
        // The connection settings come from this bank login's configuration, so every login can
        // use its own front machine.
        BankLoginProperties properties = EBConfigBuilder.getInstance().buildConfig(BankLoginProperties.class, bankLoginId);
        String ip = properties.getIp();
        int port = properties.getPort();
        if (EBGStringUtils.isEmpty(ip) || port <= 0) {
            throw new ReceiptException("前置机" + bankLoginId + "的IP地址或端口未配置");
        }
        // One value serves as both the connect timeout and the per-read timeout.
        int timeout = getTimeoutMillis();
        logger.info("平安银行前置机{}:{}发送报文", ip, port);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), timeout);
            socket.setSoTimeout(timeout);
            OutputStream out = socket.getOutputStream();
            out.write(BytesReader.encode(msg, PABDCConstants.ENCODING));
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[HEAD_LENGTH];
            // readFully waits for all 222 bytes. A reply cut short raises EOFException, which is
            // an IOException and is wrapped below.
            in.readFully(head);
            // The length field is trimmed before parsing; for example a field of "       512"
            // gives 512 body bytes to read.
            String bodyLength = new String(head, BODY_LENGTH_OFFSET, BODY_LENGTH_WIDTH, PABDCConstants.ENCODING).trim();
            byte[] body = new byte[Integer.parseInt(bodyLength)];
            in.readFully(body);
            // The head is kept in front of the body because the parser reads the return code and
            // page flag from it.
            return new String(head, PABDCConstants.ENCODING) + new String(body, PABDCConstants.ENCODING);
        } catch (IOException e) {
            throw new ReceiptException("平安银行前置机" + ip + ":" + port + "通讯失败：" + e.getMessage(), e);
        }
    }

    private static int getTimeoutMillis() {
        // The bank parameter "timeout" is in minutes. Null or non-numeric text falls back to 3
        // minutes, as does zero or a negative value. For example "5" gives 5 × 60000 = 300000 ms.
        String timeout = RequestContextUtils.getBankParameterValue("timeout");
        try {
            int minutes = Integer.parseInt(timeout == null ? "" : timeout.trim());
            return (minutes > 0 ? minutes : DEFAULT_TIMEOUT_MINUTES) * 60_000;
        } catch (NumberFormatException e) {
            return DEFAULT_TIMEOUT_MINUTES * 60_000;
        }
    }
}
