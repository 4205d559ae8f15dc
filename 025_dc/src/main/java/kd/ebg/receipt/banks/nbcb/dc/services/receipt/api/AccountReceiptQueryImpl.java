/*
 * Builds and signs the srv193_accountReceiptQuery XML request for one account and transaction
 * date, then checks the bank's reply. pack gets a query session id from LoginAndOut and the userID
 * bank parameter, and receiptDetailPack wraps a signed opReq body in an NBCBEBankData header made
 * by getRoot. parse hands the raw reply to receiptDetailPars, which throws a ReceiptException
 * unless both the outer retCode and the inner YDDM equal "0000". On success it returns the root's
 * serialNo text inside a success response. configFactory adds the bank's shared connection
 * settings after the base ones.
 */
package kd.ebg.receipt.banks.nbcb.dc.services.receipt.api;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.banks.nbcb.dc.services.NBCBEBankDataHelper;
import kd.ebg.receipt.banks.nbcb.dc.services.login.LoginAndOut;
import kd.ebg.receipt.banks.nbcb.dc.services.sign.SignService;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 宁卜流水单生成-srv193_accountReceiptQuery
 */
public class AccountReceiptQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(AccountReceiptQueryImpl.class);

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        String accNo = bankReceiptRequest.getAccNo();
        LocalDate transDate = bankReceiptRequest.getTransDate();
        String sessionId = LoginAndOut.getLoginAndOut().loginSessionId4Query();
        String userID = RequestContextUtils.getBankParameterValue("userID");
        // 进行流水明细请求报文打包
        String requestStr = receiptDetailPack(accNo, transDate, userID, sessionId);
        logger.info("账号：{}-日期：{}-srv193_accountReceiptQuery接口请求日志：{}", accNo, transDate, requestStr);
        //返回报文正文，report已处理报文头
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        String accNo = bankReceiptRequest.getAccNo();
        LocalDate transDate = bankReceiptRequest.getTransDate();
        logger.info("账号：{}-日期：{}-srv193_accountReceiptQuery接口响应日志：{}", accNo, transDate, responseStr);
        String detailPars = receiptDetailPars(responseStr);
        return BankReceiptResponseEB.success(detailPars);
    }

    /**
     * 取值人员名字：框架提供
     * 由公共框架从接口配置中取值,其中存放的是研发人员的名字，用于注明该接口开发人员
     *
     * @return
     */
    @Override
    public String getDeveloper() {
        return "xm";
    }

    /**
     * 取值人员名字：框架提供
     * 由公共框架从接口配置中取值
     *
     * @return
     */
    @Override
    public String getBizCode() {
        // The same literal is passed as serviceId in receiptDetailPack, so a change here leaves
        // the request header unchanged.
        return "srv193_accountReceiptQuery";
    }

    @Override
    public String getBizDesc() {
        return "回单查询";
    }

    /**
     * 请求报文配置
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Runs after super.configFactory, so any setting it makes replaces the base value for the
        // same key.
        NBCBEBankDataHelper.configConnection(factory);
    }

    /**
     * 流水明细请求报文打包
     *
     * @return 流水明细请求报文
     */
    public String receiptDetailPack(String accNo, LocalDate transDate, String userID, String sessionId) {

        Element root = getRoot(userID, sessionId, "srv193_accountReceiptQuery", "01", "receiptDetail");

        // 添加事务元素
        Element opReq = JDomUtils.addChild(root, "opReq");
        // A new serial number is made on each call instead of being read from the request, so
        // repeated packs for one account and date send different values.
        String serialNo = Sequence.gen16Sequence();
        JDomUtils.addChild(opReq, "serialNo", serialNo);
        // reqTime is the local clock as 14 digits: four for the year, then two each for month,
        // day, hour, minute and second.
        JDomUtils.addChild(opReq, "reqTime",
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));

        // ReqParam holds the account as ZHHA, an empty ZZH and the date as CXRQ in BASIC_ISO_DATE
        // form, which is eight digits with no separators.
        Element ReqParam = JDomUtils.addChild(opReq, "ReqParam");
        // 添加请求账号
        JDomUtils.addChild(ReqParam, "ZHHA", accNo);
        // 内部账号找不到，不传
        JDomUtils.addChild(ReqParam, "ZZH", "");
        // 回单日期
        JDomUtils.addChild(ReqParam, "CXRQ", transDate.format(DateTimeFormatter.BASIC_ISO_DATE));

        // 进行签名服务
        String signData = SignService.sign(opReq);
        // SignService.sign is given only opReq once all its children are in place, so the header
        // fields are not part of its input. signData is then appended to root as a sibling after
        // opReq.
        JDomUtils.addChild(root, "signData", signData);
        // The document is serialised as UTF-8 and returned as the message body.
        return JDomUtils.doc2Str(new Document(root), "", "UTF-8", false);
    }

    /**
     * Writes the header children in a fixed order: sessionId, serviceId, customerId, softwareId,
     * functionId, functionName. ReceiptResultQueryImpl builds its header with its own private copy
     * of this layout.
     */
    public Element getRoot(String userID, String sessionId, String serviceId, String functionId, String functionName) {
        // 生成进行报文头元素
        Element root = JDomExtUtils.createRoot("NBCBEBankData");

        JDomUtils.addChild(root, "sessionId", sessionId);
        JDomUtils.addChild(root, "serviceId", serviceId);
        JDomUtils.addChild(root, "customerId", userID);
        JDomUtils.addChild(root, "softwareId", "002");
        JDomUtils.addChild(root, "functionId", functionId);
        JDomUtils.addChild(root, "functionName", functionName);

        return root;
    }

    /**
     * 对账明细对账响应报文解析
     *
     * @return 返回回单生成请求流水号
     */
    public static String receiptDetailPars(String response) {
        // Only the exact empty string is rejected here. A null or whitespace-only reply is not
        // equal to "" and goes on to str2DocUTF8.
        if ("".equals(response)) {
            throw new ReceiptException("银行返回响应报文为空");
        }
        Document doc = JDomUtils.str2DocUTF8(response);
        Element root = doc.getRootElement();
        String retCode = JDomUtils.getUnNullChildText(root, "retCode");
        String errorMsg = JDomUtils.getUnNullChildText(root, "errorMsg");
        // 当返回码为成功时进行回单生成结果解析
        if ("0000".equals(retCode)) {
            // This branch is reached only when retCode is "0000". YDDM is then checked as a second
            // answer code, with SBYY as its reason. For example, retCode "0000" with a YDDM other
            // than "0000" throws with YDDM and SBYY, while any other retCode throws with retCode
            // and errorMsg.
            Element opRep = JDomUtils.getUnNullChildElement(root, "opRep");
            Element opResult = JDomUtils.getUnNullChildElement(opRep, "opResult");
            String YDDM = JDomUtils.getUnNullChildText(opResult, "YDDM");
            String SBYY = JDomUtils.getUnNullChildText(opResult, "SBYY");
            if ("0000".equals(YDDM)) {
                //请求流水号
                return JDomUtils.getUnNullChildText(root, "serialNo");
            } else {
                throw new ReceiptException("客户回单信息查询失败。应答代码：" + YDDM + "失败原因：" + SBYY);
            }

        } else {
            throw new ReceiptException("客户回单信息查询失败。返回码：" + retCode + "错误信息：" + errorMsg);
        }
    }

}
