/*
 * Polls the bank (transcode b2e004034) for the result of an earlier booking, identified by the
 * "ClientBchID" and "ClientPchID" values that BankReceiptFileAppointmentImpl.parse returns. The
 * Status field decides the outcome. Status "0" returns a ReceiptQueryInfo list holding each file's
 * name and path, the same two fields that BankOFDReceiptFileDownloadImpl reads as running
 * parameters. Every other status throws ReceiptException, and status "2" uses the framework's
 * bank-processing message. configFactory sets only the user ID and password in the URI.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.OFDPacker;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.OFDParse;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.ReceiptQueryInfo;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.constant.RetryErrorEnum;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * OFD回单预约查询请求
 **/
public class BankReceiptFileAppointmentQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFileAppointmentQueryImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        // The configuration is loaded here only to supply the customer number used in this query's
        // own serial.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);

        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);

        Map<String, Object> paramsMap = request.getParamsMap();
        // These keys match the JSON written by the booking parse step. If they are missing, null
        // values are passed to buildB2e004034TransContent.
        String clientBchID = (String)paramsMap.get("ClientBchID");
        String clientPchID = (String)paramsMap.get("ClientPchID");

        String cifNo = config.getCifNo();
        // Unlike the booking request, this serial is newly built on each call from the customer
        // number, the formatted transaction date and a generated sequence. Each poll therefore
        // carries a new message serial while it still refers to the same booked batch.
        String seqNo = cifNo + transDateStr + Sequence.gen16Sequence();
        String clientPatchID = seqNo + "0001";

        Element headElement = OFDPacker.buildHead("b2e004034", seqNo);
        Element transContentElement = OFDPacker.buildB2e004034TransContent(clientPatchID, clientBchID, clientPchID);
        Element systemHeadElement = OFDPacker.buildSystemHead();

        String requestToXml = OFDPacker.requestToXml(systemHeadElement, headElement, transContentElement);
        logger.info("CEB_DC-b2e004034-{}-{}-请求报文：\n{}", accNo, transDateStr, requestToXml);
        return requestToXml;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);

        logger.info("CEB_DC-b2e004034-{}-{}-响应报文：{}\n", accNo, transDateStr, responseStr);
        Document document = JDomUtils.str2DocGBK(responseStr);
        Element root = document.getRootElement();

        // Bank-level errors are handled before TransContent is read; the parsing follows the same
        // steps as the booking response.
        OFDParse.handleErrorResponse(root, "b2e004034");

        Element transContentElement = OFDParse.getUnNullChildElement(root, "TransContent");   //交易体数据

        String returnCode = OFDParse.getChildText(transContentElement, "ReturnCode");   //返回码
        String returnMsg = OFDParse.getChildText(transContentElement, "ReturnMsg");     //返回信息
        // Status alone selects the branch. ReturnCode and ReturnMsg are used only in the error
        // messages, so a status of "0" is accepted whatever the return code says.
        String status = OFDParse.getChildText(transContentElement, "Status");       //回单文件生成状态
        if (Objects.equals(status, "0")) {  //查询成功
            Element batchRespListElement = OFDParse.getUnNullChildElement(transContentElement, "BatchRespList");    //查询返回的回单文件名列表
            // Each child of BatchRespList becomes one entry, read in document order. An empty list
            // still returns success with no files, and a child without FileName or FilePath gives
            // whatever getChildText returns for it.
            List<Element> batchRespList = batchRespListElement.getChildren();
            List<ReceiptQueryInfo> receiptQueryInfoList = new ArrayList<>(16);
            for (int i = 0; i < batchRespList.size(); i++) {
                Element element = batchRespList.get(i);
                String fileName = OFDParse.getChildText(element, "FileName");   //文件名
                String filePath = OFDParse.getChildText(element, "FilePath");   //文件存放路径

                ReceiptQueryInfo receiptQueryInfo = new ReceiptQueryInfo();
                receiptQueryInfo.setFileName(fileName);
                receiptQueryInfo.setFilePath(filePath);
                receiptQueryInfoList.add(receiptQueryInfo);
            }
            return BankReceiptResponseEB.success(receiptQueryInfoList);
        } else if (Objects.equals(status, "1")) {
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append("b2e004034接口返回错误：错误码：[").append(returnCode).append("]");
            errorMsg.append("错误描述[").append(returnMsg).append("]");
            throw new ReceiptException(errorMsg.toString());
        } else if(Objects.equals(status, "2")) {    //回单生成中
            // The text of RetryErrorEnum.BANK_PROCESSING marks the case where the file is still
            // being generated, as opposed to the other failure statuses.
            throw new ReceiptException(RetryErrorEnum.BANK_PROCESSING.getMsg());
        } else if(Objects.equals(status, "3")) {    //无回单
            throw new ReceiptException("无回单记录");
        } else if(Objects.equals(status, "4")) {    //历史回单笔数超过最大值限制,文件生成失败
            throw new ReceiptException("历史回单笔数超过最大值限制，文件生成失败");
        }

        // This is reached for a null status or any value outside "0" to "4".
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append("b2e004034接口返回错误：错误码：[").append(returnCode).append("]");
        errorMsg.append("错误描述[").append(returnMsg).append("]");
        throw new ReceiptException(errorMsg.toString());
    }

    @Override
    public String getDeveloper() {
        return "DEV";
    }

    @Override
    public String getBizCode() {
        return "b2e004034";
    }

    @Override
    public String getBizDesc() {
        return "光大银行银行回单文件下载请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        //用户密码
        String cipher = EBGStringUtils.urlEncode(config.getCipher(), RequestContextUtils.getCharset());
        //用户编码
        String userId = config.getUserID();

        StringBuilder uriBuilder = new StringBuilder();
        // This URI carries only credentials; unlike the booking request, it has no Sigdata flag.
        uriBuilder.append("/ent/b2e004034.do?");
        uriBuilder.append("usrID=").append(EBGStringUtils.urlEncode(userId, RequestContextUtils.getCharset()));
        uriBuilder.append("&userPassword=").append(cipher);

        factory.setUri(uriBuilder.toString());
        factory.setHttpHeader("Content-Type", "application/xml");
        // 日志中不输出密码
        logger.info("CEB_DC-b2e004034-请求URI：{}",
                uriBuilder.toString().replace("userPassword=" + cipher, "userPassword=******"));
    }
}
