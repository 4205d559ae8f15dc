/*
 * Turns the plug-in registry into the plain beans the screens show. getBankVersionInfoList walks
 * every bank's versions and copies each through toBankVersionInfo, which uses toPropertyConfigInfo
 * for the version's settings. getCommonBusinessConfig runs the same settings conversion on the
 * BusinessPropertyConfig bean from the Spring context. The service keeps no state of its own, so
 * each call walks the registry again.
 */
package kd.ebg.receipt.formplugin.service.info;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.common.framework.frame.Bank;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.BankVersion;
import kd.ebg.receipt.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;
import kd.ebg.receipt.common.model.BankLoginConfig;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.pojo.bizinfo.BankLoginInfo;
import kd.ebg.receipt.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.receipt.formplugin.pojo.bizinfo.BizInfo;
import kd.ebg.receipt.formplugin.pojo.bizinfo.PropertyConfigInfo;
import kd.ebg.receipt.formplugin.pojo.bizinfo.PropertyConfigItemInfo;

import org.springframework.stereotype.Service;

/**
 * What the screens show of the plug-in registry: the bank versions implemented here (one per bank
 * plug-in that BankBundleManager loaded) and the common business settings.
 */
@Service
public class InfoService {

    /**
     * Every implemented bank version, bank by bank in the order the registry holds them.
     */
    public List<BankVersionInfo> getBankVersionInfoList() {
        // 16 is only a starting capacity; the list grows with the number of versions and is empty
        // when no bank is loaded.
        List<BankVersionInfo> bankVersionInfoList = new ArrayList<>(16);
        for (Bank bank : BankBundleManager.getInstance().getBanks()) {
            for (BankVersion bankVersion : bank.getBankVersions()) {
                bankVersionInfoList.add(toBankVersionInfo(bankVersion));
            }
        }
        return bankVersionInfoList;
    }

    /**
     * The common business settings (the BusinessPropertyConfig group).
     */
    public PropertyConfigInfo getCommonBusinessConfig() {
        // The settings group is fetched from the Spring context at call time, so the context must
        // be running before this is called.
        return toPropertyConfigInfo(SpringContextUtil.getBean(BusinessPropertyConfig.class));
    }

    /**
     * Copies the version's descriptive fields and flags, then builds one BankLoginInfo per login
     * setting, one BizInfo per implementation class, and the settings group, in that order.
     */
    private BankVersionInfo toBankVersionInfo(BankVersion bankVersion) {
        BankVersionInfo info = new BankVersionInfo();
        info.setBankVersionID(bankVersion.getBankVersionID());
        info.setBankVersionName(bankVersion.getBankVersionName());
        info.setBankName(bankVersion.getBankName());
        info.setBankVersionDescription(bankVersion.getBankVersionDescription());
        info.setConcurrentCount(bankVersion.getConcurrentCount());
        info.setVersion(bankVersion.getVersion());
        info.setAvailable(bankVersion.isAvailable());
        info.setSupportReconciliation(bankVersion.isSupportReconciliation());
        List<BankLoginInfo> logins = new ArrayList<>(16);
        for (BankLoginConfig config : bankVersion.getBankLoginConfigs()) {
            BankLoginInfo login = new BankLoginInfo();
            // A login setting without a key yields a login with a null key instead of failing;
            // otherwise the key's bank config id becomes the login key.
            login.setKey(config.getKey() == null ? null : config.getKey().getBankConfigId());
            login.setName(config.getName());
            logins.add(login);
        }
        info.setLogins(logins);
        List<BizInfo> bizs = new ArrayList<>(16);
        bankVersion.getBizImplClasses().forEach(implClass -> {
            BizInfo biz = new BizInfo();
            biz.setImplClassName(implClass.getName());
            bizs.add(biz);
        });
        info.setInfoBizs(bizs);
        // A version without a property config gets null here rather than an empty group, through
        // the guard in toPropertyConfigInfo.
        info.setPropertyConfigInfo(toPropertyConfigInfo(bankVersion.getPropertyConfig()));
        return info;
    }

    private PropertyConfigInfo toPropertyConfigInfo(PropertyConfig config) {
        if (config == null) {
            return null;
        }
        PropertyConfigInfo info = new PropertyConfigInfo();
        info.setPropertyConfigID(config.getPropertyConfigID());
        info.setConfigName(config.getConfigName());
        List<PropertyConfigItemInfo> items = new ArrayList<>(16);
        // Items keep the order that getAllPropertyConfigItems returns. Each attribute is copied
        // one for one, without checks.
        for (PropertyConfigItem item : config.getAllPropertyConfigItems()) {
            PropertyConfigItemInfo itemInfo = new PropertyConfigItemInfo();
            itemInfo.setKey(item.getKey());
            itemInfo.setName(item.getName());
            itemInfo.setDesc(item.getDesc());
            itemInfo.setType(item.getType());
            itemInfo.setInputType(item.getInputType());
            itemInfo.setDefaultValues(item.getDefaultValues());
            itemInfo.setSourceNames(item.getSourceNames());
            itemInfo.setSourceValues(item.getSourceValues());
            itemInfo.setMinValueNum(item.getMinValueNum());
            itemInfo.setMaxValueNum(item.getMaxValueNum());
            itemInfo.setMustInput(item.isMustInput());
            itemInfo.setReadonly(item.isReadonly());
            items.add(itemInfo);
        }
        info.setConfigItems(items);
        return info;
    }
}
