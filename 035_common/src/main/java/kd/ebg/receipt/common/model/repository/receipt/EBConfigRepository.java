package kd.ebg.receipt.common.model.repository.receipt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.model.receipt.EBConfig;

import org.springframework.stereotype.Component;

/**
 * Reads the stored settings (entity receipt_ebconfig: custom_id, bank_version (text id),
 * bank_login (text login number, '' for none), config_id, config_value).
 * <ul>
 * <li>bank-login settings: rows of (custom_id, bank_login);</li>
 * <li>system settings: bank_version "ReceiptSystem", bank_login '';</li>
 * <li>bank-business settings: bank_version = the version, bank_login = the login or ''.</li>
 * </ul>
 */
@Component
public class EBConfigRepository {

    private static final String EBCONFIG_ENTITY = "receipt_ebconfig";

    private static final String SELECT_ALL_PROPERTIES = "id,custom_id,bank_version,bank_login,config_id,config_value";

    /**
     * The tenant's settings with this key and value, of any version and login.
     */
    public List<EBConfig> findReceiptConfigByConfigIdAndValue(String customNo, String configId, String value) {
        QFilter filter = QFilter.of("custom_id=? and config_id=? and config_value=?", customNo, configId, value);
        return toEBConfigs(BusinessDataServiceHelper.load(EBCONFIG_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray()));
    }

    /**
     * All settings the tenant stored for this bank login.
     */
    public List<EBConfig> findByCustomNoAndBankLoginID(String customNo, String bankLoginID) {
        QFilter filter = QFilter.of("custom_id=? and bank_login=?", customNo, bankLoginID);
        return toEBConfigs(BusinessDataServiceHelper.load(EBCONFIG_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray()));
    }

    /**
     * The tenant's settings of this bank version that belong to no bank login (bank_login '').
     */
    public List<EBConfig> findByCustomNoAndBankVersionID(String customNo, String bankVersionID) {
        QFilter filter = QFilter.of("custom_id=? and bank_version=? and bank_login=?", customNo, bankVersionID, "");
        return toEBConfigs(BusinessDataServiceHelper.load(EBCONFIG_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray()));
    }

    private List<EBConfig> toEBConfigs(DynamicObject[] dynamicObjects) {
        List<EBConfig> configs = new ArrayList<>(16);
        if (dynamicObjects == null) {
            return configs;
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            EBConfig config = new EBConfig();
            config.setId(dynamicObject.getLong("id"));
            config.setCustomNo(dynamicObject.getString("custom_id"));
            config.setBankVersionID(dynamicObject.getString("bank_version"));
            config.setBankLoginID(dynamicObject.getString("bank_login"));
            config.setConfigID(dynamicObject.getString("config_id"));
            config.setConfigValue(dynamicObject.getString("config_value"));
            configs.add(config);
        }
        return configs;
    }
}
