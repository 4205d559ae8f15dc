/*
 * One test carries a task through download and integrity, then runs the match stage and checks the
 * stored results. These are the task's counters, each detail row, the JSON rows in
 * receipt_info_json and the day's receipt-info statistics. The account lists two files: one in the
 * name pattern of PipelineTestEnv.fileName and one outside it. The two are told apart by file name
 * while the details are checked.
 */
package kd.ebg.receipt.business.receipt.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskFactory;
import kd.ebg.receipt.business.receipt.testbank.TestBank;
import kd.ebg.receipt.common.constant.CosmicConstants;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoService;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.receipt.EBCReceiptInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The match task: a checked task's receipts get their JSON (from the bank's file-name parser)
 * and match flag, the task is FINISH and the day's statistics are refreshed. A file the parser
 * cannot read stays unmatched.
 */
public class MatchTaskTest {

    /**
     * A day of its own, different from the integrity test's, so each test's task and statistics
     * rows stay apart.
     */
    private static final LocalDate DAY = LocalDate.of(2024, 3, 7);

    @BeforeAll
    public static void init() throws Exception {
        PipelineTestEnv.init();
    }

    @Test
    public void matchesReceiptsAndFinishes() {
        String tenant = PipelineTestEnv.newTenant();
        PipelineTestEnv.account(tenant, PipelineTestEnv.login(tenant, "L1"), "6222501", true);
        // This name follows fileName's pattern, so the test bank parser can read it. The second
        // name in the list below does not follow it.
        String parsed = PipelineTestEnv.fileName("6222501", DAY, "R1");
        TestBank.FILES.put("6222501", Arrays.asList(parsed, "6222501_x_notadate.pdf"));
        DownloadListTask task = PipelineTestEnv.saveTask(tenant, "L1", "6222501", DAY, TaskStatus.CREATE.getId());
        // Called before any stage, with the same tenant, bank version, batch and day that the
        // receipt-info lookup at the end uses.
        ReceiptCommonAipUtil.handleReceiptInfo(tenant, TestBank.VERSION_ID, task.getBatchNo(), DAY);
        run(HandlerType.DOWNLOAD.getName(), task);
        run(HandlerType.INTEGRITY.getName(), task);

        // The match stage runs only after integrity has brought the task to CHECKED.
        run(HandlerType.MATCH.getName(), task);

        DownloadListTask loaded = PipelineTestEnv.loadTask(task.getId());
        assertEquals(TaskStatus.FINISH.getId(), loaded.getStatus().intValue());
        // Two receipts because both files were listed and downloaded. Only one matched, because
        // only one name could be parsed.
        assertEquals(2, loaded.getReceiptNum().intValue());
        assertEquals(1, loaded.getMatchNum().intValue());
        // Every detail reaches FINISH, whether or not it matched.
        for (DownloadListDetail detail : SpringContextUtil.getBean(DownloadListDetailService.class).selectByRefId(task.getId())) {
            assertEquals(TaskStatus.FINISH.getId(), detail.getStatus().intValue());
            // The JSON rows are looked up by the detail's id. A matched detail has one row and an
            // unmatched one has none.
            DynamicObject[] jsonRows = BusinessDataServiceHelper.load("receipt_info_json", "detail_id,json",
                    new QFilter("detail_id", "=", detail.getId()).toArray());
            if (parsed.equals(detail.getFileName())) {
                assertEquals(MatchStatusEnum.SUCCESS.getId(), detail.getMatchFlag().intValue());
                assertEquals(1, jsonRows.length);
                JSONObject json = JSONObject.parseObject(jsonRows[0].getString("json"));
                // Position 0 of the default key array carries the account number and position 5
                // carries the receipt number. Both are the values put into fileName above.
                assertEquals("6222501", json.getString(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0]));
                assertEquals("R1", json.getString(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5]));
            } else {
                // The unparsed file keeps any flag other than SUCCESS and gets no JSON row.
                assertTrue(detail.getMatchFlag() != MatchStatusEnum.SUCCESS.getId());
                assertEquals(0, jsonRows.length);
            }
        }
        EBCReceiptInfo receiptInfo = SpringContextUtil.getBean(EBCReceiptInfoService.class)
                .findByCustomIdAndTransDateAndBankVersionId(tenant, DAY, TestBank.VERSION_ID);
        // The file count covers both files, matched or not. The completed flag is 1 once the task
        // is FINISH.
        assertEquals(2, receiptInfo.getFileNum());
        assertEquals(1, receiptInfo.getCompeletedFlag());
    }

    private static void run(String type, DownloadListTask task) {
        TaskFactory.getTask(PipelineTestEnv.request(type, task)).run();
    }
}
