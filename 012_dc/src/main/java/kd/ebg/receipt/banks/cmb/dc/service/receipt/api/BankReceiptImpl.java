/*
 * Builds the GBK-encoded XML request for downloading one day's electronic receipts of an account
 * from the bank's front proxy, and after each response reads the return code to slow later
 * requests down by sleeping. pack turns the request's account, date and "code", "rrcflg" and
 * "clientId" parameters into the message. parse hands the reply to parseResponse, which gets the
 * status from parseRes and then sleeps. The interval and retry counter are instance fields, so the
 * pacing of one call depends on the replies this same instance handled before it.
 */
package kd.ebg.receipt.banks.cmb.dc.service.receipt.api;

import java.util.Map;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.springframework.util.StringUtils;

public class BankReceiptImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptImpl.class);

    /**
     * Each parameter is read from the request's param map and cast to String, so a non-String
     * value there fails with ClassCastException.
     */
    @Override
    public String pack(BankReceiptRequest request) {

        String accNo = request.getAccNo();
        // The same formatted date is used as both BEGDAT and ENDDAT, so each request covers a
        // single day.
        String transDate = LocalDateUtil.formatDate(request.getTransDate());
        // 取参数
        Map<String, Object> paramMap = request.getParamsMap();

        String code = (String) paramMap.get("code");
        String rrcflg = (String) paramMap.get("rrcflg");
        // 直连回单下载填充 clientId
        String clientId = (String) paramMap.get("clientId");
        String requestStr = getDownLoadRequest(accNo, transDate, code, rrcflg, clientId);
        logger.info("回单下载-请求报文：\n" + requestStr);
        return requestStr;
    }

    /**
     * The response body is not returned in the result; the call only applies pacing, and any bank
     * or parse error surfaces as a ReceiptException thrown from parseRes.
     */
    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        Map<String, Object> paramMap = request.getParamsMap();

        String code = (String) paramMap.get("code");
        //解析报文
        logger.info("CMC_DC-回单下载-code:" + code + "-响应报文：\n" + responseStr);
        parseResponse(responseStr, code);
        // Reached only when parseRes did not throw, so success here means the reply was accepted
        // or paced, not that receipts were parsed.
        return BankReceiptResponseEB.success();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    // 返回招行电子回单请求业务
    @Override
    public String getBizCode() {
        return "CMD_DC_FRONT_PROXY_REQUEST";
    }

    @Override
    public String getBizDesc() {
        return "招行前置机请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Overrides the content type after the base configuration, so the front proxy receives the
        // body as XML.
        factory.setHttpHeader("Content-Type", "application/xml");
    }

    /**
     * 拼接回单下载报文
     */
    private String getDownLoadRequest(String accNo, String transDate, String code, String rrcflg, String clientId) {
        // DATTYP "2" and this FUNNAM must match what parseRes checks for in the reply before a "0"
        // return code counts as success.
        String FUNNAM = "SDKCSFDFBRTIMG";
        String DATTYP = "2";
        String LGNNAM = clientId;
        String EACNBR = accNo;
        String BEGDAT = transDate;
        String ENDDAT = transDate;
        String RRCCOD = code;

        // The message has an INFO header carrying the function name, data type and login name, and
        // a CSRRCFDFY0 body carrying the query fields.
        Element root = JDomExtUtils.createRoot("CMBSDKPGK");
        Element head = JDomUtils.addChild(root, "INFO");
        JDomUtils.addChild(head, "FUNNAM", FUNNAM);
        JDomUtils.addChild(head, "DATTYP", DATTYP);
        JDomUtils.addChild(head, "LGNNAM", LGNNAM);

        Element body = JDomUtils.addChild(root, "CSRRCFDFY0");
        JDomUtils.addChild(body, "EACNBR", EACNBR);
        JDomUtils.addChild(body, "BEGDAT", BEGDAT);
        JDomUtils.addChild(body, "ENDDAT", ENDDAT);
        JDomUtils.addChild(body, "RRCFLG", rrcflg);
        JDomUtils.addChild(body, "RRCCOD", RRCCOD);

        Document doc = new Document(root);
        // The string is GBK-encoded, matching str2DocGBK used when reading the reply.
        return JDomExtUtils.doc2StrGBK(doc);
    }

    // 招行返回码处理，含请求频率控制
    private int sendRequestTime = 10000;
    private final String SUCCESS = "0";
    private final String NOTSEND = "-1";
    private final String TIMEOUT = "-5";
    /**
     * Counts consecutive "-5" replies; every other handled outcome resets it to zero.
     */
    private int retryCount = 0;

    /**
     * The status switch runs only when parseRes returns without throwing, which happens for "-5",
     * "-1" and a matching "0".
     */
    private void parseResponse(String response, String code) {
        String status = parseRes(response);
        switch (status) {
            case SUCCESS:
                //频率控制，按当前间隔休眠
                retryCount = 0;
                wait(sendRequestTime);
                break;
            // Worked example from 10000 ms: consecutive "-5" replies sleep 20, 40, 80 and 160 s as
            // retryCount climbs to 4, then the fifth doubles the interval to 320 s, sees
            // retryCount 4 > 3, resets it to 10 s and sleeps 10 s.
            case TIMEOUT:
                //过于频繁异常后，则降低请求的发送频率
                if (retryCount > 3) {
                    sendRequestTime = 10 * 1000;
                    retryCount = 0;
                } else {
                    retryCount++;
                }
                wait(sendRequestTime);
                break;
            // NOTSEND uses a fixed one-second pause and leaves sendRequestTime unchanged.
            case NOTSEND:
                logger.error("提交主机失败，请联系银行人员，确认当前账号是否已开通电子回单业务(回单类型：" + code + ")。");
                retryCount = 0;
                wait(1000);
                break;
            default:
                retryCount = 0;
                break;
        }
    }

    /**
     * Returns the RETCOD text, or "-3" when the reply cannot be read; any collected error message
     * makes it throw instead of returning.
     */
    private String parseRes(String response) {
        String errorMsg = "";
        String result = "";
        try {
            // getChild returns null when INFO is absent; the resulting exception lands in the
            // catch block and is reported as a parse failure.
            Element root = JDomExtUtils.str2DocGBK(response).getRootElement();
            Element status = root.getChild("INFO");
            String FUNNAM = JDomUtils.getUnNullChildElement(status, "FUNNAM").getTextTrim();
            String DATTYP = JDomUtils.getUnNullChildElement(status, "DATTYP").getTextTrim();
            String RETCOD = JDomUtils.getUnNullChildElement(status, "RETCOD").getTextTrim();
            String ERRMSG = JDomUtils.getUnNullChildElement(status, "ERRMSG").getTextTrim();
            result = RETCOD;
            // Only a "0" that echoes DATTYP 2 and this FUNNAM resets the interval to 10 s. A "0"
            // without them is logged and reported as a failure here; "-1" (NOTSEND) is left to
            // parseResponse.
            if ("0".equalsIgnoreCase(RETCOD) && "2".equalsIgnoreCase(DATTYP) && "SDKCSFDFBRTIMG".equalsIgnoreCase(FUNNAM)) {
                sendRequestTime = 10 * 1000;
            } else if ("-5".equalsIgnoreCase(RETCOD)) {
                logger.info("电子回单下载请求发送过于频繁，将降低请求的发送频率。");
                // The interval is doubled here before parseResponse decides whether to reset it,
                // so the sleep that follows already uses the doubled value.
                sendRequestTime = sendRequestTime * 2;
            } else if (!NOTSEND.equalsIgnoreCase(RETCOD)) {
                logger.info("电子回单下载失败，返回码 = " + RETCOD);

                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = "调用回单查询接口接收到银行返回错误报文，银行返回码[" + RETCOD + "]:" + ERRMSG;
                } else if (!errorMsg.contains("&")) {
                    errorMsg += "\n & 调用回单查询接口接收到银行返回错误报文，银行返回码[" + RETCOD + "]:" + ERRMSG;
                }

            }

        } catch (Exception e) {
            // A parse failure is reported as an error below.
            result = "-3";
            // Both the log entry and the thrown message carry the exception text.
            logger.error("数据报文解析失败：" + e.getMessage());
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = "数据报文解析失败：" + e.getMessage();
            } else if (!errorMsg.contains("&")) {
                errorMsg += "\n & 数据报文解析失败：" + e.getMessage();
            }

        }


        if (!StringUtils.isEmpty(errorMsg)) {
            throw new ReceiptException(errorMsg);
        }
        return result;
    }

    /**
     * An interruption is only logged; the method returns early and the caller continues without
     * the full pause.
     */
    private void wait(int time) {
        try {
            Thread.sleep(time);

        } catch (InterruptedException e) {
            logger.error(e.getMessage());
        }
    }
}
