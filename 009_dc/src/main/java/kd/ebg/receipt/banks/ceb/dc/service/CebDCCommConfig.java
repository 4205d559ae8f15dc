/*
 * Declares the per-login settings of the DC version of this bank. Each public field is bound by
 * its EBConfigMark to a setting name with a label, data type, empty default and required flag, and
 * the getters read the values back.
 */
package kd.ebg.receipt.banks.ceb.dc.service;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 光大银行直连版的前置机配置：用户号、用户密码、客户号（键与 CEBDCMetaDataImpl 的登录配置相同）。
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "CEB_DC")
public class CebDCCommConfig {

    @EBConfigMark(name = "UserID", configName = "用户号元素/企业编号", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "用户号元素/企业编号。", required = true)
    public String userID;

    /**
     * Bound to the setting UserPassword with the PASSWORD data type. The field and its accessors
     * are named cipher, so code that needs the password calls getCipher.
     */
    @EBConfigMark(name = "UserPassword", configName = "用户密码", dataType = ConfigDataType.PASSWORD, defaultValue = "", desc = "用户密码。", required = true)
    public String cipher;

    /**
     * name is the key the login's value is stored under, while configName and desc are the label
     * and description texts.
     */
    @EBConfigMark(name = "CifNo", configName = "来源客户号/所属客户号", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "来源客户号/所属客户号。", required = true)
    public String cifNo;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getCifNo() {
        return cifNo;
    }

    public void setCifNo(String cifNo) {
        this.cifNo = cifNo;
    }
}
