/*
 * Builds the XML request strings for two transaction codes. Each packer creates a CBHB root,
 * attaches a header from getRequestHeadPacker carrying its own transaction code and the cifNo,
 * adds a body of its own fields, and serializes the whole document with JDomUtils.doc2StrGBK.
 * detailPack sends one date with a payer and payee account; receiptPack sends a print task id and
 * a voucher type.
 */
package kd.ebg.receipt.banks.cbhb.dc.service.receipt.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Document;
import org.jdom.Element;

public class RequestPacker {


    /**
     * The same transDate fills BeginDate and EndDate, so the query range is that single day.
     */
    public static String detailPack(String PayErAccNo, String PayEeAccNo, String transDate, String cifNo) {
        Element CBHB = new Element("CBHB");
        JDomUtils.addChild(CBHB, getRequestHeadPacker("EDSQ01", cifNo));

        Element body = JDomUtils.addChild(CBHB, "body");
        JDomUtils.addChild(body, "BeginDate", transDate);
        JDomUtils.addChild(body,"EndDate",transDate);
        JDomUtils.addChild(body,"PayErAccNo",PayErAccNo);
        JDomUtils.addChild(body,"PayEeAccNo",PayEeAccNo);
        // Paging and voucher type are sent as empty elements rather than being left out.
        JDomUtils.addChild(body,"PageNo","");
        JDomUtils.addChild(body,"NumOfPage","");
        JDomUtils.addChild(body,"VunchType","");

        return JDomUtils.doc2StrGBK(new Document(CBHB));
    }

    /**
     * The body holds just two fields, PRINTTASKID and VOUCH_TYPE, passed through as given.
     */
    public static String receiptPack(String cifNo,String printTaskId,String vouch_Type) {
        Element CBHB = new Element("CBHB");
        JDomUtils.addChild(CBHB, getRequestHeadPacker("EDSQ02", cifNo));

        Element body = JDomUtils.addChild(CBHB, "body");
        JDomUtils.addChild(body, "PRINTTASKID", printTaskId);
        JDomUtils.addChild(body,"VOUCH_TYPE",vouch_Type);
        return JDomUtils.doc2StrGBK(new Document(CBHB));
    }

    /**
     * Each call stamps the header with a new ClientSeqno from Sequence.genSequence and the current
     * local time formatted as yyyyMMddHHmmss, so 14:05:09 ends in 140509; a header should
     * therefore be built per request, not reused.
     */
    public static Element getRequestHeadPacker(String transCode, String cifNo) {
        //请求随机数
        String radomNum = Sequence.genSequence();
        String requestTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        //请求报文：请求头
        Element head = new Element("head");
        JDomExtUtils.addChild(head, "Locale", "zh_CN");
        JDomExtUtils.addChild(head, "RequestTime", requestTime);
        // Response-side fields such as RespondTime, BankSeqno and RespondCode are sent empty and
        // are filled only in the reply.
        JDomExtUtils.addChild(head, "RespondTime", "");
        JDomExtUtils.addChild(head, "UserId", "");
        JDomExtUtils.addChild(head, "CifNo", cifNo);
        JDomExtUtils.addChild(head, "TransCode", transCode);
        JDomExtUtils.addChild(head, "ClientSeqno", radomNum);
        JDomExtUtils.addChild(head, "RecordIndex", "");
        JDomExtUtils.addChild(head, "RecordMax", "");
        JDomExtUtils.addChild(head, "BankSeqno", "");
        JDomExtUtils.addChild(head, "RespondCode", "");
        JDomExtUtils.addChild(head, "RespondInfo", "");
        JDomExtUtils.addChild(head, "RecordTotal", "");
        JDomExtUtils.addChild(head, "RecordCount", "");
        JDomExtUtils.addChild(head, "TransPatches", "");
        return head;
    }


}
