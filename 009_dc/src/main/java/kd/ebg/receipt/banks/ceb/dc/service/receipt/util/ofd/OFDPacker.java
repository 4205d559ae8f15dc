/*
 * Builds the GBK XML requests for the bank's OFD booking (b2e004032) and query (b2e004034)
 * interfaces. A caller builds three parts: a SystemHead from the current login's config, a
 * TransHead with the transaction code and serial number, and a TransContent for either interface.
 * requestToXml then joins the parts under a Transaction root. buildSystemHead needs EBContext to
 * already hold the bank login id. All dates use eight digits with no separators, and times use
 * six.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Document;
import org.jdom.Element;

/**
 * ofd回单/对账单接口的请求报文（GBK）：
 * <pre>
 * &lt;Transaction&gt;
 *   &lt;SystemHead&gt;Language、Encoding、CifNo、UserID&lt;/SystemHead&gt;
 *   &lt;TransHead&gt;TransCode、BatchID(报文流水号)、JnlDate、JnlTime&lt;/TransHead&gt;
 *   &lt;TransContent&gt;&lt;ReqData&gt;...&lt;/ReqData&gt;&lt;/TransContent&gt;
 * &lt;/Transaction&gt;
 * </pre>
 * b2e004032 预约：ReqData{ClientPatchID, AccountNo, BeginDate, EndDate, FileType}；
 * b2e004034 查询：ReqData{ClientPatchID, ClientBchID, ClientPchID}。
 */
public class OFDPacker {

    /**
     * 预约的文件类型：电子回单
     */
    public static final String FILE_TYPE_RECEIPT = "1";

    /**
     * 预约的文件类型：对账单
     */
    public static final String FILE_TYPE_RECONCILIATION = "2";

    /**
     * DateTimeFormatter is immutable, so one shared instance serves JnlDate, BeginDate and EndDate
     * across all calls.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");

    /**
     * The CifNo and UserID values come from the config of the login that is current in EBContext,
     * not from a parameter.
     */
    public static Element buildSystemHead() {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        Element systemHead = new Element("SystemHead");
        JDomUtils.addChild(systemHead, "Language", "zh_CN");
        JDomUtils.addChild(systemHead, "Encoding", "GBK");
        JDomUtils.addChild(systemHead, "CifNo", config.getCifNo());
        JDomUtils.addChild(systemHead, "UserID", config.getUserID());
        return systemHead;
    }

    public static Element buildHead(String transCode, String seqNo) {
        // The clock is read once, so JnlDate and JnlTime describe the same instant. Two separate
        // reads taken around midnight could pair one day's date with the next day's time.
        LocalDateTime now = LocalDateTime.now();
        Element head = new Element("TransHead");
        JDomUtils.addChild(head, "TransCode", transCode);
        JDomUtils.addChild(head, "BatchID", seqNo);
        JDomUtils.addChild(head, "JnlDate", now.format(DATE));
        JDomUtils.addChild(head, "JnlTime", now.format(TIME));
        return head;
    }

    /**
     * 预约一个账号一天的电子回单
     */
    public static Element buildB2e004032TransContent(String clientPatchID, String accNo, LocalDate d) {
        // A one-day receipt booking sets both BeginDate and EndDate to d and uses the receipt file
        // type.
        return buildB2e004032TransContent(clientPatchID, accNo, d, d, FILE_TYPE_RECEIPT);
    }

    /**
     * 预约一个账号起止日期内的文件，fileType 为 FILE_TYPE_RECEIPT 或 FILE_TYPE_RECONCILIATION
     */
    public static Element buildB2e004032TransContent(String clientPatchID, String accNo, LocalDate beginDate, LocalDate endDate, String fileType) {
        // ReqData children are added in the order the interface lists them: patch id, account,
        // begin date, end date and file type.
        Element transContent = new Element("TransContent");
        Element reqData = JDomUtils.addChild(transContent, "ReqData");
        JDomUtils.addChild(reqData, "ClientPatchID", clientPatchID);
        JDomUtils.addChild(reqData, "AccountNo", accNo);
        JDomUtils.addChild(reqData, "BeginDate", beginDate.format(DATE));
        JDomUtils.addChild(reqData, "EndDate", endDate.format(DATE));
        JDomUtils.addChild(reqData, "FileType", fileType);
        return transContent;
    }

    /**
     * The query identifies a previous booking through its patch id together with the batch ids
     * that the booking reply returned.
     */
    public static Element buildB2e004034TransContent(String clientPatchID, String clientBchID, String clientPchID) {
        Element transContent = new Element("TransContent");
        Element reqData = JDomUtils.addChild(transContent, "ReqData");
        JDomUtils.addChild(reqData, "ClientPatchID", clientPatchID);
        JDomUtils.addChild(reqData, "ClientBchID", clientBchID);
        JDomUtils.addChild(reqData, "ClientPchID", clientPchID);
        return transContent;
    }

    /**
     * The order of the children is fixed as SystemHead, TransHead, TransContent, and the document
     * is serialized as a GBK string.
     */
    public static String requestToXml(Element systemHead, Element head, Element transContent) {
        Element root = JDomUtils.createRoot("Transaction");
        JDomUtils.addChild(root, systemHead);
        JDomUtils.addChild(root, head);
        JDomUtils.addChild(root, transContent);
        return JDomUtils.doc2StrGBK(new Document(root));
    }
}
