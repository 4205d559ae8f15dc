package stubs.servers;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;

/**
 * Stands in for the ZooKeeper ensemble that holds the cluster semaphores, which can't be had here;
 * not part of the product. One curator-test {@link TestingServer} on 127.0.0.1:port, keeping its
 * data in the given folder (kept after close) or in a temporary one (deleted on close).
 */
public final class ZooKeeperServer implements Closeable {

    private final TestingServer server;

    /**
     * @param port    the client port; 0 or less = any free port
     * @param dataDir the data folder, or null for a temporary one
     */
    public ZooKeeperServer(int port, File dataDir) throws Exception {
        InstanceSpec spec = new InstanceSpec(dataDir, port > 0 ? port : -1, -1, -1, dataDir == null, -1, -1, -1,
                Collections.<String, Object>singletonMap("clientPortAddress", ServerSupport.LOOPBACK),
                ServerSupport.LOOPBACK);
        server = new TestingServer(spec, false);
    }

    public void start() throws Exception {
        server.start();
    }

    public int getPort() {
        return server.getPort();
    }

    /**
     * host:port, the value for receipt.zookeeper.connect.
     */
    public String getConnectString() {
        return server.getConnectString();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
