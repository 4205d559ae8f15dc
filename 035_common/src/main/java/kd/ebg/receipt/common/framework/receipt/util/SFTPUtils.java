/*
 * Opens, inspects and closes SFTP channels through JSch, using connection settings looked up by
 * bank login ID. getInstance returns one shared object whose bankLoginId field is overwritten by
 * setBankLoginId and getSftp(String), so every caller shares it. The no-argument getSftp reads the
 * ID from the current EBContext instead. connectSftp checks that IP, port, user name and password
 * are set before connect opens a session and a channel. Any failure is rewritten as a
 * ConnectionException with a readable message. Callers pass the returned ChannelSftp to the
 * download and listing helpers and then to close, which disconnects the session and the channel.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.constant.RetryErrorEnum;
import kd.ebg.receipt.common.framework.receipt.exception.ConnectionException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.utils.FileCommonUtils;

public class SFTPUtils {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SFTPUtils.class);

    /**
     * Created lazily by getInstance and kept for the life of the class.
     */
    private static SFTPUtils instance = null;

    /**
     * 当前使用的 BankLoginID
     */
    private String bankLoginId;

    /**
     * Synchronization ensures that simultaneous first calls still create exactly one instance.
     */
    public static synchronized SFTPUtils getInstance() {
        if (instance == null) {
            instance = new SFTPUtils();
        }
        return instance;
    }

    private SFTPUtils() {

    }


    public boolean isAbort(ChannelSftp sftp) {
        return !isWorking(sftp);
    }

    /**
     * A channel counts as working only if it is non-null, connected and not closed. isAbort is its
     * negation, so a null channel counts as aborted.
     */
    public boolean isWorking(ChannelSftp sftp) {
        if (sftp != null && sftp.isConnected() && !sftp.isClosed()) {
            return true;
        }
        return false;
    }

    public void setBankLoginId(String loginId) {
        this.bankLoginId = loginId;
    }

    public ChannelSftp getSftp(String loginId) {
        // Records the ID in the shared field before connecting with it.
        this.bankLoginId = loginId;
        return this.connectSftp(loginId);
    }

    /**
     * 获取sftp通道发送命令
     */
    public ChannelSftp getSftp() {
        // 获取当前请求的 BankLoginID
        return this.connectSftp(EBContext.getContext().getBankLoginID());
    }

    private ChannelSftp connectSftp(String bankLoginId) {
        ChannelSftp sftp = null;
        try {
            BankFtpProperties ftpProperties;
            // An empty login ID loads the default BankFtpProperties. Otherwise the settings for
            // that login are loaded.
            if (EBGStringUtils.isEmpty(bankLoginId)) {
                ftpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class);
            } else {
                ftpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
            }
            if (EBGStringUtils.isEmpty(ftpProperties.getBankFtpIP())) {
                // Each missing setting raises a ReceiptException with its RetryErrorEnum message.
                // A port of 0 counts as missing. The catch below turns all of these into a
                // ConnectionException.
                throw new ReceiptException(RetryErrorEnum.BANK_FTP_IP_IS_EMPTY.getMsg());
            }
            if (ftpProperties.getBankFtpPort() == 0) {
                throw new ReceiptException(RetryErrorEnum.BANK_FTP_PORT_IS_EMPTY.getMsg());
            }
            if (EBGStringUtils.isEmpty(ftpProperties.getUserName())) {
                throw new ReceiptException(RetryErrorEnum.FTP_USER_NAME_IS_EMPTY.getMsg());
            }
            if (EBGStringUtils.isEmpty(ftpProperties.getPassword())) {
                throw new ReceiptException(RetryErrorEnum.FTP_PASSWORD_IS_EMPTY.getMsg());
            }
            // 获取一个已连接的Ftp对象
            sftp = this.connect(ftpProperties.getBankFtpIP(), ftpProperties.getBankFtpPort(),
                    ftpProperties.getUserName(),
                    ftpProperties.getPassword(),
                    ftpProperties.getCertPath());
            logger.info("建立SFTP连接成功。");
        } catch (Exception e) {
            String msg = "SFTP服务异常：";
            // The message is lowercased to match JSch text, and a null message becomes "". "Auth
            // fail" maps to an account and password hint, "Connection refused" maps to an IP and
            // port hint, and anything else has the raw message appended.
            String errorMessage = e.getMessage() == null ? "" : e.getMessage().toLowerCase();
            if (errorMessage.contains("auth fail")) {
                msg = "建立SFTP连接发生异常：登录验证失败，请检查配置的SFTP的账号和密码是否正确。";
            } else if (errorMessage.contains("connection refused")) {
                msg = "建立SFTP连接发生异常：登录验证失败，请检查配置SFTP的IP和端口是否正确。";
            } else {
                msg += e.getMessage();
            }
            logger.info(msg, e);
            // Every failure, including the validation failures above, leaves as a
            // ConnectionException that keeps the original cause.
            throw new ConnectionException(msg, e);
        }

        return sftp;
    }

    public ChannelSftp connect(String host, int port, String username,
                               String ftpPassword, String ftpCertPath) throws Exception {
        // Logs host, port and user but not the password.
        logger.info("SFTP连接信息：" + host + ";" + port + ";" + username);
        ChannelSftp sftp = null;
        Session session = null;
        try {
            JSch jsch = new JSch();
            logger.info("准备建立FTP连接。");
            // A certificate path adds a private-key identity. The password is set only when it is
            // non-empty, so key-only logins also work.
            if (!EBGStringUtils.isEmpty(ftpCertPath)) {
                jsch.addIdentity(ftpCertPath);
            }
            session = jsch.getSession(username, host, port);
            // 180 * 1000 gives a 180000 ms, or three-minute, timeout for the session socket.
            session.setTimeout(180 * 1000);

            Properties config = new Properties();
            // With StrictHostKeyChecking set to no, JSch accepts a server's host key without a
            // known_hosts entry.
            config.setProperty("StrictHostKeyChecking", "no");
            session.setConfig(config);
            if (!EBGStringUtils.isEmpty(ftpPassword)) {
                session.setPassword(ftpPassword);
            }
            session.connect();

            Channel channel = session.openChannel("sftp");
            // The channel connect uses the same three-minute limit.
            channel.connect(180 * 1000);
            sftp = (ChannelSftp) channel;
            logger.info("Connected to " + host + ".");
        } catch (Exception e) {
            logger.error("SFTP服务异常:建立FTP连接出错。", e);
            // On failure the session is disconnected before the exception is rethrown, so no
            // half-open session is left behind.
            clear(session);
            throw e;
        }
        return sftp;
    }

    /**
     * 关闭sftp连接
     */
    public void close(ChannelSftp sftp) {
        try {
            // Only a working channel is touched. Its session is disconnected first, then the
            // channel itself. A JSchException from getSession is logged and not rethrown.
            if (isWorking(sftp)) {
                clear(sftp.getSession());
                sftp.disconnect();
            }
        } catch (JSchException e) {
            logger.error("关闭SFTP连接出错", e);
        }
    }

    public boolean downloadSingleFile(String directory, String downloadFile, String saveFile, ChannelSftp sftp) {
        try {

            // cd changes the channel's current directory, which affects later relative paths on
            // the same channel.
            if (!EBGStringUtils.isEmpty(directory)) {
                logger.info("切换到ftp目录：" + directory);
                sftp.cd(directory);
            }
            // 判断保存路径是否存在
            File file = FileCommonUtils.getFileByPath(saveFile);
            // A missing local path is created as a directory along with its parents, so sftp.get
            // then stores the remote file inside it.
            if (!file.exists()) {
                file.mkdirs();
            }
            sftp.get(downloadFile, saveFile);
            logger.info("下载文件" + downloadFile + "到" + saveFile + "成功");
        } catch (SftpException e) {
            // 如果抛出异常，则中断整个流程
            logger.error("下载文件" + downloadFile + "失败：", e);
            // Any SftpException stops the flow as a ReceiptException, so the method either returns
            // true or throws.
            throw new ReceiptException("SFTP服务异常:", e);
        }
        return true;
    }

    public Vector listFiles(String directory, ChannelSftp sftp) throws SftpException {
        // Returns JSch LsEntry objects in a raw Vector. An SftpException propagates to the caller.
        return sftp.ls(directory);
    }


    public Vector listFile(String directory, String fileName, ChannelSftp sftp) {
        if (!EBGStringUtils.isEmpty(directory)) {
            // Joins the parts with exactly one "/": "/out" and "a.pdf" become "/out/a.pdf". An
            // empty directory leaves fileName unchanged.
            fileName = directory.endsWith("/") ? directory + fileName : directory + "/" + fileName;
        }
        logger.info("SFTP遍历文件目录：{}", fileName);
        try {
            return sftp.ls(fileName);
        } catch (Exception e) {
            // Listing errors, such as a missing path, are wrapped in a ReceiptException.
            throw new ReceiptException("SFTP服务异常:", e);
        }
    }

    /**
     * check directory exist or not
     */
    public boolean isDirExist(String directory, ChannelSftp sftp) {
        boolean isDirExistFlag = false;
        try {
            // lstat does not follow symbolic links, so a link to a directory reports false. Any
            // exception also yields false.
            SftpATTRS sftpATTRS = sftp.lstat(directory);
            return sftpATTRS.isDir();
        } catch (Exception e) {
            return isDirExistFlag;
        }
    }

    /**
     * get file size
     */

    public long getFileSize(String fileName, ChannelSftp sftp) throws SftpException {
        // An empty directory makes listFile use fileName exactly as given.
        return getFileSize("", fileName, sftp);
    }

    public long getFileSize(String directory, String fileName, ChannelSftp sftp) throws SftpException {
        long size = 0L;
        Vector files = listFile(directory, fileName, sftp);
        // An empty listing gives 0. When a pattern matches several files, only the first entry's
        // size is read.
        if (files.size() != 0) {
            ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) files.get(0);
            size = file.getAttrs().getSize();
        }
        return size;
    }

    /**
     * 清理sftp的Session
     */
    private void clear(Session session) {
        // Tolerates a null or already disconnected session, so both connect's failure path and
        // close can call it.
        if (session != null) {
            if (session.isConnected()) {
                session.disconnect();
            }
        }
    }


}
