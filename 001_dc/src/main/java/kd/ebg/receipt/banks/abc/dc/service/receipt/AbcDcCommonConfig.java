package kd.ebg.receipt.banks.abc.dc.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * Per-login business settings for ABC_DC. EBConfigMarkType binds the class to that bank version as
 * a BANKBUSINESS config, and each EBConfigMark declares the setting's key, label, options, default
 * and whether it is required. EBConfigBuilder.buildConfig(AbcDcCommonConfig.class, bankLoginId)
 * returns an instance for one login, and ABCDCFileParser calls it that way in every getter.
 * Several mark names differ from their field names, so the stored key and the Java property are
 * not always the same string.
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "ABC_DC")
public class AbcDcCommonConfig {
    @EBConfigMark(name = "abcPushMode", configName = "是否银行主动推送回单", dataType = ConfigDataType.OPTON, desc = "默认请选择'是'，银行主动推送文件；若需要通过erp接口下载则选'否'，要求回单量小于50m每日，且不保存7天前的历史回单，且回单任务不展示每单的详情", optionValues = {"是", "否"}, defaultValue = "是", required = true)
    private String abcPushMode;

    /**
     * The mark name is isPushedFromMaster but the field is pushWay. ABCDCFileParser reads it
     * through getPushWay, and "是" selects the "_"-separated layout.
     */
    @EBConfigMark(name = "isPushedFromMaster", configName = "是否使用总行推送通道", dataType = ConfigDataType.OPTON, optionValues = {"是", "否"}, defaultValue = "是", required = true, desc = "总行文件格式和分行不同：总行11123412300001234_20200101_CommonSingle_1.zip，分行20200101.zip。请根据实际情况选择，否则无法解析。银企平台也需要做同样的配置")
    private String pushWay;

    /**
     * The mark name oppAccNo17LengthInDetail does not match the field accNo17L.
     */
    @EBConfigMark(name = "oppAccNo17LengthInDetail", configName = "农行主账号是否保留为17位", dataType = ConfigDataType.OPTON, optionValues = {"是", "否"}, defaultValue = "否", required = true, desc = "农行主账号为17位：省市代码（2位）+ 账号（15位），生成回单码是否完全保留")
    private String accNo17L;

    @EBConfigMark(name = "CorpNo", configName = "农行银企通讯平台'企业机构编号'", desc = "‘是否银行主动推送回单’选'是'时，不需要填写")
    private String CorpNo;

    @EBConfigMark(name = "OpNo", configName = "农行银企通讯平台'操作员编号'", desc = "‘是否银行主动推送回单’选'是'时，不需要填写")
    private String OpNo;

    /**
     * The default of GBK matches the charset set in AbcDcMetaDataImpl.baseConfigInit.
     */
    @EBConfigMark(name = "charset", configName = "字符集", desc = "‘是否银行主动推送回单’选'是'时，不需要填写", defaultValue = "GBK")
    private String charset;



    public String getAbcPushMode() {
        return abcPushMode;
    }

    public void setAbcPushMode(String abcPushMode) {
        this.abcPushMode = abcPushMode;
    }

    public String getPushWay() {
        return pushWay;
    }

    public void setPushWay(String pushWay) {
        this.pushWay = pushWay;
    }

    public String getAccNo17L() {
        return accNo17L;
    }

    public void setAccNo17L(String accNo17L) {
        this.accNo17L = accNo17L;
    }

    public String getCorpNo() {
        return CorpNo;
    }

    /**
     * The field keeps its capitalised name CorpNo, so the parameter corpNo does not shadow it and
     * the assignment needs no this.
     */
    public void setCorpNo(String corpNo) {
        CorpNo = corpNo;
    }

    public String getOpNo() {
        return OpNo;
    }

    public void setOpNo(String opNo) {
        OpNo = opNo;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
