/*
 * Asks the front proxy for the receipt files in a directory and returns their names. pack reads
 * name, frontProxyPath and an optional suffix from the params map and builds a list-type JSON
 * request. parse turns the reply's files array into a List of String inside a success response. An
 * empty reply yields fail(), and a reply that cannot be read throws. getBizCode returns the same
 * value as GetBankReceiptFileSize.
 */
package kd.ebg.receipt.business.receipt.atom.impl;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Map;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

/**
 * 前置机实时交易-获取文件列表
 */
public class GetBankReceiptFileList extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(GetBankReceiptFileList.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CMD_DC_FRONT_DOWNLOAD";
    }

    @Override
    public String getBizDesc() {
        return "招行前置机获取回单文件列表";
    }

    /**
     * accNo and transDate are read only for logging. The request body depends only on the params
     * map.
     */
    @Override
    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();

        Map<String, Object> paramMap = request.getParamsMap();
        String name = (String) paramMap.get("name");
        String frontProxyPath = (String) paramMap.get("frontProxyPath");
        String suffix = (String) paramMap.get("suffix");

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("type", "list");

        jsonObject.put("path", frontProxyPath);
        jsonObject.put("name", name);

        // A null or empty suffix leaves fileType out of the request entirely, rather than sending
        // an empty filter.
        if (!EBGStringUtils.isEmpty(suffix)) {
            jsonObject.put("fileType", suffix);
        }

        String requestStr = jsonObject.toJSONString();
        logger.info("发送的文件列表-{}-{}-请求：{}", accNo, transDate, requestStr);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        logger.info("收到的文件列表响应-{}-{}-：{}", accNo, transDate, responseStr);
        if (!EBGStringUtils.isEmpty(responseStr)) {
            try {
                JSONObject result = JSONObject.parseObject(responseStr);
                // If the reply has no files key, toString on null throws, and the catch below
                // reports this as an unreadable reply. An empty array gives success with an empty
                // list.
                return BankReceiptResponseEB.success(JSONObject.parseArray(result.get("files").toString())
                        .toJavaList(String.class));
            } catch (Exception e) {
                // The raw reply becomes the exception message after the same GBK-to-UTF-8
                // re-decoding used by the download. If the re-decoding fails, the error is ignored
                // and the original text is kept.
                try{
                    responseStr = new String(responseStr.getBytes("GBK"), "UTF-8");
                }catch (Exception e2){
                }
                throw new ReceiptException(responseStr);
            }
        }
        // A null or empty reply returns fail() without a message and without throwing, which
        // differs from the throw used for unreadable content.
        return BankReceiptResponseEB.fail();
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.setFrontProxyConnectFactory(factory);
    }

}
