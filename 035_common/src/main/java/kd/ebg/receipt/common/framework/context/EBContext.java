package kd.ebg.receipt.common.framework.context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.common.framework.communication.IConnection;
import kd.ebg.receipt.common.framework.conf.IParameter;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.BankVersion;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.BankLoginConfig;
import kd.ebg.receipt.common.model.receipt.EBConfig;
import kd.ebg.receipt.common.model.repository.receipt.EBConfigRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * The context of the current request or task, bound to the thread: tenant, bank version, bank
 * login, business name, log sequence ids, the open connection, running parameters and the bank
 * login's settings. Every entry point sets it (setContext) and removes it (destroy).
 */
public class EBContext {

    private static final ThreadLocal<EBContext> CONTEXT = new ThreadLocal<>();

    private static final String TYPE_INNER = "inner";

    private static final String CHARSET_KEY = "charset";

    private static final String DEFAULT_CHARSET = "UTF-8";

    private String customID;

    private String bankVersionID;

    private String bankLoginID;

    private String bizName;

    private String logBizSeqID;

    private String logRequestSeqID;

    private String loggerBankNo;

    private String loggerBatchNo;

    private String loggerDetailNo;

    /**
     * "request", "response", "upload", "inner", ... ; "" when unset.
     */
    private String type;

    /**
     * Non-null when the bank is reached through the secure proxy; nothing sets it here.
     */
    private String proxyType;

    private IConnection connection;

    private Map<String, String> runningParams = new HashMap<>(8);

    private BankAcnt bankAcnt;

    private IParameter parameter;

    /**
     * Custom id, version and login the parameter was loaded for.
     */
    private String parameterOwner;

    /**
     * The thread's context. A thread without one gets an empty context bound to it.
     */
    public static EBContext getContext() {
        EBContext context = CONTEXT.get();
        if (context == null) {
            context = new EBContext();
            CONTEXT.set(context);
        }
        return context;
    }

    public static void setContext(EBContext context) {
        CONTEXT.set(context);
    }

    public static void destroy() {
        CONTEXT.remove();
    }

    /**
     * Loads the settings of the context's bank login: the rows stored for (custom id, bank login)
     * over the defaults the bank version's login entries declare.
     */
    public static void initParameter() {
        EBContext context = getContext();
        context.parameter = loadParameter(context.customID, context.bankVersionID, context.bankLoginID);
        context.parameterOwner = parameterOwner(context);
    }

    /**
     * The settings of a bank login of a bank version for a tenant (the current tenant when the
     * custom id is null).
     */
    static IParameter loadParameter(String customID, String bankVersionID, String bankLoginID) {
        Map<String, String> values = new HashMap<>(32);
        BankBundleManager bankBundleManager = BankBundleManager.getInstance();
        BankVersion bankVersion = bankBundleManager == null ? null : bankBundleManager.getBankVersionInfo(bankVersionID);
        if (bankVersion != null && bankVersion.getBankLoginConfigs() != null) {
            for (BankLoginConfig config : bankVersion.getBankLoginConfigs()) {
                if (config.getKey() != null && config.getKey().getBankConfigId() != null) {
                    values.put(config.getKey().getBankConfigId(), config.getDefaultValue());
                }
            }
        }
        if (bankLoginID != null) {
            String customNo = customID != null ? customID : RequestContext.get().getTenantId();
            EBConfigRepository repository = SpringContextUtil.getBean(EBConfigRepository.class);
            List<EBConfig> configs = repository == null ? null
                    : repository.findByCustomNoAndBankLoginID(customNo, bankLoginID);
            if (configs != null) {
                for (EBConfig config : configs) {
                    if (config.getConfigID() != null && config.getConfigValue() != null) {
                        values.put(config.getConfigID(), config.getConfigValue());
                    }
                }
            }
        }
        return values::get;
    }

    private static String parameterOwner(EBContext context) {
        return context.customID + "/" + context.bankVersionID + "/" + context.bankLoginID;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The bank login's settings; loaded on first use, and again when the login has changed since.
     */
    public IParameter getParameter() {
        if (parameter == null || !Objects.equals(parameterOwner, parameterOwner(this))) {
            parameter = loadParameter(customID, bankVersionID, bankLoginID);
            parameterOwner = parameterOwner(this);
        }
        return parameter;
    }

    /**
     * The bank login's "charset" setting; UTF-8 when none.
     */
    public String getCharsetName() {
        String charset = getParameter().getBankParameter(CHARSET_KEY);
        if (charset == null || charset.trim().isEmpty()) {
            return DEFAULT_CHARSET;
        }
        return charset.trim();
    }

    /**
     * Marks the request as raised inside the service rather than by a client.
     */
    public void setRequestInner() {
        this.type = TYPE_INNER;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBizName() {
        return bizName;
    }

    public String getLogBizSeqID() {
        return logBizSeqID;
    }

    public String getLogRequestSeqID() {
        return logRequestSeqID;
    }

    public String getLoggerBankNo() {
        return loggerBankNo;
    }

    public String getLoggerBatchNo() {
        return loggerBatchNo;
    }

    public String getLoggerDetailNo() {
        return loggerDetailNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProxyType() {
        return proxyType;
    }

    public IConnection getConnection() {
        return connection;
    }

    public void setConnection(IConnection connection) {
        this.connection = connection;
    }

    public Map<String, String> getRunningParams() {
        return runningParams;
    }

    public void setRunningParams(Map<String, String> runningParams) {
        this.runningParams = runningParams;
    }

    public BankAcnt getBankAcnt() {
        return bankAcnt;
    }

    public void setBankAcnt(BankAcnt bankAcnt) {
        this.bankAcnt = bankAcnt;
    }

    public static class Builder {

        private final EBContext context = new EBContext();

        public Builder customID(String customID) {
            context.customID = customID;
            return this;
        }

        public Builder bankVersionID(String bankVersionID) {
            context.bankVersionID = bankVersionID;
            return this;
        }

        public Builder bankLoginID(String bankLoginID) {
            context.bankLoginID = bankLoginID;
            return this;
        }

        public Builder bizName(String bizName) {
            context.bizName = bizName;
            return this;
        }

        public Builder logBizSeqID(String logBizSeqID) {
            context.logBizSeqID = logBizSeqID;
            return this;
        }

        public Builder logRequestSeqID(String logRequestSeqID) {
            context.logRequestSeqID = logRequestSeqID;
            return this;
        }

        public Builder loggerBankNo(String loggerBankNo) {
            context.loggerBankNo = loggerBankNo;
            return this;
        }

        public Builder loggerBatchNo(String loggerBatchNo) {
            context.loggerBatchNo = loggerBatchNo;
            return this;
        }

        public Builder loggerDetailNo(String loggerDetailNo) {
            context.loggerDetailNo = loggerDetailNo;
            return this;
        }

        public EBContext build() {
            return context;
        }
    }
}
