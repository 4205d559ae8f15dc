package kd.ebg.receipt.common.framework.services;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.receipt.common.model.receipt.BankListEntity;
import kd.ebg.receipt.common.model.repository.BankAcntRepository;
import kd.ebg.receipt.common.model.repository.BankLoginRepository;
import kd.ebg.receipt.common.model.repository.BankVersionRepository;

import org.springframework.stereotype.Service;

/**
 * The bank versions (basedata aqap_bank) a tenant uses.
 */
@Service
public class BankVersionService {

    private final BankVersionRepository bankVersionRepository;

    private final BankLoginRepository bankLoginRepository;

    private final BankAcntRepository bankAcntRepository;

    public BankVersionService(BankVersionRepository bankVersionRepository, BankLoginRepository bankLoginRepository,
                              BankAcntRepository bankAcntRepository) {
        this.bankVersionRepository = bankVersionRepository;
        this.bankLoginRepository = bankLoginRepository;
        this.bankAcntRepository = bankAcntRepository;
    }

    /**
     * The bank versions under which the tenant has at least one bank login, enabled or not, each
     * once. The enable flag is the bank version's own.
     */
    public List<BankListEntity> findByCustomId(String customId) {
        List<Long> ids = new ArrayList<>(16);
        for (DynamicObject bankLogin : bankLoginRepository.findDynamicsByCustomId(customId)) {
            Object groupId = bankLogin.get("group.id");
            if (groupId != null) {
                Long id = Long.valueOf(groupId.toString());
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        List<BankListEntity> bankListEntities = new ArrayList<>(ids.size());
        for (DynamicObject bankVersion : bankVersionRepository.loadDynamicObjectsByIDs(ids)) {
            BankListEntity entity = new BankListEntity();
            entity.setId(String.valueOf(bankVersion.getLong("id")));
            entity.setNumber(bankVersion.getString("number"));
            entity.setName(bankVersion.getString("name"));
            entity.setEnable(bankVersion.getString("enable"));
            bankListEntities.add(entity);
        }
        return bankListEntities;
    }

    /**
     * The bank version of the account with this id, or null when the account does not exist.
     */
    public DynamicObject findByAcntId(Long acntId) {
        DynamicObject acnt = bankAcntRepository.findById(acntId);
        if (acnt == null) {
            return null;
        }
        return bankVersionRepository.loadDynamicObjectByBankVersionID(acnt.getString("group.number"));
    }
}
