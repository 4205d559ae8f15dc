/*
 * Queries one page of receipts for one account and one day, using the interface the caller names
 * in paramsMap txCode. parse reads the same txCode again for logging and for the error text of
 * parseBody, so it must still be in the request passed to parse. pack sends the transaction date
 * as both the start and the end, so each call covers a single day. parse flattens every Row into a
 * map keyed by its child element names, so the different row layouts of the supported interfaces
 * come through unchanged. Each call fetches one page; the next page needs another call with a new
 * page value.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.api;

import com.google.common.collect.Maps;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

/**
 * 回单列表查询，交易码为前置机配置的回单下载接口（paramsMap txCode：P1CCMS006、P1CCMS008 或 P1CCMW006），
 * 一页（paramsMap page，从1开始）：TxBody{AccNo, StartDate, EndDate, PageNo, PageSize}。
 * 应答 TxBody{TotalPage, Row*}，P1CCMS006/P1CCMS008 的 Row 为 {ReceiptNo, Amount, FilePath, FileName}，
 * P1CCMW006 的 Row 为 {LogNo, Amount, TradeDetailId, DbtCrDrcCd}。返回 {"TotalPage": n, "rows": Row 的字段表}。
 */
public class BankReceiptListImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptListImpl.class);

    /**
     * The page size is sent as text. If the bank pages by this size, 45 receipts come back as
     * TotalPage 3.
     */
    private static final String PAGE_SIZE = "20";

    @Override
    public String pack(BankReceiptRequest request) {
        String txCode = (String) request.getParamsMap().get("txCode");
        // BASIC_ISO_DATE gives yyyyMMdd, so 5 March 2024 becomes 20240305. A null transaction date
        // throws NullPointerException here.
        String date = request.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        Element root = CCBCCIPMessage.createRequest(txCode);
        Element body = CCBCCIPMessage.getBody(root);
        JDomUtils.addChild(body, "AccNo", request.getAccNo());
        JDomUtils.addChild(body, "StartDate", date);
        JDomUtils.addChild(body, "EndDate", date);
        // String.valueOf accepts either an Integer or a String page number. A missing page key
        // becomes the literal text null instead of failing.
        JDomUtils.addChild(body, "PageNo", String.valueOf(request.getParamsMap().get("page")));
        JDomUtils.addChild(body, "PageSize", PAGE_SIZE);
        String requestStr = CCBCCIPMessage.toXml(root);
        logger.info("建行企业现金管理直连版-{}回单列表-请求报文：\n{}", txCode, requestStr);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String txCode = (String) request.getParamsMap().get("txCode");
        logger.info("建行企业现金管理直连版-{}回单列表-响应报文：\n{}", txCode, responseStr);
        Element body = CCBCCIPMessage.parseBody(responseStr, txCode);
        List<Map<String, String>> rows = new ArrayList<>(16);
        for (Object item : body.getChildren("Row")) {
            Map<String, String> row = Maps.newHashMapWithExpectedSize(8);
            // Every child of the Row is copied under its own name, so a repeated child name keeps
            // only the last value. A nested element contributes only its own trimmed text.
            for (Object field : ((Element) item).getChildren()) {
                row.put(((Element) field).getName(), ((Element) field).getTextTrim());
            }
            rows.add(row);
        }
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        String totalPage = body.getChildTextTrim("TotalPage");
        // An absent or empty TotalPage counts as 0 pages, and a non-numeric value throws
        // NumberFormatException. For example, a TotalPage element holding " 3 " trims to 3.
        result.put("TotalPage", totalPage == null || totalPage.isEmpty() ? 0 : Integer.parseInt(totalPage));
        result.put("rows", rows);
        return BankReceiptResponseEB.success(result);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CCB_CCIP_RECEIPT_LIST";
    }

    @Override
    public String getBizDesc() {
        return "建行企业现金管理直连版回单列表查询";
    }
}
