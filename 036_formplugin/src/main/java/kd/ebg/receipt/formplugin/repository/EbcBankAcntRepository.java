package kd.ebg.receipt.formplugin.repository;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.model.repository.BankAcntRepository;

import org.springframework.stereotype.Component;

/**
 * The current tenant's bank accounts (aqap_bank_acnt) as the task screens pick them: the objects
 * carry number, has_receipt and the bank version (group) and bank login as whole rows, which the
 * task builders read.
 */
@Component
public class EbcBankAcntRepository {

    private static final String BANK_ACNT_ENTITY = "aqap_bank_acnt";

    private static final String PROPERTIES = "id,number,name,group,bank_login,enable,has_receipt,custom_id";

    private final BankAcntRepository bankAcntRepository;

    public EbcBankAcntRepository(BankAcntRepository bankAcntRepository) {
        this.bankAcntRepository = bankAcntRepository;
    }

    /**
     * The tenant's account with this number, enabled or not; null when there is none.
     */
    public DynamicObject getAcntByAccno(String accno) {
        return bankAcntRepository.findDataByAccNoAndCustomId(accno, RequestContext.get().getTenantId());
    }

    /**
     * The tenant's enabled accounts of the bank login (its number) with this receipt flag.
     */
    public DynamicObject[] selectByBankLoginAndHasReceipt(String bankLoginId, boolean hasReceipt) {
        return BusinessDataServiceHelper.load(BANK_ACNT_ENTITY, PROPERTIES, QFilter.of(
                "custom_id=? and bank_login.number=? and enable=? and has_receipt=?",
                RequestContext.get().getTenantId(), bankLoginId, "1", hasReceipt ? "1" : "0").toArray());
    }

    /**
     * The tenant's enabled accounts of the bank version (its number) with this receipt flag.
     */
    public DynamicObject[] selectByBankVersionAndHasReceipt(String bankVersionId, boolean hasReceipt) {
        return BusinessDataServiceHelper.load(BANK_ACNT_ENTITY, PROPERTIES, QFilter.of(
                "custom_id=? and group.number=? and enable=? and has_receipt=?",
                RequestContext.get().getTenantId(), bankVersionId, "1", hasReceipt ? "1" : "0").toArray());
    }

    /**
     * True when the tenant has an account, enabled or not, under the bank login (its number).
     */
    public boolean exitsAcntByBankLogin(String bankLoginId) {
        return BusinessDataServiceHelper.loadSingle(BANK_ACNT_ENTITY, "id", QFilter.of(
                "custom_id=? and bank_login.number=?", RequestContext.get().getTenantId(), bankLoginId).toArray()) != null;
    }
}
