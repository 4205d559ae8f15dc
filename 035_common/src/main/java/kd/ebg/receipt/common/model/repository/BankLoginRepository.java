package kd.ebg.receipt.common.model.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.model.BankLogin;
import kd.ebg.receipt.common.model.BankLoginKey;

import org.springframework.stereotype.Component;

/**
 * Reads the bank logins (basedata aqap_bank_login: number = login id, name, group = bank
 * version, enable "1"/"0", custom_id). A login number is unique within a tenant only.
 */
@Component
public class BankLoginRepository {

    private static final String BANK_LOGIN_ENTITY = "aqap_bank_login";

    private static final String SELECT_ALL_PROPERTIES = "id,number,name,group,group.id,group.number,enable,custom_id";

    /**
     * The login of the key's tenant with the key's number, enabled or not; null when there is
     * none or the login id is null.
     */
    public DynamicObject findDynamicByIdAndCustomId(BankLoginKey key) {
        if (key == null || key.getBankLoginId() == null) {
            return null;
        }
        QFilter filter = QFilter.of("number=? and custom_id=?", key.getBankLoginId(), key.getCustomId());
        return BusinessDataServiceHelper.loadSingle(BANK_LOGIN_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    /**
     * The login of the key, or null when it does not exist or is disabled.
     */
    public BankLogin findEnableBankLogin(BankLoginKey key) {
        DynamicObject dynamicObject = findDynamicByIdAndCustomId(key);
        if (dynamicObject == null || !"1".equals(dynamicObject.getString("enable"))) {
            return null;
        }
        return toBankLogin(dynamicObject);
    }

    /**
     * All logins of the tenant, enabled or not.
     */
    public DynamicObject[] findDynamicsByCustomId(String customId) {
        QFilter filter = QFilter.of("custom_id=?", customId);
        return BusinessDataServiceHelper.load(BANK_LOGIN_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    /**
     * The enabled logins of the tenant.
     */
    public List<BankLogin> findEnableByCustomId(String customId) {
        QFilter filter = QFilter.of("custom_id=? and enable=?", customId, "1");
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(BANK_LOGIN_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        List<BankLogin> bankLogins = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            bankLogins.add(toBankLogin(dynamicObject));
        }
        return bankLogins;
    }

    private BankLogin toBankLogin(DynamicObject dynamicObject) {
        BankLoginKey key = new BankLoginKey();
        key.setBankLoginId(dynamicObject.getString("number"));
        key.setCustomId(dynamicObject.getString("custom_id"));
        BankLogin bankLogin = new BankLogin();
        bankLogin.setKey(key);
        bankLogin.setBankVersionId(dynamicObject.getString("group.number"));
        bankLogin.setEnable("1".equals(dynamicObject.getString("enable")));
        return bankLogin;
    }
}
