/*
 * Builds the two request bodies as UTF-8 XML strings. Both start from head, which loads
 * GhbDcCommConfig for the given login and adds the common fields. Each then appends the
 * transaction's own fields in a fixed order. Values are written as passed, with no formatting or
 * checks here.
 */
package kd.ebg.receipt.banks.ghb.dc.service.receipt.api;

import kd.ebg.receipt.banks.ghb.dc.service.receipt.GhbDcCommConfig;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 华兴银行直联版请求报文（UTF-8 XML，根节点 ROOT，字段为根的子节点）：交易码 TRANCODE、企业客户号 CUSTNO、
 * 操作员号 USERID、请求流水号 REQSEQNO，再加各交易的字段。两个交易发往同一网关地址，由 TRANCODE 区分。
 */
public class RequestPack {

    /**
     * ZTSA63Q03 电子回单查询：账号 ACCTNO、交易日期 TRNDT（yyyyMMdd）
     */
    public static String receiptDetailt(String accNo, String transDate, String bankLoginId) {
        Element root = head("ZTSA63Q03", bankLoginId);
        JDomExtUtils.addChild(root, "ACCTNO", accNo);
        JDomExtUtils.addChild(root, "TRNDT", transDate);
        return JDomExtUtils.doc2StrUTF8(new Document(root));
    }

    /**
     * ZTSA63Q24 电子回单下载：交易日期 TRNDT、主机流水号 HOSTSEQNO、账号 ACCTNO、对方账号 OPPOACCTNO（取自 ZTSA63Q03 的应答）
     */
    public static String receiptDownload(String trnDt, String hostSeqNo, String accNo, String oppoAcctNo, String bankLoginId) {
        Element root = head("ZTSA63Q24", bankLoginId);
        JDomExtUtils.addChild(root, "TRNDT", trnDt);
        JDomExtUtils.addChild(root, "HOSTSEQNO", hostSeqNo);
        JDomExtUtils.addChild(root, "ACCTNO", accNo);
        // OPPOACCTNO can be an empty string when the listed row had no counterparty account, since
        // the link stores it that way.
        JDomExtUtils.addChild(root, "OPPOACCTNO", oppoAcctNo);
        return JDomExtUtils.doc2StrUTF8(new Document(root));
    }

    private static Element head(String tranCode, String bankLoginId) {
        // Config is read for the given login ID, so each login sends its own customer and operator
        // numbers.
        GhbDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(GhbDcCommConfig.class, bankLoginId);
        Element root = JDomExtUtils.createRoot("ROOT");
        JDomExtUtils.addChild(root, "TRANCODE", tranCode);
        JDomExtUtils.addChild(root, "CUSTNO", config.getCustNo());
        JDomExtUtils.addChild(root, "USERID", config.getUserId());
        // REQSEQNO comes from a fresh Sequence.genSequence call for each message, including each
        // download inside a loop.
        JDomExtUtils.addChild(root, "REQSEQNO", Sequence.genSequence());
        return root;
    }
}
