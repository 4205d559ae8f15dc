/*
 * Asks the bank through srv194_queryReceiptOrder whether a receipt file requested earlier is
 * ready, and returns its address. pack reads the earlier request's serial number from the
 * BankReceiptRequest request string, and receiptDownloadPack sends it as JYXH inside a signed
 * opReq under a header from the private getRoot. receiptDownloadPars returns WJDZ only when
 * retCode is "0000" and ZLZT is neither "0" nor "2". Every other case throws a ReceiptException,
 * including ZLZT "0", whose message reports that the bank is still processing. parse wraps the
 * returned address in a success response.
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
 * 宁卜回单生成结果查询-srv194_queryReceiptOrder
 */
public class ReceiptResultQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptResultQueryImpl.class);

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        String accNo = bankReceiptRequest.getAccNo();
        LocalDate transDate = bankReceiptRequest.getTransDate();
        String sessionId = LoginAndOut.getLoginAndOut().loginSessionId4Query();
        String userID = RequestContextUtils.getBankParameterValue("userID");
        // The request string is read as the serial number of the earlier generation request, such
        // as the value that receiptDetailPars in AccountReceiptQueryImpl returns.
        String serialNo = bankReceiptRequest.getRequestStr();
        // 进行回单生成结果查询请求报文打包
        String requestStr = receiptDownloadPack(userID, sessionId, serialNo);
        logger.info("账号：{}-日期：{}-srv194_queryReceiptOrder接口请求日志：{}", accNo, transDate, requestStr);
        //返回报文正文，report已处理报文头
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        String accNo = bankReceiptRequest.getAccNo();
        LocalDate transDate = bankReceiptRequest.getTransDate();
        logger.info("账号：{}-日期：{}-srv194_queryReceiptOrder接口响应日志：{}", accNo, transDate, responseStr);
        String detailPars = receiptDownloadPars(responseStr);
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
        // The same literal is also passed as serviceId in receiptDownloadPack and is used as the
        // prefix of the empty-reply error.
        return "srv194_queryReceiptOrder";
    }

    /**
     * 取值人员名字：框架提供
     *
     * @return
     */
    @Override
    public String getBizDesc() {
        return "回单生成结果查询";
    }

    /**
     * 请求报文配置
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        NBCBEBankDataHelper.configConnection(factory);
    }

    /**
     * 回单生成结果查询请求报文打包
     *
     * @return 回单生成结果查询请求报文
     */
    public static String receiptDownloadPack(String userID, String sessionId, String serialNo) {
        // functionId "02" and functionName "receiptDownload" are the only header values that
        // differ from the srv193 request apart from serviceId and sessionId.
        Element root = getRoot(userID, sessionId, "srv194_queryReceiptOrder", "02", "receiptDownload");

        // 添加事务元素
        Element opReq = JDomUtils.addChild(root, "opReq");
        // This new sequence identifies the query itself and is separate from JYXH, which names the
        // generation request being asked about.
        String serialNoNew = Sequence.gen16Sequence();
        JDomUtils.addChild(opReq, "serialNo", serialNoNew);
        JDomUtils.addChild(opReq, "reqTime",
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));

        Element ReqParam = JDomUtils.addChild(opReq, "ReqParam");
        // 添加回单生成请求流水号
        JDomUtils.addChild(ReqParam, "JYXH", serialNo);

        // 进行签名服务
        String signData = SignService.sign(opReq);
        // Signed over opReq alone and appended after it, in the same way as the srv193 request.
        JDomUtils.addChild(root, "signData", signData);
        return JDomUtils.doc2Str(new Document(root), "", "UTF-8", false);
    }

    /**
     * Private static copy of the header layout, so changes to AccountReceiptQueryImpl.getRoot do
     * not reach this request.
     */
    private static Element getRoot(String userID, String sessionId, String serviceId, String functionId, String functionName) {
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
     * 回单生成结果响应报文解析
     *
     * @return 返回回单文件地址
     */
    public String receiptDownloadPars(String response) {
        // Only the exact empty string is rejected, and the message is prefixed with getBizCode.
        if ("".equals(response)) {
            throw new ReceiptException(this.getBizCode() + "接口银行返回响应报文为空");
        }
        Document doc = JDomUtils.str2DocUTF8(response);
        Element root = doc.getRootElement();
        String retCode = JDomUtils.getUnNullChildText(root, "retCode");
        String errorMsg = JDomUtils.getUnNullChildText(root, "errorMsg");
        // 当返回码为成功时进行回单生成结果解析
        if ("0000".equals(retCode)) {
            Element opRep = JDomUtils.getUnNullChildElement(root, "opRep");
            Element opResult = JDomUtils.getUnNullChildElement(opRep, "opResult");
            // ZLZT decides the outcome. "0" throws as still processing, "2" throws with retCode
            // (which is "0000" here) and errorMsg, and any other value, such as "1", returns WJDZ
            // as the file address.
            String ZLZT = JDomUtils.getUnNullChildText(opResult, "ZLZT");
            String WJDZ = JDomUtils.getUnNullChildText(opResult, "WJDZ");
            // equalsIgnoreCase acts the same as equals on these digit codes.
            if ("0".equalsIgnoreCase(ZLZT)) {
                throw new ReceiptException("已发起回单文件生成请求，银行处理中");
            } else if ("2".equalsIgnoreCase(ZLZT)) {
                throw new ReceiptException("回单生成状态查询失败。错误码：" + retCode + "错误信息：" + errorMsg);
            } else {
                return WJDZ;
            }

        } else {
            throw new ReceiptException("回单生成状态查询失败。错误码：" + retCode + "错误信息：" + errorMsg);
        }
    }


}
