package stubs.servers;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Stands in for a bank's SFTP server, which can't be had here; not part of the product. Apache MINA
 * SSHD on 127.0.0.1:port offering only the "sftp" subsystem, rooted at a folder (the client sees
 * the folder as "/"), with password authentication of one user: system properties
 * {@value #USER_PROPERTY} and {@value #PASSWORD_PROPERTY} (defaults {@value #DEFAULT_USER} /
 * {@value #DEFAULT_PASSWORD}) unless given to the constructor. The host key is made afresh in
 * memory at each start (the receipt module's client does not check host keys).
 */
public final class SftpServer implements Closeable {

    public static final String USER_PROPERTY = "stub.sftp.user";

    public static final String PASSWORD_PROPERTY = "stub.sftp.password";

    public static final String DEFAULT_USER = "receipt";

    public static final String DEFAULT_PASSWORD = "receipt";

    private final SshServer sshd;

    public SftpServer(int port, Path folder, String user, String password) throws IOException {
        Path root = folder.toRealPath();
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost(ServerSupport.LOOPBACK);
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((name, given, session) -> user.equals(name) && password.equals(given));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
    }

    /**
     * The user and password from the system properties (or their defaults).
     */
    public SftpServer(int port, Path folder) throws IOException {
        this(port, folder, System.getProperty(USER_PROPERTY, DEFAULT_USER),
                System.getProperty(PASSWORD_PROPERTY, DEFAULT_PASSWORD));
    }

    public void start() throws IOException {
        sshd.start();
    }

    public int getPort() {
        return sshd.getPort();
    }

    @Override
    public void close() throws IOException {
        sshd.stop(true);
    }
}
