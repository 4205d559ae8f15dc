/*
 * Checks ReceiptDownloadTaskRepository and DownloadTaskService on receipt_download_task rows that
 * refer to bank version (aqap_bank), login (aqap_bank_login) and account (aqap_bank_acnt) rows,
 * all saved first through newRow. The first test saves a task, finds it by version, date and
 * tenant and by account and date range, updates and reloads it, then deletes it. The second builds
 * one task row per day and shows that a second build over an overlapping range skips days already
 * saved. Both tests use a fresh suffix for the tenant and the version number, so rows from other
 * tests never match their queries.
 */
package kd.ebg.receipt.common.model.repository.receipt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.repository.BankAcntRepository;
import kd.ebg.receipt.common.model.repository.BankLoginRepository;
import kd.ebg.receipt.common.model.repository.BankVersionRepository;

import org.junit.jupiter.api.Test;

/**
 * A receipt download task goes through the host ORM stand-in: saved with its references (bank
 * version, login, account), found through them, updated and deleted. Each run uses its own
 * tenant and bank version number, so the shared in-memory database needs no cleaning.
 */
public class ReceiptDownloadTaskRepositoryTest {

    /**
     * The service below is given this same repository, so the tasks it saves are the ones these
     * finder methods query.
     */
    private final ReceiptDownloadTaskRepository taskRepository = new ReceiptDownloadTaskRepository();

    private final DownloadTaskService taskService = new DownloadTaskService(taskRepository, new ReceiptInfoRepository(),
            new BankLoginRepository(), new BankVersionRepository(), new BankAcntRepository());

    @Test
    public void taskRoundTripThroughReferences() {
        // Ten hex digits shared by the tenant T..., the bank version V... and the batch B..., so
        // each run's rows are found only through its own ids.
        String suffix = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        String tenant = "T" + suffix;
        String bankVersionId = "V" + suffix;
        LocalDate transDate = LocalDate.of(2024, 3, 5);

        // The bank, login and account rows are saved first. The task names them only by number
        // (bankVersionId, L1, 6222001), and the reads below come back with those references filled
        // in.
        DynamicObject bank = newRow("aqap_bank", "number", bankVersionId, "name", "测试银行", "enable", "1");
        DynamicObject login = newRow("aqap_bank_login", "number", "L1", "group", bank, "enable", "1", "custom_id", tenant);
        newRow("aqap_bank_acnt", "number", "6222001", "name", "测试账户", "group", bank, "bank_login", login,
                "enable", "1", "has_receipt", "1", "custom_id", tenant);

        DownloadListTask task = new DownloadListTask();
        task.setCustomNo(tenant);
        task.setBankVersionId(bankVersionId);
        task.setBankLoginId("L1");
        task.setAccNo("6222001");
        task.setTransDate(transDate);
        task.setBatchNo("B" + suffix);
        task.setStatus(TaskStatusEnum.CREATE.getId());
        task.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
        // The counters start at zero; the update later sets uploadNum to 3.
        task.setRedo(0);
        task.setReceiptNum(0);
        task.setDetailNum(0);
        task.setMatchNum(0);
        task.setUploadNum(0);
        taskService.save(task);
        // save writes the new id back into this same object, and update and findById below both
        // depend on it.
        assertNotNull(task.getId());

        // found through the reference fields bank_version.number and acc_no.number
        DynamicObject[] byVersion = taskRepository.findByBankVersionIDAndTransDateAndCustomId(bankVersionId, transDate, tenant);
        assertEquals(1, byVersion.length);
        assertEquals("6222001", byVersion[0].getString("acc_no.number"));
        assertEquals("L1", byVersion[0].getString("bank_login.number"));
        // The bank_version reference loads as a DynamicObject whose id is the one the aqap_bank
        // row got when it was saved.
        assertEquals(bank.getLong("id"), ((DynamicObject) byVersion[0].get("bank_version")).getLong("id"));
        // A range of one day on either side of the task date still finds the single task.
        assertEquals(1, taskRepository.findByAccNoAndBankVersionIDAndTransDateBetween("6222001", bankVersionId,
                transDate.minusDays(1), transDate.plusDays(1)).length);
        // The same version and date under another tenant finds nothing.
        assertEquals(0, taskRepository.findByBankVersionIDAndTransDateAndCustomId(bankVersionId, transDate, "other" + tenant).length);

        task.setStatus(TaskStatusEnum.FINISH.getId());
        task.setUploadNum(3);
        taskService.update(task);
        // Read back from the store rather than taken from the object in hand, so the asserts show
        // the update was written.
        DownloadListTask loaded = taskService.findById(task.getId());
        assertEquals(TaskStatusEnum.FINISH.getId(), loaded.getStatus().intValue());
        assertEquals(Integer.valueOf(3), loaded.getUploadNum());
        assertEquals("B" + suffix, loaded.getBatchNo());
        assertEquals(bankVersionId, loaded.getBankVersionId());
        // The task is now FINISH while its upload flag is still UN_UPLOAD, and this finder returns
        // it for that account and date.
        List<DownloadListTask> unUploaded = taskService.findUnUploadCompleteTaskByAccNoAndCustomId(tenant, "6222001", transDate, transDate);
        assertEquals(1, unUploaded.size());

        // Deleted through the host helper, not the service. Afterwards findById returns null and
        // the version query is empty.
        DeleteServiceHelper.delete("receipt_download_task", new QFilter("id", "=", task.getId()).toArray());
        assertNull(taskService.findById(task.getId()));
        assertEquals(0, taskRepository.findByBankVersionIDAndTransDateAndCustomId(bankVersionId, transDate, tenant).length);
    }

    @Test
    public void buildsTasksOnlyForDaysWithoutOne() {
        String suffix = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        String tenant = "T" + suffix;
        String bankVersionId = "V" + suffix;
        DynamicObject bank = newRow("aqap_bank", "number", bankVersionId, "name", "测试银行", "enable", "1");
        DynamicObject login = newRow("aqap_bank_login", "number", "L1", "group", bank, "enable", "1", "custom_id", tenant);
        newRow("aqap_bank_acnt", "number", "6222002", "group", bank, "bank_login", login,
                "enable", "1", "has_receipt", "1", "custom_id", tenant);
        // The builder takes the account row as read back through the repository, not the newRow
        // result.
        DynamicObject acnt = new BankAcntRepository().findDataByAccNoAndCustomId("6222002", tenant);

        List<DynamicObject> first = new java.util.ArrayList<>();
        // 1 to 2 March inclusive gives two rows, one per day. They are only added to the list,
        // which is why they are saved on the next step.
        taskService.buildReceiptTaskDynamicObjects(first, bankVersionId, LocalDate.of(2024, 3, 1), LocalDate.of(2024, 3, 2), acnt, tenant);
        assertEquals(2, first.size());
        SaveServiceHelper.save(first.toArray(new DynamicObject[0]));

        List<DynamicObject> second = new java.util.ArrayList<>();
        // 2 to 3 March overlaps the saved 2 March task, so only 3 March is built. This list is
        // never saved, so the range query still counts 2.
        taskService.buildReceiptTaskDynamicObjects(second, bankVersionId, LocalDate.of(2024, 3, 2), LocalDate.of(2024, 3, 3), acnt, tenant);
        assertEquals(1, second.size());
        assertEquals(2, taskService.findByAccNoAndBankVersionIDAndTransDateBetween("6222002", bankVersionId,
                LocalDate.of(2024, 3, 1), LocalDate.of(2024, 3, 3)).size());
    }

    /**
     * Takes pairs of field name and value and sets them in order. It returns element 0 of the save
     * result, the saved row, which carries the id that later asserts compare.
     */
    private static DynamicObject newRow(String entity, Object... fieldValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return ((DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{row}))[0];
    }
}
