/*
 * Builds the CMRA25 request that asks the bank for the name of an account's receipt batch for one
 * transaction date, and reads that name from the answer. pack reads the login's AbcDcCommonConfig
 * through EBContext, so a context must be set before it is called. It fills head and body,
 * serializes the XML in the chosen charset, and puts the byte length in front as eight digits.
 * parse cuts the text at the ap root, checks RespCode and returns FileName as the response data.
 * It throws ReceiptException when the response has no ap root, when RespCode is not 0000 and when
 * FileName is empty.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt.api;

import java.io.UnsupportedEncodingException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.banks.abc.dc.service.receipt.AbcDcCommonConfig;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

import org.jdom.Element;

/**
 * 农业银行公网版-非推送模式：CMRA25 请求银行生成账号所在企业当日的回单总包，返回总包文件名（文件随后经SFTP或前置机代理获取）。
 * <p>
 * 报文：8位左补0的报文体字节长度（按字符集计）+ 报文体XML（字符集取配置charset，默认GBK）：
 * <pre>
 * &lt;ap&gt;&lt;head&gt;&lt;TransCode&gt;CMRA25&lt;/TransCode&gt;&lt;CorpNo/&gt;&lt;OpNo/&gt;&lt;ReqSeqNo/&gt;&lt;ReqDate&gt;yyyyMMdd&lt;/ReqDate&gt;&lt;ReqTime&gt;HHmmss&lt;/ReqTime&gt;&lt;/head&gt;
 *     &lt;body&gt;&lt;AccNo/&gt;&lt;TransDate&gt;yyyyMMdd&lt;/TransDate&gt;&lt;/body&gt;&lt;/ap&gt;
 * </pre>
 * 响应同样分帧：head/RespCode 为 0000 时成功，body/FileName 为总包文件名；否则 RespInfo 为失败原因。
 */
public class GetBankReceiptFileNameImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(GetBankReceiptFileNameImpl.class);

    /**
     * Written into head/TransCode and also returned by getBizCode.
     */
    public static final String TRANS_CODE = "CMRA25";

    /**
     * parse treats exactly this RespCode as success; any other code, such as E003, throws.
     */
    public static final String SUCCESS_CODE = "0000";

    @Override
    public String pack(BankReceiptRequest request) {
        // The config is looked up for the login held by EBContext, so pack fails without a
        // context.
        AbcDcCommonConfig config = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, EBContext.getContext().getBankLoginID());
        String charset = getCharset(config);
        // One timestamp feeds both fields, so date and time come from the same instant; for
        // example 20240305143012 gives ReqDate 20240305 and ReqTime 143012.
        String dateTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        Element root = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "TransCode", TRANS_CODE);
        JDomUtils.addChild(head, "CorpNo", config.getCorpNo());
        JDomUtils.addChild(head, "OpNo", config.getOpNo());
        JDomUtils.addChild(head, "ReqSeqNo", Sequence.gen16Sequence());
        JDomUtils.addChild(head, "ReqDate", dateTime.substring(0, 8));
        JDomUtils.addChild(head, "ReqTime", dateTime.substring(8));
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "AccNo", request.getAccNo());
        // For 2024-03-05 the bank receives 20240305.
        JDomUtils.addChild(body, "TransDate", LocalDateUtil.formatDate(request.getTransDate()));
        // The XML is serialized in the same charset that the length prefix is counted in.
        String xml = JDomUtils.root2String(root, charset);
        try {
            // The prefix counts bytes, not characters, so a Chinese character in GBK adds 2; a
            // 150-byte body gives 00000150.
            String requestStr = String.format("%08d", xml.getBytes(charset).length) + xml;
            logger.info("农业银行公网版-CMRA25请求-{}-{}：{}", request.getAccNo(), request.getTransDate(), requestStr);
            return requestStr;
        } catch (UnsupportedEncodingException e) {
            throw new ReceiptException("农业银行公网版-不支持的字符集：" + charset, e);
        }
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        // The raw text is logged before any check, so rejected answers still leave a trace.
        logger.info("农业银行公网版-CMRA25响应-{}-{}：{}", request.getAccNo(), request.getTransDate(), responseStr);
        if (EBGStringUtils.isEmpty(responseStr) || responseStr.indexOf("<ap>") < 0) {
            throw new ReceiptException("农业银行公网版-CMRA25响应报文为空或格式错误：" + responseStr);
        }
        // Everything before the root, including the eight-digit prefix, is dropped, and the prefix
        // is never compared with the body length. The text is parsed with the request-context
        // charset.
        Element root = JDomUtils.string2Root(responseStr.substring(responseStr.indexOf("<ap>")), RequestContextUtils.getCharset());
        Element head = JDomUtils.getUnNullChildElement(root, "head");
        String respCode = JDomUtils.getUnNullChildTextTrim(head, "RespCode");
        // RespInfo is read before the code check so the failure message can carry it.
        String respInfo = JDomUtils.getUnNullChildTextTrim(head, "RespInfo");
        if (!SUCCESS_CODE.equals(respCode)) {
            throw new ReceiptException("农业银行公网版-获取回单总包文件名失败：" + respCode + " " + respInfo);
        }
        String fileName = JDomUtils.getUnNullChildTextTrim(JDomUtils.getUnNullChildElement(root, "body"), "FileName");
        // A success code without a file name still fails here.
        if (EBGStringUtils.isEmpty(fileName)) {
            throw new ReceiptException("农业银行公网版-银行返回的回单总包文件名为空");
        }
        return BankReceiptResponseEB.success(fileName);
    }

    private static String getCharset(AbcDcCommonConfig config) {
        // A blank charset in the config falls back to the request-context charset.
        return EBGStringUtils.isEmpty(config.getCharset()) ? RequestContextUtils.getCharset() : config.getCharset();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return TRANS_CODE;
    }

    @Override
    public String getBizDesc() {
        return "农业银行公网版-获取回单总包文件名";
    }
}
