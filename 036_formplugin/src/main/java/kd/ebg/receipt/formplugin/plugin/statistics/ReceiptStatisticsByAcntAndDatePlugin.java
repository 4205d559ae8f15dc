/*
 * Serves a tenant's receipt download tasks as a paged list with one row per account and
 * transaction day. beforeCreateListDataProvider reads the bank version, account, bank login and
 * date range from the list's filters, checks them, and installs a ListDataProvider that calls
 * getCollection for each page. getCollection loads one page of tasks, counts all matching tasks
 * into the shared dataCount field, and turns each task into a statistics row. The provider copies
 * that count into the page cache, and getRealCount reads it back from there. beforeDoOperation and
 * filterContainerInit handle the search button and the default date range.
 */
package kd.ebg.receipt.formplugin.plugin.statistics;

import java.time.LocalDate;
import java.util.Date;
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
import kd.ebg.receipt.common.core.utils.DateUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.front.api.boot.utils.StringUtils;
import kd.ebg.receipt.formplugin.plugin.common.EbgCommonFilterContainerPlugin;
import kd.ebg.receipt.formplugin.util.CosmicDateUtil;
import kd.ebg.receipt.formplugin.util.ReceiptStatisticsUtil;
import kd.ebg.receipt.formplugin.util.StringUtil;

/**
 * 按账号和日期统计回单的列表插件
 */
public class ReceiptStatisticsByAcntAndDatePlugin extends EbgCommonFilterContainerPlugin {

    private static String ENTITY_KEY = "receipt_stats_by_ac_day";
    private static String ENTITY_KEY_RECEIPT_DOWNLOAD_TASK = "receipt_download_task";
    /**
     * Total number of matching tasks, set by getCollection and read by the provider; its last
     * value carries over to the next page request.
     */
    private int dataCount = 0;
    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptStatisticsByAcntAndDatePlugin.class);

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Only the client filter values are used here; the query in getCollection is built again
        // from these values.
        List<QFilter> qFilters = ((BillList) args.getSource()).getClientQueryFilterParameter().getQFilters();
        final String customID = RequestContext.get().getTenantId();
        String startDateTime = "";
        String endDateTime = "";
        Long bankVersionId = null;
        Long acntID = null;
        Long bankLoginId = null;
        // 获取过滤器中的条件
        for (QFilter filter : qFilters) {
            // Kept outside the else-if chain below, so the bank version is picked up whatever the
            // other prefixes match.
            if (filter.getProperty().startsWith("bank_version")) {
                bankVersionId = (Long) filter.getValue();
            }
            if (filter.getProperty().startsWith("acc_no")) {
                acntID = (Long) filter.getValue();
            } else if (filter.getProperty().startsWith("trans_date")) {
                startDateTime = CosmicDateUtil.timeTranslate(filter.getValue());
                // The end of the range is the value of the first nested filter on the same
                // trans_date condition.
                endDateTime = CosmicDateUtil.timeTranslateBeforeDay(((QFilter.QFilterNest) filter.getNests(true).get(0)).getFilter().getValue());
            } else if (filter.getProperty().startsWith("bank_login")) {
                bankLoginId = (Long) filter.getValue();
            }
        }
        // Returning early leaves args without a custom provider, so no statistics query runs.
        if (StringUtils.isBlank(startDateTime) || StringUtils.isBlank(endDateTime)) {
            return;
        }
        if (bankVersionId == null && acntID == null) {
            // 请选择账号或者银行版本
            return;
        }

        // 将开始时间和结束时间String转换为Date
        final Date[] startDate = {DateUtil.string2Date(startDateTime, "yyyy-MM-dd HH:mm:ss")};
        Date endDate = DateUtil.string2Date(endDateTime, "yyyy-MM-dd HH:mm:ss");

        Date nowDate = new Date();

        if (DateUtil.isBefore(nowDate, startDate[0])) {
            getView().showTipNotification("开始时间不能都大于今天");
            return;
        }
        // A future end date is cut back to the current moment, so the range stops at now.
        if (DateUtil.isBefore(nowDate, endDate)) {
            endDate = nowDate;
        }
        // These final copies, together with the one-element startDate array, let the anonymous
        // provider below capture the values.
        final Long finalBankVersionId = bankVersionId;
        final Long finalBankLoginId = bankLoginId;
        final Long finalAcntID = acntID;
        Date finalEndDate = endDate;
        IPageCache iPageCache = this.getPageCache();
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Turns the row offset into a page index, e.g. start 40 with limit 20 gives page
                // 2, which getCollection passes on as the load page.
                int currentPage = start / limit;
                int pageSize = limit;

                DynamicObjectCollection dObjectCollection = ReceiptStatisticsByAcntAndDatePlugin.this.getCollection(finalBankVersionId, finalBankLoginId, finalAcntID, startDate[0], finalEndDate, customID, currentPage, pageSize);
                getQueryResult().setCollection(dObjectCollection);
                getQueryResult().setDataCount(ReceiptStatisticsByAcntAndDatePlugin.this.dataCount);
                // Saved as a string so that getRealCount can recover the count from the page
                // cache.
                iPageCache.put("dataCount", ReceiptStatisticsByAcntAndDatePlugin.this.dataCount + "");
                return dObjectCollection;
            }

            @Override
            public int getRealCount() {
                // The cached value takes priority; when the entry is empty the current field value
                // is returned as it is.
                String dataCountStr = iPageCache.get("dataCount");
                if (!StringUtil.isNullOrEmpty(dataCountStr)) {
                    ReceiptStatisticsByAcntAndDatePlugin.this.dataCount = Integer.parseInt(dataCountStr);
                }
                return ReceiptStatisticsByAcntAndDatePlugin.this.dataCount;
            }
        });

    }


    private DynamicObjectCollection getCollection(Long bankVersionID, Long finalBankLoginId, Long acntID, Date startDate, Date endDate, String customID, int pageIndex, int pageSize) {
        // Supplies a collection whose rows have the statistics entity's fields; each task found
        // below is appended to it with addNew.
        DynamicObjectCollection dCollection = QueryServiceHelper.query(ENTITY_KEY, "id, bank_version_name, accno, trans_date, " +
                "receipt_num, detail_num, match_num, upload_num, complete_pc, match_pc, upload_pc,bank_login_name", null);

        DynamicObject[] dynamicObjects;
        QFilter[] qFilters = new QFilter[3];
        // 这里就简单的列出统计时间内的统计信息
        qFilters[0] = new QFilter("custom_id", "=", customID);
        // Both ends are inclusive, and the end is the possibly clamped finalEndDate.
        qFilters[1] = QFilter.of("trans_date>=? and trans_date<=?", new Object[]{startDate, endDate});
        // With no account chosen, a bank login filter replaces a bank version filter in the same
        // slot; with an account chosen, only the account filter is used.
        if (acntID == null) {//没选择账号条件时,只看银行版本和前置机
            if (bankVersionID != null) {
                qFilters[2] = new QFilter("bank_version.id", "=", bankVersionID);
            }
            if (finalBankLoginId != null) {
                qFilters[2] = new QFilter("bank_login.id", "=", finalBankLoginId);
            }
        } else {
            qFilters[2] = new QFilter("acc_no.id", "=", acntID);
        }
        // Loads one page of tasks, newest day first and then by account, so the paging comes from
        // the load itself.
        dynamicObjects = BusinessDataServiceHelper.load(ENTITY_KEY_RECEIPT_DOWNLOAD_TASK
                , "trans_date, receipt_num, detail_num, match_num, upload_num, bank_version, acc_no,bank_login", qFilters
                , "trans_date desc, acc_no", pageIndex, pageSize);
        // The count uses the same three filters without paging, so dataCount is the total over all
        // pages.
        DynamicObjectCollection count = QueryServiceHelper.query(ENTITY_KEY_RECEIPT_DOWNLOAD_TASK, "count(1) as count_num", qFilters);
        if (count.size() > 0) {
            dataCount = count.get(0).getInt("count_num");
        }
        if (dynamicObjects.length > 0) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                DynamicObject data = dCollection.addNew();
                // The row key is the account id, an underscore, then the day as yyyy-MM-dd, which
                // gives one key per account and day.
                data.set("id", dynamicObjects[i].getString("acc_no.id") + "_" + DateUtil.formatDate(dynamicObjects[i].getDate("trans_date"), "yyyy-MM-dd"));
                data.set("bank_version_name", dynamicObjects[i].getString("bank_version.name") + "(" + dynamicObjects[i].getString("bank_version.number") + ")");
                data.set("accno", dynamicObjects[i].getString("acc_no.number"));
                data.set("trans_date", dynamicObjects[i].getDate("trans_date"));
                data.set("bank_login_name", dynamicObjects[i].getString("bank_login.number"));

                // ReceiptStatisticsUtil receives the four raw counts together with the row and
                // builds the row's statistics columns from them.
                int receiptCount = dynamicObjects[i].getInt("receipt_num");
                int detailCount = dynamicObjects[i].getInt("detail_num");
                int matchCount = dynamicObjects[i].getInt("match_num");
                int uploadCount = dynamicObjects[i].getInt("upload_num");
                ReceiptStatisticsUtil.buildStatisticsResult(receiptCount, detailCount, matchCount, uploadCount, data);
            }
        }
        return dCollection;
    }

    /**
     * 事件回调，执行前
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // A search needs at least one of bank version, bank login or account in the page cache,
        // and then a start date, before the list is refreshed.
        if ("search".equals(formOperate.getOperateKey())) {
            String selectedBankId = getPageCache().get("selectedBankId");
            String selectedBankLoginId = getPageCache().get("selectedBankLoginId");
            String selectedAcntId = getPageCache().get("selectedAcntId");
            String startDateTime = getPageCache().get("startDateTime");
            if (StringUtils.isEmpty(selectedBankId) && StringUtils.isEmpty(selectedBankLoginId)
                    && StringUtils.isEmpty(selectedAcntId)) {
                getView().showTipNotification("查询条件至少选择银行版本/前置机编号/银行账号中的一项");

                return;
            }
            if (StringUtils.isEmpty(startDateTime)) {
                getView().showTipNotification("请选择回单日期");

            } else {
                getView().invokeOperation("refresh");
            }
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The key is empty only on the first call, so the defaults below, yesterday as both start
        // and end, are written once per page.
        boolean isInit = StringUtil.isNullOrEmpty(this.getView().getPageCache().get("initCacheKey"));
        if (isInit) {
            String startDateTime = LocalDateUtil.formatDate(LocalDate.now().minusDays(1));
            String endDateTime = LocalDateUtil.formatDate(LocalDate.now().minusDays(1));
            this.getPageCache().put("startDateTime", startDateTime);
            this.getPageCache().put("endDateTime", endDateTime);
            this.getView().getPageCache().put("initCacheKey", "YES");
        }
        super.filterContainerInit(args);
        // Setting "NO" makes the key non-empty, so later calls keep the user's chosen dates.
        this.getView().getPageCache().put("initCacheKey", "NO");
    }
}
