/*
 * Resolves a service name to the full class name of either the sync or the async implementation,
 * then returns a shared instance of that class from TypesContainer. The name table is filled once
 * in the static block, and lookups by Class go through the class's simple name.
 */
package kd.ebg.receipt.servicehelper;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.TypesContainer;

/**
 * 从service获取配置的实现类
 */
public class ServiceFactory {
    private static Map<String, String> serviceMap = Maps.newHashMapWithExpectedSize(8);
    /**
     * 同步微服务实现全路径
     */
    private static final String EB_SYNC_SERVICE_IMPL = "kd.ebg.receipt.mservice.EBSyncServiceImpl";
    /**
     * 异步微服务实现全路径
     */
    private static final String EB_ASYNC_SERVICE_IMPL = "kd.ebg.receipt.mservice.EBAsyncServiceImpl";


    static {
        // Every key maps to one of two implementations; only the payment keys below use the async
        // one.
        serviceMap.put("receiptService", EB_SYNC_SERVICE_IMPL);

        //回单
        serviceMap.put("receipt", EB_SYNC_SERVICE_IMPL);
        serviceMap.put("reconciliation", EB_SYNC_SERVICE_IMPL);
        serviceMap.put("receiptDownload", EB_SYNC_SERVICE_IMPL);
        serviceMap.put("detail", EB_SYNC_SERVICE_IMPL);

        serviceMap.put("syncAccount", EB_SYNC_SERVICE_IMPL);
        serviceMap.put("listBankLogin", EB_SYNC_SERVICE_IMPL);

        serviceMap.put("queryApply", EB_SYNC_SERVICE_IMPL);
        serviceMap.put("apply", EB_SYNC_SERVICE_IMPL);
        serviceMap.put("register", EB_SYNC_SERVICE_IMPL);
        serviceMap.put("listBank", EB_SYNC_SERVICE_IMPL);
        serviceMap.put("bankLoginConfig", EB_SYNC_SERVICE_IMPL);
        serviceMap.put("bankLoginDetail", EB_SYNC_SERVICE_IMPL);
        serviceMap.put("syncBankLogin", EB_SYNC_SERVICE_IMPL);


        //支付
        serviceMap.put("pay", EB_ASYNC_SERVICE_IMPL);
        serviceMap.put("queryPay", EB_ASYNC_SERVICE_IMPL);

        serviceMap.put("linkpay", EB_ASYNC_SERVICE_IMPL);
        serviceMap.put("queryLinkpay", EB_ASYNC_SERVICE_IMPL);


        // Although this is a payment operation, it uses the sync implementation.
        serviceMap.put("updatePayStatus", EB_SYNC_SERVICE_IMPL);

        serviceMap.put("ping", EB_SYNC_SERVICE_IMPL);
        serviceMap.put("customize", EB_SYNC_SERVICE_IMPL);
    }


    public static <T> T getService(Class<T> clazz) {
        // The simple name must equal a key exactly, case included. The cast is unchecked, so a
        // type mismatch shows up at the caller as a ClassCastException.
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // A null or unknown name reaches here and fails at once.
        if (className == null) {
            throw new RuntimeException(String.format("银企云%s接口对应的微服务实现类未找到", serviceName));
        }
        // Keys sharing a class name get the same singleton instance.
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
