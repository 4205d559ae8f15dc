package kd.bos.context;

/**
 * Stands in for the host platform's request context: the tenant, account (data centre) and user of
 * the work the current thread does. The host runner binds one with {@link #set(RequestContext)} from
 * its settings; {@code kd.bos.threads.ThreadPool} carries the submitting thread's context into its
 * workers.
 */
public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private final String tenantId;
    private final String accountId;
    private final String userId;

    public RequestContext(String tenantId, String accountId, String userId) {
        this.tenantId = tenantId;
        this.accountId = accountId;
        this.userId = userId;
    }

    /**
     * The context bound to this thread; fails when none is bound, since every caller reads from it.
     */
    public static RequestContext get() {
        RequestContext context = CURRENT.get();
        if (context == null) {
            throw new IllegalStateException("No RequestContext is bound to thread " + Thread.currentThread().getName()
                    + "; the host runner binds one with RequestContext.set(...)");
        }
        return context;
    }

    /**
     * The context bound to this thread, or null when none is.
     */
    public static RequestContext getOrNull() {
        return CURRENT.get();
    }

    /**
     * Binds the context to this thread; null unbinds it.
     */
    public static void set(RequestContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The user id as a number; throws NumberFormatException when the id is not numeric.
     */
    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    @Override
    public String toString() {
        return "RequestContext{tenantId=" + tenantId + ", accountId=" + accountId + ", userId=" + userId + "}";
    }
}
