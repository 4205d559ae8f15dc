/*
 * Packs and reads the file query by task number. The request string becomes the taskid field of
 * the body, and CmbOpaPacker encrypts and signs it under funcode DCTASKID. parse decrypts the
 * reply through the same packer and returns the plaintext JSON as a success.
 */
package kd.ebg.receipt.banks.cmb.opa.service.receipt.api;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.receipt.banks.cmb.opa.service.receipt.util.CmbOpaPacker;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

/**
 * 招行开放平台按任务编号查询回单文件（DCTASKID）：任务编号 taskid（请求串）。返回应答明文，其中有文件下载地址。
 */
public class DcTaskIdRequestImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DcTaskIdRequestImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        JSONObject body = new JSONObject(true);
        // The request string is sent as taskid unchanged; nothing here checks that it is set.
        body.put("taskid", request.getRequestStr());
        logger.info("招行开放平台-DCTASKID-请求明文body：{}", body.toJSONString());
        return CmbOpaPacker.pack("DCTASKID", body);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        // Rejections and decryption errors surface as ReceiptException from unpack, but a
        // decrypted reply with a failing resultcode is still returned as success.
        String response = CmbOpaPacker.unpack(responseStr);
        logger.info("招行开放平台-DCTASKID-应答明文：{}", response);
        return BankReceiptResponseEB.success(response);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "DCTASKID";
    }

    @Override
    public String getBizDesc() {
        return "招行开放平台按任务编号查询回单文件";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Adds the JSON content type on top of the base factory setup.
        factory.setHttpHeader("Content-Type", "application/json;charset=UTF-8");
    }
}
