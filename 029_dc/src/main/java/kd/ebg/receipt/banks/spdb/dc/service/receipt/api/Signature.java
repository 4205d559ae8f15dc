/*
 * Talks to the bisafe sign service over HTTP in both directions of an SPDB exchange: sign wraps
 * request text, and validateSignedData turns a bank reply back into its body. Each call opens a
 * new connection to the current login's sign address, taken from EBContext. It posts the text with
 * the matching Content-Type and pulls one node out of the reply by string search rather than XML
 * parsing. A single lazily created instance is shared, and it keeps no state besides the logger.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.receipt.banks.spdb.dc.service.receipt.Check;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.communication.IConnection;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.utils.IOUtils;

/**
 * 浦发银行bisafe签名服务（前置机配置biSignIp、biSignPort）：
 * 签名时以HTTP POST发送原文（Content-Type INFOSEC_SIGN/1.0），从应答的&lt;sign&gt;节点取签名；
 * 验签时从银行应答的&lt;signature&gt;节点取签名数据发送（Content-Type INFOSEC_VERIFY_SIGN/1.0），
 * 从应答的&lt;sic&gt;节点取原文。报文字符集为前置机配置的字符集。
 */
public class Signature {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(Signature.class);

    private static Signature instance;

    private static final String SIGN_TYPE = "INFOSEC_SIGN/1.0";
    private static final String VERIFY_TYPE = "INFOSEC_VERIFY_SIGN/1.0";

    Signature() {
    }

    /**
     * The method is synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized Signature getInstance() {
        if (instance == null) {
            instance = new Signature();
        }
        return instance;
    }

    /**
     * 对原文签名，返回签名数据
     */
    public String sign(String srcData) {
        String rsp = send(SIGN_TYPE, srcData);
        // The sign node is located with Check.getSignIndex (decode false), unlike the verify path
        // below.
        return getNodeText(rsp, "sign", false);
    }

    /**
     * 银行应答报文验签，返回签名的原文（报文体）
     */
    public String validateSignedData(String rspData) {
        // 银行拒绝的请求，应答只有报文头（返回码、返回信息），没有签名数据
        if (!rspData.contains("<signature>")) {
            // replaceAll removes each line break together with the spaces around it, so a
            // multi-line reply that holds only a header fits on one line in the message.
            throw EBExceiptionUtil.serviceException("银行应答没有签名数据：" + rspData.replaceAll("\\s*[\\r\\n]\\s*", "").trim());
        }
        String signedData = getNodeText(rspData, "signature", true);
        String rsp = send(VERIFY_TYPE, signedData);
        // Verifying takes two round trips: the bank's signature node goes to the verify service,
        // and the sic node of that reply is the original body text, which WJ01Impl then parses as
        // XML.
        return getNodeText(rsp, "sic", true);
    }

    /**
     * 取 &lt;node&gt; 与 &lt;/node&gt; 之间的文本，节点缺失时抛出异常
     */
    private String getNodeText(String data, String node, boolean decode) {
        String begin = "<" + node + ">";
        String end = "</" + node + ">";
        int beginIndex = decode ? Check.getDecodeSignIndex(data, begin) : Check.getSignIndex(data, begin);
        int endIndex = decode ? Check.getDecodeSignIndex(data, end) : Check.getSignIndex(data, end);
        // The text between the tags is trimmed. If the end index is below the begin index plus the
        // tag length, substring throws StringIndexOutOfBoundsException.
        return data.substring(beginIndex + begin.length(), endIndex).trim();
    }

    private String send(String contentType, String data) {
        String bankLogin = EBContext.getContext().getBankLoginID();
        SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        factory.setIp(config.getSingIP());
        factory.setPort(String.valueOf(config.getSingPort()));
        factory.setUri("/");
        factory.setHttpHeader("Content-Type", contentType);
        try {
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();
            // The input stream is opened inside the output stream's try, so the output stream
            // stays open until the whole reply has been read.
            try (OutputStream os = conn.getOutputStream()) {
                IOUtils.sendFully(os, data);
                try (InputStream is = conn.getInputStream()) {
                    String rsp = IOUtils.readFully(is);
                    logger.info("bisafe签名服务-{}-应答：{}", contentType, rsp);
                    return rsp;
                }
            }
        } catch (Exception e) {
            logger.error("bisafe签名服务-{}-异常：{}", contentType, e.getMessage());
            // Any connection or I/O failure is logged and rethrown as a service exception that
            // keeps its cause.
            throw EBExceiptionUtil.serviceException("bisafe签名服务异常：" + e.getMessage(), e);
        }
    }
}
