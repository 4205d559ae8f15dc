/*
 * Serves a tenant's receipt download tasks summed per account and calendar month, as a paged list.
 * beforeCreateListDataProvider checks the filter values and installs a provider whose getData
 * calls getCollection for each page. getCollection builds one grouped SQL query, runs it in full
 * to set the shared dataCount, runs it again limited to the requested page, and adds the bank
 * version name and bank login number to each row. beforeDoOperation checks the search conditions,
 * and filterContainerInit defaults the range to the previous month.
 */
package kd.ebg.receipt.formplugin.plugin.statistics;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.receipt.common.core.utils.DateUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.BankVersionService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.front.api.boot.utils.StringUtils;
import kd.ebg.receipt.common.model.repository.BankAcntRepository;
import kd.ebg.receipt.common.model.repository.BankVersionRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.plugin.common.EbgCommonFilterContainerPlugin;
import kd.ebg.receipt.formplugin.util.CosmicDateUtil;
import kd.ebg.receipt.formplugin.util.ReceiptStatisticsUtil;
import kd.ebg.receipt.formplugin.util.StringUtil;

/**
 * 月度统计列表插件
 */
public class ReceiptStatisticsByAcntAndMonthPlugin extends EbgCommonFilterContainerPlugin {

    private static String ENTITY_KEY = "receipt_stats_by_ac_mon";
    private static String ENTITY_KEY_RECEIPT_DOWNLOAD_TASK = "receipt_download_task";
    private int dataCount = 0;
    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptStatisticsByAcntAndMonthPlugin.class);
    /**
     * Repository and service beans are taken from the Spring context when the plugin is
     * constructed; getCollection uses them to look up bank version and account details.
     */
    private BankVersionRepository bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);
    private BankVersionService bankVersionService = SpringContextUtil.getBean(BankVersionService.class);
    private BankAcntRepository bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        List<QFilter> qFilters = ((BillList) args.getSource()).getClientQueryFilterParameter().getQFilters();
        final String customID = RequestContext.get().getTenantId();
        String startDateTime = "";
        String endDateTime = "";
        Long bankVersionId = null;
        Long acntID = null;
        Long bankLoginId = null;
        // 获取过滤器中的条件
        for (QFilter filter : qFilters) {
            // Same extraction as the daily list: the bank version check stands alone, and the
            // other prefixes are tried in order.
            if (filter.getProperty().startsWith("bank_version")) {
                bankVersionId = (Long) filter.getValue();
            }
            if (filter.getProperty().startsWith("acc_no")) {
                acntID = (Long) filter.getValue();
            } else if (filter.getProperty().startsWith("trans_date")) {
                startDateTime = CosmicDateUtil.timeTranslate(filter.getValue());//开始日期，起始天
                endDateTime = CosmicDateUtil.timeTranslateBeforeDay(((QFilter.QFilterNest) filter.getNests(true).get(0)).getFilter().getValue());
                //结束日期，结束天
            } else if (filter.getProperty().startsWith("bank_login")) {
                bankLoginId = (Long) filter.getValue();
            }
        }
        // Without both dates, or without both bank version and account, no provider is installed.
        if (StringUtils.isBlank(startDateTime) || StringUtils.isBlank(endDateTime)) {
            return;
        }
        if (bankVersionId == null && acntID == null) {
            // 请选择账号或者银行版本
            return;
        }
        // 将开始时间和结束时间String转换为LocalDate
        LocalDate startDate = LocalDate.parse(startDateTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

        // Only the date part is kept from each "yyyy-MM-dd HH:mm:ss" string, so the comparisons
        // below work on whole days.
        LocalDate endDate = LocalDate.parse(endDateTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        if (LocalDate.now().isBefore(startDate)) {
            getView().showTipNotification("开始时间不能都大于今天");
            return;
        }

        //如果结束时间大于今天，结束时间取今天
        if (LocalDate.now().isBefore(endDate)) {
            // A future end day is replaced by today, and its string is rewritten because
            // finalEndDate below is parsed from that string.
            endDate = LocalDate.now();
            endDateTime = LocalDateUtil.formatDate(endDate, "yyyy-MM-dd");
        }
        final Long finalBankVersionId = bankVersionId;
        final Long finalBankLoginId = bankLoginId;
        final Long finalAcntID = acntID;
        IPageCache iPageCache = this.getPageCache();
        // These Date values are passed straight to the SQL placeholders for ftrans_date.
        final Date finalStartDate = DateUtil.string2Date(startDateTime, "yyyy-MM-dd");
        final Date finalEndDate = DateUtil.string2Date(endDateTime, "yyyy-MM-dd");
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Offset to page index, e.g. start 40 and limit 20 give page 2; the query later
                // skips pageIndex * pageSize rows.
                int currentPage = start / limit;
                int pageSize = limit;

                DynamicObjectCollection dObjectCollection = ReceiptStatisticsByAcntAndMonthPlugin.this.getCollection(finalBankVersionId, finalBankLoginId, finalAcntID, finalStartDate, finalEndDate, customID, currentPage, pageSize);
                getQueryResult().setCollection(dObjectCollection);
                getQueryResult().setDataCount(ReceiptStatisticsByAcntAndMonthPlugin.this.dataCount);
                iPageCache.put("dataCount", ReceiptStatisticsByAcntAndMonthPlugin.this.dataCount + "");
                return dObjectCollection;
            }

            @Override
            public int getRealCount() {
                String dataCountStr = iPageCache.get("dataCount");
                if (!StringUtil.isNullOrEmpty(dataCountStr)) {
                    ReceiptStatisticsByAcntAndMonthPlugin.this.dataCount = Integer.parseInt(dataCountStr);
                }
                return ReceiptStatisticsByAcntAndMonthPlugin.this.dataCount;
            }
        });
    }


    private DynamicObjectCollection getCollection(Long bankVersionID, Long finalBankLoginId, Long acntID, Date startDate, Date endDate, String customID, int pageIndex, int pageSize) {
        DynamicObjectCollection dCollection = QueryServiceHelper.query(ENTITY_KEY, "id, bank_version_name, accno, trans_month, " +
                "receipt_num, detail_num, match_num, upload_num, complete_pc, match_pc, upload_pc,bank_login_name", null);


        // trans_month is the first seven characters of the formatted task date, year, dash, month,
        // so grouping on it sums each account's counts per month.
        StringBuilder sql = new StringBuilder(
                "SELECT DISTINCT(SUBSTRING(to_char(A.ftrans_date,'YYYY-MM-DD HH24:MI:SS'),1,7)) trans_month, B.fnumber AS accno, "
                        + "SUM(A.fdetail_num) AS detail_num, SUM(A.freceipt_num) AS receipt_num, "
                        + "         SUM(A.fmatch_num) AS match_num, SUM(A.fupload_num) AS upload_num "
                        + "              FROM t_receipt_download_task A "
                        + "                   LEFT JOIN t_aqap_bank_acnt B ON B.FId=A.facc_no "
                        + "  WHERE A.fcustom_id = ? AND A.ftrans_date >= ? AND A.ftrans_date <= ? "
        );
        Object[] params;
        DynamicObject bankVersion;
        Long acntFilter;
        // No account means a bank version was selected, because the caller requires one of the
        // two; a bank login then replaces the bank version as the fourth condition.
        if (acntID == null) {
            bankVersion = bankVersionRepository.loadDynamicObjectByID(bankVersionID);
            acntFilter = bankVersionID;
            if (finalBankLoginId != null) {
                sql.append(" AND A.fbank_login = ? ");
                acntFilter = finalBankLoginId;
            } else {
                sql.append(" AND A.fbank_version = ? ");
            }
        } else {
            sql.append(" AND B.fid = ?           ");
            acntFilter = acntID;
            bankVersion = bankVersionService.findByAcntId(acntID);
        }
        sql.append(
                "GROUP BY trans_month, B.fnumber         "
                        + "       ORDER BY trans_month desc, B.fnumber           "
        );
        // The order must match the placeholders: tenant, start, end, then the one id added by the
        // branch above.
        params = new Object[]{customID, startDate, endDate, acntFilter};
        // Each row on the page gets this same bank version name, in the form name(number).
        String bankVersionName = bankVersion.getString("name") + "(" + bankVersion.getString("number") + ")";
        IDataEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(ENTITY_KEY_RECEIPT_DOWNLOAD_TASK);
        // First pass: runs the full grouped query only to count its groups, logging each month
        // along the way.
        try (DataSet dataSet = DB.queryDataSet(getClass().getName() + ".query"
                , new DBRoute(dataEntityType.getDBRouteKey()), sql.toString(), params)) {
            int countIndex = 0;
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                logger.info(row.getString("trans_month"));
                countIndex++;
            }
            // If this pass throws, the exception is swallowed and dataCount keeps its previous
            // value.
            dataCount = countIndex;
        } catch (Exception e) {
            //请勿打印异常
        }
        // Second pass: the same SQL and parameters, limited to the rows of the requested page.
        try (DataSet ds = DB.queryDataSet(getClass().getName() + ".query", new DBRoute(dataEntityType.getDBRouteKey()), sql.toString(), params)
                .limit(pageIndex * pageSize, pageSize)) {
            while (ds.hasNext()) {
                Row r = ds.next();
                DynamicObject data = dCollection.addNew();
                // The row key is the account number, an underscore, then the month, which gives
                // one key per account and month.
                data.set("id", r.getString("accno") + "_" + r.getString("trans_month"));
                data.set("bank_version_name", bankVersionName);
                data.set("accno", r.getString("accno"));
                data.set("trans_month", r.getString("trans_month"));
                String accNo = r.getString("accno");
                // The bank login number comes from the account record found by its number and the
                // current tenant.
                DynamicObject dynamicObject = bankAcntRepository.findDataByAccNoAndCustomId(accNo, RequestContext.get().getTenantId());
                String bankLoginId = (String) dynamicObject.get("bank_login.number");
                data.set("bank_login_name", bankLoginId);
                int receiptCount = r.getInteger("receipt_num");
                int detailCount = r.getInteger("detail_num");
                int matchCount = r.getInteger("match_num");
                int uploadCount = r.getInteger("upload_num");
                ReceiptStatisticsUtil.buildStatisticsResult(receiptCount, detailCount, matchCount, uploadCount, data);

            }
        } catch (Exception e) {
            //请勿打印异常
            getView().showTipNotification("统计数据查询失败，当前结果可能不完整");
        }
        // If the page query failed, the caller gets the rows added before the failure together
        // with the notice shown above.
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
        // Same search check as the daily list: at least one selection and a start date, otherwise
        // a notice is shown and no refresh happens.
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
        // On first initialisation the range defaults to the first and last day of the previous
        // month, worked out from today.
        boolean isInit = StringUtil.isNullOrEmpty(this.getView().getPageCache().get("initCacheKey"));
        if (isInit) {
            String startDateTime = CosmicDateUtil.getMonthFirstDay(LocalDate.now().minusMonths(1));
            String endDateTime = CosmicDateUtil.getMonthEndDay(LocalDate.now().minusMonths(1));
            this.getPageCache().put("startDateTime", startDateTime);
            this.getPageCache().put("endDateTime", endDateTime);
            this.getView().getPageCache().put("initCacheKey", "YES");
        }
        super.filterContainerInit(args);
        // After this the key is non-empty, so later calls do not reset the dates to their
        // defaults.
        this.getView().getPageCache().put("initCacheKey", "NO");
    }
}
