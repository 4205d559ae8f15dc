/*
 * Converts between EBCReceiptInfo models and receipt_info rows. The finder maps a stored row
 * through toEBCReceiptInfo, while save and update write a model through pack. update looks the row
 * up by id first and falls back to save, so callers may update an info that was never stored. On
 * each write the bank version reference is resolved again from the model's bank version number.
 */
package kd.ebg.receipt.common.framework.services.receipt;

import java.time.LocalDate;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.EBCReceiptInfo;
import kd.ebg.receipt.common.model.repository.BankVersionRepository;
import kd.ebg.receipt.common.model.repository.receipt.ReceiptInfoRepository;

import org.springframework.stereotype.Service;

/**
 * The daily receipt statistics (entity receipt_info) as EBCReceiptInfo models.
 */
@Service
public class EBCReceiptInfoService {

    private final ReceiptInfoRepository receiptInfoRepository;

    private final BankVersionRepository bankVersionRepository;

    public EBCReceiptInfoService(ReceiptInfoRepository receiptInfoRepository, BankVersionRepository bankVersionRepository) {
        this.receiptInfoRepository = receiptInfoRepository;
        this.bankVersionRepository = bankVersionRepository;
    }

    /**
     * The statistics of the tenant, date and bank version, or null when there are none yet.
     */
    public EBCReceiptInfo findByCustomIdAndTransDateAndBankVersionId(String customId, LocalDate transDate, String bankVersionId) {
        return toEBCReceiptInfo(receiptInfoRepository.findByCustomIdAndTransDateAndBankVersionId(customId, transDate, bankVersionId));
    }

    /**
     * Stores a new row; the id given to it is set on the info.
     */
    public void save(EBCReceiptInfo info) {
        // The empty row comes from the repository; createtime is set only here, so update keeps
        // the original value.
        DynamicObject dynamicObject = receiptInfoRepository.newDynamicObject();
        dynamicObject.set("createtime", new Date());
        // Copying the saved id back lets a later update find this row instead of inserting
        // another.
        DynamicObject saved = receiptInfoRepository.save(pack(dynamicObject, info));
        info.setId(saved.getLong("id"));
    }

    /**
     * Writes the info onto its stored row. An info whose row is gone is stored as a new row.
     */
    public void update(EBCReceiptInfo info) {
        // An info without an id has no row to find, so it is saved as new.
        DynamicObject dynamicObject = info.getId() == null ? null : receiptInfoRepository.findOneById(info.getId());
        if (dynamicObject == null) {
            save(info);
            return;
        }
        receiptInfoRepository.update(pack(dynamicObject, info));
    }

    private DynamicObject pack(DynamicObject dynamicObject, EBCReceiptInfo info) {
        // bank_version is resolved from the model's number on every write; toEBCReceiptInfo reads
        // that number back from bank_version.number, so a round trip keeps it.
        dynamicObject.set("bank_version", bankVersionRepository.loadDynamicObjectByBankVersionID(info.getBankVersionId()));
        dynamicObject.set("trans_date", LocalDateUtil.localDate2Date(info.getEbcTransDate()));
        dynamicObject.set("batch_no", info.getBatchNo());
        dynamicObject.set("receipt_acnt_num", info.getReceiptAcntNum());
        dynamicObject.set("task_num", info.getTaskNum());
        dynamicObject.set("file_num", info.getFileNum());
        // completed_flag is written as text, so 1 becomes "1"; toEBCReceiptInfo reads it back with
        // getInt.
        dynamicObject.set("completed_flag", String.valueOf(info.getCompeletedFlag()));
        dynamicObject.set("custom_id", info.getCustomNo());
        // modifytime comes from the model rather than the clock, so the caller decides what it
        // records; a model read by toEBCReceiptInfo carries the stored value.
        dynamicObject.set("modifytime", LocalDateUtil.localDateTime2Date(info.getModifytime()));
        return dynamicObject;
    }

    /**
     * Maps a null row to null, which the finder returns when the tenant, date and bank version
     * have no statistics yet.
     */
    private EBCReceiptInfo toEBCReceiptInfo(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return null;
        }
        EBCReceiptInfo info = new EBCReceiptInfo();
        info.setId(dynamicObject.getLong("id"));
        info.setBankVersionId(dynamicObject.getString("bank_version.number"));
        info.setEbcTransDate(LocalDateUtil.date2LocalDate(dynamicObject.getDate("trans_date")));
        info.setBatchNo(dynamicObject.getString("batch_no"));
        info.setReceiptAcntNum(dynamicObject.getInt("receipt_acnt_num"));
        info.setTaskNum(dynamicObject.getInt("task_num"));
        info.setFileNum(dynamicObject.getInt("file_num"));
        info.setCompeletedFlag(dynamicObject.getInt("completed_flag"));
        info.setCustomNo(dynamicObject.getString("custom_id"));
        info.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        return info;
    }
}
