/*
 * Sends the bank's historical-receipt booking request (transcode b2e004032) for one account and
 * transaction date and reads back whether the booking was accepted. pack builds the XML body from
 * the request's "seqNo" parameter, and configFactory puts the user ID, password and a date-range
 * flag into the URI. On success, parse returns the two serial numbers under the key names that
 * BankReceiptFileAppointmentQueryImpl.pack reads from its params map. Any other outcome throws
 * ReceiptException.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.Map;
import java.util.Objects;

import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.OFDPacker;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.OFDParse;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * OFD回单预约请求
 **/
public class BankReceiptFileAppointmentImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFileAppointmentImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        // The batch serial is taken from the caller's params map rather than generated here, and
        // the transaction serial is that value with "0001" appended; for example, "S1" gives
        // "S10001". If "seqNo" is missing, string concatenation yields "null0001".
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        Map<String, Object> paramsMap = request.getParamsMap();
        String seqNo = (String)paramsMap.get("seqNo");
        String clientPatchID = seqNo + "0001";

        // The head, transaction body and system head are assembled separately and then combined
        // into one XML document by requestToXml.
        Element headElement = OFDPacker.buildHead("b2e004032", seqNo);
        Element transContentElement = OFDPacker.buildB2e004032TransContent(clientPatchID, accNo, transDate);
        Element systemHeadElement = OFDPacker.buildSystemHead();

        String requestToXml = OFDPacker.requestToXml(systemHeadElement, headElement, transContentElement);
        logger.info("CEB_DC-b2e004032-{}-{}-请求报文：\n{}", accNo, transDateStr, requestToXml);
        return requestToXml;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);

        logger.info("CEB_DC-b2e004032-{}-{}-响应报文：{}\n", accNo, transDateStr, responseStr);
        // The response is parsed as GBK text, and handleErrorResponse runs before TransContent is
        // read so that bank-level errors are handled first.
        Document document = JDomUtils.str2DocGBK(responseStr);
        Element root = document.getRootElement();

        OFDParse.handleErrorResponse(root, "b2e004032");

        Element transContentElement = OFDParse.getUnNullChildElement(root, "TransContent");   //交易体数据

        String returnCode = OFDParse.getChildText(transContentElement, "ReturnCode");   //返回码
        String returnMsg = OFDParse.getChildText(transContentElement, "ReturnMsg");     //返回信息

        // Success needs both ReturnCode "0000" and Flag "0". If ReturnCode is "0000" but Flag is
        // anything else, control drops to the error below, whose message then still shows code
        // 0000.
        if (Objects.equals(returnCode, "0000")) {
            Element respDataElement = OFDParse.getUnNullChildElement(transContentElement, "RespData");    //返回信息内容
            String flag = OFDParse.getChildText(respDataElement, "Flag");   //预约标志  预约历史回单申请是否成功 0-成功
            if (Objects.equals(flag, "0")) {
                Map<String, Object> paramsMap = request.getParamsMap();
                String seqNo = (String)paramsMap.get("seqNo");
                // The transaction serial is rebuilt with the same rule as in pack, so the pair
                // returned here matches what was sent in the request.
                String clientPatchID = seqNo + "0001";

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ClientBchID", seqNo);       // 报文流水号
                jsonObject.put("ClientPchID", clientPatchID);       // 交易流水号
                return BankReceiptResponseEB.success(jsonObject.toJSONString());
            }
        }

        // This is reached whenever ReturnCode or Flag does not indicate success.
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append("b2e004032接口返回错误：错误码：[").append(returnCode).append("]");
        errorMsg.append("错误描述[").append(returnMsg).append("]");
        throw new ReceiptException(errorMsg.toString());
    }

    @Override
    public String getDeveloper() {
        return "DEV";
    }

    @Override
    public String getBizCode() {
        return "b2e004032";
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
        String cipher = config.getCipher();
        //用户编码
        String userId = config.getUserID();

        Map<String, String> paramMap = EBContext.getContext().getRunningParams();
        String transDateStr = paramMap.get("transDateStr");
        // The date arrives as the running parameter "transDateStr", not from the request, so this
        // method depends on the context having that parameter set.
        LocalDate transDate = LocalDateUtil.parserDate(transDateStr);

        //当前日期和查询日期的间隔月份
        java.time.Period next = java.time.Period.between(transDate, LocalDate.now());
        // The whole months between the transaction date and today decide Sigdata. A date 12 months
        // and 20 days back gives 12, which is below 13, so Sigdata is "1". A date exactly 13
        // months back gives 13, so Sigdata is "2". A future date gives a negative count and
        // therefore "1".
        int months = (int) next.toTotalMonths();

        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("/ent/b2e004032.do?");
        String encodedCipher = EBGStringUtils.urlEncode(cipher, RequestContextUtils.getCharset());
        // The user ID is URL-encoded with the request charset in the same way as the password.
        uriBuilder.append("usrID=").append(EBGStringUtils.urlEncode(userId, RequestContextUtils.getCharset()));
        uriBuilder.append("&userPassword=").append(encodedCipher);
        if (months < 13) {
            uriBuilder.append("&Sigdata=").append("1");
        } else {    //间隔13个月及以上
            uriBuilder.append("&Sigdata=").append("2");
        }

        factory.setUri(uriBuilder.toString());
        factory.setHttpHeader("Content-Type", "application/xml");
        // 日志中不输出密码
        logger.info("CEB_DC-b2e004032-请求URI：{}",
                uriBuilder.toString().replace("userPassword=" + encodedCipher, "userPassword=******"));
    }
}
