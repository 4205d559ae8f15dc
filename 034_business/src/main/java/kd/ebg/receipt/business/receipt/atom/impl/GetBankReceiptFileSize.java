/*
 * Queries the front proxy for receipt file size information and returns it as a string. pack
 * builds the same list-type JSON request as GetBankReceiptFileList, using the name, frontProxyPath
 * and optional suffix entries from the params map. parse reads the reply's size field instead of
 * files. configFactory routes the call through the front proxy connection factory.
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

/**
 * 前置机实时交易-文件大小信息查询
 */
public class GetBankReceiptFileSize extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(GetBankReceiptFileSize.class);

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
        return "招行前置机获取回单文件大小";
    }

    @Override
    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();

        Map<String, Object> paramMap = request.getParamsMap();
        String name = (String) paramMap.get("name");
        String frontProxyPath = (String) paramMap.get("frontProxyPath");
        String suffix = (String) paramMap.get("suffix");

        JSONObject jsonObject = new JSONObject();

        // Only parse tells this request apart from the listing request, since the body is
        // identical.
        jsonObject.put("type", "list");

        jsonObject.put("path", frontProxyPath);
        jsonObject.put("name", name);

        // fileType is sent only for a non-empty suffix.
        if (!EBGStringUtils.isEmpty(suffix)) {
            jsonObject.put("fileType", suffix);
        }

        String requestStr = jsonObject.toJSONString();

        logger.info("获取前置机上回单文件大小-{}-{}-请求报文：{}", accNo, transDate, requestStr);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        logger.info("获取前置机上回单文件大小收到的响应-{}-{}：{}", accNo, transDate, responseStr);
        if (!EBGStringUtils.isEmpty(responseStr)) {
            // There is no try block here, so a malformed reply or a missing size key makes an
            // exception escape to the caller unwrapped. A missing size key fails through toString
            // on null.
            JSONObject result = JSONObject.parseObject(responseStr);
            return BankReceiptResponseEB.success(result.get("size").toString());
        }
        // An empty reply is reported as a failed response carrying a message, without throwing.
        return  BankReceiptResponseEB.fail("请求获取回单文件大小响应结果为空");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.setFrontProxyConnectFactory(factory);
    }
}
