/*
 * Requests one account's receipt archive for a past day through SPDB's file-transfer port and
 * stores it on disk. postRequest builds the head and body with Packer, signs the GBK body through
 * Signature, prefixes the packet with a six-character length and sends it. recv then reads the
 * framed, signed reply, has Signature verify it to obtain fileName, and streams every byte left on
 * the connection into that file under bakPath. Both steps need a bank login in EBContext, and the
 * shared instance keeps no per-request state.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import kd.ebg.receipt.banks.spdb.dc.service.receipt.Packer;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.communication.IConnection;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.utils.IOUtils;
import kd.ebg.receipt.common.framework.utils.StringLength;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.jdom.Element;

/**
 * 浦发银行WJ01历史回单文件下载：按账号和日期请求回单压缩包。
 * 应答为6位长度（含自身）加签名报文（报文体含fileName、fileLength），其后直到结束为压缩包内容。
 **/
public class WJ01Impl {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(WJ01Impl.class);

    private static WJ01Impl instance;

    WJ01Impl() {
    }

    public static synchronized WJ01Impl getInstance() {
        if (instance == null) {
            instance = new WJ01Impl();
        }
        return instance;
    }

    /**
     * 浦发银行WJ01文件下载-请求方法
     *
     * @param accNo        账号
     * @param transDateStr 日期(yyyyMMdd)
     * @param bakPath      压缩包保存目录
     * @return 保存的压缩包文件名；测试环境不发送请求，返回null
     */
    public String postRequest(String accNo, String transDateStr, String bakPath) throws Exception {
        logger.info("WJ01Impl-postRequest-begin:{} {}", accNo, transDateStr);
        Element packet = new Element("packet");
        Element body = Packer.buildWJ01Body(accNo, transDateStr);
        JDomUtils.addChild(packet, Packer.buildHeadMessage("WJ01"));
        // Only the body, without an XML declaration, is signed; the head is never signed.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, "GBK");
        logger.info("WJ01Impl-buildSign:{}", srcSign);
        // 测试环境与WJ12相同：原文代替签名，且不发送
        String signMsg = FileCommonUtils.isTestEnv() ? srcSign : Signature.getInstance().sign(srcSign);
        // A second body element goes into the packet: the plain body built above is never added,
        // only its signature.
        Element bodySign = new Element("body");
        JDomUtils.addChild(bodySign, "signature", signMsg);
        JDomUtils.addChild(packet, bodySign);
        String msg = JDomUtils.root2StringNoIndentLineNoSeparator(packet, "GBK");
        // The length counts GBK bytes plus the six-character prefix itself: a 120-byte packet
        // gives 126, written as "126" padded with spaces to six characters.
        String length = "" + (StringLength.getLength4DataWithEncoding(msg, "GBK") + 6);
        String request = StringLength.fixedLength(length, " ", 6) + msg;
        // In the test environment the request is built but not sent, and the returned file name is
        // null.
        if (FileCommonUtils.isTestEnv()) {
            return null;
        }
        try {
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            String bankLogin = EBContext.getContext().getBankLoginID();
            SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
            factory.setIp(config.getBiSafeIP());
            factory.setPort(config.getBiSafeFilePort().toString());
            factory.setUri("/fileTransfer/");
            IConnection conn = factory.createExchangeConnection();
            EBContext.getContext().setConnection(conn);
            conn.openConnection();
            try (OutputStream os = conn.getOutputStream()) {
                logger.info("请求WJ01接口-send-begin-请求参数：{}", request);
                IOUtils.sendFully(os, request);
                try (InputStream is = conn.getInputStream()) {
                    // recv reads from the open input stream, so the whole archive has been
                    // received before either stream closes.
                    return recv(is, bakPath);
                }
            }
        } catch (Exception e) {
            logger.error("请求WJ01接口-异常:{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 读6位长度（含自身）和签名报文，验签得到报文体，再把其后的内容写入bakPath下的fileName
     */
    private String recv(InputStream in, String bakPath) throws IOException {
        // The prefix is trimmed before parsing, so space padding on either side is accepted. A
        // non-numeric prefix throws NumberFormatException.
        String lengthStr = new String(readBytes(in, 6), "GBK").trim();
        int length = Integer.parseInt(lengthStr);
        // A length under six would make the content count negative. Exactly six gives an empty
        // packet, which validateSignedData then rejects because it has no signature node.
        if (length < 6) {
            throw new IOException("WJ01 response length is invalid: " + lengthStr);
        }
        String contentStr = new String(readBytes(in, length - 6), "GBK");
        logger.info("SPDB-DC-WJ01Impl returnMsg validateSignedData-before :{} ", contentStr);
        String rspData = Signature.getInstance().validateSignedData(contentStr);
        Element body = JDomUtils.string2Root(rspData, "GBK");
        logger.info("SPDB-DC-WJ01Impl returnMsg validateSignedData-after :{} ", rspData);
        String fileName = JDomUtils.getUnNullChildText(body, "fileName");
        // The archive is stored under bakPath with the name the bank reports, and any missing
        // parent directories are created first.
        File file = FileCommonUtils.getFileByPath(bakPath, fileName);
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        long byteCounts;
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            // Everything after the signed packet up to the end of the stream is the archive.
            // fileLength is only logged next to the copied byte count and is never compared with
            // it.
            byteCounts = org.apache.commons.io.IOUtils.copyLarge(in, out);
        }
        logger.info("WJ01Impl-文件{}共计接收字节数为：{}，报文中的文件长度：{}", fileName, byteCounts, body.getChildText("fileLength"));
        return fileName;
    }

    private static byte[] readBytes(InputStream in, int count) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(count);
        // The buffer holds between one and 10240 bytes, and each read asks only for what is still
        // missing, so no byte of the archive that follows is consumed. For example, a count of
        // 25000 is read as 10240, 10240, then 4520 bytes when the stream delivers full chunks. A
        // count of 0 returns an empty array without reading.
        byte[] buffer = new byte[Math.min(Math.max(count, 1), 10240)];
        while (out.size() < count) {
            int read = in.read(buffer, 0, Math.min(buffer.length, count - out.size()));
            if (read < 0) {
                // A stream that ends early raises an IOException stating how many of the expected
                // bytes arrived.
                throw new IOException("WJ01 response ends after " + out.size() + " of " + count + " bytes");
            }
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
