/*
 * Builds the XML request envelope for GDB_DC: a BEDC root holding a Message element whose commHead
 * carries the transaction code, an enterprise sequence number, the current date and time, and the
 * customer, operator and password settings of the bank login in the current EBContext. A caller
 * creates the root first, then passes it with a transaction code and a sequence from getSeqNo to
 * createMessageNode, which attaches and returns the Message element.
 */
package kd.ebg.receipt.banks.gdb.dc.service.receipt;

import java.util.Date;

import kd.ebg.receipt.common.core.utils.DateTimeUtils;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

public class Packer {
    /**
     * 创建xml根节点
     */
    public static Element createRootNode() {
        Element root = JDomUtils.createRoot("BEDC");
        return root;
    }

    /**
     * 创建报文节点
     */
    public static Element createMessageNode(Element root, String transCode, String seqNO) {
        // Needs a bank login ID in the current EBContext; the configuration for that login is
        // looked up again on every call.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        GDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(GDBDCCommConfig.class, bankLoginId);
        Element message = JDomUtils.addChild(root, "Message");
        Element commHead = JDomUtils.addChild(message, "commHead");
        JDomUtils.addChild(commHead, "tranCode", transCode);
        final String CUST_NO = config.getCUST_NO();
        JDomUtils.addChild(commHead, "cifMaster", CUST_NO);
        JDomUtils.addChild(commHead, "entSeqNo", seqNO);
        JDomUtils.addChild(commHead, "tranDate", DateTimeUtils.format(new Date(), "yyyyMMdd"));
        JDomUtils.addChild(commHead, "tranTime", DateTimeUtils.format(new Date(), "HHmmss"));
        // retCode is sent as a single space rather than left out of the head.
        JDomUtils.addChild(commHead, "retCode", " ");
        final String OPERATOR = config.getOPERATOR();
        JDomUtils.addChild(commHead, "entUserId", OPERATOR);
        final String CIPH = config.getCIPH();
        JDomExtUtils.addChildCDData(commHead, "password", CIPH);
        return message;
    }

    public static String getSeqNo() {
        // The sequence number is the current date as yyyyMMdd with the framework sequence appended
        // directly after it.
        String dateStr = DateTimeUtils.format(new Date(), "yyyyMMdd");
        return dateStr + Sequence.genSequence();
    }
}
