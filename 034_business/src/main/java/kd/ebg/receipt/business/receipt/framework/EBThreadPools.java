/*
 * Hands out fixed-size thread pools from a process-wide cache, keyed by task type, bank login,
 * tenant and the current request's account. A repeated key returns the pool already stored, so
 * tasks of one kind for one key share its ten threads.
 */
package kd.ebg.receipt.business.receipt.framework;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class EBThreadPools {
    private static final String EB = "eb";

    private static final Map<String, ThreadPool> bankThreadPools = new ConcurrentHashMap<>(50);

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(EBThreadPools.class);



    public EBThreadPools() {
    }

    /**
     * Example: type download, login L1, tenant C1, account A1 gives key eb_download_L1_C1_A1. Type
     * create drops the login and gives eb_create_C1_A1, so every login of that tenant and account
     * shares one create pool.
     */
    public static ThreadPool getThreadPool(String type, String bankLoginId, String customId) {
        String telnetId = RequestContext.get().getAccountId();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(EB);
        stringBuilder.append("_");
        stringBuilder.append(type);
        stringBuilder.append("_");
        stringBuilder.append(bankLoginId);
        stringBuilder.append("_");
        stringBuilder.append(customId);
        stringBuilder.append("_");
        stringBuilder.append(telnetId);
        String key = stringBuilder.toString();
        if (Objects.equals(type, "create")) {
            key = EB + "_" + type + "_" + customId + "_" + telnetId;
        }

        if (!bankThreadPools.containsKey(key)) {
            try {
                ThreadPool executor = ThreadPools.newFixedThreadPool(key, 10);
                bankThreadPools.put(key, executor);
            } catch (RuntimeException e) {
                // A creation failure is only logged, so the get below returns null for a key that
                // was never stored.
                logger.error("回单调度创建线程池异常：{}", new Object[]{e.getMessage()});
            }
        }

        return bankThreadPools.get(key);
    }
}
