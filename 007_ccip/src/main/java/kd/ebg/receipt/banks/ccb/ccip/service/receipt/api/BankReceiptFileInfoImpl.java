/*
 * Builds and reads the single-receipt file request of the CCIP front machine. pack adds the
 * account and the paramsMap value tradeDetailId to the body of a message from
 * CCBCCIPMessage.createRequest, and parse passes the reply to CCBCCIPMessage.parseBody, which
 * throws on any non-success return code. It then copies the two location fields into a map. The
 * caller must put tradeDetailId in paramsMap, for example the TradeDetailId of a P1CCMW006 list
 * row.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.api;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

/**
 * 回单文件下载(P1CCMW001，新接口 P1CCMW006 的回单)：TxBody{AccNo, TradeDetailId}，前置机取得回单文件后应答
 * TxBody{FilePath, FileName}（前置机文件业务端口上的位置）。返回 {"FilePath", "FileName"}。
 */
public class BankReceiptFileInfoImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFileInfoImpl.class);

    private static final String TX_CODE = "P1CCMW001";

    @Override
    public String pack(BankReceiptRequest request) {
        Element root = CCBCCIPMessage.createRequest(TX_CODE);
        Element body = CCBCCIPMessage.getBody(root);
        JDomUtils.addChild(body, "AccNo", request.getAccNo());
        // The paramsMap entry is cast to String, so a non-String value under tradeDetailId throws
        // ClassCastException here. A missing key passes null on to addChild.
        JDomUtils.addChild(body, "TradeDetailId", (String) request.getParamsMap().get("tradeDetailId"));
        String requestStr = CCBCCIPMessage.toXml(root);
        logger.info("建行企业现金管理直连版-P1CCMW001-请求报文：\n{}", requestStr);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        logger.info("建行企业现金管理直连版-P1CCMW001-响应报文：\n{}", responseStr);
        Element body = CCBCCIPMessage.parseBody(responseStr, TX_CODE);
        Map<String, String> file = Maps.newHashMapWithExpectedSize(2);
        // JDOM's getChildTextTrim returns null for an absent child, so a reply that lacks FilePath
        // or FileName still succeeds, with null stored under that key.
        file.put("FilePath", body.getChildTextTrim("FilePath"));
        file.put("FileName", body.getChildTextTrim("FileName"));
        return BankReceiptResponseEB.success(file);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return TX_CODE;
    }

    @Override
    public String getBizDesc() {
        return "建行企业现金管理直连版回单文件下载";
    }
}
