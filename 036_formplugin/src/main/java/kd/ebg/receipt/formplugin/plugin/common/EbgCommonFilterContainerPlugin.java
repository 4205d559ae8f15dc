package kd.ebg.receipt.formplugin.plugin.common;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IPageCache;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.formplugin.util.CosmicDateUtil;

/**
 * Base of the lists filtered by bank version, bank login, account and transaction date. It keeps
 * the filter in the page cache for the subclasses:
 * <ul>
 * <li>on the first opening (page cache initCacheKey "YES") the date column's range defaults to the
 * cached startDateTime .. endDateTime (yyyyMMdd, as LocalDateUtil.formatDate writes them);</li>
 * <li>on each search the chosen ids go to selectedBankId, selectedBankLoginId and selectedAcntId,
 * and the date range to startDateTime / endDateTime ("" for a filter not set).</li>
 * </ul>
 * A list opened for one task (custom parameter taskId, as the task lists open their files) shows
 * that task's rows (refid).
 */
public class EbgCommonFilterContainerPlugin extends AbstractListPlugin {

    private static final String DATE_FIELD = "trans_date";

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        Object taskId = this.getView().getFormShowParameter().getCustomParam("taskId");
        if (taskId != null) {
            e.getQFilters().add(new QFilter("refid", "=", String.valueOf(taskId)));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        IPageCache pageCache = this.getPageCache();
        if (!"YES".equals(pageCache.get("initCacheKey"))) {
            return;
        }
        LocalDate start = LocalDateUtil.parserDate(pageCache.get("startDateTime"));
        LocalDate end = LocalDateUtil.parserDate(pageCache.get("endDateTime"));
        if (start == null || end == null) {
            return;
        }
        for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
            if (filterColumn.getFieldName().startsWith(DATE_FIELD)) {
                List<Object> range = new ArrayList<>(2);
                range.add(LocalDateUtil.localDate2Date(start));
                range.add(LocalDateUtil.localDate2Date(end));
                ((CommonFilterColumn) filterColumn).setDefaultValues(range);
            }
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        String bankId = "";
        String bankLoginId = "";
        String acntId = "";
        String startDateTime = "";
        String endDateTime = "";
        for (QFilter filter : args.getFilterParameter().getQFilters()) {
            String property = filter.getProperty();
            if (property.startsWith("bank_version")) {
                bankId = String.valueOf(filter.getValue());
            } else if (property.startsWith("bank_login")) {
                bankLoginId = String.valueOf(filter.getValue());
            } else if (property.startsWith("acc_no")) {
                acntId = String.valueOf(filter.getValue());
            } else if (property.startsWith(DATE_FIELD)) {
                startDateTime = day(CosmicDateUtil.timeTranslate(filter.getValue()));
                // The range's end is the first nested filter: the day after the last one.
                endDateTime = filter.getNests(true).isEmpty() ? startDateTime
                        : day(CosmicDateUtil.timeTranslateBeforeDay(filter.getNests(true).get(0).getFilter().getValue()));
            }
        }
        IPageCache pageCache = this.getPageCache();
        pageCache.put("selectedBankId", bankId);
        pageCache.put("selectedBankLoginId", bankLoginId);
        pageCache.put("selectedAcntId", acntId);
        pageCache.put("startDateTime", startDateTime);
        pageCache.put("endDateTime", endDateTime);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" as yyyyMMdd; "" stays "".
     */
    private static String day(String dateTime) {
        return dateTime.isEmpty() ? "" : LocalDateUtil.formatDate(LocalDateUtil.parserDate(dateTime.substring(0, 10)));
    }
}
