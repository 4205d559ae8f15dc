/*
 * Drives a dashboard form that summarises bank receipt download tasks per day for the current
 * tenant and its bank versions. When the form's data is created and whenever the end date changes,
 * it rebuilds two histograms and an entry grid. Each chart and grid row comes from per-day
 * aggregate queries over receipt_download_task and receipt_info. The start and end dates live in
 * the form model and are mirrored as epoch-millisecond strings in the parent view's page cache, so
 * a reopened form restores the last range. Clicking a grid cell or the stats label opens a
 * filtered list page for the clicked date or the current range.
 */
package kd.ebg.receipt.formplugin.plugin.index;

import com.google.common.collect.Maps;
import com.kingdee.bos.qing.util.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.Position;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.DetailDownloadStatusEnum;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.core.utils.DateUtil;
import kd.ebg.receipt.common.framework.services.BankVersionService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.BankListEntity;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.plugin.util.ShowPageUtil;
import kd.ebg.receipt.formplugin.pojo.receipt.ReceiptNumGroup;
import kd.ebg.receipt.formplugin.pojo.receipt.ReceiptPcGroup;
import kd.ebg.receipt.formplugin.util.ReceiptStatisticsUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles hyperlink clicks in the grid and click events on the stats label; both listeners are
 * attached in registerListener.
 */
public class ReceiptTaskStatsPlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    /**
     * Looked up once from the Spring context when the plugin instance is built; it supplies the
     * bank versions whose ids limit every query.
     */
    private BankVersionService bankVersionService = SpringContextUtil.getBean(BankVersionService.class);

    @Override
    public void registerListener(EventObject e) {
        // The label is dereferenced without a null check, so the form must contain
        // label_receipt_stats; the grid is optional.
        Label label = this.getView().getControl("label_receipt_stats");
        label.addClickListener(this);

        EntryGrid entryGrid = this.getView().getControl("entryentity");
        if (entryGrid != null) {
            entryGrid.addHyperClickListener(this);
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(8);
        // Turns the clicked row back into its date string using the "rowindex" + row key that
        // loadData wrote into this page's cache for each row.
        String dateStr = getPageCache().get("rowindex" + evt.getRowIndex());
        customParams.put("trans_date", dateStr);
        // The two totals columns come from receipt_info, so they open that list filtered by date
        // only; every other column opens the download task list.
        if(StringUtils.equals("receipt_acnt_count", evt.getFieldName()) || StringUtils.equals("task_num_count", evt.getFieldName())){
            ShowPageUtil.showListPage("receipt_info", customParams, this.getView());
        }else{
            switch (evt.getFieldName()) {
                case "runing_task_num": {
                    // The running column passes the literal status "-1" rather than an enum id,
                    // leaving the list page to decide how to interpret it.
                    customParams.put("status", "-1");
                    break;
                }
                case "fail_task_num": {
                    customParams.put("status", TaskStatusEnum.FAILED.getId() + "");
                    break;
                }
                case "success_task_num": {
                    customParams.put("status", TaskStatusEnum.FINISH.getId() + "");
                    break;
                }
                case "detail_success_num": {
                    // Field names not listed in this switch, such as trans_date, add no extra
                    // filter and open the task list filtered by date alone.
                    customParams.put("detail_flag", DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId() + "");
                    break;
                }
            }
            ShowPageUtil.showListPage("receipt_download_task", customParams, this.getView());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Label) {
            Label label = (Label) evt.getSource();

            Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(8);
            // A null start date means no range has been set yet, so the same default window that
            // fillDefaultValue and getDateList use is computed here.
            if (getModel().getValue("startdate") == null) {
                // 组件初次加载时，默认加载近7日的统计信息
                Date defaultEndDate = DateUtil.getLastDay(new Date(), 1);
                // The end date comes from getLastDay(now, 1) and the start from getLastDay(end,
                // 6), which gives the window the code's own comment calls the last seven days.
                Date defaultStartDate = DateUtil.getLastDay(defaultEndDate, 6);
                customParams.put("trans_date_end", defaultEndDate);
                customParams.put("trans_date_start", defaultStartDate);
            } else {
                customParams.put("trans_date_end", getModel().getValue("enddate"));
                customParams.put("trans_date_start", getModel().getValue("startdate"));
            }

            // Only the label whose operation key is show_receipt_stats opens the per-day page;
            // clicks on other labels still build the parameters but do nothing with them.
            if (StringUtils.equals("show_receipt_stats", label.getOperationKey())) {
                ShowPageUtil.showListPage("receipt_stats_by_day", customParams, this.getView());
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // show_more opens the whole download task list, with no filter, in a new main tab.
        if ("show_more".equals(formOperate.getOperateKey())) {
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setFormId("bos_list");
            showParameter.setBillFormId("receipt_download_task");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Defaults must be filled first because drawChart and loadData both read startdate and
        // enddate from the model through getDateList.
        fillDefaultValue();
        drawChart();
        loadData();
    }

    private void fillDefaultValue() {
        String startDateStr = getFromParentPageCache("startdate");
        String endDateStr = getFromParentPageCache("enddate");
        // If either cached value is missing or blank, both dates fall back to the default window;
        // a half-present cached range is ignored.
        if (StringUtils.isBlank(startDateStr) || StringUtils.isBlank(endDateStr)) {
            Date defaultEndDate = DateUtil.getLastDay(new Date(), 1);
            Date defaultStartDate = DateUtil.getLastDay(defaultEndDate, 6);
            getModel().setValue("startdate", defaultStartDate);
            getModel().setValue("enddate", defaultEndDate);
        } else {
            // The cached strings are epoch milliseconds written by propertyChanged; a non-numeric
            // value would make Long.parseLong throw NumberFormatException.
            this.getModel().setValue("startdate", new Date(Long.parseLong(startDateStr)));
            this.getModel().setValue("enddate", new Date(Long.parseLong(endDateStr)));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String key = e.getProperty().getName();
        // Every non-null change to either date is written to the parent cache, so the range
        // survives when the form is created again under the same parent.
        if ("startdate".equals(key) || "enddate".equals(key)) {
            Date date = (Date) getModel().getValue(key);
            if (date != null) {
                putIntoParentPageCache(key, String.valueOf(date.getTime()));
            }
        }

        if ("enddate".equals(key)) {
            // 结束日期需要把时间变成 23:59:59
            String endStartStr = DateUtil.formatDate((Date) getModel().getValue("enddate"), "yyyy-MM-dd");
            endStartStr = endStartStr + " 23:59:59";
            this.getModel().setValue("enddate", DateUtil.string2Date(endStartStr, "yyyy-MM-dd HH:mm:ss"));

            // 如果时间跨度 > 7天，则提示
            long dayDiff = DateUtil.getDayDiff((Date) getModel().getValue("startdate"),
                    (Date) getModel().getValue("enddate"));
            // For example, with a start on day D and an end on day D+9, the difference exceeds 7,
            // so only a tip is shown and the charts and grid keep their old data.
            if (dayDiff > 7) {
                getView().showTipNotification("时间跨度不允许超过7天！");
                return;
            }
            // Only an end-date change triggers a redraw; changing the start date alone just
            // updates the cache.
            drawChart();
            loadData();
        }
    }

    private void loadData() {
        String customID = RequestContext.get().getTenantId();
        // With no bank versions for the tenant the method returns before touching the grid, so
        // rows and the error count from an earlier load stay as they were.
        List<Long> bankVersionIds = getAllEnableBankVersionIds(customID);
        if (CollectionUtils.isEmpty(bankVersionIds)) {
            // 当前没有银行版本
            return;
        }
        // The first two filters are shared by both queries for every day; slot 2 is replaced in
        // each iteration with that day's time bounds.
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("custom_id", "=", customID);
        qFilters[1] = new QFilter("bank_version.id", "in", bankVersionIds);

        List<Date> dates = getDateList();
        if (CollectionUtils.isNotEmpty(dates)) {
            // Reversing puts the newest date in grid row 0, so cached row keys count from the
            // latest day downward.
            Collections.reverse(dates);
            // 最新日期的放在最前面
            // 数据加载，每个日期查一次库

            // 异常的任务数标红，没有异常则为绿色
            int errorCount = 0;

            // Existing rows are cleared first and then exactly one row is created per date;
            // rowIndex maps loop position i to the created row.
            this.getModel().deleteEntryData("entryentity");
            int rowCount = dates.size();
            int[] rowIndex = this.getModel().batchCreateNewEntryRow("entryentity", rowCount);
            List<CellStyle> cellStyles = new ArrayList<>(16);
            for (int i = 0; i < rowCount; i++) {
                String dateStr = DateUtil.formatDate(dates.get(i), "yyyy-MM-dd");
                // Bounds the day from its first to its last time, using the LocalDateUtil helpers,
                // so that both queries aggregate exactly one calendar day.
                qFilters[2] = QFilter.of("trans_date>= ? and trans_date<=?",
                        LocalDateUtil.getFirstTimeByDate(dates.get(i)), LocalDateUtil.getLastTimeByDate(dates.get(i)));

                // Sums per-record account and task counts from receipt_info for this tenant, bank
                // versions and day.
                DynamicObject taskNumResult = QueryServiceHelper.queryOne("receipt_info",
                        "sum(receipt_acnt_num) as receipt_acnt_count, sum(task_num) as task_num_count",
                        qFilters);

                int successStatus = TaskStatus.FINISH.getId();
                int failStatus = TaskStatus.FAILED.getId();
                int detailSuccessStatus = DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId();
                // One pass over the day's tasks counts success, failure, everything else as
                // running, and detail-download success, by comparing status and detail_flag to the
                // enum ids embedded as quoted strings.
                DynamicObject statusNumResult =
                        QueryServiceHelper.queryOne("receipt_download_task",
                                "sum(case when status='" + successStatus + "' then 1 else 0 end) as success_task_num, " +
                                        " sum(case when status='" + failStatus + "'  then 1 else 0 end) as fail_task_num, " +
                                        " sum(case when (status != '" + successStatus + "' and status != '" + failStatus
                                        + "') then 1 else 0 end) as runing_task_num, " +
                                        " sum(case when detail_flag='" + detailSuccessStatus + "'  then 1 else 0 end) as detail_success_num ",
                                qFilters);

                int receipt_acnt_count = taskNumResult.getInt("receipt_acnt_count");
                int task_num_count = taskNumResult.getInt("task_num_count");
                int success_task_num = statusNumResult.getInt("success_task_num");
                int detail_success_num = statusNumResult.getInt("detail_success_num");

                this.getModel().setValue("trans_date", dateStr, rowIndex[i]);
                // Keyed by loop position, which matches the grid row index that hyperLinkClick
                // receives.
                this.getPageCache().put("rowindex" + i, dateStr);
                this.getModel().setValue("runing_task_num", statusNumResult.getInt("runing_task_num"), rowIndex[i]);
                this.getModel().setValue("fail_task_num", statusNumResult.getInt("fail_task_num"), rowIndex[i]);
                this.getModel().setValue("success_task_num", success_task_num, rowIndex[i]);
                this.getModel().setValue("receipt_acnt_count", receipt_acnt_count, rowIndex[i]);
                this.getModel().setValue("task_num_count", task_num_count, rowIndex[i]);
                this.getModel().setValue("detail_success_num", detail_success_num, rowIndex[i]);

                // A day is normal on receipts when the account total does not exceed the task
                // total; for example 10 accounts with 12 tasks is normal.
                boolean receipt_task_status = receipt_acnt_count <= task_num_count;
                this.getModel().setValue("receipt_task_status", receipt_task_status ? "正常" : "异常", rowIndex[i]);

                // Detail and download status require exact equality with the task total.
                boolean detail_task_status = detail_success_num == task_num_count;
                this.getModel().setValue("detail_task_status", detail_task_status ? "正常" : "异常", rowIndex[i]);

                boolean download_task_status = success_task_num == task_num_count;
                this.getModel().setValue("download_task_status", download_task_status ? "正常" : "异常", rowIndex[i]);

                // For example, with 12 tasks, 12 detail successes and 11 successful tasks, the
                // download check fails, so the row is marked 异常 and counts as one error day.
                boolean task_status = (receipt_task_status && download_task_status && detail_task_status);
                this.getModel().setValue("task_status", task_status ? "正常" : "异常", rowIndex[i]);
                if (!task_status) {
                    errorCount++;
                }
            }

            // Shows the number of abnormal days in red, or in green when it is zero, by pushing a
            // font-colour change into the control metadata.
            Label label = this.getControl("error_count");
            label.setText(errorCount + "");
            Map<String, Object> ctrl = Maps.newHashMapWithExpectedSize(16);
            if (errorCount > 0) {
                ctrl.put("fc", "red");
            } else {
                ctrl.put("fc", "#3F7F00");
            }

            this.getView().updateControlMetadata("error_count", ctrl);

            EntryGrid entryGrid = this.getView().getControl("entryentity");
            // Applies whatever cell styles were collected in this loop to the grid.
            entryGrid.setCellStyle(cellStyles);

        }
    }

    /**
     * Resets one histogram control and gives it a date category X axis and a value Y axis with the
     * given title; series are added later by the caller.
     */
    private HistogramChart buildHistogramChart(String key, String yName, List<String> categories) {
        //1.获取图表控件
        HistogramChart customchart = this.getControl(key);
        // Clearing first keeps series and axes from earlier redraws from piling up on the same
        // control.
        customchart.clearData();

        /**
         * 添加坐标轴,X轴默认为类目,Y轴默认为值轴,如果除非使用新类型图表，
         * 不建议对坐标轴类型进行更改
         */
        Axis categoryAxis = createCategoryAxis(key, ResManager.loadKDString("日期","ReceiptStatisticsPlugin_0","ebg-receipt-formplugin",new Object[0]), true);//横坐标
        // The yName text is passed as the default string for the resource lookup, so both charts
        // share one resource key but show their own titles.
        createValueAxis(key, ResManager.loadKDString(yName,"ReceiptStatisticsPlugin_1","ebg-receipt-formplugin",new Object[0]), false);//纵坐标
        //2.设置分类字段
        categoryAxis.setCategorys(categories);

        return customchart;
    }

    /**
     * 绘制日对账统计图表， 时间跨度最大为7天
     */
    private void drawChart() {
        // Two histogram controls: numberKey holds raw counts and pcKey holds completeness
        // percentages.
        String numberKey = "histogramchartap";
        String pcKey = "histogramchartap1";
        List<String> categories = new ArrayList<>(16);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        List<Date> dates = getDateList();
        // Categories are built in ascending date order, unlike the grid, which lists the newest
        // day first.
        dates.forEach(monthStartDate -> categories.add(format.format(monthStartDate)));

        HistogramChart numberChart = buildHistogramChart(numberKey, "数量(个)", categories);
        HistogramChart pcChart = buildHistogramChart(pcKey, "完整率(%)", categories);

        Map<ReceiptNumGroup, List<Number>> numData  = new LinkedHashMap<>();
        Map<ReceiptPcGroup, List<Number>> pcData  = new LinkedHashMap<>();

        // getData fills both maps with one value per date, in the same order as categories, so
        // each bar lines up with its date label.
        getData(dates, numData, pcData);
        // LinkedHashMap 保持分组的定义顺序，系列按此顺序绘制
        numData.forEach((group, data) -> createBarSeries(numberKey, group.groupName, data, group.color));
        pcData.forEach((group, data) -> createBarSeries(pcKey, group.groupName, data, group.color));

        refreshHistogramChart(numberChart);
        refreshHistogramChart(pcChart);
    }

    private void refreshHistogramChart(HistogramChart histogramChart1) {
        histogramChart1.setMargin(Position.top, "50px");
        histogramChart1.refresh();
    }

    /**
     * Fills one list per series group, with index i holding the value for dates.get(i); both maps
     * must be empty on entry, since existing lists are replaced.
     */
    private void getData(List<Date> dates, Map<ReceiptNumGroup, List<Number>> sortedData1, Map<ReceiptPcGroup, List<Number>> sortedData2) {
        QFilter[] qFilters = new QFilter[3];
        String customID = RequestContext.get().getTenantId();
        qFilters[0] = new QFilter("custom_id", "=", customID);
        List<Long> bankVersionIdList = this.getAllEnableBankVersionIds(customID);
        qFilters[1] = new QFilter("bank_version.id", "in", bankVersionIdList); // 对应银行

        List<ReceiptNumGroup> groups = this.getReceiptNumGroups();
        for (ReceiptNumGroup group : groups) {
            List<Number> initialBillCountList = new ArrayList<>(dates.size());
            // Lists are created before querying so that every group gets exactly dates.size()
            // values even on days with no data.
            sortedData1.put(group, initialBillCountList);
        }

        List<ReceiptPcGroup> groups2 = this.getReceiptPcGroups();
        for (ReceiptPcGroup pcGroup : groups2) {
            List<Number> initialBillCountList = new ArrayList<>(dates.size());
            sortedData2.put(pcGroup, initialBillCountList);
        }

        for (Date date : dates) {
            qFilters[2] = QFilter.of("trans_date>= ? and trans_date<=?",
                    LocalDateUtil.getFirstTimeByDate(date), LocalDateUtil.getLastTimeByDate(date));

            // Sums the four task counters for the tenant, bank versions and one day.
            DynamicObjectCollection statistics = QueryServiceHelper.query("receipt_download_task",
                    "sum(receipt_num ) as receipt_num, sum(detail_num) as detail_num, sum(match_num) as match_num, sum(upload_num) as upload_num",
                    qFilters);
            for (ReceiptNumGroup group : groups) {
                // Each count group reads the aggregate column named by its fieldName; an empty
                // result counts as 0.
                sortedData1.get(group).add(statistics.size() > 0 ? statistics.get(0).getInt(group.fieldName) : 0);
            }
            int receipt_num = statistics.size() > 0 ? statistics.get(0).getInt("receipt_num") : 0;
            int detail_num = statistics.size() > 0 ? statistics.get(0).getInt("detail_num") : 0;
            int upload_num = statistics.size() > 0 ? statistics.get(0).getInt("upload_num") : 0;
            int match_num = statistics.size() > 0 ? statistics.get(0).getInt("match_num") : 0;

            // Each percentage group maps to one pair of the day's sums passed to
            // ReceiptStatisticsUtil.getPcResult; a group with any other fieldName gets 0.
            for (ReceiptPcGroup group : groups2) {
                Number number = 0;
                if ("download_pc".equals(group.fieldName)) {
                    number = ReceiptStatisticsUtil.getPcResult(receipt_num, detail_num);
                } else if ("match_pc".equals(group.fieldName)) {
                    number = ReceiptStatisticsUtil.getPcResult(match_num, receipt_num);
                } else if ("upload_pc".equals(group.fieldName)) {
                    number = ReceiptStatisticsUtil.getPcResult(upload_num, receipt_num);
                }
                sortedData2.get(group).add(number);
            }
        }
    }

    /**
     * Builds the same per-group count lists as the other getData overload, but in a HashMap, so
     * the order of groups is not kept.
     */
    private Map<ReceiptNumGroup, List<Number>> getData(List<Date> dates) {
        QFilter[] qFilters = new QFilter[3];
        String customID = RequestContext.get().getTenantId();
        qFilters[0] = new QFilter("custom_id", "=", customID);
        List<Long> bankVersionIdList = this.getAllEnableBankVersionIds(customID);
        qFilters[1] = new QFilter("bank_version.id", "in", bankVersionIdList); // 对应银行

        List<ReceiptNumGroup> groups = this.getReceiptNumGroups();
        Map<ReceiptNumGroup, List<Number>> summaryResult = Maps.newHashMapWithExpectedSize(16);
        for (ReceiptNumGroup group : groups) {
            List<Number> initialBillCountList = new ArrayList<>(dates.size());
            summaryResult.put(group, initialBillCountList);
        }

        for (Date date : dates) {
            qFilters[2] = QFilter.of("trans_date>= ? and trans_date<=?",
                    LocalDateUtil.getFirstTimeByDate(date), LocalDateUtil.getLastTimeByDate(date));

            DynamicObjectCollection statistics = QueryServiceHelper.query("receipt_download_task",
                    "sum(receipt_num) as receipt_num, sum(detail_num) as detail_num, sum(match_num) as match_num, sum(upload_num) as upload_num",
                    qFilters);
            for (ReceiptNumGroup group : groups) {
                summaryResult.get(group).add(statistics.size() > 0 ? statistics.get(0).getInt(group.fieldName) : 0);
            }
        }

        return summaryResult;
    }


    /**
     * Returns null rather than an empty list when the tenant has no bank versions; ids are parsed
     * from the entity's string id, so a non-numeric id throws.
     */
    private List<Long> getAllEnableBankVersionIds(String customId) {
        List<Long> bankVersionIdList = null;
        List<BankListEntity> bankVersionList = bankVersionService.findByCustomId(customId);
        if (CollectionUtils.isEmpty(bankVersionList)) {
            return null;
        }
        bankVersionIdList = new ArrayList<>(16);
        for (BankListEntity bankListEntity : bankVersionList) {
            bankVersionIdList.add(Long.parseLong(bankListEntity.getId()));
        }
        return bankVersionIdList;
    }


    /**
     * 获取数量统计部分，绘制图表时的系列分组信息
     */
    private List<ReceiptNumGroup> getReceiptNumGroups() {
        return ReceiptNumGroup.getDefaultGroups();
    }

    /**
     * 获取完整率统计部分，绘制图表时的系列分组信息
     */
    private List<ReceiptPcGroup> getReceiptPcGroups() {
        return ReceiptPcGroup.getDefaultGroups();
    }

    /**
     * Lists each day from start to end inclusive, in ascending order, stepping by
     * DateUtil.getNextDay.
     */
    private List<Date> getDateList() {
        Date startDate = (Date) getModel().getValue("startdate");
        Date endDate = (Date) getModel().getValue("enddate");

        // Defaults apply only when both dates are missing; if just one is null the list comes back
        // empty and the chart and grid draw no days.
        if (startDate == null && endDate == null) {
            endDate = DateUtil.getLastDay(new Date(), 1);
            startDate = DateUtil.getLastDay(endDate, 6);
        }

        List<Date> dates = new ArrayList<>(16);
        Date date = startDate;
        if (Objects.nonNull(date) && Objects.nonNull(endDate)) {
            // Because enddate is pushed to 23:59:59, a start at midnight of day D and an end on
            // D+6 yields seven entries, D through D+6.
            while (date.getTime() <= endDate.getTime()) {
                dates.add(date);
                date = DateUtil.getNextDay(date,1);
            }
        }
        return dates;
    }

    /**
     * Fetches the chart control anew on each call rather than holding a reference.
     */
    private HistogramChart getMainChart(String key) {
        return this.getControl(key);
    }

    /**
     * 创建类目轴
     *
     * @param key  图表控件标识
     * @param name 坐标轴名称
     * @param isX  传true为x轴,其他的为y轴
     */
    private Axis createCategoryAxis(String key, String name, boolean isX) {
        // The isX flag selects which axis is created; the tick settings and line colour are
        // applied the same way to either.
        Axis axis = null;
        if (isX) {
            axis = getMainChart(key).createXAxis(name, AxisType.category);
        } else {
            axis = getMainChart(key).createYAxis(name, AxisType.category);
        }
        Map<String, Object> axisTick = Maps.newHashMapWithExpectedSize(16);
        // Ticks are hidden on the category axis while interval 0 is still set for them.
        axisTick.put("interval", 0);
        axisTick.put("show", false);
        axis.setPropValue("axisTick", axisTick);
        setLineColor(axis, "#999999");
        return axis;
    }

    private Axis createValueAxis(String key, String name, boolean isX) {
        Axis axis = null;
        if (isX) {
            axis = getMainChart(key).createXAxis(name, AxisType.value);
        } else {
            axis = getMainChart(key).createYAxis(name, AxisType.value);
        }
        Map<String, Object> axisTick = Maps.newHashMapWithExpectedSize(16);
        axisTick.put("show", false);
        axis.setPropValue("axisTick", axisTick);
        // Value axes draw dotted light-grey split lines across the chart area.
        Map<String, Object> splitLine = Maps.newHashMapWithExpectedSize(16);
        Map<String, Object> lineStyle = Maps.newHashMapWithExpectedSize(16);
        lineStyle.put("type", "dotted");
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);
        axis.setPropValue("splitLine", splitLine);
        setLineColor(axis, "#999999");
        // Tooltips are enabled as a side effect of creating a value axis, so every chart built by
        // buildHistogramChart shows them.
        getMainChart(key).setShowTooltip(true);
        return axis;
    }

    /**
     * 创建一组bar柱子
     *
     * @param color  柱子的颜色
     */
    private void createBarSeries(String key, String name, List<Number> values, String color) {
        // Each call adds a new series to the chart; the values must be in the same order as the
        // category list to match their date labels.
        BarSeries barSeries = getMainChart(key).createBarSeries(name);
        barSeries.setBarWidth("18px");
        barSeries.setColor(color);
        barSeries.setAnimationDuration(2000);
        barSeries.setData(values.toArray(new Number[0]));
    }

    /**
     * 设置线条颜色
     */
    private void setLineColor(Axis axix, String color) {
        Map<String, Object> axisLineMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, Object> lineStyleMap = Maps.newHashMapWithExpectedSize(16);
        lineStyleMap.put("color", color);// 坐标轴颜色
        axisLineMap.put("lineStyle", lineStyleMap);
        // Sets the axisLine property to a nested map holding lineStyle and its colour.
        axix.setPropValue("axisLine", axisLineMap);
    }

    /**
     * Reads from the parent view's page cache under the key class simple name, a dash, then key;
     * it returns null when the form has no parent view.
     */
    private String getFromParentPageCache(String key) {
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            IPageCache pageCache = (IPageCache) parentView.getService(IPageCache.class);
            return pageCache.get(this.getClass().getSimpleName() + "-" + key);
        }
        return null;
    }

    /**
     * 数据添加到父页面的pageCache中
     *
     * @param key   键
     * @param value 值
     */
    private void putIntoParentPageCache(String key, String value) {
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            IPageCache pageCache = (IPageCache) parentView.getService(IPageCache.class);
            // The key prefix matches getFromParentPageCache, so values written here are what
            // fillDefaultValue reads back; with no parent view the value is dropped.
            pageCache.put(this.getClass().getSimpleName() + "-" + key, value);
        }
    }


}
