/*
 * Holds the CCB_CCIP bank-business settings that the receipt framework fills from configuration,
 * one field per @EBConfigMark key. The annotation's name is the stored key and the field is where
 * the value lands, so a key and its field name can differ. The parser reads ccipPushMode from an
 * instance that EBConfigBuilder builds for the current bank login. The two option-type fields hold
 * the option text itself, not an index or a boolean.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * bankVersionID ties these settings to the same CCB_CCIP version string that
 * CCBCCIPFileParser.getBankVersion returns.
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "CCB_CCIP")
public class CCBCCIPCommConfig {

    /**
     * The stored value is the option text itself. CCBCCIPFileParser compares it with "是" to detect
     * push mode, so renaming these labels silently turns push handling off.
     */
    // 前置机回单配置把此项存在键 ccipPushMode 下（CcbMetaDataImpl）
    @EBConfigMark(name = "ccipPushMode", configName = "是否银行主动推送回单", dataType = ConfigDataType.OPTON
            , desc = "默认请选择否,示例客户请选择是。非主动推送模式不需要填写ftp配置。", optionValues = {"否", "是"}
            , defaultValue = "否", required = true)
    private String ccipPushMode;

    /**
     * Marked required, like every field here except grpid, which carries no required flag.
     */
    @EBConfigMark(name = "cusopr", configName = "企业操作员代码", dataType = ConfigDataType.TEXT
            , desc = "请填入银行提供的参数值,参考银企平台前置机配置。", required = true)
    private String cusopr;

    /**
     * The label asks for a 10-character code, but nothing in this class checks the length.
     */
    @EBConfigMark(name = "grpid", configName = "集团编号(组织机构代码证号，长度10位),客户通过签约唯一确认", dataType = ConfigDataType.TEXT
            , desc = "请填入银行提供的参数值,参考银企平台前置机配置。")
    private String grpid;

    @EBConfigMark(name = "cstid", configName = "客户编号,客户通过签约唯一确认", dataType = ConfigDataType.TEXT
            , desc = "请填入银行提供的参数值,参考银企平台前置机配置。", required = true)
    private String cstid;

    /**
     * Stored under the key custid but held in primarno and read through getPrimarno, so anything
     * that looks it up by key must use custid.
     */
    @EBConfigMark(name = "custid", configName = "电子银行合约号（长度30位）", dataType = ConfigDataType.TEXT
            , desc = "请填入银行提供的参数值,参考银企平台前置机配置。", required = true)
    private String primarno;

    @EBConfigMark(name = "ccsttrid", configName = "现金客户树编号,客户通过签约唯一确认", dataType = ConfigDataType.TEXT
            , desc = "请填入银行提供的参数值,参考银企平台前置机配置。", required = true)
    private String ccsttrid;

    @EBConfigMark(name = "ccsttrnddid", configName = "现金客户树节点编号,客户通过签约唯一确认", dataType = ConfigDataType.TEXT
            , desc = "请填入银行提供的参数值,参考银企平台前置机配置。", required = true)
    private String ccsttrnddid;

    /**
     * Held as an int although the default is written as the text "7777", so the framework has to
     * convert it. The return tip tells users that a change takes effect only after a service
     * restart.
     */
    @EBConfigMark(name = "frontProxy_Port", configName = "示例软件建设银行前置机文件端口", dataType = ConfigDataType.TEXT, defaultValue = "7777"
            , desc = "建行银行回单程序需要访问示例软件前置机。", returnTip = "修改或是保存后重启服务生效。"
            , required = true)
    private int ebgProxyFilePort;

    /**
     * The options list "是" first, the reverse of ccipPushMode, so code must compare the option
     * text and not its position. The default is "否".
     */
    @EBConfigMark(name = "CCB_CCIP_IS_USER_NEW_API", configName = "是否采用回单新接口下载", dataType = ConfigDataType.OPTON,
            desc = "如果没有开通P1CCMW006和P1CCMW001接口，默认请选择'否'", optionValues = {"是", "否"}, defaultValue = "否", required = true)
    private String isUserNewApi;

    /**
     * Holds one of the three interface codes as text. The default, P1CCMS006, is the first option.
     */
    @EBConfigMark(name = "downloadReceiptMod", configName = "回单下载接口选择", dataType = ConfigDataType.OPTON
            , desc = "默认请选择P1CCMS006,示例客户请选择P1CCMS008", optionValues = {"P1CCMS006", "P1CCMS008", "P1CCMW006"}, defaultValue = "P1CCMS006", required = true)
    private String downloadReceiptMod;

    public String getCcipPushMode() {
        return ccipPushMode;
    }

    public void setCcipPushMode(String ccipPushMode) {
        this.ccipPushMode = ccipPushMode;
    }

    public String getCusopr() {
        return cusopr;
    }

    public void setCusopr(String cusopr) {
        this.cusopr = cusopr;
    }

    public String getGrpid() {
        return grpid;
    }

    public void setGrpid(String grpid) {
        this.grpid = grpid;
    }

    public String getCstid() {
        return cstid;
    }

    public void setCstid(String cstid) {
        this.cstid = cstid;
    }

    public String getPrimarno() {
        return primarno;
    }

    public void setPrimarno(String primarno) {
        this.primarno = primarno;
    }

    public String getCcsttrid() {
        return ccsttrid;
    }

    public void setCcsttrid(String ccsttrid) {
        this.ccsttrid = ccsttrid;
    }

    public String getCcsttrnddid() {
        return ccsttrnddid;
    }

    public void setCcsttrnddid(String ccsttrnddid) {
        this.ccsttrnddid = ccsttrnddid;
    }

    public int getEbgProxyFilePort() {
        return ebgProxyFilePort;
    }

    public void setEbgProxyFilePort(int ebgProxyFilePort) {
        this.ebgProxyFilePort = ebgProxyFilePort;
    }

    public String getDownloadReceiptMod() {
        return downloadReceiptMod;
    }

    public void setDownloadReceiptMod(String downloadReceiptMod) {
        this.downloadReceiptMod = downloadReceiptMod;
    }

    /**
     * Returns the raw option text, "是" or "否", and not a boolean.
     */
    public String getIsUserNewApi() {
        return isUserNewApi;
    }

    public void setIsUserNewApi(String isUserNewApi) {
        this.isUserNewApi = isUserNewApi;
    }
}
