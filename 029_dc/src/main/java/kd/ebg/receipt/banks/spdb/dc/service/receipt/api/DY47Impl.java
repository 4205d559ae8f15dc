/*
 * Fetches the acceptNo values for one account and transaction date from the bank's DY47 service,
 * one page per request. postRequest builds each signed GBK request with a six-character length
 * prefix and sends it to the configured bisafe file port. recv then reads the length-prefixed
 * reply, validates its signature and collects the acceptNo values. Paging state lives in the
 * running parameters "start" and "bool", not in instance fields. recv decides whether another page
 * follows, and postRequest advances start after each page. In a test environment signing is
 * skipped, and the loop stops before anything is sent.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.spdb.dc.service.receipt.Packer;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.communication.IConnection;
import kd.ebg.receipt.common.framework.communication.SSLConnection;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.utils.IOUtils;
import kd.ebg.receipt.common.framework.utils.StringLength;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.jdom.Element;

public class DY47Impl {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DY47Impl.class);
    private static DY47Impl dy47 = null;

    /**
     * The instance is created lazily under the class lock. It keeps no per-request state in
     * fields, so callers share it and the paging values stay in the running parameters.
     */
    public synchronized static DY47Impl getInstance() {
        if (dy47 == null) {
            dy47 = new DY47Impl();
        }
        return dy47;
    }

    public int getStart() {
        String v = RequestContextUtils.getRunningParam("start");
        // An unset "start" means page 1.
        return StringUtils.isEmpty(v) ? 1 : Integer.parseInt(v);

    }

    public void setStart(int start) {
        RequestContextUtils.setRunningParam("start", String.valueOf(start));
    }

    public boolean isBool() {
        String b = RequestContextUtils.getRunningParam("bool");
        // An unset "bool" counts as true, so a missing value would still let the loop run.
        return StringUtils.isEmpty(b) || Boolean.parseBoolean(b);
    }

    public void setBool(boolean bool) {
        RequestContextUtils.setRunningParam("bool", String.valueOf(bool));
    }

    /**
     * Sends DY47 requests from page 1 onward until recv clears "bool". It returns every acceptNo
     * from all pages in page order.
     */
    public List<String> postRequest(String accNo, String transDateStr) throws Exception {
        logger.info("DY47Impl-postRequest-begin:{} {}", accNo, transDateStr);
        List<String> tot = new ArrayList<String>(8);
        // Both values are reset first, so values left in the running parameters by an earlier call
        // cannot skip pages or end the loop early.
        this.setStart(1);
        this.setBool(true);
        while(this.isBool()){
            // The flag is cleared before each page. Only recv setting it back to true leads to
            // another request, so a short or final page ends the loop.
            this.setBool(false);

            Element packet = new Element("packet");
            Element body = Packer.buildDY47Body(accNo, transDateStr, this.getStart());
            Element head = Packer.buildHeadMessage("DY47");
            JDomUtils.addChild(packet, head);

            Signature sign = null;
            String srcSign;
            String signMsg;

            logger.info("DY47Impl-buildSign:");
            // The DY47 body, serialized without an XML declaration, is the text that gets signed.
            // The packet itself carries only the head and a body holding the signature string.
            srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, "GBK");
            logger.info("DY47Impl-buildSign:{}", srcSign);
            sign = Signature.getInstance();
            if (FileCommonUtils.isTestEnv()) {
                signMsg = "123";
            } else {
                signMsg = sign.sign(srcSign);
            }

            Element bodySign = new Element("body");
            JDomUtils.addChild(bodySign, "signature", signMsg);
            JDomUtils.addChild(packet, bodySign);

            String msg = JDomUtils.root2StringNoIndentLineNoSeparator(packet, "GBK");
            String encoding = "GBK";
            // The prefix counts the GBK byte length of the message plus its own six characters. A
            // 250-byte message gives "256", padded with spaces to six characters.
            String length = "" + (StringLength.getLength4DataWithEncoding(msg, encoding) + 6);

            // 发送一个DY47
            StringBuilder buffer = new StringBuilder();
            buffer.append(StringLength.fixedLength(length, " ", 6));
            buffer.append(msg);

            // In a test environment the loop breaks before sending, so an empty list is returned.
            if (FileCommonUtils.isTestEnv()) {
                break;
            }
            List<String> result = this.sendFileByDownload(buffer.toString());
            // start is advanced only after recv returns, so recv's paging check uses the page
            // number just requested.
            this.setStart(this.getStart()+1);
            tot.addAll(result);
        }
        return tot;
    }


    /**
     * Points a connection factory at the bisafe IP, file port and /fileTransfer/ path taken from
     * the current bank login's config. Any failure is logged and rethrown as a service exception.
     */
    private List<String> sendFileByDownload(String rqstStr) {
        try {
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            String bankLogin = EBContext.getContext().getBankLoginID();
            SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
            factory.setIp(config.getBiSafeIP());
            factory.setPort(config.getBiSafeFilePort().toString());
            factory.setUri("/fileTransfer/");
            return this.commumication(factory, rqstStr);
        } catch (Exception e) {
            logger.error("请求DY47接口发生异常", new Object[]{e.getMessage()});
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    private List<String> commumication(ConnectionFactory factory, String requestStr) {

        try {
            IConnection conn = factory.createExchangeConnection();
            // openConnection stores conn in EBContext before opening it. send later reads it back
            // from there when a proxy type is set.
            this.openConnection(conn);
            OutputStream os = conn.getOutputStream();
            Throwable e1 = null;

            List response;
            try {
                logger.info("请求DY47接口-send-begin-请求参数：{}", requestStr);
                this.send(os, requestStr);
                InputStream is = conn.getInputStream();
                Throwable e2 = null;

                try {
                    List<String> responseStr = this.recv(is);
                    logger.info("请求DY47接口-send-end:{}", responseStr);
                    response = responseStr;
                } catch (Throwable readError) {
                    e2 = readError;
                    throw readError;
                } finally {
                    if (is != null) {
                        if (e2 != null) {
                            try {
                                is.close();
                            } catch (Throwable closeError) {
                                e2.addSuppressed(closeError);
                            }
                        } else {
                            is.close();
                        }
                    }

                }
            } catch (Throwable sendError) {
                e1 = sendError;
                throw sendError;
            } finally {
                if (os != null) {
                    if (e1 != null) {
                        try {
                            os.close();
                        } catch (Throwable closeError) {
                            e1.addSuppressed(closeError);
                        }
                    } else {
                        os.close();
                    }
                }

            }

            return response;
        } catch (Exception e) {
            logger.error("请求DY47接口-异常:{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * The reply starts with six characters giving the total length, prefix included, followed by
     * the signed body. An example is "   300" followed by 294 bytes.
     */
    public List<String> recv(InputStream in) throws IOException {
        List<String> retList = new ArrayList<String>(8);
        byte[] lengthdata = new byte[6];
        in.read(lengthdata);
        String lengthstr = (new String(lengthdata)).trim();
        int length = Integer.parseInt(lengthstr);
        // A length under 6 would give a negative body size, so it is rejected before allocating.
        if (length < 6) {
            throw new IOException("DY47 response length is invalid: " + lengthstr);
        }
        byte[] rcv = new byte[length];
        int bodyLength = length - 6;
        int j = 0;
        byte[] rcvtmp = new byte[10240];
        int srcindex = 0;
        // Reads in chunks of up to 10240 bytes, never past bodyLength, and stops early if the
        // stream ends.
        while (j >= 0 && srcindex < bodyLength){
            j = in.read(rcvtmp, 0, Math.min(rcvtmp.length, bodyLength - srcindex));
            if (j < 0) {
                break;
            }
            System.arraycopy(rcvtmp, 0, rcv, srcindex, j);
            srcindex += j;
        }
        String contentstr = new String(rcv);
        logger.info("SPDC-DC-DY47Impl returnMsg  rcv from host is validateSignedData-before :{} ", contentstr);

        String rspData;
        if (FileCommonUtils.isTestEnv()) {
            rspData = contentstr;
        } else {
            // validateSignedData returns the plain response text, which is then parsed as GBK XML.
            rspData = Signature.getInstance().validateSignedData(contentstr);
        }

        Element body = JDomUtils.string2Root(rspData, "GBK");

        logger.info("SPDC-DC-DY47Impl returnMsg  rcv from host is validateSignedData-after :{} ", rspData);
        String totalNumber = body.getChildText("totalNumber");
        int totalNum = Integer.parseInt(totalNumber);
        logger.info("DY47返回成功");
        List recieptNolists = body.getChild("lists").getChildren("list");
        // Only the first entry's result is checked, and "0" means success. Any other value throws
        // with that entry's resultMsg.
        if (recieptNolists != null && !recieptNolists.isEmpty()) {
            Element e = (Element) recieptNolists.get(0);
            String result = e.getChildText("result");
            String resultMsg = e.getChildText("resultMsg");
            if ("0".equalsIgnoreCase(result)) {
                // Pages hold up to 10 entries. With totalNum 25, page 1 returns 10 entries and 10
                // % 25 is 10, so the loop continues. Page 3 returns 5 entries, fewer than 10, so
                // it stops. With totalNum 20, page 2 gives 20 % 20 = 0, which stops without
                // requesting an empty third page.
                if (recieptNolists.size() < 10 || this.getStart() * 10 % totalNum == 0) {
                    this.setBool(false);
                } else {
                    this.setBool(true);
                }

                for (int i = 0; i < recieptNolists.size(); i++) {
                    Element list = (Element) recieptNolists.get(i);
                    String acceptNo = list.getChildText("acceptNo");
                    retList.add(acceptNo);
                }

                return retList;
            } else {
                logger.error("DY47请求返回失败，银行响应报文：{}", new Object[]{resultMsg});
                throw EBExceiptionUtil.serviceException("DY47请求返回失败，银行响应报文：" + resultMsg);
            }
        } else {
            throw EBExceiptionUtil.serviceException("DY47请求返回回单号列表为空，");
        }
    }

    /**
     * The connection is registered in EBContext before it opens, so an SSL proxy send can fetch
     * it. An IOException while opening becomes a service exception.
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
     * A non-null proxy type in the context means the registered connection is an SSLConnection.
     */
    public boolean isSSLProxyConnection() {
        return EBContext.getContext().getProxyType() != null;
    }

    public void send(OutputStream outputStream, String requestStr) {
        // When a proxy is used, the message goes through SSLConnection.sendMsg. Otherwise it is
        // written directly with IOUtils.sendFully.
        if (this.isSSLProxyConnection()) {
            SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
            connection.sendMsg(outputStream, requestStr);
        } else {
            IOUtils.sendFully(outputStream, requestStr);
        }
    }

}
