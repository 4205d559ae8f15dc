/*
 * Declares three bank business settings for a JSB_CMP login: customer number, user number and
 * organisation number, each marked as a required text field with an empty default. The
 * EBConfigMark names come from JsbMetaDataImpl's constants. The public fields, with matching
 * getters and setters, hold the values.
 */
package kd.ebg.receipt.banks.jsb.cmp.service.receipt;

import kd.ebg.receipt.banks.jsb.cmp.JsbMetaDataImpl;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * bankVersionID matches the JSB_CMP version ID that JsbMetaDataImpl.metaDataInit sets.
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "JSB_CMP")
public class JSBDCCommConfig {

    /**
     * 客户号
     */
    @EBConfigMark(
            name = JsbMetaDataImpl.USER_NO,
            configName = "客户号",//界面名称
            dataType = ConfigDataType.TEXT,
            defaultValue = "",
            desc = "客户号",
            required = true
    )
    public String user_no;

    /**
     * 用户号
     */
    @EBConfigMark(
            name = JsbMetaDataImpl.ORG_CODE,
            configName = "用户号",//界面名称
            dataType = ConfigDataType.TEXT,
            defaultValue = "",
            desc = "用户号。",
            required = true
    )
    public String org_code;


    /**
     * The configName shown for this field is 机构号 (organisation number), while its key is
     * cms_corp_no.
     */
    @EBConfigMark(
            name = JsbMetaDataImpl.CMS_CORP_NO,
            configName = "机构号",//界面名称
            dataType = ConfigDataType.TEXT,
            defaultValue = "",
            desc = "机构号",
            required = true
    )
    public String cms_corp_no;

    public String getUser_no() {
        return user_no;
    }

    public void setUser_no(String user_no) {
        this.user_no = user_no;
    }

    public String getOrg_code() {
        return org_code;
    }

    public void setOrg_code(String org_code) {
        this.org_code = org_code;
    }

    public String getCms_corp_no() {
        return cms_corp_no;
    }

    public void setCms_corp_no(String cms_corp_no) {
        this.cms_corp_no = cms_corp_no;
    }
}
