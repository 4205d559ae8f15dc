/*
 * Packs and reads the asynchronous receipt query for one account and one day. pack puts the
 * account, the day as both start and end, and the request string as the receipt flag into a JSON
 * body. It adds a continuation key when the caller supplies one from a previous page, then hands
 * the body to CmbOpaPacker under funcode ASYCALHD. parse decrypts the reply through the same
 * packer and returns the plaintext JSON as a success without reading its resultcode.
 */
package kd.ebg.receipt.banks.cmb.opa.service.receipt.api;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.ebg.receipt.banks.cmb.opa.service.receipt.util.CmbOpaPacker;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * 招行开放平台电子回单异步查询（ASYCALHD）：账号 eacnbr、起止日期 begdat/enddat（yyyyMMdd）、回单标志 rrcflg
 * （请求串），续查时带上上一页应答的续传键 ctnkeyz2（paramsMap 的 "body"）。返回应答明文。
 */
public class AsyCalHdRequestImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(AsyCalHdRequestImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        // begdat and enddat are set to the same value, so each request covers exactly one
        // transaction day.
        String transDate = LocalDateUtil.formatDate(request.getTransDate());
        // true makes fastjson keep insertion order, so the fields go out in the order they are
        // put.
        JSONObject body = new JSONObject(true);
        body.put("eacnbr", request.getAccNo());
        body.put("begdat", transDate);
        body.put("enddat", transDate);
        body.put("rrcflg", request.getRequestStr());
        Map<String, Object> paramsMap = request.getParamsMap();
        // A missing params map, or a map without a body entry, means no ctnkeyz2 is sent.
        Object ctnkeyz2 = paramsMap == null ? null : paramsMap.get("body");
        if (ctnkeyz2 != null) {
            body.put("ctnkeyz2", ctnkeyz2);
        }
        logger.info("招行开放平台-ASYCALHD-请求明文body：{}", body.toJSONString());
        return CmbOpaPacker.pack("ASYCALHD", body);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        // unpack throws ReceiptException when the reply is not JSON, lacks DATA or cannot be
        // decrypted, so those cases never reach success.
        String response = CmbOpaPacker.unpack(responseStr);
        logger.info("招行开放平台-ASYCALHD-应答明文：{}", response);
        return BankReceiptResponseEB.success(response);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "ASYCALHD";
    }

    @Override
    public String getBizDesc() {
        return "招行开放平台电子回单异步查询";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Adds the JSON content type on top of the base factory setup.
        factory.setHttpHeader("Content-Type", "application/json;charset=UTF-8");
    }
}
