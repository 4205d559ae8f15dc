/*
 * Builds the receipt query for one account and one day, and turns the reply into a list of string
 * maps, one per rcpt element. BankReceiptFetchListImpl turns these maps into detail rows. The
 * trade code and the mode are both read from BankBusinessConfig when the request is packed. The
 * call is paced by BocNetPacker.waitInterval and carries the token from BocNetSignOnImpl.
 */
package kd.ebg.receipt.banks.boc.net.service.receipt.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.boc.net.BankBusinessConfig;
import kd.ebg.receipt.banks.boc.net.service.receipt.util.BocNetPacker;
import kd.ebg.receipt.banks.boc.net.service.receipt.util.BocNetParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

import org.jdom.Element;

/**
 * 中国银行直联版回单查询，交易码取配置“下载回单银行接口选择”：b2e0500（body: actacn、datefrom、dateto）或
 * b2e0377（body: actacn、trndate），日期 yyyyMMdd；body 的 mode 取配置“是否通过明细生成回单”：
 * message（是：应答只带回单信息，回单文件另按 fileid 取，见 BocNetReceiptFileImpl）或 file（否，默认：应答同时带
 * 回单文件 filecontent，Base64）。
 * 应答 body：totalnum，rcpt*{vchnum 回单号, amount, cdflag 借贷标识, oppacn 对方账号, fileid[, filecontent]}。
 * 返回每笔回单字段的 Map 列表。
 */
public class BocNetReceiptQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BocNetReceiptQueryImpl.class);

    /**
     * Every receipt map gets all six keys; a field missing from an rcpt element is stored as null.
     */
    public static final String[] FIELDS = {"vchnum", "amount", "cdflag", "oppacn", "fileid", "filecontent"};

    @Override
    public String pack(BankReceiptRequest request) {
        String trncode = getBizCode();
        Element root = BocNetPacker.createRoot(trncode, BocNetSignOnImpl.getToken());
        Element body = JDomUtils.addChild(root, "body");
        String transDate = LocalDateUtil.formatDate(request.getTransDate());
        JDomUtils.addChild(body, "actacn", request.getAccNo());
        // Only b2e0377 sends a single trndate; any other code sends datefrom and dateto set to the
        // same day, so one query covers exactly one date.
        if ("b2e0377".equals(trncode)) {
            JDomUtils.addChild(body, "trndate", transDate);
        } else {
            JDomUtils.addChild(body, "datefrom", transDate);
            JDomUtils.addChild(body, "dateto", transDate);
        }
        // true from getReceiptMode sends message, so files come later by fileid; false sends file,
        // and the reply then carries filecontent.
        JDomUtils.addChild(body, "mode", BankBusinessConfig.getReceiptMode() ? "message" : "file");
        String requestStr = BocNetPacker.toString(root);
        logger.info("中国银行直联版-回单查询{}-{}-{}", trncode, request.getAccNo(), transDate);
        BocNetPacker.waitInterval();
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        Element body = BocNetParser.getBody(responseStr);
        List<Map<String, String>> receipts = new ArrayList<>(16);
        // With no rcpt children the list is empty, which BankReceiptFetchListImpl turns into a
        // failure.
        for (Object child : body.getChildren("rcpt")) {
            Element rcpt = (Element) child;
            Map<String, String> receipt = new HashMap<>(8);
            for (String field : FIELDS) {
                receipt.put(field, rcpt.getChildTextTrim(field));
            }
            receipts.add(receipt);
        }
        logger.info("中国银行直联版-回单查询-{}-{}笔", request.getAccNo(), receipts.size());
        return BankReceiptResponseEB.success(receipts);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setHttpHeader("Content-Type", "application/xml;charset=UTF-8");
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e" + BankBusinessConfig.receiptInterface();
    }

    @Override
    public String getBizDesc() {
        return "中国银行直联版-回单查询";
    }
}
