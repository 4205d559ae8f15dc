/*
 * Builds the 5006 receipt-download request and reads its reply: pack writes a root/Head/Param XML
 * request, parse checks the reply's Head return code and yields the receipt file name, recv cuts
 * the transport prefix off raw replies, and configFactory sets the connection's URI and headers.
 * Every one of these steps reads the exchangeProtocol bank parameter. When it is "http", the XML
 * travels bare and the URI comes from exchangeUri. Otherwise Packer wraps the request in a
 * ten-character length header, and parseRecvMsg strips the same width from replies. Encoding and
 * decoding both use the request context charset, so that context must be set before any call.
 */
package kd.ebg.receipt.banks.psbc.srdc.service.receipt.api;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import kd.ebg.receipt.banks.psbc.srdc.service.util.DomHelper;
import kd.ebg.receipt.banks.psbc.srdc.service.util.Packer;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

import org.jdom.Element;

/**
 * 5006-凭证下载报文实现
 *
 */
public class ReceiptInfoRequestImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger log = EBGLogger.getInstance().getLogger(ReceiptInfoRequestImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        // Head gets OpName 5006 plus fields from bank parameters; Param carries the account, date
        // and serial of the query.
        Element root = Packer.createReqRootElement("5006");
        Element Param = JDomUtils.addChild(root, "Param");
        JDomUtils.addChild(Param, "Account", request.getAccNo());
        // Transaction date goes out as eight digits: year, month, day.
        JDomUtils.addChild(Param, "Tx_Date", request.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(Param, "Unique_serial", request.getRequestStr());
        // The four reserved fields are sent as empty elements.
        JDomUtils.addChild(Param, "Reserved1", "");
        JDomUtils.addChild(Param, "Reserved2", "");
        JDomUtils.addChild(Param, "Reserved3", "");
        JDomUtils.addChild(Param, "Reserved4", "");
        String encoding = RequestContextUtils.getCharset();
        // Serialized with the context charset, the same one Packer uses to count bytes, so the
        // length header matches the body.
        String xmlStr = JDomUtils.root2String(root, encoding);
        String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
        // Over http the bare XML is the whole body, with no length header.
        if ("http".equals(protocol)) {
            log.info("邮储银行新版本-5006接口请求报文-{}-{}：{}", new Object[]{request.getAccNo(), request.getTransDate(), xmlStr});
            return xmlStr;
        }
        // Any other protocol value, including unset, gets the ten-character header: five length
        // characters, a flag and 0000.
        String requestStr = Packer.createCommonMsg(xmlStr);
        log.info("邮储银行新版本-5006接口请求报文-{}-{}：{}", new Object[]{request.getAccNo(), request.getTransDate(), requestStr});
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        log.info("邮储银行新版本-5006接口响应报文-{}-{}：{}", new Object[]{request.getAccNo(), request.getTransDate(), responseStr});
        // The reply is decoded with the same context charset as the request.
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element Head = DomHelper.getChildElementNotNull(root, "Head");
        String OpRetCode = Head.getChildText("OpRetCode");
        // Only "000000" counts as success; any other code, or a missing OpRetCode (null), falls
        // through to the exception.
        if (Objects.equals("000000", OpRetCode)) {
            Element Param = DomHelper.getChildElementNotNull(root, "Param");
            String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
            // Http replies hold File_name directly under Param, while other replies nest it inside
            // RecordSet.
            if ("http".equals(protocol)) {
                String fileName = Param.getChildText("File_name");
                return BankReceiptResponseEB.success(fileName);
            }
            Element RecordSet = Param.getChild("RecordSet");
            String fileName = RecordSet.getChildText("File_name");
            return BankReceiptResponseEB.success(fileName);
        }
        // A missing code or message appears as "null" in the text, since StringBuilder appends
        // null that way.
        String OpRetMsg = Head.getChildText("OpRetMsg");
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append("5006接口返回错误：错误码：[").append(OpRetCode).append("]");
        errorMsg.append("错误描述[").append(OpRetMsg).append("]");
        throw new ReceiptException(errorMsg.toString());
    }


    @Override
    public String recv(InputStream inputStream) {
        // super.recv reads the stream into a string, and the header is then stripped from it.
        return parseRecvMsg(super.recv(inputStream));
    }

    /**
     * Returns "" for empty input; over http it returns the input unchanged; otherwise it drops the
     * first ten characters, the width of the 5+1+4 header built by Packer.createCommonMsg.
     */
    public static String parseRecvMsg(String input) {
        if (!StringUtils.isEmpty(input)) {
            String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
            if ("http".equals(protocol)) {
                return input;
            }
            return input.substring(10);
        }
        return "";
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "凭证下载（5006）";
    }

    @Override
    public String getBizDesc() {
        return "凭证下载";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Base setup runs first, so the URI and headers set here override it.
        super.configFactory(factory);
        // 获取启用HTTP参数的值
        String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
        if ("http".equals(protocol)) {
            // 设置接口的URI路径
            String requesturl = RequestContextUtils.getBankParameterValue("exchangeUri");
            factory.setUri(requesturl);
            log.info("邮储银行新版本-5006接口-URI:{}", requesturl);
            // Http sends an XML content type that declares GBK; other protocols send text/xml with
            // no charset.
            factory.setHttpHeader("content-type", "application/xml;charset=GBK");
        } else {
            factory.setHttpHeader("Content-Type", "text/xml");
        }
    }

}
