/*
 * Checks the four receipt statistics lists against three finished tasks seeded for March 2021, per
 * account or bank version and per day or month. Each test opens one list, sets its filters, loads
 * a page and compares counts and percentage rates row by row. Every rate is a ratio of two counts
 * with two decimals: receipts of details, and matched or uploaded of receipts. The day lists also
 * check the refusal of an empty filter, and the bank-version month list opens a linked defect
 * list. One test checks that a range starting after today is refused.
 */
package kd.ebg.receipt.formplugin;

import static kd.ebg.receipt.formplugin.ScreenEnv.assertNoFailure;
import static kd.ebg.receipt.formplugin.ScreenEnv.messages;
import static kd.ebg.receipt.formplugin.ScreenEnv.open;
import static kd.ebg.receipt.formplugin.ScreenEnv.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.HostDatabase;
import kd.bos.host.HostScreen;
import kd.bos.list.ListShowParameter;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.formplugin.plugin.statistics.ReceiptStatisticsByAcntAndDatePlugin;
import kd.ebg.receipt.formplugin.plugin.statistics.ReceiptStatisticsByAcntAndMonthPlugin;
import kd.ebg.receipt.formplugin.plugin.statistics.ReceiptStatisticsByBankVersionAndDatePlugin;
import kd.ebg.receipt.formplugin.plugin.statistics.ReceiptStatisticsByBankVersionAndMonthPlugin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The four statistics lists over tasks of March 2021 with known counts (receipt, detail, match,
 * upload): account 6200000001 4,5,3,2 and 1,2,1,1 on the 1st and 2nd, account 6200000002 2,2,2,1 on the
 * 1st; the rates are receipts of details, matched and uploaded of receipts.
 */
public class StatisticsScreenTest {

    /**
     * The filter range covering every seeded March day, used by both monthly lists.
     */
    private static final String MARCH = "2021-03-01..2021-03-31";

    @BeforeAll
    public static void init() throws Exception {
        // Seeds three finished tasks, 301 on both days and 302 on the 1st, each with its day's
        // batch number. It then adds one t_receipt_info row per day under bank version 100.
        ScreenEnv.init();
        LocalDate first = LocalDate.of(2021, 3, 1);
        LocalDate second = LocalDate.of(2021, 3, 2);
        int finish = TaskStatusEnum.FINISH.getId();
        task("receipt_download_task", 301L, first, finish, 2, "B210301", 4, 5, 3, 2);
        task("receipt_download_task", 302L, first, finish, 2, "B210301", 2, 2, 2, 1);
        task("receipt_download_task", 301L, second, finish, 2, "B210302", 1, 2, 1, 1);
        // Each receipt info row carries an id, a date, the batch of that day's tasks and a task
        // count.
        for (Object[] info : new Object[][]{{36801L, "2021-03-01", "B210301", 2}, {36802L, "2021-03-02", "B210302", 1}}) {
            HostDatabase.execute("INSERT INTO t_receipt_info (fid, fbank_version, ftrans_date, fbatch_no, freceipt_acnt_num,"
                    + " ftask_num, ffile_num, fcustom_id) VALUES (?, 100, ?, ?, 3, ?, 0, 'demo')",
                    Arrays.asList(info[0], Date.valueOf((String) info[1]), info[2], info[3]));
        }
    }

    /**
     * BigDecimal.equals compares scale as well as value, so each expected rate such as "80.00"
     * must carry its two decimals.
     */
    private static void assertRow(DynamicObject row, int receipt, int detail, int match, int upload,
                                  String completePc, String matchPc, String uploadPc) {
        assertEquals(receipt, row.getInt("receipt_num"));
        assertEquals(detail, row.getInt("detail_num"));
        assertEquals(match, row.getInt("match_num"));
        assertEquals(upload, row.getInt("upload_num"));
        assertEquals(new BigDecimal(completePc), row.get("complete_pc"));
        assertEquals(new BigDecimal(matchPc), row.get("match_pc"));
        assertEquals(new BigDecimal(uploadPc), row.get("upload_pc"));
    }

    /**
     * A search without filters is refused first, then a bank version and a two-day range give one
     * row per task and day.
     */
    @Test
    public void byAccountAndDay() throws Exception {
        HostScreen screen = open(ReceiptStatisticsByAcntAndDatePlugin.class, "receipt_stats_by_ac_day");
        // With no filter set, the search is refused with a tip asking for a bank version, login
        // number or account.
        screen.filterInit();
        screen.search();
        screen.operation("search");
        assertEquals(Collections.singletonList("tip: 查询条件至少选择银行版本/前置机编号/银行账号中的一项"), messages(screen));
        screen.filter("bank_version", "@aqap_bank:XMB_DC");
        screen.filter("trans_date", "2021-03-01..2021-03-02");
        screen.search();
        screen.operation("search");
        screen.list(20);
        assertNoFailure(screen);
        // Only the accepted search invoked refresh; the refused one did not.
        assertEquals(Collections.singletonList("refresh"), screen.getView().getInvokedOperations());
        DynamicObjectCollection rows = screen.getLastPage();
        assertEquals(3, rows.size());
        // Rows come newest day first: 301 on the 2nd, then 301 and 302 on the 1st.
        assertEquals("301_2021-03-02", rows.get(0).getString("id"));
        assertEquals("厦门银行直联版(XMB_DC)", rows.get(1).getString("bank_version_name"));
        assertEquals("XMB_LOGIN_1", rows.get(1).getString("bank_login_name"));
        // Task 301 on the 1st: 4 receipts of 5 details gives 80.00, 3 matched of 4 receipts gives
        // 75.00, and 2 uploaded of 4 gives 50.00.
        assertRow(rows.get(1), 4, 5, 3, 2, "80.00", "75.00", "50.00");
        assertRow(rows.get(2), 2, 2, 2, 1, "100.00", "100.00", "50.00");
        // The row total is kept as text in the page cache.
        assertEquals("3", screen.getView().getPageCache().get("dataCount"));
    }

    /**
     * Account 6200000001 over March sums both days: 4+1=5 receipts, 5+2=7 details, 3+1=4 matched,
     * 2+1=3 uploaded. That gives 5/7=71.43, 4/5=80.00 and 3/5=60.00.
     */
    @Test
    public void byAccountAndMonthThroughTheGivenSql() throws Exception {
        HostScreen screen = open(ReceiptStatisticsByAcntAndMonthPlugin.class, "receipt_stats_by_ac_mon");
        screen.filterInit();
        screen.filter("acc_no", "@aqap_bank_acnt:6200000001");
        screen.filter("trans_date", MARCH);
        screen.list(20);
        assertNoFailure(screen);
        DynamicObjectCollection rows = screen.getLastPage();
        assertEquals(1, rows.size());
        // The row id joins the account number and the month.
        assertEquals("6200000001_2021-03", rows.get(0).getString("id"));
        assertEquals("2021-03", rows.get(0).getString("trans_month"));
        assertRow(rows.get(0), 5, 7, 4, 3, "71.43", "80.00", "60.00");
    }

    /**
     * Gives two day rows, the 2nd first, which has only task 301's 1,2,1,1. The 1st sums 301 and
     * 302 to 6,7,5,3, giving 6/7=85.71, 5/6=83.33 and 3/6=50.00.
     */
    @Test
    public void byBankVersionAndDaySumsEachDaysBatch() throws Exception {
        HostScreen screen = open(ReceiptStatisticsByBankVersionAndDatePlugin.class, "receipt_stats_by_bk_day");
        screen.filterInit();
        screen.filter("trans_date", "2021-03-01..2021-03-02");
        screen.list(20);
        assertNoFailure(screen);
        DynamicObjectCollection rows = screen.getLastPage();
        assertEquals(2, rows.size());
        assertRow(rows.get(0), 1, 2, 1, 1, "50.00", "100.00", "100.00");
        assertRow(rows.get(1), 6, 7, 5, 3, "85.71", "83.33", "50.00");
    }

    @Test
    public void byBankVersionAndMonthThroughTheGivenSqlAndItsLink() throws Exception {
        // All three tasks sum to 7,9,6,4, giving 7/9=77.78, 6/7=85.71 and 4/7=57.14.
        HostScreen screen = open(ReceiptStatisticsByBankVersionAndMonthPlugin.class, "receipt_stats_by_bk_mon");
        screen.filterInit();
        screen.filter("trans_date", MARCH);
        screen.list(20);
        // Clicking the first row's bank version name opens the monthly defect list, passing year,
        // month and bank version id as custom parameters.
        screen.hyperLink("bank_version_name", "#0");
        assertNoFailure(screen);
        DynamicObjectCollection rows = screen.getLastPage();
        assertEquals(1, rows.size());
        assertEquals("厦门银行直联版(XMB_DC)", rows.get(0).getString("bank_version_name"));
        assertRow(rows.get(0), 7, 9, 6, 4, "77.78", "85.71", "57.14");
        Map<String, Object> params = screen.getView().getShownForms().get(0).getCustomParams();
        assertEquals("receipt_defect_sta_by_mon", ((ListShowParameter) screen.getView().getShownForms().get(0)).getBillFormId());
        assertEquals("2021", params.get("year"));
        assertEquals("03", params.get("month"));
        assertEquals("100", params.get("bankVersionId"));
    }

    @Test
    public void refusesAStartAfterToday() throws Exception {
        LocalDate tomorrow = LocalDate.now().plusDays(1L);
        HostScreen screen = open(ReceiptStatisticsByAcntAndMonthPlugin.class, "receipt_stats_by_ac_mon");
        screen.filter("bank_version", "@aqap_bank:XMB_DC");
        screen.filter("trans_date", tomorrow + ".." + tomorrow.plusDays(3L));
        screen.list(20);
        assertEquals(Collections.singletonList("tip: 开始时间不能都大于今天"), messages(screen));
        assertTrue(screen.getLog().contains("  rows 0 of 0"), screen.getLog().toString());
    }
}
