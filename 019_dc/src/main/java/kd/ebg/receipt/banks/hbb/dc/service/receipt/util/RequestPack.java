/*
 * Builds the XML request strings for the bank's two receipt trades. receiptDetailt and
 * receiptDownload differ only in the trade code they pass to accountDayRequest. That method puts
 * the Head from headPack and a Body of acNo and transDate under a Message root, then serializes
 * the document as UTF-8. headPack draws a new serial number and reads the clock on every call, so
 * two requests for the same account and day never share a Head.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 回单接口请求报文：Message/Head{TrsCode, ERPTrsTimestamp, ERPJnlNo}/Body，UTF-8。
 */
public class RequestPack {

    /**
     * 电子回单查询[ReceiptQry]：账号、交易日期下的回单列表（acNo, transDate）
     */
    public static String receiptDetailt(String acNo, String transDate) {
        return accountDayRequest("ReceiptQry", acNo, transDate);
    }

    /**
     * 电子回单下载申请[ReceiptApply]：请银行生成该账号、交易日期的回单压缩包（acNo, transDate）
     */
    public static String receiptDownload(String acNo, String transDate) {
        return accountDayRequest("ReceiptApply", acNo, transDate);
    }

    /**
     * Head is appended before Body, so Head comes first under Message. For example, ("ReceiptQry",
     * "8001900000001", "20240305") yields a Body holding acNo 8001900000001 and transDate
     * 20240305.
     */
    private static String accountDayRequest(String trsCode, String acNo, String transDate) {
        Element root = JDomExtUtils.createRoot("Message");
        JDomUtils.addChild(root, headPack(trsCode));
        Element body = JDomUtils.addChild(root, "Body");
        //账号
        JDomUtils.addChild(body, "acNo", acNo);
        //交易日期
        JDomUtils.addChild(body, "transDate", transDate);
        return JDomUtils.doc2StrUTF8(new Document(root));
    }

    /**
     * Head of both requests; each call gives a new ERPJnlNo ("00" plus the sequence) and timestamp.
     */
    public static Element headPack(String trsCode) {
        String ERPJnlNo = "00" + Sequence.gen18Sequence();
        // The timestamp comes from the JVM's local clock and default zone, in 24-hour form.
        String ERPTrsTimestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        Element Head = new Element("Head");
        //交易码
        JDomUtils.addChild(Head, "TrsCode", trsCode);
        //请求交易时间，格式：yyyy-MM-dd HH:mm:ss
        JDomUtils.addChild(Head, "ERPTrsTimestamp", ERPTrsTimestamp);
        //企业请求流水号
        JDomUtils.addChild(Head, "ERPJnlNo", ERPJnlNo);
        return Head;
    }
}
