package kd.ebg.receipt.business.receipt.utils;

import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.context.EBContext;

/**
 * Checks that a synchronous query may run in the given context.
 */
public class AccessUtils {

    private AccessUtils() {
    }

    /**
     * A query runs for one tenant against one bank version, so the context must name both: the
     * implementation, the lock and the stored settings are all found by them. For the
     * "receiptAccount" listing the caller puts the bank version it asks about into the context.
     *
     * @throws kd.ebg.receipt.common.exception.EBPreCheckException when the context, its tenant or
     *                                                            its bank version is missing
     */
    public static void checkQueryAllowed(EBContext context) {
        if (context == null) {
            throw EBExceiptionUtil.preCheckException("查询上下文为空，不允许查询");
        }
        if (StringUtils.isBlank(context.getCustomID())) {
            throw EBExceiptionUtil.preCheckException("未指定租户，不允许查询");
        }
        if (StringUtils.isBlank(context.getBankVersionID())) {
            throw EBExceiptionUtil.preCheckException("租户" + context.getCustomID() + "未指定银行版本，不允许查询");
        }
    }
}
