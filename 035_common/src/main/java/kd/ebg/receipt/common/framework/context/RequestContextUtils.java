package kd.ebg.receipt.common.framework.context;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.receipt.common.framework.conf.IParameter;
import kd.ebg.receipt.common.framework.receipt.bank.BankBusinessProperties;
import kd.ebg.receipt.common.framework.receipt.bank.BankReconciliationProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * Shortcuts over the thread's EBContext and the current bank login's settings.
 */
public class RequestContextUtils {

    private static final String RECEIPT_FORMAT_FILE = "FILE";

    private static final String YES = "是";

    private RequestContextUtils() {
    }

    /**
     * A setting of the current bank login, e.g. "customerId"; null when neither stored nor
     * declared.
     */
    public static String getBankParameterValue(String key) {
        return getParameter().getBankParameter(key);
    }

    public static IParameter getParameter() {
        return EBContext.getContext().getParameter();
    }

    /**
     * The current bank login's charset; UTF-8 when none is set.
     */
    public static String getCharset() {
        return EBContext.getContext().getCharsetName();
    }

    public static void setRunningParam(String key, String value) {
        EBContext context = EBContext.getContext();
        Map<String, String> runningParams = context.getRunningParams();
        if (runningParams == null) {
            runningParams = new HashMap<>(8);
            context.setRunningParams(runningParams);
        }
        runningParams.put(key, value);
    }

    public static String getRunningParam(String key) {
        Map<String, String> runningParams = EBContext.getContext().getRunningParams();
        return runningParams == null ? null : runningParams.get(key);
    }

    /**
     * Whether the bank login is set to fetch reconciliation statements ("是").
     */
    public static boolean isSupportReconciliation(String bankLoginId) {
        BankReconciliationProperties properties = EBConfigBuilder.getInstance()
                .buildConfig(BankReconciliationProperties.class, bankLoginId);
        return properties != null && YES.equals(properties.getIsSupportReconciliation());
    }

    /**
     * Whether the current bank version fetches receipts as files (RECEIPT_FORMAT "FILE").
     */
    public static boolean receiptFormatIsFile() {
        BankBusinessProperties properties = EBConfigBuilder.getInstance()
                .buildBusinessConfig(BankBusinessProperties.class, EBContext.getContext().getBankVersionID());
        return properties != null && RECEIPT_FORMAT_FILE.equals(properties.getReceiptFormat());
    }
}
