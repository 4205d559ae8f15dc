/*
 * Builds the XML pieces of SPDB file-transfer requests: one head shared by every transaction code,
 * and a body for each of DY47, WJ12 and WJ01. The head reads the current login's config through
 * EBContext, so it has to be built on a thread whose context holds a bank login.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

/**
 * 浦发银行文件传输报文组装：报文头和DY47、WJ12、WJ01的报文体。
 * 报文体只以签名的形式放进 packet/body/signature，签名原文为报文体（GBK、无XML声明）。
 */
public class Packer {

    /**
     * DY47每页的回单数，DY47Impl按每页10条判断是否还有下一页
     */
    private static final String DY47_PAGE_SIZE = "10";

    /**
     * 报文头：交易码、签名标志、企业客户号（前置机配置masterId）、报文序号、时间戳
     */
    public static Element buildHeadMessage(String transCode) {
        // The login ID from the thread's context selects which SPDBDCCommConfig supplies masterID.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLoginId);
        Element head = new Element("head");
        JDomUtils.addChild(head, "transCode", transCode);
        JDomUtils.addChild(head, "signFlag", "1");
        JDomUtils.addChild(head, "masterID", config.getMasterNo());
        // A new sequence value is generated on every call for packetID.
        JDomUtils.addChild(head, "packetID", Sequence.gen16Sequence());
        JDomUtils.addChild(head, "timeStamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return head;
    }

    /**
     * DY47当日回单受理号查询：账号、日期（yyyyMMdd）、页码（从1开始）、每页条数
     */
    public static Element buildDY47Body(String accNo, String transDate, int start) {
        Element body = new Element("body");
        JDomUtils.addChild(body, "acctNo", accNo);
        JDomUtils.addChild(body, "transDate", transDate);
        // startPage is sent as given, so the paging state lives with the caller.
        JDomUtils.addChild(body, "startPage", String.valueOf(start));
        // The page size is fixed here and is not a parameter, so a caller that infers more pages
        // from a full page has to compare against this same 10.
        JDomUtils.addChild(body, "pageSize", DY47_PAGE_SIZE);
        return body;
    }

    /**
     * WJ12当日回单文件下载：账号、日期（yyyyMMdd）、DY47返回的受理号
     */
    public static Element buildWJ12Body(String accNo, String transDate, String recNo) {
        Element body = new Element("body");
        JDomUtils.addChild(body, "acctNo", accNo);
        JDomUtils.addChild(body, "transDate", transDate);
        JDomUtils.addChild(body, "acceptNo", recNo);
        return body;
    }

    /**
     * WJ01历史回单文件下载：账号、日期（yyyyMMdd）
     */
    public static Element buildWJ01Body(String accNo, String transDate) {
        Element body = new Element("body");
        JDomUtils.addChild(body, "acctNo", accNo);
        // WJ01 carries no accept number, so it asks for one account and one date as a whole.
        JDomUtils.addChild(body, "transDate", transDate);
        return body;
    }
}
