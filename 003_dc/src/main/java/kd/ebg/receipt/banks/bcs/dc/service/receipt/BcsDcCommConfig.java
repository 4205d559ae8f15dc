/*
 * Holds the BCS_DC bank-business settings for reaching the front proxy, its port and protocol,
 * which the config framework fills from the @EBConfigMark fields of this class. getInstance builds
 * a new copy for the bank login held in the current EBContext, so that context must be set before
 * it is called.
 */
package kd.ebg.receipt.banks.bcs.dc.service.receipt;

import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "BCS_DC")
public class BcsDcCommConfig {
    public BcsDcCommConfig() {
    }

    @EBConfigMark(name = "frontProxy_Port", dataType = ConfigDataType.TEXT, configName = "金蝶代理服务器端口号", desc = "批量付款和交易明细业务所需(由银行提供)")
    private Integer frontProxyPort;

    public Integer getFrontProxyPort() {
        return frontProxyPort;
    }

    public void setFrontProxyPort(Integer frontProxyPort) {
        this.frontProxyPort = frontProxyPort;
    }

    /**
     * When no value is configured, the framework supplies "http" as the default protocol.
     */
    @EBConfigMark(defaultValue = "http", name = "frontProxyProtocol", dataType = ConfigDataType.TEXT, configName = "金蝶代理服务器通讯协议", desc = "金蝶代理服务器通讯协议")
    private String frontProxyProtocol;

    public String getFrontProxyProtocol() {
        return frontProxyProtocol;
    }

    public void setFrontProxyProtocol(String frontProxyProtocol) {
        this.frontProxyProtocol = frontProxyProtocol;
    }

    public static BcsDcCommConfig getInstance() {
        // The login id selects whose stored settings are read, so values can differ from one bank
        // login to another.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        BcsDcCommConfig bcsDcCommConfig = EBConfigBuilder.getInstance().buildConfig(BcsDcCommConfig.class, bankLoginId);
        return bcsDcCommConfig;
    }
}
