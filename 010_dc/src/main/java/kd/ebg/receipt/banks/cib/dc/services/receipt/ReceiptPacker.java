/*
 * Builds the GBK-encoded XML request for one page of an account's statement transactions. pack
 * starts from the FOX sign-on tree that buildHeadMessage returns. It then adds a
 * SECURITIES_MSGSRQV1 branch carrying a new transaction id, the account, the date range and the
 * page tag. The sign-on credentials come from the comm config bound to the request header's bank
 * login ID. ReceiptPage supplies the page tag and reads the next one from the reply.
 */
package kd.ebg.receipt.banks.cib.dc.services.receipt;

import java.time.format.DateTimeFormatter;
import java.util.Date;

import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.common.core.utils.DateTimeUtils;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

/**
 * 兴业银行交易明细(报文回单)查询请求：FOX/SIGNONMSGSRQV1/SONRQ 登录信息 +
 * SECURITIES_MSGSRQV1/SCUSTSTMTTRNRQ{TRNUID, SCUSTSTMTRQ{ACCTFROM{ACCTID}, INCTRAN{DTSTART, DTEND, PAGE}}}，
 * 日期格式 yyyy-MM-dd，PAGE 为 ReceiptPage 的页码标记。
 */
public class ReceiptPacker {

    public static String pack(ReceiptRequest request, String pageTag) {
        // Dates are sent as yyyy-MM-dd, so a range of the 5th to the 6th of a month goes out as
        // that month's two ten-character dates.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        Element fox = buildHeadMessage(request.getHeader().getBankLoginID());
        Element sec = JDomUtils.addChild(fox, "SECURITIES_MSGSRQV1");
        Element trnRq = JDomUtils.addChild(sec, "SCUSTSTMTTRNRQ");
        // Each call generates a new sequence value, so every page request carries its own TRNUID.
        JDomUtils.addChild(trnRq, "TRNUID", Sequence.genSequence());
        Element stmtRq = JDomUtils.addChild(trnRq, "SCUSTSTMTRQ");
        Element acctFrom = JDomUtils.addChild(stmtRq, "ACCTFROM");
        JDomUtils.addChild(acctFrom, "ACCTID", request.getAccNo());
        Element incTran = JDomUtils.addChild(stmtRq, "INCTRAN");
        JDomUtils.addChild(incTran, "DTSTART", request.getStartDate().format(format));
        JDomUtils.addChild(incTran, "DTEND", request.getEndDate().format(format));
        // The tag is written exactly as passed; paging starts at "1" from ReceiptPage.
        JDomUtils.addChild(incTran, "PAGE", pageTag);
        // The whole FOX tree, sign-on header included, is serialised in GBK, the same charset
        // ReceiptPage uses to read the reply.
        return JDomUtils.element2StringPlain(fox, "GBK");
    }

    /**
     * 报文头：FOX/SIGNONMSGSRQV1/SONRQ 登录信息（前置机配置的企业客户号、登录用户号、登录密码）
     */
    public static Element buildHeadMessage(String bankLoginId) {
        // The config is looked up by the login ID passed in, not from the context; CID, USERID and
        // USERPASS below all come from it.
        CibDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(CibDcCommConfig.class, bankLoginId);
        Element cms = new Element("FOX");
        Element eb = JDomUtils.addChild(cms, "SIGNONMSGSRQV1");
        Element pub = JDomUtils.addChild(eb, "SONRQ");
        // The client time is taken when the message is packed, so each page carries its own
        // timestamp.
        JDomUtils.addChild(pub, "DTCLIENT", DateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        JDomUtils.addChild(pub, "CID", config.getReceiptFetchListClientId());
        JDomUtils.addChild(pub, "USERID", config.getReceiptFetchListUserId());
        JDomUtils.addChild(pub, "USERPASS", config.getReceiptFetchListPwd());
        // The remaining sign-on fields are constants and are the same in every request.
        JDomUtils.addChild(pub, "GENUSERKEY", "N");
        JDomUtils.addChild(pub, "LANGUAGE", "CHS");
        JDomUtils.addChild(pub, "APPID", "");
        JDomUtils.addChild(pub, "APPVER", "1.0");
        return cms;
    }
}
