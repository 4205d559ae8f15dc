/*
 * Builds and sends the bank's file-download request (transcode b2e004034) for one receipt file
 * named by the running parameters "fileName" and "filePath". The request is sent twice over: as a
 * JSON body from pack and as URL-encoded query parameters set in configFactory, and both read the
 * same login configuration and running parameters. The response body is not inspected; parse hands
 * it back as a successful result.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class BankOFDReceiptFileDownloadImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankOFDReceiptFileDownloadImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {

        // The password comes from the configuration bound to the current bank login, and the file
        // name and path from the context's running parameters. When a key is absent its value is
        // null and is still put into the JSON.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        String userPassword = config.getCipher();
        Map<String, String> paramMap = EBContext.getContext().getRunningParams();
        String fileName = paramMap.get("fileName");
        String filePath = paramMap.get("filePath");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userPassword", userPassword);
        jsonObject.put("transcode", "b2e004034");
        jsonObject.put("fileName", fileName);
        jsonObject.put("filePath", filePath);
        // 日志中不输出密码
        JSONObject logObject = new JSONObject();
        // The log copy is a separate object, so masking its password entry leaves the value in the
        // returned request untouched.
        logObject.putAll(jsonObject);
        logObject.put("userPassword", "******");
        logger.info("CEB_DC-downloadFile-b2e004034-请求报文：\n" + logObject.toJSONString());
        return jsonObject.toJSONString();
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        // The raw response string is wrapped as a success with no return-code check, so any error
        // content from the bank reaches the caller as data.
        logger.info("CEB_DC-银行回单文件下载-响应报文：\n" + responseStr);
        return BankReceiptResponseEB.success(responseStr);
    }

    @Override
    public String getDeveloper() {
        return "DEV";
    }

    @Override
    public String getBizCode() {
        return "downloadFile";
    }

    @Override
    public String getBizDesc() {
        return "光大银行OFD回单文件下载请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // This step repeats the configuration and parameter lookups from pack, so the URI and the
        // body always carry the same password, file name and path for one context.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        String cipher = config.getCipher();
        Map<String, String> paramMap = EBContext.getContext().getRunningParams();
        String fileName = paramMap.get("fileName");
        String filePath = paramMap.get("filePath");
        StringBuilder stringBuilder = new StringBuilder();
        // The password, transcode and both file fields are sent again in the query string,
        // URL-encoded as query parameter values.
        String charset = RequestContextUtils.getCharset();
        // Each value is encoded with the request charset so that characters such as '&' or '=' in
        // a password or path cannot split the query string. The log masking below matches the
        // encoded password, because that is the form that appears in the URI.
        String encodedCipher = EBGStringUtils.urlEncode(cipher, charset);
        stringBuilder.append("/ent/downloadFile.do?");
        stringBuilder.append("userPassword=").append(encodedCipher);
        stringBuilder.append("&transcode=").append("b2e004034");
        stringBuilder.append("&fileName=").append(EBGStringUtils.urlEncode(fileName, charset));
        stringBuilder.append("&filePath=").append(EBGStringUtils.urlEncode(filePath, charset));
        factory.setUri(stringBuilder.toString());
        factory.setHttpHeader("Content-Type", "application/xml");
        // 日志中不输出密码
        logger.info("CEB_DC-downloadFile-b2e004034-请求URI：{}",
                stringBuilder.toString().replace("userPassword=" + encodedCipher, "userPassword=******"));
    }
}
