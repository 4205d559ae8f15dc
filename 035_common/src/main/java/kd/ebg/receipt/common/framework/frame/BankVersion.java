/*
 * Holds the settings of one bank version: identifiers and names, flags for availability, display
 * and reconciliation, a concurrency count, login and bank configuration lists, and the classes
 * that implement its services and sequence-ID creators. It has no logic of its own; values come in
 * through the setters and are read through the getters, and Bank collects these objects in its
 * version list. Fields without an initializer, including every list and the map, stay null until
 * set, while the boolean flags start false and concurrentCount starts at 0.
 */
package kd.ebg.receipt.common.framework.frame;

import java.util.List;
import java.util.Map;

import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.atomic.IBankServiceDesc;
import kd.ebg.receipt.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.receipt.common.framework.properties.BankPropertyFunItem;
import kd.ebg.receipt.common.framework.properties.PropertyConfig;
import kd.ebg.receipt.common.model.BankConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

/**
 * 银行版本信息
 */
public class BankVersion {

    private String bankVersionID;
    private String bankVersionName;
    private String bankName;
    private String bankVersionDescription;

    private String version;
    /**
     * Starts false, so a version counts as unavailable until setAvailable(true) is called.
     */
    private boolean available = false;//是否可用
    /**
     * Starts false until setShowInJdy(true) is called.
     */
    private boolean showInJdy = false;
    /**
     * Stays 0 when never set.
     */
    private int concurrentCount;//并发查询次数
    private List<BankLoginConfig> bankLoginConfigs;//银行终端登录信息
    private List<BankConfig> bankConfigs;

    /**
     * Holds Class objects, not instances; nothing in this class creates the implementations.
     */
    private List<Class<? extends IBankService>> bizImplClasses;//银行接口实现类

    /**
     * Class objects, not instances, of the batch sequence-ID creators for this version.
     */
    private List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDClasses;

    /**
     * Class objects of the detail sequence-ID creators for this version.
     */
    private List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDClasses;

    private PropertyConfig propertyConfig;//银行属性设置

    private BankVersionMetaInfo bankVersionMetaInfo;

    // 是否支持日日对账
    private boolean isSupportReconciliation;

    /**
     * Keys are service-description interface classes and each value lists the implementation
     * classes registered under that key; stays null until setImplMap is called.
     */
    private Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap;

    /**
     * 银企联的所有接口统一在这边管理起来
     */
    private List<BankPropertyFunItem> bankPropertyFunItems;

    public boolean isSupportReconciliation() {
        return isSupportReconciliation;
    }

    public void setSupportReconciliation(boolean supportReconciliation) {
        isSupportReconciliation = supportReconciliation;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankVersionDescription() {
        return bankVersionDescription;
    }

    public void setBankVersionDescription(String bankVersionDescription) {
        this.bankVersionDescription = bankVersionDescription;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Reads the availability flag, which is false unless setAvailable(true) was called.
     */
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isShowInJdy() {
        return showInJdy;
    }

    public void setShowInJdy(boolean showInJdy) {
        this.showInJdy = showInJdy;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    /**
     * Returns the stored list itself, so callers share it with this object; the other list and map
     * getters behave the same way.
     */
    public List<BankLoginConfig> getBankLoginConfigs() {
        return bankLoginConfigs;
    }

    public void setBankLoginConfigs(List<BankLoginConfig> bankLoginConfigs) {
        this.bankLoginConfigs = bankLoginConfigs;
    }

    public List<BankConfig> getBankConfigs() {
        return bankConfigs;
    }

    public void setBankConfigs(List<BankConfig> bankConfigs) {
        this.bankConfigs = bankConfigs;
    }

    public List<Class<? extends IBankService>> getBizImplClasses() {
        return bizImplClasses;
    }

    public void setBizImplClasses(List<Class<? extends IBankService>> bizImplClasses) {
        this.bizImplClasses = bizImplClasses;
    }

    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return batchSeqIDClasses;
    }

    public void setBatchSeqIDClasses(List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDClasses) {
        this.batchSeqIDClasses = batchSeqIDClasses;
    }

    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return detailSeqIDClasses;
    }

    public void setDetailSeqIDClasses(List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDClasses) {
        this.detailSeqIDClasses = detailSeqIDClasses;
    }

    public PropertyConfig getPropertyConfig() {
        return propertyConfig;
    }

    public void setPropertyConfig(PropertyConfig propertyConfig) {
        this.propertyConfig = propertyConfig;
    }

    public BankVersionMetaInfo getBankVersionMetaInfo() {
        return bankVersionMetaInfo;
    }

    public void setBankVersionMetaInfo(BankVersionMetaInfo bankVersionMetaInfo) {
        this.bankVersionMetaInfo = bankVersionMetaInfo;
    }

    public Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> getImplMap() {
        return implMap;
    }

    public void setImplMap(Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap) {
        this.implMap = implMap;
    }

    public List<BankPropertyFunItem> getBankPropertyFunItems() {
        return bankPropertyFunItems;
    }

    public void setBankPropertyFunItems(List<BankPropertyFunItem> bankPropertyFunItems) {
        this.bankPropertyFunItems = bankPropertyFunItems;
    }
}
