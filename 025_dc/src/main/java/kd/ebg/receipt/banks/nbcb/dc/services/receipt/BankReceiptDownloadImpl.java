/*
 * Downloads and unpacks receipt files for a task whose status is DOWNLOADING, one zip per list
 * entry recorded for the task. For each entry, the stored file link is sent as a serial number to
 * ReceiptResultQueryImpl to get the zip's bank-side path. DownloadFileImpl then fetches the zip
 * into the account-and-date backup directory, using parameters handed over through EBContext, and
 * the zip is unpacked there. parseFileContent reads the receipt.txt summary from that directory,
 * and each listed PDF is renamed to account, date, receipt number and amount. The renamed receipts
 * are returned as DownloadListDetail entries, and the task fails when none are found.
 */
package kd.ebg.receipt.banks.nbcb.dc.services.receipt;

import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.nbcb.dc.services.receipt.api.DownloadFileImpl;
import kd.ebg.receipt.banks.nbcb.dc.services.receipt.api.ReceiptResultQueryImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 回单文件下载
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    /**
     * Filled by init on every doBiz call, so both services are null until doBiz runs.
     */
    public DownloadListDetailService downloadListDetailService;
    public DownloadTaskService downloadTaskService;

    /**
     * doBiz calls this first, before selectByRefId is used, so each run takes the services from
     * SpringContextUtil; the request argument is not read.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    /**
     * Claims only tasks whose status is DOWNLOADING; a null request or a null status gives false
     * instead of throwing.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status.intValue() != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);

        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // transDateStr names the backup directory and appears in logs, while the new PDF names
        // below use LocalDate's own text form of transDate.
        String transDateStr = LocalDateUtil.formatDate(transDate);

        // All zips, their unpacked content, the summary file and the renamed PDFs share this one
        // directory for the account and date.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate("NBCB_DC", accNo, transDateStr);
        // 获取file_link
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);

        List<DownloadListDetail> result = new ArrayList<>(16);

        // Built once and reused for every entry; only its request string changes on each loop
        // pass.
        BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder().accNo(accNo)
                .transDate(transDate).build();

        // 前置URL
        String bankLoginId = request.getBankLoginId();
        // Config is loaded for the bank login of this request, so each login can have its own
        // prefix.
        NBCBDcCommConfig nbcbDcCommConfig = EBConfigBuilder.getInstance().buildConfig(NBCBDcCommConfig.class, bankLoginId);
        String urlPre = nbcbDcCommConfig.getUrlPre();
        // Each detail stands for one zip; an empty list leaves result empty and ends in the
        // exception after the loop.
        for (DownloadListDetail detail : downloadListDetails) {

            // 前置中间业务返回的serialNo即为file_link
            String serialNo = detail.getFileLink();
            bankReceiptRequest.setRequestStr(serialNo);

            IBankReceipt accountReceiptQuery = new ReceiptResultQueryImpl();
            // The returned data is taken as the bank-side path of the zip for this serial number.
            BankReceiptResponseEB bankReceiptResponseEB = (BankReceiptResponseEB) accountReceiptQuery.doBiz(bankReceiptRequest);

            String filePath = (String) bankReceiptResponseEB.getData();
            // Keeps the part after the last slash, e.g. "a/b/r1.zip" gives "r1.zip"; a path with
            // no slash is used whole, since lastIndexOf gives -1 and the substring starts at 0.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            // 生成文件接口路径
            String url = urlPre + filePath;

            Map<String, String> runningParams = Maps.newHashMapWithExpectedSize(16);
            runningParams.put("url", url);
            runningParams.put("fileName", fileName);
            runningParams.put("savePath", bakFilePath);
            // The download step gets url, file name and save path from the shared EBContext rather
            // than from bankReceiptRequest. These values are overwritten on each loop pass, so
            // they must be set just before DownloadFileImpl runs.
            EBContext.getContext().setRunningParams(runningParams);

            IBankReceipt downloadFile = new DownloadFileImpl();
            downloadFile.doBiz(bankReceiptRequest);

            // 获取该压缩包文件，然后解压
            File zipName = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
            // The download call's result is not read; the file's presence on disk is the only
            // success test.
            if (!zipName.exists()) {
                throw new ReceiptException(zipName + "\u4e0b\u8f7d\u5931\u8d25");
            }
            // 解压宁波银行回单文件并获取对应的文件名和文件未更名的zip文件
            boolean isUnzip = GZFileUtils.unZipFiles(bakFilePath + File.separator + fileName, bakFilePath);

            // When unzipping fails, the zip stays on disk and the whole task stops.
            if (!isUnzip) {
                logger.error("宁波银行回单压缩包解压失败：{}", zipName);
                throw new ReceiptException("回单压缩包[" + zipName + "]解压缩失败");
            }
            if (isUnzip) {
                // Reads receipt.txt from the same directory and deletes it, so each zip must bring
                // its own summary file.
                List<Map<String, String>> receiptDetail = parseFileContent(bakFilePath);
                for(Map<String, String> map : receiptDetail){
                    String receiptName = map.get("fileName");
                    // With accNo "A1", receiptNo "R9" and amount "10.00", this gives "A1_" +
                    // transDate + "_R9_10.00.pdf". The values come straight from the summary, so
                    // two rows with the same number and amount map to the same name.
                    String newFileName = accNo + "_" + transDate + "_" + map.get("receiptNo") + "_" + map.get("amount") + ".pdf";
                    // Both the name from the summary and the built name must resolve inside
                    // bakFilePath, so a value such as "../x.pdf" stops the task before any file is
                    // touched.
                    if (!isInsideDir(bakFilePath, receiptName) || !isInsideDir(bakFilePath, newFileName)) {
                        throw new ReceiptException("\u975e\u6cd5\u7684\u8bbf\u95ee\u8def\u5f84\uff1a" + receiptName);
                    }
                    // 按回单文件名称逐个重命名带回单文件
                    File receiptFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + receiptName);
                    // Rows whose file is absent from the zip are only logged and left out of the
                    // result.
                    if (receiptFile.exists()) {
                        DownloadListDetail receiptInfo = new DownloadListDetail();
                        receiptInfo.setFileLink(receiptName);
                        receiptInfo.setFileName(newFileName);
                        // The entry is added before the move, so it stays in the result even when
                        // moveFile reports false; that outcome is only logged.
                        result.add(receiptInfo);
                        // 回单文件重命名
                        boolean isMove = FileCommonUtils.moveFile(receiptFile, bakFilePath, newFileName);
                        logger.info("\u6587\u4ef6\uff1a{} \u91cd\u547d\u540d\uff1a{} \u662f\u5426\u6210\u529f\uff1a{}", receiptName, newFileName, isMove);
                    } else {
                        // 打印回单压缩包中未包含但是概要文件中有的回单文件记录
                        logger.info("\u538b\u7f29\u5305\u4e2d\u4e0d\u5305\u542b\u6587\u4ef6\u540d\uff1a{}\u7684\u6587\u4ef6\uff0c\u4f46\u662f\u6982\u8981\u6587\u4ef6\u4e2d\u6709\u8be5\u56de\u5355\u6587\u4ef6\u7684\u8bb0\u5f55\uff0c\u8bf7\u8054\u7cfb\u94f6\u884c\u63a8\u9001\u8be5\u6587\u4ef6\u540d\u7684\u6587\u4ef6\uff01", receiptName);
                    }
                }
                // 删除zip文件
                boolean isDelete = zipName.delete();
                logger.info("\u8d26\u53f7\uff1a{}-\u65e5\u671f\uff1a{}-\u56de\u5355\u6587\u4ef6\uff1a{} \u662f\u5426\u88ab\u5220\u9664\uff1a{}", accNo, transDateStr, fileName, isDelete);
            }
        }
        // Empty when there were no list entries, or when no summary row matched a file in any zip.
        if (result.size() == 0) {
            throw new ReceiptException("\u672c\u6b21\u4efb\u52a1\u83b7\u53d6\u7684\u56de\u5355\u6587\u4ef6\u5217\u8868\u4e3a\u7a7a");
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * Resolves both paths canonically, which removes ".." segments, then requires the target to
     * start with the base plus a separator. For base "/bak", "r.pdf" gives "/bak/r.pdf" and
     * passes, while "../r.pdf" gives "/r.pdf" and fails. A name that resolves to the base itself
     * also fails, and null, empty names and IOException give false.
     */
    private static boolean isInsideDir(String baseDir, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // 解析概要文件
    public static List<Map<String, String>> parseFileContent(String bakFilePath) {
        // 概要文件
        String fileNamePath = bakFilePath + File.separator + "receipt.txt";

        // The summary path must start with this checked working-directory path, otherwise parsing
        // stops with ReceiptException.
        // 回单文件根目录是设置（ebg.receipt.file.root），不一定在 user.dir 下：按本版本的备份目录检查
        String storageRootPath = FileCommonUtils.checkPath(FileStorageUtil.getFileBakPath("NBCB_DC"));

        // This is a plain string prefix test against the NBCB_DC backup root, so bakFilePath has
        // to be written in the same textual form as that checked root, not only point to the same
        // place.
        if (!fileNamePath.startsWith(storageRootPath)) {
            throw new ReceiptException("\u975e\u6cd5\u7684\u8bbf\u95ee\u8def\u5f84\uff1a" + storageRootPath);
        }
        File file = FileCommonUtils.getFileByPath(fileNamePath);

        List<Map<String, String>> list = new ArrayList<>(16);

        if (file.exists()) {
            // The summary is read as GBK text, one line per receipt.
            try (FileInputStream fis = new FileInputStream(file);
                 InputStreamReader isr = new InputStreamReader(fis, "GBK");
                 BufferedReader br = new BufferedReader(isr)) {

                String fileContent = "";

                while ((fileContent = br.readLine()) != null) {
                    logger.info(fileContent);

                    // 回单文件名称
                    String fileName = fileContent.split("@\\\\\\|")[11];
                    // 回单金额
                    String amount = fileContent.split("@\\\\\\|")[3];
                    // 账号
                    String account = fileContent.split("@\\\\\\|")[6];
                    // 回单号
                    String reciptNo = fileContent.split("@\\\\\\|")[10];
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("fileName", fileName);
                    map.put("amount", amount);
                    map.put("account", account);
                    map.put("receiptNo", reciptNo);
                    list.add(map);
                }
                logger.info("\u8bfb\u53d6\u6982\u8981\u6587\u4ef6" + file.getName() + "\u5b8c\u6210");

            } catch (Exception e) {
                logger.info("\u5b81\u6ce2\u94f6\u884c\u89e3\u6790\u56de\u5355\u6982\u8981\u6587\u4ef6\u8fc7\u7a0b\u53d1\u751f\u5f02\u5e38\u3002{}", e.getMessage());
                throw new ReceiptException("\u6267\u884c\u83b7\u53d6\u89e3\u6790\u56de\u5355\u6982\u8981\u6587\u4ef6\u8fc7\u7a0b\u53d1\u751f\u5f02\u5e38", e);
            }

            // 解析完成后删除概要文件
            boolean isDelete = file.delete();
            if (isDelete) {
                logger.info("\u6982\u8981\u6587\u4ef6" + file + "\u5220\u9664\u6210\u529f");
            }
            return list;
        } else {
            throw new ReceiptException("\u6982\u8981\u6587\u4ef6" + file + "\u4e0d\u5b58\u5728\u3002\u8bf7\u548c\u94f6\u884c\u786e\u8ba4\u63a8\u9001\u8def\u5f84\uff0c\u548c\u94f6\u884c\u662f\u5426\u63a8\u9001\u6587\u4ef6");
        }
    }

    public String getDeveloper() {
        return "LW";
    }

    public String getBizCode() {
        return "NBCB_DC_BankReceiptDownload";
    }

    public String getBizDesc() {
        return "\u56de\u5355\u6587\u4ef6\u4e0b\u8f7d";
    }
}
