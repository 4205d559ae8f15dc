/*
 * Holds the front-end machine address that EBConfigBuilder fills by reflection. The class mark
 * files it under the BANKLOGIN category with a fixed version key. Each field mark names its stored
 * key, so ip comes from "ip" and port from "exchangePort".
 */
package kd.ebg.receipt.common.framework.receipt.bank;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 前置机（银行直连前置）地址配置类。
 * 键与银行插件在前置机配置中声明的 "ip"、"exchangePort" 相同，按前置机读取。
 */
@EBConfigMarkType(configType = ConfigType.BANKLOGIN, bankVersionID = "banklogin")
public class BankLoginProperties {

    @EBConfigMark(
            name = "ip",
            defaultValue = "",
            configName = "前置机IP地址",
            desc = "银行前置机IP地址",
            required = true
    )
    private String ip;

    /**
     * 基本类型，未配置时为0。
     */
    @EBConfigMark(
            name = "exchangePort",
            defaultValue = "",
            configName = "前置机端口",
            desc = "银行前置机服务端口",
            required = true
    )
    private int port;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Reads the value stored under "exchangePort". When none is saved, the empty default is what
     * gets converted for this int field.
     */
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
