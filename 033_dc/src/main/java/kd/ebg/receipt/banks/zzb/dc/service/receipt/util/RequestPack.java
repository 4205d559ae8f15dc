/*
 * Builds the XML request strings sent to the bank for the receipt flow. Each request has a Message
 * root with a Head from headPack and a Body specific to the transaction, and is serialized to a
 * UTF-8 string. The transaction-detail request lists records for one account and day, a page at a
 * time. The receipt request asks for the digital receipt info of one journal number.
 */
package kd.ebg.receipt.banks.zzb.dc.service.receipt.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 回单接口请求报文
 *
 */
public class RequestPack {

    /**
     * 交易明细查询每页条数
     */
    public static final int PAGE_COUNT = 50;

    /**
     * Builds a query for a single day, since BeginDate and EndDate are both transDate, asking for
     * the given page of up to PAGE_COUNT records. The unused filters are still sent as empty
     * elements.
     */
    public static String detailtRequest(String acNo,String transDate,int pageNo) {
        // This transaction code selects the account transaction query whose reply detailParser
        // reads.
        String TrsCode = "B2EActTrsQry";
        Element root = JDomExtUtils.createRoot("Message");
        JDomUtils.addChild(root, headPack(TrsCode));
        Element body = JDomUtils.addChild(root, "Body");
        //账号
        JDomUtils.addChild(body,"AcNo",acNo);
        //起始日期
        JDomUtils.addChild(body,"BeginDate",transDate);
        //结束日期
        JDomUtils.addChild(body,"EndDate",transDate);
        //每页包含条数
        JDomUtils.addChild(body,"PageCount",String.valueOf(PAGE_COUNT));
        //查询页码
        JDomUtils.addChild(body,"PageNo",String.valueOf(pageNo));
        //对方账号
        JDomUtils.addChild(body,"PayeeAcNo","");
        //起始金额
        JDomUtils.addChild(body,"BeginAmount","");
        //金额止
        JDomUtils.addChild(body,"EndAmount","");
        //排序
        JDomUtils.addChild(body,"SortFlg","");
        //借贷方向
        JDomUtils.addChild(body,"DcFlag","");
        // The root is wrapped in a new Document only for serialization, and the XML text is what
        // the caller sends.
        String request = JDomUtils.doc2StrUTF8(new Document(root));
        return request;
    }

    public static String receiptRequest(String acNo,String transDate,String QueryJnlNo) {
        // This transaction code selects the digital receipt info query whose reply receiptParser
        // reads.
        String TrsCode = "B2EDigitalReceiptInfoQuery";
        Element root = JDomExtUtils.createRoot("Message");
        JDomUtils.addChild(root, headPack(TrsCode));
        Element body = JDomUtils.addChild(root, "Body");
        //列表
        Element List = JDomUtils.addChild(body,"List");
        // 映射
        Element Map = JDomUtils.addChild(List,"Map");
        //查询交易流水号
        JDomUtils.addChild(Map,"QueryJnlNo",QueryJnlNo);
        //银行账号
        JDomUtils.addChild(Map,"AcNo",acNo);
        //对方账号
        JDomUtils.addChild(Map,"PayeeAcNo","");
        //查询日期
        JDomUtils.addChild(Map,"QueryDate",transDate);
        String request = JDomUtils.doc2StrUTF8(new Document(root));
        return request;
    }

    /**
     * Each call makes a new Head with a fresh serial of "00" followed by Sequence.gen18Sequence(),
     * plus the current local time as yyyy-MM-dd HH:mm:ss. Because of this, two requests never
     * share the same Head object, and every request carries its own ERPJnlNo and timestamp. The
     * returned element has no parent, so the caller attaches it under its own root.
     */
    public static Element headPack(String TrsCode){
        // 生成企业请求流水号：00+序号
        String ERPJnlNo = "00"+ Sequence.gen18Sequence();
        String ERPTrsTimestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

        Element Head = new Element("Head");
        //交易码
        JDomUtils.addChild(Head,"TrsCode",TrsCode);
        //请求交易时间，格式：yyyy-MM-dd HH:mm:ss
        JDomUtils.addChild(Head,"ERPTrsTimestamp",ERPTrsTimestamp);
        //企业请求流水号
        JDomUtils.addChild(Head,"ERPJnlNo",ERPJnlNo);
        return Head;
    }

}
