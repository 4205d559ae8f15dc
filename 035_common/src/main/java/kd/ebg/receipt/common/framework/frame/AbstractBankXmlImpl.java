/*
 * Rate-limits calls to a bank interface and keeps paging state for the current request. canDoIt
 * lets a call through only when more than getInterval() milliseconds have passed since the last
 * accepted call, and getInterval takes its value from the subclass's getBankInterval. The page
 * helpers store the current page and a last-page flag as running parameters through
 * RequestContextUtils, so a paging loop writes them and reads them back within the same request
 * context.
 */
package kd.ebg.receipt.common.framework.frame;

import java.util.concurrent.atomic.AtomicLong;

import kd.ebg.receipt.common.framework.bank.impl.AbstractImpl;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.utils.StrUtil;

public abstract class AbstractBankXmlImpl extends AbstractImpl implements IBankInterfaceLimit {

    //上次调用的时间戳
    protected AtomicLong lastInvokeTimestamp = new AtomicLong(0);
    /**
     * Sentinel for "no configured interval"; while interval holds it, the bank's own
     * getBankInterval value is returned.
     */
    private static final int USE_CODE_LIMIT = -1;

    private static final String PAGE_KEY = "pageKey";

    private static final String LAST_PAGE_KEY = "lastPageKey";

    @Override
    public final long getInterval() {
        String instanceNumber = EBContext.getContext().getCustomID();
        String versionName = this.getClass().getName();
        long interval = USE_CODE_LIMIT;

        //未配置时使用银行实现的默认频率
        if (interval == USE_CODE_LIMIT) {
            interval = this.getBankInterval();
        }
        return interval;
    }


    @Override
    public final synchronized boolean canDoIt() {
        long taskInvokeTimestamp = lastInvokeTimestamp.get();
        long timestamp = System.currentTimeMillis();
        // The comparison is strict: with an interval of 1000 and a last call at t, a call at
        // t+1000 is refused and one at t+1001 accepted; the initial 0 lets the first call through.
        if (timestamp - taskInvokeTimestamp > this.getInterval()) {
            lastInvokeTimestamp.set(timestamp);
            return true;
        }
        return false;
    }

    //设置当前查询的页码
    protected void setCurrentPage(Object currentPage) {
        String pageStr = String.valueOf(currentPage);
        // Only stores the page when StrUtil.isNotBlank accepts the text, otherwise the earlier
        // stored page stays in place.
        if (StrUtil.isNotBlank(pageStr)) {
            RequestContextUtils.setRunningParam(PAGE_KEY, pageStr);
        }
    }

    //获取当前查询的页码
    protected String getCurrentPage() {
        return RequestContextUtils.getRunningParam(PAGE_KEY);
    }

    protected void setLastPage(boolean isLastPage) {
        RequestContextUtils.setRunningParam(LAST_PAGE_KEY, String.valueOf(isLastPage));
    }

    //用于判断当前页码查询是否为最后一页
    protected boolean isLastPage() {
        String isLastPage = RequestContextUtils.getRunningParam(LAST_PAGE_KEY);
        // parseBoolean gives false for a missing value or anything other than "true" ignoring
        // case, so an unset flag reads as not the last page.
        return Boolean.parseBoolean(isLastPage);
    }

    public abstract long getBankInterval();
}
