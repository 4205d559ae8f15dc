/*
 * Supplies a daily receipt statistics list: one row per receipt info record, showing bank version,
 * transaction date and counts summed from download tasks that share its batch number.
 * beforeCreateListDataProvider reads the bank version and date range from the list's filters and
 * installs a provider whose getData calls getCollection for one page. getCollection loads that
 * page and stores the total in dataCount, which the provider copies into the page cache for
 * getRealCount. filterContainerInit seeds yesterday as the default range, and a search operation
 * forces a refresh so that the provider is rebuilt.
 */
package kd.ebg.receipt.formplugin.plugin.statistics;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.formplugin.plugin.common.EbgBankVersionFilterContainerPlugin;
import kd.ebg.receipt.formplugin.util.CosmicDateUtil;
import kd.ebg.receipt.formplugin.util.ReceiptStatisticsUtil;

import org.eclipse.jetty.util.StringUtil;

/**
 * @Description: 个银回单下载按银行账号和日统计插件
 *
 */
public class ReceiptStatisticsByBankVersionAndDatePlugin extends EbgBankVersionFilterContainerPlugin {

    private static final String ENTITY_KEY = "receipt_stats_by_bk_day";

    private static final String ENTITY_KEY_RECEIPT_INFO = "receipt_info";

    private static final String ENTITY_KEY_RECEIPT_DETAIL = "receipt_detail";

    private static final String ENTITY_KEY_RECEIPT_DOWNLOAD_TASK = "receipt_download_task";

    /**
     * Total number of matching receipt info records, set by getCollection and mirrored in the page
     * cache under "dataCount"; it starts at 0 and keeps its last value when the count query
     * returns no row.
     */
    private int dataCount = 0;

    /**
     * 创建数据对象
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        List<QFilter> qFilters = ((BillList) args.getSource()).getClientQueryFilterParameter().getQFilters();
        String customID = RequestContext.get().getTenantId();
        // 银行账号信息
        String bankVersionId = "";
        // 交易日期
        String startDateTime = "";
        String endDateTime = "";
        // Any filter whose property does not start with bank_version is treated as the date
        // filter: its own value gives the start, and it must carry at least one nested filter,
        // whose value gives the end.
        for (QFilter filter : qFilters) {
            if (filter.getProperty().startsWith("bank_version")) {
                Object value = filter.getValue();
                bankVersionId = String.valueOf(value);
            } else {
                startDateTime = CosmicDateUtil.timeTranslate(filter.getValue());
                // 日期向前推一天
                endDateTime = CosmicDateUtil.timeTranslateBeforeDay(filter.getNests(true).get(0).getFilter().getValue());
            }
        }

        // Without both dates no provider is set, so the list keeps its default data source.
        if (StringUtil.isBlank(startDateTime) || StringUtil.isBlank(endDateTime)) {
            return;
        }

        // Copies into effectively final locals so that the anonymous provider below can capture
        // them.
        String finalBankVersionId = bankVersionId;
        String finalStartDateTime = startDateTime;
        String finalEndDateTime = endDateTime;
        IPageCache iPageCache = this.getPageCache();
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Converts the row offset to a zero-based page index, e.g. start 40 with limit 20
                // gives page 2; this relies on start being a multiple of limit.
                int currentPage = start / limit;
                int pageSize = limit;
                DynamicObjectCollection dObjectCollection = getCollection(finalBankVersionId, finalStartDateTime,
                        finalEndDateTime, customID, currentPage, pageSize);
                getQueryResult().setCollection(dObjectCollection);
                getQueryResult().setDataCount(dataCount);
                // Stores the count as text in the page cache so that getRealCount can return the
                // figure from the latest query.
                iPageCache.put("dataCount", dataCount + "");
                return dObjectCollection;
            }
            @Override
            public int getRealCount() {
                // Falls back to the current field value when the cache has no entry yet.
                String dataCountStr = iPageCache.get("dataCount");
                if (!kd.ebg.receipt.formplugin.util.StringUtil.isNullOrEmpty(dataCountStr)) {
                    dataCount = Integer.parseInt(dataCountStr);
                }
                return dataCount;
            }
        });
    }

    /**
     * Builds one page of result rows. It filters receipt info by tenant, by an inclusive
     * transaction-date range and optionally by bank version, then loads page pageIndex of size
     * pageSize, newest date first. It refreshes dataCount with the unpaged count under the same
     * filters. For each record it appends a row, via addNew, to the collection queried from
     * ENTITY_KEY.
     */
    private DynamicObjectCollection getCollection(String bankVersionID, String startDateTime, String endDateTime,
            String customID, int pageIndex, int pageSize) {
        // 构造参数
        DynamicObjectCollection dCollection = QueryServiceHelper.query(ENTITY_KEY,
                "id, bank_version_name, trans_date, receipt_num, detail_num, match_num, upload_num, complete_pc, match_pc, upload_pc",
                null);
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("custom_id", "=", customID);
        // Both strings must match yyyy-MM-dd HH:mm:ss; the time part is dropped, so the range
        // compares whole days.
        LocalDate startDate = LocalDate.parse(startDateTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        LocalDate endDate = LocalDate.parse(endDateTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        qFilters[1] = QFilter.of("trans_date>=? and trans_date<=?", new Object[] {startDate, endDate});
        // Bank version is filtered only when the filter supplied one; a non-numeric value makes
        // parseLong throw.
        if (StringUtil.isNotBlank(bankVersionID)) {
            // 银行账号ID查询条件id转Long型
            long bankVersionId = Long.parseLong(bankVersionID);
            qFilters[2] = new QFilter("bank_version", "=", bankVersionId);
        }

        // 从回单信息中分页加载实体数据
        DynamicObject[] dynamicObjects =
            BusinessDataServiceHelper.load(ENTITY_KEY_RECEIPT_INFO, "bank_version, trans_date, file_num, custom_id, batch_no",
                qFilters, "trans_date desc, bank_version.number", pageIndex, pageSize);
        // 获取总条数

        DynamicObjectCollection count = QueryServiceHelper.query(ENTITY_KEY_RECEIPT_INFO, "count(1) as count_num", qFilters);
        // Leaves the previous dataCount when the count query yields no row.
        if(count.size() > 0){
            this.dataCount = count.get(0).getInt("count_num");
        }


        // 组装 id、银行版本、交易日期和回单统计数据
        if (dynamicObjects.length > 0) {
            for (DynamicObject receiptInfo : dynamicObjects) {
                DynamicObject data = dCollection.addNew();
                // id: 银行版本编码_交易日期
                data.set("id", receiptInfo.getString("bank_version.number") + "_" + receiptInfo.getString("trans_date"));
                // 银行账号信息
                data.set("bank_version_name", receiptInfo.getString("bank_version.name") + "(" + receiptInfo.getString(
                        "bank_version.number") + ")");
                // 交易日期
                data.set("trans_date", receiptInfo.getString("trans_date"));
                // Totals come from every download task with the same batch_no, summed into a
                // single row; buildStatisticsResult then writes them into the statistic fields of
                // data.
                DynamicObjectCollection statistics = QueryServiceHelper.query(ENTITY_KEY_RECEIPT_DOWNLOAD_TASK,
                        "sum(receipt_num) as receipt_num, sum(detail_num) as detail_num, sum(match_num) as match_num, sum(upload_num) as upload_num",
                        new QFilter("batch_no", "=", receiptInfo.getString("batch_no")).toArray());
                ReceiptStatisticsUtil.buildStatisticsResult(statistics, data);
            }
        }
        return dCollection;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // A search also runs refresh, so beforeCreateListDataProvider reads the new filters and
        // installs a fresh provider.
        if ("search".equals(formOperate.getOperateKey())) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // initCacheKey is empty only before the first initialisation. It is set to YES while the
        // parent builds the filter container and to NO afterwards, so later calls do not overwrite
        // startDateTime and endDateTime.
        boolean isInit = kd.ebg.receipt.formplugin.util.StringUtil.isNullOrEmpty(
                this.getView().getPageCache().get("initCacheKey"));
        if (isInit) {
            // Start and end are both yesterday, so the default range covers a single day; both are
            // written before the parent initialisation runs.
            String startDateTime = LocalDateUtil.formatDate(LocalDate.now().minusDays(1));
            String endDateTime = LocalDateUtil.formatDate(LocalDate.now().minusDays(1));
            this.getPageCache().put("startDateTime", startDateTime);
            this.getPageCache().put("endDateTime", endDateTime);
            this.getView().getPageCache().put("initCacheKey", "YES");
        }
        super.filterContainerInit(args);
        this.getView().getPageCache().put("initCacheKey", "NO");
    }
}
