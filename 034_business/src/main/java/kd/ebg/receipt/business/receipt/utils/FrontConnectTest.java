package kd.ebg.receipt.business.receipt.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptDownLoadException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * 前置机代理连接测试: a file-list request to the front proxy at the running parameters
 * front_proxy_ip and front_proxy_port (not the stored ones, so an address can be tried before it
 * is saved). The connection is good when the proxy answers with a file list.
 */
public class FrontConnectTest extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(FrontConnectTest.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "FRONT_CONNECT_TEST";
    }

    @Override
    public String getBizDesc() {
        return "前置机代理连接测试";
    }

    @Override
    public String pack(BankReceiptRequest request) {
        Map<String, Object> paramMap = request.getParamsMap();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "list");
        jsonObject.put("path", paramMap.get("frontProxyPath"));
        jsonObject.put("name", paramMap.get("name"));
        return jsonObject.toJSONString();
    }

    /**
     * Anything but a JSON object with "files" fails the test.
     */
    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        logger.info("前置机代理连接测试响应：{}", responseStr);
        if (EBGStringUtils.isEmpty(responseStr)) {
            throw new ReceiptException("前置机代理程序响应为空");
        }
        JSONObject result;
        try {
            result = JSONObject.parseObject(responseStr);
        } catch (Exception e) {
            throw new ReceiptException("前置机代理程序响应无法识别：" + responseStr, e);
        }
        if (result == null || !result.containsKey("files")) {
            throw new ReceiptException("前置机代理程序响应无法识别：" + responseStr);
        }
        return BankReceiptResponseEB.success(result.get("files"));
    }

    /**
     * ip and port from the running parameters; the protocol is the bank login's front_proxy_protocol
     * (http unless set).
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        String ip = RequestContextUtils.getRunningParam("front_proxy_ip");
        String port = RequestContextUtils.getRunningParam("front_proxy_port");
        if (EBGStringUtils.isEmpty(ip) || EBGStringUtils.isEmpty(port)) {
            throw new ReceiptDownLoadException("前置机代理程序IP地址或端口为空");
        }
        BankFtpProperties properties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class,
                EBContext.getContext().getBankLoginID());
        String protocol = properties.getFrontProxyProtocol();
        factory.setProtocol(EBGStringUtils.isEmpty(protocol) ? "http" : protocol);
        factory.setIp(ip);
        factory.setPort(port);
    }
}
