/*
 * Drives the home statistics card through a hosted screen. One test opens the card, fires its
 * links, the label click and the show-more operation, then checks the seven-day grid, the error
 * label, the chart and the forms the card opened. A second test checks that a too-long date range
 * is refused and nothing changes.
 */
package kd.ebg.receipt.formplugin;

import static kd.ebg.receipt.formplugin.ScreenEnv.YESTERDAY;
import static kd.ebg.receipt.formplugin.ScreenEnv.assertNoFailure;
import static kd.ebg.receipt.formplugin.ScreenEnv.messages;
import static kd.ebg.receipt.formplugin.ScreenEnv.open;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.control.Label;
import kd.bos.host.HostScreen;
import kd.bos.list.ListShowParameter;
import kd.ebg.receipt.formplugin.plugin.index.ReceiptTaskStatsPlugin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The home card (receipt_task_stats) over the scheduler's tasks of yesterday: XMB_LOGIN_1's two
 * accounts finished, XMB_LOGIN_2's account failed.
 */
public class HomeCardScreenTest {

    @BeforeAll
    public static void init() throws Exception {
        ScreenEnv.init();
    }

    @Test
    public void countsTheLastSevenDaysAndLinksToTheLists() throws Exception {
        HostScreen screen = open(ReceiptTaskStatsPlugin.class, "receipt_task_stats");
        screen.hyperLink("fail_task_num", "0");
        screen.hyperLink("task_num_count", "0");
        screen.click("label_receipt_stats");
        screen.operation("show_more");
        assertNoFailure(screen);
        // Grid rows run newest first, so row 0 is yesterday. The chart's categories run oldest
        // first, which puts yesterday at index 6 of 7.
        List<DynamicObject> rows = screen.getView().getModel().getEntryEntity("entryentity");
        assertEquals(7, rows.size());
        DynamicObject yesterday = rows.get(0);
        assertEquals(YESTERDAY.toString(), yesterday.getString("trans_date"));
        // Yesterday's 2 finished and 1 failed tasks, with none running, add up to 3 tasks,
        // matching the 3 receipt accounts. The failure marks the day 异常 and sets the error label
        // to 1, while the day before stays 正常.
        assertEquals(Arrays.asList(2, 1, 0, 3, 3), Arrays.asList(yesterday.getInt("success_task_num"),
                yesterday.getInt("fail_task_num"), yesterday.getInt("runing_task_num"),
                yesterday.getInt("receipt_acnt_count"), yesterday.getInt("task_num_count")));
        assertEquals("异常", yesterday.getString("download_task_status"));
        assertEquals("正常", rows.get(1).getString("task_status"));
        assertEquals("1", ((Label) screen.getView().getControl("error_count")).getText());
        HistogramChart counts = screen.getView().getControl("histogramchartap");
        assertEquals(YESTERDAY.toString(), counts.getXAxes().get(0).getCategorys().get(6));

        List<FormShowParameter> shown = screen.getView().getShownForms();
        // The first form shown is the download task list narrowed by status 11 and the day. It is
        // followed by the receipt info list, the daily stats list and a bos_list page.
        assertEquals("receipt_download_task", ((ListShowParameter) shown.get(0)).getBillFormId());
        assertEquals("11", shown.get(0).getCustomParam("status"));
        assertEquals(YESTERDAY.toString(), shown.get(0).getCustomParam("trans_date"));
        assertEquals("receipt_info", ((ListShowParameter) shown.get(1)).getBillFormId());
        assertEquals("receipt_stats_by_day", ((ListShowParameter) shown.get(2)).getBillFormId());
        assertEquals("bos_list", shown.get(3).getFormId());
    }

    @Test
    public void refusesARangeOfMoreThanSevenDays() throws Exception {
        HostScreen screen = open(ReceiptTaskStatsPlugin.class, "receipt_task_stats");
        screen.change("enddate", -1, screen.value("enddate", YESTERDAY.plusDays(3L).toString()));
        // substring(5) drops the 5-character "tip: " prefix the messages carry. After the refusal
        // the grid keeps its 7 rows and no form is opened.
        assertEquals("时间跨度不允许超过7天！", messages(screen).isEmpty() ? null : messages(screen).get(0).substring(5));
        assertEquals(7, screen.getView().getModel().getEntryRowCount("entryentity"));
        assertEquals(Collections.emptyList(), screen.getView().getShownForms());
    }
}
