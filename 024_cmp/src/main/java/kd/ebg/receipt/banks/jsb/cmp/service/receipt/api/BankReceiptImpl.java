/*
 * Queries the bank's front machine for one account's receipt zip on one day. pack builds the
 * Message XML from the login's customer settings, a serial number, the current time, the account
 * and the date, then serializes it in the context charset. parse reads the reply in that same
 * charset and fails unless Head/RetCode is 0000. On success it returns Body/FileName as the data
 * of a successful BankReceiptResponseEB.
 */
package kd.ebg.receipt.banks.jsb.cmp.service.receipt.api;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.jdom.Element;

import kd.ebg.receipt.banks.jsb.cmp.service.receipt.JSBDCCommConfig;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * 江苏银行 回单文件查询：向前置机（tcp，登录配置的字符集，默认GBK）发送一个账号一天的查询，
 * 银行把当天回单打成一个zip推送到前置机文件目录（SFTP或前置机代理），返回zip文件名。
 * <p>
 * 请求（XML，读到连接关闭为止即为应答）：
 * <pre>
 * &lt;Message&gt;&lt;Head&gt;&lt;TransCode&gt;RECEIPT_FILE&lt;/TransCode&gt;&lt;user_no/&gt;&lt;org_code/&gt;&lt;cms_corp_no/&gt;
 *   &lt;SerialNo&gt;16位流水&lt;/SerialNo&gt;&lt;TransTime&gt;yyyyMMddHHmmss&lt;/TransTime&gt;&lt;/Head&gt;
 * &lt;Body&gt;&lt;AccNo/&gt;&lt;TransDate&gt;yyyyMMdd&lt;/TransDate&gt;&lt;/Body&gt;&lt;/Message&gt;
 * </pre>
 * 应答：Head/RetCode（0000成功）、Head/RetMsg、Body/FileName。
 */
public class BankReceiptImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptImpl.class);

    public static final String TRANS_CODE = "RECEIPT_FILE";

    /**
     * Any other code makes parse throw.
     */
    public static final String SUCCESS_CODE = "0000";

    @Override
    public String pack(BankReceiptRequest request) {
        // Settings are read for the login held in EBContext, so a context must be set before pack
        // is called, as the test does.
        JSBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(JSBDCCommConfig.class,
                EBContext.getContext().getBankLoginID());
        Element root = JDomUtils.createRoot("Message");
        Element head = JDomUtils.addChild(root, "Head");
        JDomUtils.addChild(head, "TransCode", TRANS_CODE);
        // The three customer settings fill the head as they are; with the test's login they give
        // user_no C0001, org_code U0001 and cms_corp_no O0001.
        JDomUtils.addChild(head, "user_no", config.getUser_no());
        JDomUtils.addChild(head, "org_code", config.getOrg_code());
        JDomUtils.addChild(head, "cms_corp_no", config.getCms_corp_no());
        JDomUtils.addChild(head, "SerialNo", Sequence.gen16Sequence());
        // TransTime has second precision, e.g. 2024-01-05 09:30:15 gives 20240105093015.
        JDomUtils.addChild(head, "TransTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        Element body = JDomUtils.addChild(root, "Body");
        JDomUtils.addChild(body, "AccNo", request.getAccNo());
        // The test expects the date 2024-01-05 to pack as 20240105.
        JDomUtils.addChild(body, "TransDate", LocalDateUtil.formatDate(request.getTransDate()));
        // The charset used to write here is the same one parse reads with.
        String requestStr = JDomUtils.root2String(root, RequestContextUtils.getCharset());
        logger.info("江苏银行回单文件查询请求：{}", requestStr);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        logger.info("江苏银行回单文件查询响应：{}", responseStr);
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element head = JDomUtils.getUnNullChildElement(root, "Head");
        String retCode = JDomUtils.getUnNullChildTextTrim(head, "RetCode");
        // The exception carries both code and message, e.g. E002 followed by the RetMsg text; a
        // missing RetMsg shows up as null in the message.
        if (!SUCCESS_CODE.equals(retCode)) {
            throw new ReceiptException("江苏银行回单文件查询失败：" + retCode + " " + head.getChildTextTrim("RetMsg"));
        }
        // Body may be absent on success; the response then carries a null file name instead of
        // failing.
        Element body = root.getChild("Body");
        return BankReceiptResponseEB.success(body == null ? null : body.getChildTextTrim("FileName"));
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "JSB_BankReceiptFile";
    }

    @Override
    public String getBizDesc() {
        return "回单文件查询";
    }
}
