package kd.ebg.receipt.common.framework.services;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.repository.BankAcntRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.stereotype.Service;

/**
 * The tenants' bank accounts (basedata aqap_bank_acnt) as BankAcnt models.
 */
@Service
public class BankAcntService {

    private final BankAcntRepository bankAcntRepository;

    public BankAcntService(BankAcntRepository bankAcntRepository) {
        this.bankAcntRepository = bankAcntRepository;
    }

    /**
     * The Spring bean, for callers that are not beans themselves.
     */
    public static BankAcntService getInstance() {
        return SpringContextUtil.getBean(BankAcntService.class);
    }

    /**
     * The tenant's account with this number, or null when there is none.
     */
    public BankAcnt selectByCustomIDAndAccNo(String accNo, String customId) {
        return bankAcntRepository.toBankAcnt(bankAcntRepository.findDataByAccNoAndCustomId(accNo, customId));
    }

    /**
     * Enabled accounts of the tenant under the bank version.
     */
    public List<BankAcnt> selectByCustomIdAndBankVersion(String customId, String bankVersionId) {
        return bankAcntRepository.findByCustomIDAndBankVersionId(customId, bankVersionId);
    }

    /**
     * Number of enabled receipt accounts of the tenant under the bank version.
     */
    public int selectReceiptAcntCountByCustomIdAndBankVersion(String customId, String bankVersionId) {
        return bankAcntRepository.findByCustomIDAndBankVersionIdAndHasReceipt(customId, bankVersionId, true).size();
    }

    /**
     * Enabled accounts of the current tenant under the bank version and login whose receipt flag
     * is the one given.
     */
    public List<BankAcnt> findByBankVersionIdAndBankLoginIdAndHasReceipt(String bankVersionId, String bankLoginId, boolean hasReceipt) {
        String customId = RequestContext.get().getTenantId();
        return bankAcntRepository.findByCustomIDAndBankVersionIdAndBankLoginIdAndHasReceipt(customId, bankVersionId, bankLoginId, hasReceipt);
    }
}
