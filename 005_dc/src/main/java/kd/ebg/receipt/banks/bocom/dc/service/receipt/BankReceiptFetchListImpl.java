/*
 * Builds the receipt file list for one account and trade date when a task is in PROCESSING state.
 * doBiz first reuses receipts already in the account's archive folder. Otherwise it fetches the
 * customer's master zip over SFTP or through the front-end proxy and unzips it into a batch
 * folder. It then unzips the account's sub-zip, reads its txt summary through parse, and moves
 * each listed file into the archive under its receipt name. Every path goes through getFileByPath,
 * which rejects any path that lacks the current bank version id. Work folders and the sub-zip are
 * removed afterwards, and the SFTP channel is closed in finally.
 */
package kd.ebg.receipt.banks.bocom.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.ebg.receipt.banks.bocom.dc.service.receipt.info.BocomReceipt;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ConnectionException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.CleanPathUtil;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.apache.commons.io.FileUtils;

/**
 * 获取交通银行直连版回单文件列表
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    public DownloadListDetailService downloadListDetailService;

    public DownloadTaskService downloadTaskService;

    /**
     * Ignores the request and resolves both services from Spring; doBiz calls it first so the
     * fields are set before use.
     */
    public void init(BankReceiptHandleRequest bankReceiptHandleRequest) {

        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);

        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);


    }

    @Override
    public boolean match(BankReceiptHandleRequest bankReceiptHandleRequest) {
        if (bankReceiptHandleRequest == null) {
            return false;
        }
        Integer status = bankReceiptHandleRequest.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest bankReceiptHandleRequest) {

        init(bankReceiptHandleRequest);
        long taskId = bankReceiptHandleRequest.getTaskId();
        // Stays null unless the SFTP mode opens a channel; close in finally receives whichever
        // value it holds.
        ChannelSftp sftp = null;
        String sftp_path = "";
        /**
         * 获取请求参数实体和本地处理结果参数实体
         */
        DownloadListTask task = downloadTaskService.findById(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);
        /**
         * 获取账号
         */
        String accNo = task.getAccNo();

        /**
         * 获取交易日期
         */
        String transDateStr = LocalDateUtil.formatDate(task.getTransDate());

        /**
         * 最原始传入的查询开始日期
         */
        LocalDate transDate = task.getTransDate();

        /**
         * 获取总包命名所需的银行客户号
         */
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // The customer number comes from the BocomDcCommonConfig bound to the current context's
        // bank login and prefixes the master zip name.
        String customNo = EBConfigBuilder.getInstance().buildConfig(BocomDcCommonConfig.class, bankLoginId).getCustomNo();

        /**
         * 总包文件名称
         */
        String queryDate = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        // BASIC_ISO_DATE renders the date as yyyyMMdd with no separators, so customer number C1
        // gives C1_yyyyMMdd.zip, and the account's sub-zip inside it is accNo_yyyyMMdd.zip.
        String zipFileName = customNo + "_" + queryDate + ".zip";

        /**
         * 子包文件名称
         */
        String subZipName = accNo + "_" + queryDate + ".zip";

        /**
         *获取FTP配置文件，校验回单获取方式是远程SFTP获取还是部署了EBG-API的机器上获取
         */
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, task.getBankLoginId());

        try {

            // Only the exact SFTP mode string opens a channel; an empty configured path falls back
            // to the root "/".
            if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                if (SFTPUtils.getInstance().isAbort(sftp)) {
                    sftp = SFTPUtils.getInstance().getSftp(task.getBankLoginId());
                }
                sftp_path = bankFtpProperties.getFtpPath();
                sftp_path = EBGStringUtils.isNotEmpty(sftp_path) ? sftp_path : "/";
            }

            /**
             * 1、首先判断归档目录是否存在回单文件，如果存在就读取用于生成回单列表，不存在执行第2步
             */
            String bakPath=FileStorageUtil.getFileBakPathByAccNoAndDate(task.getBankVersionId(),accNo,transDateStr);
            String batchPath = FileStorageUtil.getFileBatchBakPathByTransDate(task.getBankVersionId(), transDateStr);
            // The master zip is extracted into a folder named like the zip without its extension,
            // inside the batch folder for the date.
            String batchUnZipPath = batchPath + File.separator + customNo + "_" + queryDate;
            File bakFile = getFileByPath(bakPath);
            // A non-empty archive folder short-circuits the whole download; its files already
            // carry receipt names from an earlier moveFile, so each name serves as both link and
            // file name.
            if (bakFile.exists() && bakFile.listFiles().length>0) {
                File[] files = bakFile.listFiles();
                for (File receiptFile : files) {
                    DownloadListDetail detail = new DownloadListDetail();
                    detail.setFileLink(receiptFile.getName());
                    detail.setFileName(receiptFile.getName());
                    detail.setTransDate(task.getTransDate());
                    result.add(detail);
                }
                return BankReceiptResponseEB.success(result);
            }

            /**
             * 2、判断是否存在子包文件
             */

            // 子包解压在总包解压目录（batchUnZipPath）中，不在归档目录：查归档目录时总包每个账号都重新下载、解压，已处理账号的子包被重新解压后遗留
            if (!checkFileExist(batchUnZipPath, subZipName)) {
                /**
                 * 获取回单列表文件的两种方式
                 * 1、通过配置的银行SFTP和账号密码获取
                 * 2、通过前置机代理（EBG API）获取
                 */
                if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {/**通过SFTP方式获取*/
                    /**
                     * 3、如果归档文件夹不存在回单文件，就去总包文件下载于批次文件夹中
                     */
                    String sftpPath = sftp_path + "/" + zipFileName;
                    // When no channel was opened the SFTP download is skipped, and step 5 then
                    // reports the sub-zip as not pushed.
                    if (sftp != null && EBGStringUtils.isNotEmpty(sftpPath)) {
                        SftpATTRS sftpATTRS = sftp.stat(sftpPath);
                        if (sftpATTRS != null) {
                            boolean flag = SFTPUtils.getInstance().downloadSingleFile(sftp_path, zipFileName, batchPath, sftp);
                            if (!flag) {
                                throw new ReceiptException("总包文件[" + zipFileName + "]下载失败，请检查交行SFTP目录是否存在该文件");
                            }
                        } else {
                            throw new ReceiptException("银行SFTP文件[" + zipFileName + "]不存在，请检查：1、银行SFTP根目录是否绑定正确；2、确认银行是否已推送该文件");
                        }
                    }
                } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {/**通过API方式获取*/
                    // Proxy mode fetches the master zip into the batch folder via the API utility;
                    // any other mode value downloads nothing here.
                    BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                    boolean flag = bankReceiptApiUtil.downloadReceiptFile(zipFileName, batchPath);
                    if (!flag) {
                        throw new ReceiptException("总包文件[" + zipFileName + "]下载失败，请检查交行前置机目录是否存在该文件");
                    }
                }

                /**
                 * 4、解压总包文件到批次解压目录，并删除总包文件
                 */
                boolean unZipSuccess = GZFileUtils.unZipFiles(batchPath + File.separator + zipFileName, batchUnZipPath);
                if (!unZipSuccess) {
                    throw new ReceiptException("总包文件[" + zipFileName + "]解压缩失败");
                }
                // Removing the master zip after extraction leaves only its unpacked folder; the
                // delete result is logged but never checked.
                boolean isDelete = getFileByPath(batchPath + File.separator + zipFileName).delete();
                logger.info("文件名：{}，是否删除：{}", zipFileName, isDelete);
            }
            /**
             * 5、判断解压文件夹中是否存在对应账号的子包文件，如果不存在就说明银行没有生成和推送文件
             */
            if (!checkFileExist(batchUnZipPath, subZipName)) {
                throw new ReceiptException("回单文件包[" + subZipName + "]不存在，银行未推送");
            }

            /**
             * 6、解压子包文件
             * 解压文件夹
             */
            String subFileDir = batchUnZipPath + File.separator + subZipName.replace(".zip", ""); // 子包解压
            boolean bakFileSuccess = GZFileUtils.unZipFiles(batchUnZipPath + File.separator + subZipName, subFileDir);
            if (!bakFileSuccess) {
                throw new ReceiptException("子包文件[" + subZipName + "]解压缩失败");
            }

            File file = getFileByPath(subFileDir + File.separator + subZipName.replace(".zip", ".txt"));/*判断汇总文件是否存在*/
            if (!file.isFile() || !file.exists()) {
                throw new ReceiptException("子包汇总文件[" + subZipName.replace(".zip", ".txt") + "]缺失，回单无法解析");
            }

            /**7、子包文件中的txt是回单列表信息，读取该文件生成回单文件列表信息返回
             *
             * 每一行信息都是一个回单信息，记录进返回结果，并把回单文件移动到归档目录
             */
            List<BocomReceipt> receipts = parse(subFileDir, subZipName, accNo);

            // The link keeps the file name inside the sub-zip, while the stored file name and the
            // archive copy use the receipt name.
            for (BocomReceipt receipt : receipts) {
                DownloadListDetail detail = new DownloadListDetail();
                detail.setFileLink(receipt.getFileName());
                detail.setFileName(receipt.getReceiptName());
                detail.setTransDate(task.getTransDate());
                result.add(detail);

                File oldFile= getFileByPath(subFileDir + File.separator + receipt.getFileName());

                moveFile(oldFile,bakPath,receipt.getReceiptName());
            }

            // Deletes the sub-zip's unpacked folder, including the summary txt and any files that
            // were not moved.
            deleteDir(file.getParentFile());

            // With the sub-zip gone, a later run that finds the archive empty must download and
            // unpack the master zip again.
            boolean isDelete = getFileByPath(batchUnZipPath + File.separator + subZipName).delete();
            logger.info("文件名：{}，是否删除：{}", subZipName, isDelete);
        } catch (Exception e) {
            // ConnectionException passes through unchanged; every other failure, including the
            // ReceiptExceptions thrown above, is wrapped in a new ReceiptException.
            if (e instanceof ConnectionException) {
                throw (ConnectionException) e;
            }

            throw new ReceiptException(e);
        } finally {
            SFTPUtils.getInstance().close(sftp);
        }
        // Reached when the summary yields no receipts, for example when BocomReceipt.parse returns
        // null for every line.
        if (result.size() == 0) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);

    }

    /**
     * 判断指定文件是否存在
     */
    private  boolean checkFileExist(String filePath, String fileName) {

        // Any exception while building the path, including the bank-version guard, counts as "does
        // not exist".
        boolean flag = true;
        try {
            File file = getFileByPath(filePath + File.separator + fileName);
            flag = file.exists();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Tries three ways in turn: renameTo, then commons-io moveFile, then a stream copy if the
     * target still does not exist. An IOException from moveFile is logged and the method returns
     * false.
     */
    public static boolean moveFile(File file, String newFilePath, String newFileName) {

        boolean isSuccess = file.renameTo(getFileByPath(newFilePath + File.separator + newFileName));
        File newNameFile = getFileByPath(newFilePath + File.separator + newFileName);
        if (!isSuccess) {
            try {
                logger.error("rename方式文件移动失败：{} 尝试使用org.apache.commons.io.FileUtils.moveFile", file.getName());
                FileUtils.moveFile(file, newNameFile);
                File newFile = getFileByPath(newFilePath + File.separator + newFileName);
                isSuccess = true;
                if (!newFile.exists()) {
                    logger.error("moveFile方式文件移动失败：{} 尝试使用文件流的方式移动文件", file.getName());
                    isSuccess = copyFolder(file, newFilePath,newFileName);
                }
            } catch (IOException e) {
                logger.error("文件移动错误：{}", e.getMessage());
            }
        }
        return isSuccess;
    }

    /**
     * Copies one file rather than a folder, in 5 KB chunks, creating the target directory first.
     * The source is left in place, and a missing source returns false.
     */
    public static boolean copyFolder(File in, String newFilePath, String newFileName) {

        File out = getFileByPath(newFilePath);
        if (!in.exists()) {
            logger.error(in.getAbsolutePath() + "源文件路径错误！！！");
            return false;
        }
        if (!out.exists()) {
            out.mkdirs();
        }
        try (FileInputStream fis = new FileInputStream(in); FileOutputStream fos = new FileOutputStream(getFileByPath(newFilePath + File.separator + newFileName))
        ) {
            byte[] b = new byte[5 * 1024];
            int c;
            while ((c = fis.read(b)) != -1) {
                fos.write(b, 0, c);
            }
            fos.flush();
            return true;
        } catch (IOException e) {
            logger.error("copyFolder-error-IOException:{}", e.getMessage());
            return false;
        }
    }

    /**
     * Any path that does not contain the current context's bank version id is rejected with a
     * ReceiptException before FileCommonUtils.checkPath processes it.
     */
    public static File getFileByPath(String path) {

        if (!path.contains(EBContext.getContext().getBankVersionID())) {
            /**
             * 去除路径穿越风险
             */
            throw new ReceiptException("非法的访问路径:" + path);
        }
        String newPath = FileCommonUtils.checkPath(path);

        File file = new File(newPath);
        return file;
    }

    /**
     * 读取交行txt文件生成回单文件对象即可
     */
    private List<BocomReceipt> parse(String subFileDir, String subZipName, String accNo) {

        List<BocomReceipt> bocomReceiptList = new ArrayList<>(16);
        boolean isNew = false;

        String txtName = subZipName.replace(".zip", "") + ".txt";
        String path = subFileDir + File.separator + txtName;
        String newPath = CleanPathUtil.cleanString(path);
        File file = getFileByPath(newPath);
        try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "utf-8");
             BufferedReader br = new BufferedReader(isr);
        ) {
            String line = null;

            while ((line = br.readLine()) != null) {
                if (line.startsWith("回单日期") || line.startsWith("\ufeff回单日期")) {/**表头行，按第四列判断是否新格式*/
                    String[] fields = EBGStringUtils.split(line, "|!");
                    // A header such as a|!b|!c|!序号|!d splits into five fields with 序号 fourth, so
                    // rows that follow are parsed as the new format. A header of only four fields
                    // leaves the flag unchanged.
                    if(fields.length>4){
                        String fourWord=fields[3];
                        isNew=Objects.equals("序号",fourWord)?true:false;
                    }
                } else {
                    // Rows that BocomReceipt.parse returns as null are dropped without error.
                    BocomReceipt receipt = BocomReceipt.parse(line, accNo, isNew);
                    if (receipt != null) {
                        bocomReceiptList.add(receipt);
                    }
                }
            }
            return bocomReceiptList;
        } catch (Exception e) {
            throw new ReceiptException(e);
        }
    }


    /**
     * Deletes depth-first so directories are empty before their own delete. Each result is only
     * logged, so a failed delete does not stop the walk.
     */
    private void deleteDir(File file) {
        if (file.isFile()) {
            boolean isDelete = file.delete();
            logger.info("文件名：{}-是否被删除：{}", file.getName(), isDelete);
            return;
        }
        File[] files = file.listFiles();
        if (files == null) {  // 非目录或无法列出内容
            boolean isDelete = file.delete();
            logger.info("文件名：{}-是否被删除：{}", file.getName(), isDelete);
            return;
        }
        for (int i = 0; i < files.length; i++) {
            deleteDir(files[i]);
        }
        boolean isDelete = file.delete();
        logger.info("文件名：{}-是否被删除：{}", file.getName(), isDelete);
    }

    /**
     * Returns no developer name.
     */
    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "BOCOM_DC_BankReceiptFetchList";
    }

    public String getBizDesc() {
        return "获取交通银行直连版回单文件列表";
    }
}
