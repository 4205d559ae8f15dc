/*
 * Declares the one selectable property for the ZSB_DC bank version: how files returned by the bank
 * are fetched, either through the proxy program (value "1", the default) or over HTTP (value "2").
 * getAllPropertyConfigItems hands that item to the framework, and getFileMethod reads its current
 * value.
 */
package kd.ebg.receipt.banks.zsb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        // Must equal the version ID set in ZsbMetaDataImpl.metaDataInit, so that this
        // configuration binds to the same bank version.
        return "ZSB_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The list holds the single item below, so it is the only property shown for this bank.
        return Lists.newArrayList(ZSB_DC_GET_FILE_METHOD);
    }

    /**
     * sourceNames and sourceValues pair up by position, so "代理程序获取" maps to "1" and "http获取" maps
     * to "2". The default is "1", and isAccNo is false.
     */
    private static final PropertyConfigItem ZSB_DC_GET_FILE_METHOD = PropertyConfigItem.builder()
            .key("ZSB_DC_GET_FILE_METHOD")
            .name("获取银行返回的文件方式")
            .desc("获取银行返回的文件方式 \n可以使用代理程序或者http获取")
            .sourceNames(Lists.newArrayList("代理程序获取", "http获取"))
            .sourceValues(Lists.newArrayList("1","2"))
            .defaultValues(Lists.newArrayList("1"))
            .isAccNo(false).build();

    /**
     * 获取文件方式
     */
    public static String getFileMethod(){
        return ZSB_DC_GET_FILE_METHOD.getCurrentValue();
    }
}
