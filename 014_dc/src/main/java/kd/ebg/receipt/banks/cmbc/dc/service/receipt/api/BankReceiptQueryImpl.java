/*
 * Builds the paged b2eElectNoteQryNew request that lists the electronic receipts of one account
 * for a single transaction date, and turns the bank's reply into a map of receipt file entries.
 * pack takes the account and date from the request and the page number from its parameter map.
 * packRequestXml adds credentials from the per-login config, a fresh insId, a print-state filter
 * and a fixed page size of 10, then encodes the document as GB2312. parse decodes the reply as GBK
 * through parseResponse, which checks the status code and builds one CmbcFileInfo per listed
 * receipt, keyed by its inner number.
 */
package kd.ebg.receipt.banks.cmbc.dc.service.receipt.api;

import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.cmbc.dc.service.CMBCDCCommConfig;
import kd.ebg.receipt.banks.cmbc.dc.service.receipt.info.CmbcFileInfo;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Document;
import org.jdom.Element;
import org.springframework.util.StringUtils;

public class BankReceiptQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptQueryImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        /*
         *  获取账户账号与交易日期
         */
        String accNo = request.getAccNo();
        // The date is formatted as yyyy-MM-dd; the same string later serves as both BeginDate and
        // EndDate.
        String beginDate = request.getTransDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        /*
          获取paramsMap中pageNo
         */
        Map<String, Object> paramsMap = request.getParamsMap();
        // pageNo must be present as an Integer; a missing key makes the unboxing throw
        // NullPointerException.
        int pageNo = (Integer) paramsMap.get("pageNo");

        String requestStr = packRequestXml(accNo, beginDate, pageNo);
        // 日志中屏蔽登录密码
        logger.info("民生银行推广版-银行回单查询-请求报文：\n"
                + requestStr.replaceAll("<userPswd>[^<]*</userPswd>", "<userPswd>******</userPswd>"));
        return requestStr;
    }

    private String packRequestXml(String saAcctNo, String BeginDate, Integer pageNo) {
        String bankLogin = EBContext.getContext().getBankLoginID();
        CMBCDCCommConfig config = (CMBCDCCommConfig) EBConfigBuilder.getInstance().buildConfig(
                CMBCDCCommConfig.class, bankLogin);
        String clientId = config.getReceipFitchList_clientId();
        String userId = config.getReceipFitchList_userId();
        String userPswd = config.getReceipFitchList_psd();
        String insId = Sequence.genSequence();
        String printState = "";
        // Each page holds at most 10 entries; callers step through the results by raising pageNo.
        String pageSize = "10";
        // The configured print state maps to the PrintState code: 全部 (all) gives 0, 已打印 (printed)
        // gives 1, and any other value gives 2. getPrint_state() must not return null, because
        // equals is called on it.
        if (config.getPrint_state().equals("全部")) {
            printState = "0";
        } else if (config.getPrint_state().equals("已打印")) {
            printState = "1";
        } else {
            printState = "2";
        }
        /*
         *  构建根节点root
         */
        Element root = JDomExtUtils.createRoot("CMBC");
        root.setAttribute("header", "100");
        root.setAttribute("version", "100");
        root.setAttribute("security", "none");
        root.setAttribute("lang", "chs");
        root.setAttribute("trnCode", "b2eElectNoteQryNew");
        /*
         *    构建子节点requestHeader
         */
        Element header = JDomUtils.addChild(root, "requestHeader");

        String dtClient = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyy-MM-dd HH:mm:ss"));
        JDomUtils.addChild(header, "dtClient", dtClient);
        JDomUtils.addChild(header, "clientId", clientId);
        JDomUtils.addChild(header, "userId", userId);
        JDomUtils.addChild(header, "userPswd", userPswd);
        String language = "chs";
        JDomUtils.addChild(header, "language", language);
        String appId = "nsbdes";
        JDomUtils.addChild(header, "appId", appId);
        String appVer = "203";
        JDomUtils.addChild(header, "appVer", appVer);
        /*
         *    构建子节点xDataBody
         */
        Element body = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(body, "insId", insId);
        JDomUtils.addChild(body, "saAcctNo", saAcctNo);
        JDomUtils.addChild(body, "BeginDate", BeginDate);
        // Because the end date equals the begin date, each query covers exactly one day.
        String EndDate = BeginDate;
        JDomUtils.addChild(body, "EndDate", EndDate);
        JDomUtils.addChild(body, "PrintState", printState);
        JDomUtils.addChild(body, "pageNo", pageNo + "");
        JDomUtils.addChild(body, "pageSize", pageSize);
        /*
           生成请求xml文件
         */
        Document doc = new Document(root);
        // The request is encoded as GB2312, while parseResponse decodes the reply as GBK.
        String content = JDomExtUtils.doc2StrGB2312(doc);
        return content;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        // The full response is logged here, with no length cut as in the download parse.
        logger.info("CMBC_DC-银行回单查询-响应报文：\n" + responseStr);
        /*
         *   解析响应xml文件
         */
        Map<String, CmbcFileInfo> fileInfoMap = parseResponse(responseStr);
        return BankReceiptResponseEB.success(fileInfoMap);
    }

    //解析响应xml文件
    public Map<String, CmbcFileInfo> parseResponse(String response) {
        Map<String, CmbcFileInfo> result = Maps.newHashMapWithExpectedSize(8);
        /*
         *        解析xml文件头部
         */
        Element root = JDomExtUtils.str2DocGBK(response).getRootElement();
        // responseHeader and status are read without checks, so a reply lacking either one raises
        // NullPointerException on this line.
        Element status = root.getChild("responseHeader").getChild("status");
        String code = JDomUtils.getUnNullChildElement(status, "code").getTextTrim();
        String msg = JDomUtils.getUnNullChildElement(status, "message").getTextTrim();
        /*
         *       根据响应编码，开始解析xml文件主体部分
         */
        if ("0".equalsIgnoreCase(code)) {
            Element xDataBody = JDomExtUtils.getChildElement(root, "xDataBody");
            Element list = JDomExtUtils.getChildElement(xDataBody, "List");
            // Each Map element under List describes one receipt; an empty List gives an empty
            // result.
            List<Element> maps = list.getChildren("Map");
            for (Element map : maps) {
                String innerNo = JDomExtUtils.getChildText(map, "innerNo");
                String trsDate = JDomExtUtils.getChildText(map, "TrsDate");
                String acNo = JDomExtUtils.getChildText(map, "AcNo");
                String fileLink = JDomExtUtils.getChildText(map, "FileName");
                String svrId = JDomExtUtils.getChildText(map, "svrId");
                // When svrId is null, the whole parse is aborted, even for an entry whose empty
                // innerNo would have been skipped anyway.
                if (svrId==null) {
                    throw new ReceiptException("调用b2eElectNoteQry接口获取到银行错误报文，交易流水号不存在");
                }
                String loanFlag = JDomExtUtils.getChildText(map, "LoanFlag");
                String trsAmount = JDomExtUtils.getChildText(map, "TrsAmount");
                // Entries with a null or empty innerNo are dropped; a repeated innerNo replaces
                // the earlier entry in the map.
                if (!StringUtils.isEmpty(innerNo)) {
                    CmbcFileInfo info = new CmbcFileInfo();

                    // For example, TrsDate T, AcNo 6222, LoanFlag 1, TrsAmount 100.00 and svrId 88
                    // give "T+6222+1+100.00+88.pdf". A null field is appended as the text "null".
                    StringBuilder builder = new StringBuilder();
                    builder.append(trsDate).append("+")
                            .append(acNo).append("+")
                            .append(loanFlag).append("+")
                            .append(trsAmount).append("+")
                            .append(svrId)
                            .append(".pdf");
                    info.setFileName(builder.toString());
                    // The link joins the inner number and the bank's file name, so innerNo N1 with
                    // FileName f.xml gives "N1+f.xml".
                    info.setFileLink(innerNo + "+" + fileLink);
                    result.put(innerNo, info);
                }
            }
            return result;
        } else {
            throw new ReceiptException(String.format("调用b2eElectNoteQry接口获取到银行错误报文，银行返回码[%s]:%s", code, msg));
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The download implementation returns this same business code, so the code alone does not
        // tell the two requests apart.
        return "CMBC_DC_BANK_RECEIPT_REQUEST";
    }

    @Override
    public String getBizDesc() {
        return "民生银行推广版银行回单查询请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setUri("/eweb/b2e/connect.do");
        factory.setHttpHeader("Content-Type", "application/xml");
    }
}
