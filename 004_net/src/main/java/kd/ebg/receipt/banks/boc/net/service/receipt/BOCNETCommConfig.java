/*
 * Declares the bank-business settings for this version as annotated fields with getters and
 * setters. The class annotation ties it to the same version ID that the metadata class uses. Each
 * field's mark supplies the setting's key, label and description, and the keys equal the login
 * constants in BocNetMetaDataImpl.
 */
package kd.ebg.receipt.banks.boc.net.service.receipt;

import kd.ebg.receipt.banks.boc.net.constants.BocNetConstants;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = BocNetConstants.VERSION_ID)
public class BOCNETCommConfig {


    @EBConfigMark(name = "custid", configName = "企业在中行网银系统的客户编码", desc = "企业在中行网银系统的客户编码(由银行提供)")
    private String custid;

    @EBConfigMark(name = "cusopr", configName = "企业操作员代码", desc = "企业操作员代码(由银行提供)")
    private String cusopr;

    /**
     * Marked as password data, unlike the other fields, which are plain text.
     */
    @EBConfigMark(name = "oprpwd", configName = "登录密码", dataType = ConfigDataType.PASSWORD, desc = "由银行提供,当日输错5次锁定；累计输错15次锁定")
    private String oprpwd;

    /**
     * According to its description, this should stay empty outside testing.
     */
    @EBConfigMark(name = "termid", configName = "中行报文头终端号", desc = "测试环境下使用，如E127000000001,正式环境留空")
    private String termid;

    /**
     * Only this field has a default, UTF-8, which matches the charset set in baseConfigInit.
     */
    @EBConfigMark(name = "charset", configName = "字符集", desc = "字符集", defaultValue = "UTF-8")
    private String charset;

    public String getCustid() {
        return custid;
    }

    public void setCustid(String custid) {
        this.custid = custid;
    }

    public String getCusopr() {
        return cusopr;
    }

    public void setCusopr(String cusopr) {
        this.cusopr = cusopr;
    }

    public String getOprpwd() {
        return oprpwd;
    }

    public void setOprpwd(String oprpwd) {
        this.oprpwd = oprpwd;
    }

    public String getTermid() {
        return termid;
    }

    public void setTermid(String termid) {
        this.termid = termid;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
