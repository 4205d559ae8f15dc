/*
 * Builds a signed GBK XML request for a bank's WJ12 file download, frames it with a six-character
 * length prefix, sends it to the configured file port and saves the returned file bytes to disk.
 * postRequest builds and signs the packet, sendFileByDownload points a ConnectionFactory at the
 * per-login config, commumication opens the connection and pairs send with recv, and recv reads
 * the length-prefixed signed reply before streaming the remaining bytes into bakFilePath/fileName.
 * The open connection is kept in the shared EBContext, where send reads it back when a proxy type
 * is set. In a test environment the text goes unsigned and nothing is sent.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.ebg.receipt.banks.spdb.dc.service.receipt.Packer;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.communication.IConnection;
import kd.ebg.receipt.common.framework.communication.SSLConnection;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.utils.IOUtils;
import kd.ebg.receipt.common.framework.utils.StringLength;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.jdom.Element;

/**
 * 浦发银行WJ12文件下载
 **/
public class WJ12Impl {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(WJ12Impl.class);

    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls still
     * produce a single instance.
     */
    private static WJ12Impl instance;

    WJ12Impl() {
    }

    public static synchronized WJ12Impl getInstance() {
        if (instance == null) {
            instance = new WJ12Impl();
        }
        return instance;
    }

    /**
     * 浦发银行WJ12文件下载-请求方法
     *
     * @param accNo      账号
     * @param transDateStr 日期
     */
    public void postRequest(String accNo, String transDateStr,String bakFilePath,String recNo,String fileName) throws Exception {
        logger.info("WJ12Impl-postRequest-begin:{} {}", accNo, transDateStr);
        org.jdom.Element packet = new Element("packet");
        org.jdom.Element body = Packer.buildWJ12Body(accNo, transDateStr,recNo);
        org.jdom.Element head = Packer.buildHeadMessage("WJ12");
        JDomUtils.addChild(packet, head);
        logger.info("WJ12Impl-buildSign:");
        // Only the body element, serialized in GBK without an XML declaration, is signed; the
        // packet's own body then carries just the signature element.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, "GBK");
        logger.info("WJ12Impl-buildSign:{}", srcSign);
        Signature sign = Signature.getInstance();
        String signMsg;
        // In a test environment the unsigned body text is placed in the signature element as is.
        if (FileCommonUtils.isTestEnv()) {
            signMsg = srcSign;
        } else {
            signMsg = sign.sign(srcSign);
        }
        org.jdom.Element bodySign = new Element("body");
        JDomUtils.addChild(bodySign, "signature", signMsg);
        JDomUtils.addChild(packet, bodySign);
        String msg = JDomUtils.root2StringNoIndentLineNoSeparator(packet, "GBK");
        String encoding = "GBK";
        // The length counts the message's GBK bytes plus the six prefix characters, so a 200-byte
        // message gives "206".
        String length = "" + (StringLength.getLength4DataWithEncoding(msg, encoding) + 6);
        StringBuilder buffer = new StringBuilder();
        // The prefix is padded with spaces to exactly six characters, which recv on the other side
        // of the exchange mirrors by reading six bytes and trimming.
        buffer.append(StringLength.fixedLength(length, " ", 6));
        buffer.append(msg);
        // The test environment stops here, after the message is built but before any connection is
        // made.
        if (FileCommonUtils.isTestEnv()) {
            return;
        }
        sendFileByDownload(buffer.toString(),bakFilePath,fileName);
    }

    private void sendFileByDownload(String rqstStr,String bakFilePath,String fileName) {
        try {
            //调用通信接口
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            String bankLogin = EBContext.getContext().getBankLoginID();
            // Connection settings are looked up per bank login taken from the current EBContext.
            SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
            factory.setIp(config.getBiSafeIP());
            factory.setPort(config.getBiSafeFilePort().toString());
            factory.setUri("/fileTransfer/");
            commumication(factory, rqstStr,bakFilePath,fileName);
        } catch (Exception e) {
            // Any failure is logged and rethrown wrapped as a service exception, so callers see
            // one exception type.
            logger.error("请求WJ12接口发生异常", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }



    /**
     * Description :通讯模块逻辑
     *
     * @param factory   连接
     * @param requestStr 请求报文
     */
    private void commumication(ConnectionFactory factory, String requestStr,String bakFilePath,String fileName) {
        try {
            IConnection conn = factory.createExchangeConnection();
            openConnection(conn);
            // The input stream is handled inside the output stream's try block, so the whole
            // request is sent before the reply is read and the output stays open until receiving
            // ends.
            try (OutputStream os = conn.getOutputStream()) {
                logger.info("请求WJ12接口-send-begin-请求参数：{}", requestStr);
                send(os, requestStr);
                try (InputStream is = conn.getInputStream()) {
                    recv(is,bakFilePath,fileName);
                }
            }
        } catch (Exception e) {
            logger.error("请求WJ12接口-异常:{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Description :接收数据
     *
     * @param in 输入流
     * @throws IOException
     */
    public void recv(InputStream in,String bakFilePath,String fileName) throws IOException {

        byte[] lengthdata = new byte[6];
        // readFully blocks until all six prefix bytes arrive and throws EOFException if the stream
        // ends first.
        new DataInputStream(in).readFully(lengthdata);
        // Trimming removes the space padding; a prefix with non-digits makes parseInt throw
        // NumberFormatException.
        String lengthstr = new String(lengthdata).trim();
        int length = Integer.parseInt(lengthstr);
        // The declared length includes the six prefix bytes, so anything below six cannot describe
        // a message.
        if (length < 6) {
            throw new IOException("invalid response length: " + lengthstr);
        }
        // Initial capacity is capped at 10240 so a large declared length does not pre-allocate a
        // huge buffer.
        ByteArrayOutputStream rcv = new ByteArrayOutputStream(Math.min(length - 6, 10240));
        int readLen = 0;
        byte[] rcvtmp = new byte[10240];
        int srcindex = 0;
        // 只读取报文部分，其后的文件内容留给下面写入文件
        while (readLen >= 0 && srcindex < length - 6) {
            // Each read asks for at most the bytes still owed to the message, so no file bytes are
            // taken; with length 20486 the 20480 message bytes take at least two reads of 10240.
            readLen = in.read(rcvtmp, 0, Math.min(rcvtmp.length, length - 6 - srcindex));
            // If the stream ends early the loop stops and the partial message is still decoded and
            // validated below.
            if (readLen < 0) {
                break;
            }

            rcv.write(rcvtmp, 0, readLen);
            srcindex += readLen;
            if (srcindex == length - 6) {
                break;
            }
        }

        String contentstr = new String(rcv.toByteArray(), "GBK");
        logger.info("SPDC-DC-WJ12Impl returnMsg  rcv from host is validateSignedData-before :{} ",contentstr);
        // Signature validation turns the signed reply text into the XML data parsed next.
        String rspData = Signature.getInstance().validateSignedData(contentstr);
        org.jdom.Element body = JDomUtils.string2Root(rspData, "GBK");
        logger.info("SPDC-DC-WJ12Impl returnMsg  rcv from host is validateSignedData-after :{} ", rspData);
        String fileLength = body.getChildText("fileLength");


        // Any earlier file with the same name is deleted so the download starts from an empty
        // file.
        File tempFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
        logger.info("SPDC-DC-WJ12Impl 文件名 :{} ", fileName);
        if (tempFile.exists()) {
            boolean isDelete = tempFile.delete();
            logger.info("文件名:{}-是否删除：{} ", tempFile.getName(), isDelete);
        }
        // The target directory is created, parents included, when it does not exist yet.
        File bakFile = FileCommonUtils.getFileByPath(bakFilePath);
        if (!bakFile.exists()) {
            logger.info("SPDC-DC-WJ12Impl 目录不存在 :{} ", bakFilePath);
            boolean flag = bakFile.mkdirs();
            logger.info("SPDC-DC-WJ12Impl 目录不存在 :{} 创建结果{} ", bakFilePath,flag);
        }
        // createNewFile returns false if the file already exists; the result is only logged.
        boolean flag = tempFile.createNewFile();

        logger.info("SPDC-DC-WJ12Impl 创建文件 :{} 创建结果{} ", fileName,flag);
        try (OutputStream outputStream = Files.newOutputStream(Paths.get(tempFile.toURI()))) {
            byte[] readTemp = new byte[8096];
            int chunkLen = 0;
            int byteCounts = 0;
            // Every byte left on the stream after the message is copied into the file until end of
            // stream.
            while (chunkLen >= 0) {
                chunkLen = in.read(readTemp);
                if (chunkLen < 0) {
                    break;
                }
                outputStream.write(readTemp, 0, chunkLen);
                byteCounts += chunkLen;
            }
            outputStream.close();
            logger.info("WJ12Impl-共计接收文件字节数为：{}", byteCounts);
        }

    }


    /**
     * The connection is stored in the context before opening, so send can fetch it later for the
     * proxy path; an IOException on open is wrapped as a service exception.
     */
    public void openConnection(IConnection connection) {
        try {
            EBContext.getContext().setConnection(connection);
            connection.openConnection();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("打开连接异常：" + e.getMessage(), e);
        }
    }

    /**
     * Any non-null proxy type in the context selects the proxy send path.
     */
    public boolean isSSLProxyConnection() {
        return EBContext.getContext().getProxyType() != null;
    }

    /**
     * Proxied connections send through the SSLConnection stored by openConnection; otherwise the
     * whole string is written with IOUtils.sendFully.
     */
    public void send(OutputStream outputStream, String requestStr) {
        if (isSSLProxyConnection()) {
            SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
            connection.sendMsg(outputStream, requestStr);
        } else {
            IOUtils.sendFully(outputStream, requestStr);
        }
    }
}
