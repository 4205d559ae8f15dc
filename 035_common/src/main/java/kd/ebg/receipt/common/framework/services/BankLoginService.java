package kd.ebg.receipt.common.framework.services;

import java.util.List;

import kd.ebg.receipt.common.model.BankLogin;
import kd.ebg.receipt.common.model.repository.BankLoginRepository;

import org.springframework.stereotype.Service;

/**
 * The tenants' bank logins (basedata aqap_bank_login) as BankLogin models.
 */
@Service
public class BankLoginService {

    private final BankLoginRepository bankLoginRepository;

    public BankLoginService(BankLoginRepository bankLoginRepository) {
        this.bankLoginRepository = bankLoginRepository;
    }

    /**
     * The enabled bank logins of the tenant; tasks are created for these only.
     */
    public List<BankLogin> getByCustomId(String customId) {
        return bankLoginRepository.findEnableByCustomId(customId);
    }
}
