package kd.ebg.receipt.common.core.cluster;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.locks.InterProcessSemaphoreV2;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.curator.utils.ZKPaths;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * The cluster's shared state: one ZooKeeper client for this JVM, and the distributed semaphores
 * that limit how many requests all servers together send through one bank login.
 * <p>
 * The ZooKeeper ensemble is named by the system property {@value #CONNECT_STRING_PROPERTY}
 * (host:port[,host:port...]), by default {@value #DEFAULT_CONNECT_STRING}. The client starts when
 * the bean is first asked for (the bean is lazy, so a context that never locks never connects),
 * reconnects by itself and is closed with the application context.
 */
@Component
@Lazy
public class ClusterManager implements DisposableBean {

    public static final String CONNECT_STRING_PROPERTY = "receipt.zookeeper.connect";

    private static final String DEFAULT_CONNECT_STRING = "127.0.0.1:2181";

    /**
     * Parent node of every semaphore.
     */
    private static final String SEMAPHORE_ROOT = "/kd_ebg_receipt/semaphore";

    private static final int SESSION_TIMEOUT_MS = 60_000;

    private static final int CONNECTION_TIMEOUT_MS = 15_000;

    /**
     * How long isConnection waits for a connection that is not there yet (just started, or lost
     * and being re-established) before it answers false.
     */
    private static final int CONNECT_WAIT_SECONDS = 10;

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(ClusterManager.class);

    private final CuratorFramework client;

    private final ConcurrentMap<String, InterProcessSemaphoreV2> semaphores = new ConcurrentHashMap<>(16);

    public ClusterManager() {
        String connectString = System.getProperty(CONNECT_STRING_PROPERTY, DEFAULT_CONNECT_STRING);
        client = CuratorFrameworkFactory.newClient(connectString, SESSION_TIMEOUT_MS, CONNECTION_TIMEOUT_MS,
                new ExponentialBackoffRetry(1000, 3));
        client.start();
        logger.info("zookeeper客户端已启动：{}", connectString);
    }

    /**
     * The semaphore of nodeKey with permits leases, shared by every server that asks for the same
     * key; one object per key in this JVM (the permits of the first call count). The key's "/"
     * parts become nested nodes, an empty part becomes "_".
     */
    public InterProcessSemaphoreV2 getSemaphore(String nodeKey, int permits) {
        return semaphores.computeIfAbsent(nodeKey,
                key -> new InterProcessSemaphoreV2(client, toPath(key), permits));
    }

    /**
     * True when the client is connected to ZooKeeper, waiting up to 10 seconds for a connection
     * that is being made.
     */
    public boolean isConnection() {
        if (client.getZookeeperClient().isConnected()) {
            return true;
        }
        try {
            return client.blockUntilConnected(CONNECT_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void destroy() {
        client.close();
    }

    private static String toPath(String nodeKey) {
        String path = SEMAPHORE_ROOT;
        for (String part : String.valueOf(nodeKey).split("/", -1)) {
            path = ZKPaths.makePath(path, part.isEmpty() ? "_" : part);
        }
        return path;
    }
}
