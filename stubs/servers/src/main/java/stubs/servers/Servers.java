package stubs.servers;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

/**
 * Starts one of the stand-ins for servers that can't be had here (not part of the product) on
 * 127.0.0.1 and blocks until the process is stopped:
 * <pre>
 * Servers front-proxy &lt;port&gt; &lt;folder&gt;                 bank front-proxy file service
 * Servers sftp        &lt;port&gt; &lt;folder&gt; [user password] bank SFTP server
 * Servers zookeeper   &lt;port&gt; [data folder]            ZooKeeper (temporary data when none)
 * Servers open-api    &lt;port&gt; [folder]                 platform open API (temporary folder when none)
 * Servers bank &lt;VERSION_ID&gt; &lt;port&gt; &lt;folder&gt;          a bank's front machine, class
 *                                               stubs.servers.bank.&lt;VersionId&gt;Server (ABC_DC: AbcDcServer)
 * </pre>
 * A given folder is created when missing. Port 0 takes any free port; the line printed says which.
 */
public final class Servers {

    private Servers() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            usage();
            return;
        }
        if ("bank".equals(args[0]) && args.length > 3) {
            Closeable bank = startBank(args[1], Integer.parseInt(args[2]), Files.createDirectories(Paths.get(args[3])));
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    bank.close();
                } catch (IOException e) {
                    System.err.println(args[1] + " did not close: " + e);
                }
            }));
            System.out.println(args[1] + " bank machine listening: " + bank);
            new CountDownLatch(1).await();
            return;
        }
        String kind = args[0];
        int port = Integer.parseInt(args[1]);
        Path folder = args.length > 2 ? Files.createDirectories(Paths.get(args[2])) : null;
        final Closeable server;
        String where;
        switch (kind) {
            case "front-proxy": {
                FrontProxyServer frontProxy = new FrontProxyServer(port, required(folder));
                frontProxy.start();
                server = frontProxy;
                where = "http://127.0.0.1:" + frontProxy.getPort() + "/ serving " + frontProxy.getRoot();
                break;
            }
            case "sftp": {
                SftpServer sftp = args.length > 4
                        ? new SftpServer(port, required(folder), args[3], args[4])
                        : new SftpServer(port, required(folder));
                sftp.start();
                server = sftp;
                where = "sftp://127.0.0.1:" + sftp.getPort() + "/ rooted at " + folder.toRealPath();
                break;
            }
            case "zookeeper": {
                ZooKeeperServer zooKeeper = new ZooKeeperServer(port, folder == null ? null : folder.toFile());
                zooKeeper.start();
                server = zooKeeper;
                where = zooKeeper.getConnectString();
                break;
            }
            case "open-api": {
                OpenApiServer openApi = new OpenApiServer(port,
                        folder != null ? folder : Files.createTempDirectory("open-api"));
                openApi.start();
                server = openApi;
                where = "http://127.0.0.1:" + openApi.getPort() + "/ storing into " + openApi.getRoot();
                break;
            }
            default:
                usage();
                return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.close();
            } catch (IOException e) {
                System.err.println(kind + " did not close: " + e);
            }
        }));
        System.out.println(kind + " listening on " + where);
        new CountDownLatch(1).await();
    }

    /**
     * Starts the replacement of one bank version's front machine: the class
     * stubs.servers.bank.&lt;VersionId&gt;Server with a constructor (int port, Path folder), a start()
     * method, and close(); its toString() says where it listens.
     */
    public static Closeable startBank(String versionId, int port, Path folder) throws Exception {
        StringBuilder name = new StringBuilder("stubs.servers.bank.");
        for (String part : versionId.toLowerCase().split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        Class<?> type = Class.forName(name.append("Server").toString());
        Object server = type.getConstructor(int.class, Path.class).newInstance(port, folder);
        type.getMethod("start").invoke(server);
        return (Closeable) server;
    }

    private static Path required(Path folder) {
        if (folder == null) {
            throw new IllegalArgumentException("this server needs a folder");
        }
        return folder;
    }

    private static void usage() {
        System.err.println("usage: Servers <front-proxy|sftp|zookeeper|open-api> <port> [folder]"
                + " (sftp: <folder> [user password]) | Servers bank <VERSION_ID> <port> <folder>");
        System.exit(2);
    }
}
