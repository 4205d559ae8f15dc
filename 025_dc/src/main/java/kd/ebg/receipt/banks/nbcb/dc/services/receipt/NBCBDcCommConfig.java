/*
 * Holds the NBCB_DC bank business setting urlPre, which EBConfigBuilder fills per bank login; the
 * download handler joins it with each receipt file path to form the download URL.
 */
package kd.ebg.receipt.banks.nbcb.dc.services.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(bankVersionID = "NBCB_DC", configType = ConfigType.BANKBUSINESS)
public class NBCBDcCommConfig {

    /**
     * Required text setting. The handler appends the file path to it without adding a separator,
     * so any slash between them must come from this value or from the path.
     */
    @EBConfigMark(name = "urlPre", configName = "\u56de\u5355\u6587\u4ef6\u4e0b\u8f7d\u5730\u5740\u524d\u7f00",
            defaultValue = "https://mybank.nbcb.com.cn/",
            dataType = ConfigDataType.TEXT, desc = "\u56de\u5355\u6587\u4ef6\u4e0b\u8f7d\u5730\u5740\u524d\u7f00",
            required = true)
    public String urlPre;

    public String getUrlPre() {
        return urlPre;
    }

    public void setUrlPre(String urlPre) {
        this.urlPre = urlPre;
    }
}
