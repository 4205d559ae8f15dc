/*
 * Downloads each receipt file listed for a task in the downloading state and copies it into the
 * backup folder for that account and day. doBiz first requires the configured receive folder to
 * exist. It then walks the task's details from DownloadListDetailService. A detail that is already
 * uploaded or already in the backup folder passes through untouched. Any other detail is fetched
 * by receive, which posts a FOX request for the detail's FILE_ID and streams the reply into the
 * receive folder, and is then copied to the backup folder. Each detail ends up in the returned
 * list unless a failure throws and abandons the remaining details.
 */
package kd.ebg.receipt.banks.cib.dc.services.receipt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.communication.IConnection;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptDownLoadException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.jdom.Element;

/**
 * 兴业银行回单文件下载：按明细的 FILE_ID 向前置机的推送文件端口（推送文件服务器IP，未配置时取前置机IP；推送文件端口）
 * 请求回单文件，请求为 FOX 报文（登录信息 + SECURITIES_MSGSRQV1/RECEIPTFILEDOWNLOADTRNRQ{TRNUID, RQBODY{FILE_ID}}），
 * 应答即文件内容；文件先接收到文件接收路径下，再复制到备份目录，文件名为明细的文件名。
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * doBiz calls init itself first, so this field is filled on every run before it is used.
     */
    public DownloadListDetailService downloadListDetailService;

    @Override
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    /**
     * 与获取列表相同：回单获取方式为文件或测试环境时才下载
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // A null request, a null status, or any status other than DOWNLOADING is rejected. The
        // checks short-circuit, so no null is compared.
        if (request == null || request.getTaskStatus() == null || request.getTaskStatus() != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        // Tasks are downloaded only when the receipt format is file or the environment is a test
        // environment.
        return RequestContextUtils.receiptFormatIsFile() || FileCommonUtils.isTestEnv();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLoginId = request.getBankLoginId();
        CibDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(CibDcCommConfig.class, bankLoginId);
        String receivePath = config.getFileReceivePath();
        // An empty path and a path that is not a directory are both rejected, which fails the
        // whole task before any file is fetched.
        if (EBGStringUtils.isEmpty(receivePath) || !FileCommonUtils.getFileByPath(receivePath).isDirectory()) {
            throw new ReceiptDownLoadException("文件接收路径[" + receivePath + "]不存在，需事先手动创建好文件夹");
        }
        // The backup folder is derived from the bank version, the account and the formatted
        // transaction date.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(request.getBankVersionId(), accNo, LocalDateUtil.formatDate(transDate));
        List<DownloadListDetail> result = new ArrayList<>(16);
        for (DownloadListDetail detail : downloadListDetailService.selectByRefId(request.getTaskId())) {
            String fileName = detail.getFileName();
            // The && binds tighter than ||, so the skip applies when the upload flag equals
            // UPLOAD_SUCCESS or when the backup copy already exists. A null flag alone does not
            // prevent a download.
            if (detail.getUploadFlag() != null && detail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()
                    || FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName).exists()) {
                result.add(detail);
                continue;
            }
            // The detail's file link holds the FILE_ID that the bank expects.
            File received = receive(detail.getFileLink(), fileName, receivePath, bankLoginId, config);
            try {
                File target = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
                // mkdirs ignores its result. If the folder still cannot be created, the copy below
                // throws an IOException instead.
                target.getParentFile().mkdirs();
                // REPLACE_EXISTING lets a rerun overwrite a partial copy left in the backup
                // folder.
                Files.copy(received.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new ReceiptException("回单文件" + fileName + "复制到备份目录失败：" + e.getMessage(), e);
            }
            result.add(detail);
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * 从推送文件端口取一个回单文件，存为 receivePath/fileName
     */
    private File receive(String fileId, String fileName, String receivePath, String bankLoginId, CibDcCommConfig config) {
        // The received file is named after the detail, inside the receive folder.
        File file = FileCommonUtils.getFileByPath(receivePath + File.separator + fileName);
        try {
            File folder = FileCommonUtils.getFileByPath(receivePath);
            // The canonical path must fall strictly inside the receive folder, so names containing
            // ".." or path segments that resolve elsewhere are refused. Appending the separator
            // also refuses sibling folders that share a prefix: with a receive folder of /in, a
            // name resolving to /inbox/x fails.
            if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                throw new ReceiptDownLoadException("回单文件名非法：" + fileName);
            }
        } catch (IOException e) {
            // Canonical path resolution can itself fail with IOException, and that failure is
            // reported as an illegal name too.
            throw new ReceiptException("回单文件名非法：" + fileName, e);
        }
        Element fox = ReceiptPacker.buildHeadMessage(bankLoginId);
        Element sec = JDomUtils.addChild(fox, "SECURITIES_MSGSRQV1");
        Element trnRq = JDomUtils.addChild(sec, "RECEIPTFILEDOWNLOADTRNRQ");
        // Each request gets a new TRNUID from Sequence.genSequence.
        JDomUtils.addChild(trnRq, "TRNUID", Sequence.genSequence());
        Element rqBody = JDomUtils.addChild(trnRq, "RQBODY");
        JDomUtils.addChild(rqBody, "FILE_ID", fileId);
        String requestXml = JDomUtils.element2StringPlain(fox, "GBK");
        // The USERPASS element's content is masked before logging, so the password never reaches
        // the log.
        logger.info("兴业银行回单文件下载-请求报文：\n" + requestXml.replaceAll("<USERPASS>[^<]*</USERPASS>", "<USERPASS>******</USERPASS>"));

        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        // The front-end IP stays in place unless a separate download IP is configured, whereas the
        // download port always overrides.
        if (!EBGStringUtils.isEmpty(config.getReceiptDownloadIp())) {
            factory.setIp(config.getReceiptDownloadIp());
        }
        factory.setPort(config.getReceiptDownloadPort());
        factory.setHttpHeader("Content-Type", "application/x-fox");
        IConnection connection = factory.createExchangeConnection();
        try {
            connection.openConnection();
            // The output stream is closed before the input is read, so the full request has been
            // sent before the reply is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(requestXml.getBytes(Charset.forName("GBK")));
            }
            try (InputStream in = connection.getInputStream()) {
                // The reply body is the file content itself and replaces any earlier file with the
                // same name.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new ReceiptException("兴业银行回单文件" + fileName + "下载失败：" + e.getMessage(), e);
        } finally {
            // The connection is closed whether the transfer succeeds or throws.
            connection.closeConnection();
        }
        logger.info("兴业银行回单文件下载-{}-{}字节", fileName, file.length());
        return file;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CIB_DC_RECEIPT_DOWNLOAD";
    }

    @Override
    public String getBizDesc() {
        return "兴业银行回单文件下载";
    }
}
