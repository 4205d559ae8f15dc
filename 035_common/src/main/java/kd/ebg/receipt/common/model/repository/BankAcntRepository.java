package kd.ebg.receipt.common.model.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.model.BankAcnt;

import org.springframework.stereotype.Component;

/**
 * Reads the bank accounts (basedata aqap_bank_acnt: number = account no, name = account name,
 * group = bank version, bank_login, enable and has_receipt "1"/"0", custom_id). An account
 * number is unique within a tenant only.
 */
@Component
public class BankAcntRepository {

    private static final String BANK_ACNT_ENTITY = "aqap_bank_acnt";

    private static final String SELECT_ALL_PROPERTIES = "id,number,name,group,group.id,group.number,bank_login,bank_login.number," +
            "enable,has_receipt,custom_id,bank_name,bank_address,area_code,acc_dept,country,province,city,swift_code," +
            "currency,bank_short_name";

    /**
     * The tenant's account with this number, enabled or not; null when there is none or the
     * number is null.
     */
    public DynamicObject findDataByAccNoAndCustomId(String accNo, String customId) {
        if (accNo == null) {
            return null;
        }
        QFilter filter = QFilter.of("number=? and custom_id=?", accNo, customId);
        return BusinessDataServiceHelper.loadSingle(BANK_ACNT_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    public DynamicObject findById(Long id) {
        if (id == null) {
            return null;
        }
        QFilter filter = new QFilter("id", "=", id);
        return BusinessDataServiceHelper.loadSingle(BANK_ACNT_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    /**
     * Enabled accounts of the tenant under the bank version.
     */
    public List<BankAcnt> findByCustomIDAndBankVersionId(String customId, String bankVersionId) {
        QFilter filter = QFilter.of("custom_id=? and group.number=? and enable=?", customId, bankVersionId, "1");
        return toBankAcnts(BusinessDataServiceHelper.load(BANK_ACNT_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray()));
    }

    /**
     * Enabled accounts of the tenant under the bank version whose receipt flag is the one given.
     */
    public List<BankAcnt> findByCustomIDAndBankVersionIdAndHasReceipt(String customId, String bankVersionId, boolean hasReceipt) {
        QFilter filter = QFilter.of("custom_id=? and group.number=? and enable=? and has_receipt=?",
                customId, bankVersionId, "1", hasReceipt ? "1" : "0");
        return toBankAcnts(BusinessDataServiceHelper.load(BANK_ACNT_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray()));
    }

    /**
     * Enabled accounts of the tenant under the bank version and bank login whose receipt flag is
     * the one given.
     */
    public List<BankAcnt> findByCustomIDAndBankVersionIdAndBankLoginIdAndHasReceipt(String customId, String bankVersionId,
                                                                                  String bankLoginId, boolean hasReceipt) {
        QFilter filter = QFilter.of("custom_id=? and group.number=? and bank_login.number=? and enable=? and has_receipt=?",
                customId, bankVersionId, bankLoginId, "1", hasReceipt ? "1" : "0");
        return toBankAcnts(BusinessDataServiceHelper.load(BANK_ACNT_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray()));
    }

    public BankAcnt toBankAcnt(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return null;
        }
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(dynamicObject.getString("number"));
        bankAcnt.setAccName(dynamicObject.getString("name"));
        bankAcnt.setBankVersionId(dynamicObject.getString("group.number"));
        bankAcnt.setBankLoginId(dynamicObject.getString("bank_login.number"));
        bankAcnt.setBankName(dynamicObject.getString("bank_name"));
        bankAcnt.setBankAddress(dynamicObject.getString("bank_address"));
        bankAcnt.setAreaCode(dynamicObject.getString("area_code"));
        bankAcnt.setAccDept(dynamicObject.getString("acc_dept"));
        bankAcnt.setCountry(dynamicObject.getString("country"));
        bankAcnt.setProvince(dynamicObject.getString("province"));
        bankAcnt.setCity(dynamicObject.getString("city"));
        bankAcnt.setSwiftCode(dynamicObject.getString("swift_code"));
        bankAcnt.setCurrency(dynamicObject.getString("currency"));
        bankAcnt.setBankShortName(dynamicObject.getString("bank_short_name"));
        // An unset flag stays null; callers check for null before reading it.
        String hasReceipt = dynamicObject.getString("has_receipt");
        if (hasReceipt != null) {
            bankAcnt.setHasReceipt("1".equals(hasReceipt));
        }
        return bankAcnt;
    }

    private List<BankAcnt> toBankAcnts(DynamicObject[] dynamicObjects) {
        List<BankAcnt> bankAcnts = new ArrayList<>(16);
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                bankAcnts.add(toBankAcnt(dynamicObject));
            }
        }
        return bankAcnts;
    }
}
