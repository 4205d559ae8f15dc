/*
 * Copies the bank, login, business and sequence identifiers of an EBContext into SLF4J's MDC for
 * the calling thread, so log lines written afterwards carry them.
 */
package kd.ebg.receipt.common.framework.log;

import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.constant.Constants;

import org.slf4j.MDC;

/**
 * Puts the context's keys into the logging MDC of the current thread.
 */
public class MDCUtil {

    private MDCUtil() {
    }

    /**
     * Values that are null are left out.
     */
    public static void initMDC(EBContext context) {
        // A null context changes nothing in the MDC.
        if (context == null) {
            return;
        }
        put("customID", context.getCustomID());
        put(Constants.MDC_KEY_BANKVERSION, context.getBankVersionID());
        put("bankLoginID", context.getBankLoginID());
        put(Constants.MDC_KEY_TYPE, context.getType());
        put("bizName", context.getBizName());
        put("logBizSeqID", context.getLogBizSeqID());
        put("logRequestSeqID", context.getLogRequestSeqID());
        put("loggerBankNo", context.getLoggerBankNo());
        put("loggerBatchNo", context.getLoggerBatchNo());
        put("loggerDetailNo", context.getLoggerDetailNo());
    }

    private static void put(String key, String value) {
        // Skipping null means an entry left on this thread under the same key keeps its earlier
        // value instead of being cleared.
        if (value != null) {
            MDC.put(key, value);
        }
    }
}
