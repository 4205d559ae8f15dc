/*
 * Declares this bank's one business setting, how receipts are obtained, choosing between XML
 * messages and pushed zip files. The setting is reported under the same version ID that
 * CIBDCMetaDataImpl registers, which ties it to this bank.
 */
package kd.ebg.receipt.banks.cib.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 * 兴业银行业务属性配置实现类
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Display names and stored values pair by position, so 报文 stores XML and 文件 stores FILE; FILE
     * is the preselected default value.
     */
    private final static PropertyConfigItem CIB_DC_RECEIPT_FORMAT = PropertyConfigItem.builder()
            .key("CIB_DC_RECEIPT_FORMAT")
            .name("回单获取方式")
            .desc("获取回单选用的方式:\n" + "1)报文：通过XML报文获取回单信息通过套打模板生成，默认方式\n" + "2)文件：通过获取银行推送的回单zip文件包获取，需要使用金蝶银企电子回单系统.\n")
            .sourceNames(Lists.newArrayList("报文", "文件"))
            .sourceValues(Lists.newArrayList("XML", "FILE"))
            .defaultValues(Lists.newArrayList("FILE"))
            .build();

    @Override
    public String getBankVersionID() {
        return CIBDCMetaDataImpl.BANK_VERSION_ID;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList(CIB_DC_RECEIPT_FORMAT);
    }

}
