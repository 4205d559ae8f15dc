/*
 * Builds and reads the XML exchange that asks the bank to generate an electronic receipt file for
 * one account and one date. pack writes a ROOT/opReq document naming the BSElecReceiptListCreate
 * operation, with the user ID, a fresh package ID, the account, the formatted date and the
 * configured receipt file path. configFactory sets the request URI and the XML content type. parse
 * checks the return code and the echoed account, then returns the file path the bank reports. Both
 * pack and parse take the account and date from the same BankReceiptRequest.
 */
package kd.ebg.receipt.banks.zrc.dc.service.receipt.api;

import java.time.LocalDate;
import java.util.Objects;

import kd.ebg.receipt.banks.zrc.dc.service.receipt.ZRCDCCommConfig;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

import org.jdom.Element;

public class ReceiptCreateImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptCreateImpl.class);
    /**
     * The same charset serializes the request in pack and decodes the response in parse, and it
     * matches the charset in the content-type header.
     */
    private static String encoding = "UTF-8";

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        String accNo = bankReceiptRequest.getAccNo();
        LocalDate transDate = bankReceiptRequest.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // The config is looked up by the bank login ID of the current EBContext, so a context must
        // be set before pack runs.
        ZRCDCCommConfig zrcdcCommConfig = EBConfigBuilder.getInstance().buildConfig(ZRCDCCommConfig.class, bankLoginId);
        Element root = new Element("ROOT");
        Element opReq = JDomUtils.addChild(root, "opReq");
        JDomUtils.addChild(opReq, "opName", "BSElecReceiptListCreate");
        Element body = JDomUtils.addChild(opReq, "ReqParam");
        JDomUtils.addChild(body, "userID", RequestContextUtils.getBankParameterValue("userid"));
        // A new sequence value is generated on every call, so two packs for the same account and
        // date still carry different package IDs.
        JDomUtils.addChild(body, "PackageID", Sequence.gen14Sequence());
        JDomUtils.addChild(body, "Account_num", accNo);
        JDomUtils.addChild(body, "QueryDate", transDateStr);
        JDomUtils.addChild(body, "FilePath", zrcdcCommConfig.getReceiptFilePath());
        String RspMsg = JDomUtils.root2String(root, encoding);
        logger.info("张家港农商行银行-回单生成-接口：{}-{}-{}-请求参数：{}", this.getBizCode(), accNo, transDateStr, RspMsg);
        return RspMsg;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String rspStr) {
        String accNo = bankReceiptRequest.getAccNo();
        LocalDate transDate = bankReceiptRequest.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        logger.info("张家港农商行银行-回单生成-接口：{}-{}-{}-响应参数：{}", this.getBizCode(), accNo, transDateStr, rspStr);
        Element root = JDomUtils.string2Root(rspStr, encoding);

        Element opRep = JDomUtils.getUnNullChildElement(root, "opRep");
        Element opResult = JDomUtils.getUnNullChildElement(opRep, "opResult");
        String retCode = opResult.getChildText("retCode");
        String errMsg = opResult.getChildText("errMsg");
        // Only "0" lets parsing go on. A "1" fails with the bank's errMsg, and any other code also
        // fails. For example, retCode "2" with errMsg "x" gives a message ending "返回码为2，x", while
        // a missing retCode gives "返回码为空" and leaves errMsg out.
        if("1".equals(retCode)){
            throw EBExceiptionUtil.serviceException("回单接口：BSElecReceiptListCreate-调用回单生成失败，返回码为1，" + errMsg);
        }else if(retCode!=null && "0".equals(retCode)){

        }else{
            throw EBExceiptionUtil.serviceException("回单接口：BSElecReceiptListCreate-调用回单生成失败，返回码为" + ((retCode==null)?("空"):(retCode + "，" + errMsg)));
        }
        // These fields are read from opResult, the same element that holds retCode, not from a
        // separate body element.
        String account_num = JDomUtils.getUnNullChildText(opResult,"Account_num");
        // only checks that QueryDate is present
        JDomUtils.getUnNullChildText(opResult,"QueryDate");
        String filePath = JDomUtils.getUnNullChildText(opResult,"FilePath");
        // Objects.equals also copes with a null request account. A mismatch means the reported
        // file is not for the requested account, so the call fails instead of returning the path.
        if(!Objects.equals(accNo, account_num)){
            // 接口返回的账号，和请求账号不一致。
            throw EBExceiptionUtil.serviceException("BSElecReceiptListCreate接口返回的账号跟请求账号不一致");
        }

        // The returned path is the one echoed by the bank, which may differ from the configured
        // path sent in pack.
        return BankReceiptResponseEB.success(filePath);
    }

    @Override
    public String getDeveloper() {
        return "devteam";
    }

    @Override
    public String getBizCode() {
        return "BSElecReceiptListCreate";
    }

    @Override
    public String getBizDesc() {
        return "电子回单生成请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        StringBuilder uri = new StringBuilder();
        // With password "p", the URI becomes
        // "/eweb/eweb-query.BSElecReceiptListCreate.do?userPassword=p&SIGDATA=1". The password is
        // URL-encoded in the request charset.
        uri.append("/eweb/eweb-query.").append("BSElecReceiptListCreate").append(".do?");
        uri.append("userPassword=").append(EBGStringUtils.urlEncode(RequestContextUtils.getParameter().getBankParameter("user_password"), RequestContextUtils.getCharset()))
                .append("&SIGDATA=1");
        factory.setUri(uri.toString());
        // 设置报文头
        factory.setHttpHeader("content-type", "text/xml; charset=UTF-8");
        // The parent's configFactory runs after the URI and header are set.
        super.configFactory(factory);
        // Cutting at "userPassword=" logs only "/eweb/eweb-query.BSElecReceiptListCreate.do?", so
        // the password never reaches the log.
        logger.info("接口名：{} uri:{}", "BSElecReceiptListCreate", uri.substring(0, uri.indexOf("userPassword=")));
    }

}
