/*
 * Downloads one receipt file from the front proxy and saves it locally. pack builds a JSON request
 * from the fileName and frontProxyPath entries in the request's params map. parse takes the
 * proxy's reply, decodes the Base64 data field and writes it to bakFilePath/fileName. parse also
 * reads fileName and bakFilePath from the same params map, so the caller must put all three keys
 * there before both calls. configFactory sends the traffic through the front proxy connection
 * factory.
 */
package kd.ebg.receipt.business.receipt.atom.impl;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Map;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.utils.FileCommonUtils;

/**
 * 前置机实时交易-文件下载
 */
public class BankReceiptDownload extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownload.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "FRONT_DOWNLOAD";
    }

    @Override
    public String getBizDesc() {
        return "前置机回单文件下载";
    }

    @Override
    public String pack(BankReceiptRequest request) {
        Map<String, Object> paramMap = request.getParamsMap();
        String fileName = (String) paramMap.get("fileName");
        String frontProxyPath = (String) paramMap.get("frontProxyPath");

        JSONObject jsonObject = new JSONObject();

        // The content type, as opposed to list in the listing requests, asks for a reply whose
        // data field parse treats as Base64 file content.
        jsonObject.put("type", "content");

        jsonObject.put("path", frontProxyPath);
        jsonObject.put("name", fileName);

        String requestStr = jsonObject.toJSONString();

        logger.info("发送的下载请求：{}", requestStr);
        return requestStr;
    }

    /**
     * Returns success with no payload, because the saved file is the result. Every failure ends as
     * a ReceiptException.
     */
    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        Map<String, Object> paramMap = request.getParamsMap();
        String fileName = (String) paramMap.get("fileName");
        String bakFilePath = (String) paramMap.get("bakFilePath");

        try {
            logger.info("文件名：{}-收到的下载响应：{}", fileName, responseStr);
            if (EBGStringUtils.isEmpty(responseStr)) {
                throw new ReceiptException("响应报文为空");
            }
            // The reply's text is encoded to GBK bytes and those bytes are decoded as UTF-8 before
            // JSON parsing. Characters that GBK cannot encode become replacement bytes at this
            // step.
            responseStr = new String(responseStr.getBytes("GBK"), "UTF-8");
            JSONObject result = JSONObject.parseObject(responseStr);
            // If data is absent, get returns null and toString throws, which the catch below
            // wraps.
            String fileContent = result.get("data").toString();
            if (EBGStringUtils.isEmpty(fileContent)) {
                throw new ReceiptException("响应报文中文件内容为空");
            }
            //创建本地保存目录
            File receiptFilePath = FileCommonUtils.getFileByPath(bakFilePath);
            // The target directory is created on demand, so a first download into a new
            // bakFilePath still works.
            if (!receiptFilePath.exists()) {
                receiptFilePath.mkdirs();
            }

            FileCommonUtils.base64ToFile(fileContent, bakFilePath + "/" + fileName);
        } catch (Exception e) {
            logger.error("下载文件" + fileName + "失败：", e);
            throw new ReceiptException(e);
        }

        return BankReceiptResponseEB.success();
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.setFrontProxyConnectFactory(factory);
    }

}
