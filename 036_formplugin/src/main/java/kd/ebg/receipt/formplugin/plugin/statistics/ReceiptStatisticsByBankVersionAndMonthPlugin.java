/*
 * Supplies a monthly receipt statistics list that groups download tasks by month and bank version
 * with raw SQL, and lets the user drill into a defect list from a row.
 * beforeCreateListDataProvider validates the filtered date range and installs a provider whose
 * getData calls getCollection. getCollection counts the grouped rows into dataCount and loads the
 * requested page. For each generated row id it records the bank version number, bank version id
 * and month in the static list map under the current user. The defect operation and the
 * bank_version_name hyperlink both read that map to open the receipt_defect_sta_by_mon page with
 * year, month and bank version parameters.
 */
package kd.ebg.receipt.formplugin.plugin.statistics;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.ID;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.receipt.common.core.utils.DateUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.front.api.boot.utils.StringUtils;
import kd.ebg.receipt.common.model.repository.BankVersionRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.plugin.common.EbgBankVersionFilterContainerPlugin;
import kd.ebg.receipt.formplugin.plugin.util.ShowPageUtil;
import kd.ebg.receipt.formplugin.service.info.InfoService;
import kd.ebg.receipt.formplugin.util.CosmicDateUtil;
import kd.ebg.receipt.formplugin.util.ReceiptStatisticsUtil;
import kd.ebg.receipt.formplugin.util.StringUtil;

/**
 * @Description: 个银回单下载按银行账号和月统计插件
 *
 */
public class ReceiptStatisticsByBankVersionAndMonthPlugin extends EbgBankVersionFilterContainerPlugin
                                                          implements HyperLinkClickListener {

    private InfoService infoService = SpringContextUtil.getBean(InfoService.class);

    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptStatisticsByBankVersionAndMonthPlugin.class);

    /**
     * Number of grouped month and bank version rows, set by getCollection and mirrored in the page
     * cache under "dataCount" for getRealCount.
     */
    private int dataCount = 0;

    private static final String ENTITY_KEY = "receipt_stats_by_bk_mon";

    private static final String ENTITY_KEY_RECEIPT_DOWNLOAD_TASK = "receipt_download_task";

    private BankVersionRepository bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);

    /**
     * Shared by all plugin instances. It maps the current user id to a map from generated row id
     * to a JSON object holding bank_version_name (the bank version number), trans_month and
     * bank_version_id. Each getCollection call replaces the user's entry, so only rows from the
     * latest loaded page can be resolved.
     */
    private static Map<String, Map<String, JSONObject>> list = Maps.newConcurrentMap();

    /**
     * 创建数据对象
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        List<QFilter> qFilters = ((BillList) args.getSource()).getClientQueryFilterParameter().getQFilters();
        String customID = RequestContext.get().getTenantId();
        // 交易日期及银行账号信息
        String startDateTime = "";
        String endDateTime = "";
        Long bankVersionId = null;
        // The bank_version filter value must be a Long, or the cast fails; every other filter is
        // read as the date filter, with the end taken from its first nested filter.
        for (QFilter filter : qFilters) {
            if (filter.getProperty().startsWith("bank_version")) {
                bankVersionId = (Long) filter.getValue();
            } else {
                startDateTime = CosmicDateUtil.timeTranslate(filter.getValue());
                // 日期向前推一天
                endDateTime = CosmicDateUtil.timeTranslateBeforeDay(filter.getNests(true).get(0).getFilter().getValue());
            }
        }

        if (StringUtils.isBlank(startDateTime) || StringUtils.isBlank(endDateTime)) {
            return;
        }

        // 开始日期不能大于今天
        LocalDate startDate = LocalDate.parse(startDateTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        LocalDate endDate = LocalDate.parse(endDateTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // A range starting after today shows a tip and sets no provider, which leaves the list's
        // default data source in place.
        if (LocalDate.now().isBefore(startDate)) {
            this.getView().showTipNotification("开始时间不能都大于今天");
            return;
        }

        // 结束日期不能大于今天，把今天设置为结束日期
        if (LocalDate.now().isBefore(endDate)) {
            // An end after today is clamped to today and reformatted as yyyy-MM-dd, while an
            // unclamped end keeps the yyyy-MM-dd HH:mm:ss text it was parsed from.
            endDate = LocalDate.now();
            endDateTime = LocalDateUtil.formatDate(endDate, "yyyy-MM-dd");
        }

        Long finalBankVersionId = bankVersionId;
        String finalStartDateTime = startDateTime;
        String finalEndDateTime = endDateTime;
        IPageCache iPageCache = this.getPageCache();
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Zero-based page index, e.g. start 60 with limit 20 gives page 3.
                int currentPage = start / limit;
                int pageSize = limit;
                DynamicObjectCollection dObjectCollection = getCollection(finalBankVersionId, finalStartDateTime,
                        finalEndDateTime, customID, currentPage, pageSize);
                getQueryResult().setCollection(dObjectCollection);
                getQueryResult().setDataCount(dataCount);
                // Keeps the count in the page cache so that getRealCount returns the figure from
                // the latest query.
                iPageCache.put("dataCount", dataCount + "");
                return dObjectCollection;
            }
            @Override
            public int getRealCount() {
                // Falls back to the current field value when the cache has no entry yet.
                String dataCountStr = iPageCache.get("dataCount");
                if (!StringUtil.isNullOrEmpty(dataCountStr)) {
                    dataCount = Integer.parseInt(dataCountStr);
                }
                return dataCount;
            }
        });
    }

    /**
     * Builds one page of monthly rows. Bank versions are loaded first, either the filtered one or
     * all enabled ones, and keyed by number, because SQL rows carry only the number and need a
     * name and id. With no enabled bank versions an empty collection is returned before any SQL
     * runs.
     */
    private DynamicObjectCollection getCollection(Long bankVersionID, String startDateTime, String endDateTime,
            String customID, int pageIndex, int pageSize) {
        // 构造参数
        DynamicObjectCollection dCollection = QueryServiceHelper.query(ENTITY_KEY,
                "id, bank_version_name, trans_month, receipt_num, detail_num, match_num, upload_num, complete_pc, match_pc, upload_pc",
                null);

        // Dates are parsed with the pattern yyyy-MM-dd; params bind the three WHERE placeholders
        // in order: tenant, start, end.
        Date finalStartDate = DateUtil.string2Date(startDateTime, "yyyy-MM-dd");
        Date finalEndDate = DateUtil.string2Date(endDateTime, "yyyy-MM-dd");
        Object[] params = new Object[] {customID, finalStartDate, finalEndDate};

        Map<String, DynamicObject> bankVersionMap = Maps.newHashMapWithExpectedSize(8);

        if (bankVersionID != null) {
            DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByID(bankVersionID);
            bankVersionMap.put(bankVersion.getString("number"), bankVersion);
        } else {
            DynamicObject[] banVersions = bankVersionRepository.loadEnableDynamicObjects();
            if (banVersions == null || banVersions.length == 0) {
                return dCollection;
            }
            List<Long> ids = new ArrayList<>(16);
            for (DynamicObject bankVersion : banVersions) {
                ids.add(bankVersion.getLong("id"));
                bankVersionMap.put(bankVersion.getString("number"), bankVersion);
            }
        }

        // The month is the YYYY-MM prefix of the formatted transaction date, and download task
        // counts are summed per month and bank version number.
        StringBuilder sql = new StringBuilder(
                "SELECT DISTINCT(SUBSTRING(to_char(A.ftrans_date,'YYYY-MM-DD HH24:MI:SS'),1,7)) trans_month, "
                        + "B.fnumber AS bankversion,   "
                        + "SUM(A.fdetail_num) AS detail_num, "
                        + "SUM(A.freceipt_num) AS receipt_num,          "
                        + "SUM(A.fmatch_num) AS match_num, "
                        + "SUM(A.fupload_num) AS upload_num               "
                        + "FROM t_receipt_download_task A                    "
                        + "LEFT JOIN t_aqap_bank B ON B.FId=A.fbank_version  ");

        sql.append(" WHERE A.fcustom_id = ? AND A.ftrans_date >= ? AND A.ftrans_date <= ? ");

        // With a bank version, its id is appended as a literal. Otherwise only enabled bank
        // versions are included, mirroring the enabled-only load above.
        if (bankVersionID != null) {
            sql.append(" AND A.fbank_version = ").append(bankVersionID).append(" ");
        } else {
            sql.append(" AND B.FENABLE = '1'       ");
        }
        sql.append("GROUP BY trans_month, B.fnumber                ORDER BY trans_month desc, B.fnumber           ");

        IDataEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(ENTITY_KEY_RECEIPT_DOWNLOAD_TASK);

        // The first pass iterates the full grouped result only to count its rows, which becomes
        // dataCount for paging; an exception here is caught and keeps the previous dataCount.
        try (DataSet ds =
            DB.queryDataSet(this.getClass().getName() + ".query", new DBRoute(dataEntityType.getDBRouteKey()),
                sql.toString(), params)) {
            int countIndex = 0;
            while (ds.hasNext()) {
                Row row = ds.next();
                logger.info(row.getString("trans_month"));
                countIndex++;
            }
            dataCount = countIndex;
        } catch (Exception e) {

        }
        String userId = RequestContext.get().getCurrUserId() + "";
        Map<String, JSONObject> map = Maps.newHashMapWithExpectedSize(10);
        // The second pass runs the same SQL limited to the page window at offset pageIndex *
        // pageSize, e.g. page 3 of size 20 returns rows 60 to 79.
        try (DataSet ds =
            DB.queryDataSet(this.getClass().getName() + ".query", new DBRoute(dataEntityType.getDBRouteKey()),
                sql.toString(), params).limit(pageIndex * pageSize, pageSize);) {
            while (ds.hasNext()) {
                DynamicObject data = dCollection.addNew();
                Row row = ds.next();
                String bankVersion = row.getString("bankversion");
                // Each row's bank version number is looked up in bankVersionMap, which supplies
                // its id here and its display name below.
                String bankVersionId = bankVersionMap.get(bankVersion).getString("id");
                // Row ids are generated afresh on every query, so they can be resolved only
                // through the map stored in list below.
                String id = ID.genLongId() + "";
                String trans_month = row.getString("trans_month");
                data.set("id", id);
                data.set("bank_version_name", bankVersionMap.get(bankVersion).getString("name") + "(" + bankVersion + ")");
                data.set("trans_month", row.getString("trans_month"));

                // Sums are unboxed to int before buildStatisticsResult fills the statistic fields
                // of data from them.
                int receiptCount = row.getInteger("receipt_num");
                int detailCount = row.getInteger("detail_num");
                int matchCount = row.getInteger("match_num");
                int uploadCount = row.getInteger("upload_num");

                // Keeps what the drill-down needs for this row: the bank version number under
                // bank_version_name, the month text and the bank version id.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("bank_version_name", bankVersion);
                jsonObject.put("trans_month", trans_month);
                jsonObject.put("bank_version_id", bankVersionId);
                map.put(id, jsonObject);
                ReceiptStatisticsUtil.buildStatisticsResult(receiptCount, detailCount, matchCount, uploadCount, data);
            }
            // Replaces this user's previous map; on failure the catch below still stores the
            // partly filled map.
            list.put(userId, map);
        } catch (Exception e) {
            logger.error("query receipt statistics page failed", e);
            list.put(userId, map);
        }

        return dCollection;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if ("search".equals(formOperate.getOperateKey())) {
            this.getView().invokeOperation("refresh");
        }
        // For the defect operation, each selected row opens its own receipt_defect_sta_by_mon list
        // page, and the original operation is cancelled.
        if ("defect".equals(formOperate.getOperateKey())) {
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                listSelectedRowCollection.forEach(selectedRow -> {
                    // The primary key is the generated row id and must be a Long.
                    Long fid = (Long) selectedRow.getPrimaryKeyValue();
                    Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(8);
                    String userId = RequestContext.get().getCurrUserId() + "";
                    Map<String, JSONObject> rowMap = list.get(userId);
                    // Rows absent from the user's map, such as rows from an earlier page, open the
                    // page with only fromId.
                    if (rowMap != null && !rowMap.isEmpty() && rowMap.containsKey(fid.toString())) {
                        JSONObject jsonObject = rowMap.get(fid.toString());
                        String bankVersion = jsonObject.getString("bank_version_name");
                        String bankVersionId = jsonObject.getString("bank_version_id");
                        String transDateStr = jsonObject.getString("trans_month");
                        // trans_month has the form YYYY-MM, so splitting on '-' gives the year and
                        // then the month.
                        String[] transArrays = transDateStr.split("-");
                        String year = transArrays[0];
                        String month = transArrays[1];
                        customParams.put("month", month);
                        customParams.put("year", year);
                        customParams.put("bankVersionName", bankVersion);
                        customParams.put("bankVersionId", bankVersionId);
                    }
                    customParams.put("fromId", ENTITY_KEY);

                    args.setCancel(true);
                    ShowPageUtil.showListPage("receipt_defect_sta_by_mon", customParams, this.getView());
                });
            }
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // On first initialisation the default range is the whole previous month, written before
        // the parent initialisation runs; initCacheKey is then set to NO so that later calls keep
        // the current range.
        boolean isInit = StringUtil.isNullOrEmpty(this.getView().getPageCache().get("initCacheKey"));
        if (isInit) {
            String startDateTime = CosmicDateUtil.getMonthFirstDay(LocalDate.now().minusMonths(1));
            String endDateTime = CosmicDateUtil.getMonthEndDay(LocalDate.now().minusMonths(1));
            this.getPageCache().put("startDateTime", startDateTime);
            this.getPageCache().put("endDateTime", endDateTime);
            this.getView().getPageCache().put("initCacheKey", "YES");
        }
        super.filterContainerInit(args);
        this.getView().getPageCache().put("initCacheKey", "NO");
    }

    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin on the billlistap list so that billListHyperLinkClick receives
        // link clicks.
        BillList entryGrid = this.getView().getControl("billlistap");
        if (entryGrid != null) {
            entryGrid.addHyperClickListener(this);
        }
    }

    /**
     *  单据列表超链接点击事件。
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(8);
        // Only the bank_version_name column drills down. Its default link handling is cancelled,
        // and the same year, month, bank version and fromId parameters as the defect operation are
        // passed.
        if (Objects.equals("bank_version_name", args.getFieldName())) {
            args.setCancel(true);
            BillListHyperLinkClickEvent billListHyperLinkClickEvent =
                (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
            // 获取到当前行
            ListSelectedRow listSelectedRow = billListHyperLinkClickEvent.getCurrentRow();
            // 获取ID
            Long id = (Long) listSelectedRow.getPrimaryKeyValue();
            String userId = RequestContext.get().getCurrUserId() + "";
            Map<String, JSONObject> rowMap = list.get(userId);
            if (rowMap != null && !rowMap.isEmpty() && rowMap.containsKey(id.toString())) {
                JSONObject jsonObject = rowMap.get(id.toString());
                String bankVersion = jsonObject.getString("bank_version_name");
                String bankVersionId = jsonObject.getString("bank_version_id");
                String transDateStr = jsonObject.getString("trans_month");
                String[] transArrays = transDateStr.split("-");
                String year = transArrays[0];
                String month = transArrays[1];
                customParams.put("month", month);
                customParams.put("year", year);
                customParams.put("bankVersionName", bankVersion);
                customParams.put("bankVersionId", bankVersionId);
            }
            customParams.put("fromId", ENTITY_KEY);

            ShowPageUtil.showListPage("receipt_defect_sta_by_mon", customParams, this.getView());
        }
    }

    /**
     * 超链接点击事件
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {

    }
}
