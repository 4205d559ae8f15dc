/*
 * Fetches the list of receipt files for one account and transaction day. It first asks the bank to
 * produce the receipts. It then polls a directory, over SFTP or through the front-proxy API
 * depending on the configured retrieval way, until the total size of the matching files stops
 * changing. Matching files are those whose names start with the account number, an underscore and
 * the yyyyMMdd date. Each name found becomes a DownloadListDetail, and an empty list ends the task
 * with a ReceiptException.
 */
package kd.ebg.receipt.banks.cmb.dc.service.receipt;

import com.google.common.collect.Maps;
import com.jcraft.jsch.ChannelSftp;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import kd.ebg.receipt.banks.cmb.dc.service.CMBDCCommConfig;
import kd.ebg.receipt.banks.cmb.dc.service.receipt.api.BankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.framework.conf.IParameter;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.util.StringUtils;

/**
 * 直连回单下载任务之一：获取电子回单文件列表
 * 方式：将打印回单请求发送，然后FTP主动获取电子回单
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    /**
     * Assigned by doBiz from the config and read by sendAndReceiveReceipt, so doBiz must set it
     * before sending; being an instance field, it is shared by every call made on the same handler
     * object.
     */
    private String reciptTypeList;
    public DownloadListDetailService downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);

    /**
     * Returns true only for a non-null request whose task status is present and equals the
     * PROCESSING id; a null request or a null status gives false.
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

        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }

        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        long taskId = request.getTaskId();
        String customID = EBContext.getContext().getCustomID();
        ChannelSftp sftp = null;
        String clientId = null;
        String bankVersionId = request.getBankVersionId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLoginId = request.getBankLoginId();
        String fileBakPathByAccNoAndDate = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        BankFtpProperties ftpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        String sftp_path = ftpProperties.getFtpPath();
        // A blank configured path falls back to the root directory.
        sftp_path = StringUtils.hasText(sftp_path) ? sftp_path : "/";
        String frontProxyPath = ftpProperties.getFrontProxyPath();
        IParameter parameter = EBContext.getContext().getParameter();
        // The LGNNAM bank parameter is passed as clientId in every print request sent below.
        clientId = parameter.getBankParameter("LGNNAM");
        CMBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CMBDCCommConfig.class, bankLoginId);
        reciptTypeList = config.getReceiptTypeList();

        List<DownloadListDetail> result = new ArrayList<>(16);
        DownloadListDetail detail = null;
        String date = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));

        logger.info("获取电子回单请求信息：\n accNo = " + accNo + " and transDate = " + transDate + "\n");

        // 发送电子回单打印请求
        sendAndReceiveReceipt(accNo, transDate, clientId);

        // Prefix that every wanted file name must start with: account number, underscore, then the
        // compact date, e.g. ACC_yyyyMMdd.
        String matchString = accNo + "_" + date;
        boolean flag = true;
        List<String> fileList = new ArrayList<>(16);
        try {
            synchronized (this) {
                // sftp is still null here, so a session is opened only for the remote SFTP way
                // when SFTPUtils reports it as aborted; the same session serves all three listings
                // and is closed in the finally block.
                if (ftpProperties.getReceiptAchieveWay().equals("远程SFTP获取") && SFTPUtils.getInstance().isAbort(sftp)) {
                    sftp = SFTPUtils.getInstance().getSftp(bankLoginId);
                }
            }
            // Each pass scans twice ten seconds apart and repeats while the matched byte total is
            // still changing, so a slow bank delays the task by ten seconds per extra pass.
            while (flag) {
                try {
                    //第一次扫描目录文件
                    long dataSize = 0;
                    long curDataSize = 0;
                    if (ftpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                        Vector ls;
                        synchronized (this) {
                            ls = SFTPUtils.getInstance().listFiles(sftp_path, sftp);
                        }
                        dataSize = getDataSize(matchString, ls);
                    } else if (ftpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                        dataSize = getDataSize(matchString, accNo, transDate);
                    }
                    // Resolves to the private wait(int) below rather than Object.wait(long),
                    // because the int argument matches it exactly; it only sleeps, so no monitor
                    // is held.
                    wait(10000);
                    //第二次扫描目录文件
                    if (ftpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                        Vector ls;
                        synchronized (this) {
                            ls = SFTPUtils.getInstance().listFiles(sftp_path, sftp);
                        }
                        curDataSize = getDataSize(matchString, ls);
                    } else if (ftpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                        curDataSize = getDataSize(matchString, accNo, transDate);
                    }
                    //两次扫描大小不一致，表示回单还没生成完毕，继续等待
                    if (curDataSize != 0l && (curDataSize <= 0l || curDataSize != dataSize)) {
                        flag = true;
                        continue;
                    }
                    // A third listing collects the names, skipping directories, once the size has
                    // been seen as stable.
                    if (ftpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                        Vector vector;
                        synchronized (this) {
                            vector = SFTPUtils.getInstance().listFiles(sftp_path, sftp);
                        }
                        for (Object l : vector) {
                            ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) l;
                            if (!file.getAttrs().isDir()) {
                                if (file.getFilename().startsWith(matchString)) {
                                    fileList.add(file.getFilename());
                                }
                            }
                        }
                    } else if (ftpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                        // The front-proxy way replaces the list with the one returned by the API
                        // helper.
                        fileList = getFileByName(matchString, accNo, transDate);
                    }
                    logger.info("找到文件列表：" + fileList);
                    flag = false;
                } catch (Exception e) {
                    logger.error(e.getMessage());
                    String msg = "扫描目录下文件出错：" + e.getMessage();
                    // Wraps scan errors with a message; the outer catch wraps them once more, so
                    // callers see a ReceiptException either way.
                    throw new ReceiptException(msg, e);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw new ReceiptException(e);
        } finally {
            // Runs on success and on failure, including when no session was ever opened.
            SFTPUtils.getInstance().close(sftp);
        }
        if (fileList.size() > 0) {
            for (String fileName : fileList) {
                // Example: "A_D-2_T_R.pdf" splits into four parts, so the date part "D-2" is cut
                // to "D", giving "A_D_T_R.pdf". Names with any other part count are kept
                // unchanged.
                String[] temp = fileName.split("_");
                String newFileName = null;
                if (temp.length == 4) {
                    // 去掉日期段中第一个 - 之后的部分
                    date = temp[1].split("-")[0];
                    newFileName = temp[0] + "_" + date + "_" + temp[2] + "_" + temp[3];
                } else {
                    newFileName = fileName;
                }
                detail = new DownloadListDetail();
                detail.setFileName(newFileName);
                // The link keeps the exact server-side name, while the file name carries the
                // normalized form.
                detail.setFileLink(fileName);
                logger.info("任务(" + accNo + "_" + transDate + ")获取到招行文件名：" + fileName);
                result.add(detail);
            }
        }
        // Also reached when the retrieval way matches neither option, since no scan then fills the
        // list.
        if (result.size() == 0) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * 获取目标文件集合
     */
    private List<String> getFileByName(String matchString, String accNo, LocalDate transDate) {
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        return bankReceiptApiUtil.getFileByName(matchString);
    }

    /**
     * 获取目标文件大小
     */
    private long getDataSize(String matchString, String accNo, LocalDate transDate) {
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        return bankReceiptApiUtil.getFileSize(matchString);
    }

    /**
     * Sums the sizes of non-directory entries whose names start with the prefix; an empty listing
     * gives 0.
     */
    private long getDataSize(String matchString, Vector ls) {
        long dataSize = 0;
        for (Object l : ls) {
            ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) l;
            if (!file.getAttrs().isDir()) {
                if (file.getFilename().startsWith(matchString)) {
                    dataSize = dataSize + file.getAttrs().getSize();
                }
            }
        }
        return dataSize;
    }

    /**
     * Sends two requests for each receipt type code in the semicolon-separated list: first with
     * rrcflg "1", then "2". With no configured list, the same pair is sent once without a code.
     */
    private void sendAndReceiveReceipt(String accNo, LocalDate date, String clientId) {
        if (reciptTypeList != null && reciptTypeList.length() > 0) {
            String[] codes = reciptTypeList.split(";");
            for (int i = 0; i < codes.length; i++) {
                Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
                paramsMap.put("code", codes[i]);

                paramsMap.put("rrcflg", "1");
                paramsMap.put("clientId", clientId);
                BankReceiptRequest request = BankReceiptRequest.builder().accNo(accNo).transDate(date).paramsMap(paramsMap).build();
                IBankReceipt iBankReceipt = new BankReceiptImpl();
                iBankReceipt.doBiz(request);

                // The same map object is changed in place and set again on the same request, so
                // the second call differs only in rrcflg.
                paramsMap.put("rrcflg", "2");
                request.setParamsMap(paramsMap);
                iBankReceipt.doBiz(request);
            }
        } else {
            Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
            paramsMap.put("rrcflg", "1");
            paramsMap.put("clientId", clientId);
            BankReceiptRequest request = BankReceiptRequest.builder().accNo(accNo).transDate(date).paramsMap(paramsMap).build();
            IBankReceipt iBankReceipt = new BankReceiptImpl();
            iBankReceipt.doBiz(request);
            paramsMap.put("rrcflg", "2");
            request.setParamsMap(paramsMap);
            iBankReceipt.doBiz(request);
        }
    }

    /**
     * 等待time毫秒
     */
    private void wait(int time) {
        // An interrupt keeps the thread's interrupt flag set and ends the task with an exception.
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            logger.error(e.getMessage());
            Thread.currentThread().interrupt();
            throw new ReceiptException(e);
        }
    }

    public String getDeveloper() {
        return null;
    }

    /**
     * Fixed identifier of this handler step.
     */
    public String getBizCode() {
        return "CMB_BankReceiptFetchList";
    }

    public String getBizDesc() {
        return "获取招行回单文件列表";
    }
}
