/*
 * Builds the list of receipt PDFs to download for one account and one transaction date, for tasks
 * whose status is PROCESSING. For the current day it queries the bank's detail interface through
 * DetailImpl and turns each detail's unique sequence into a file entry. For earlier days it
 * fetches a summary text file named after the account, over SFTP or through the front proxy as
 * configured per bank login, and keeps the lines that belong to the account. Both paths name files
 * accNo_date_seq.pdf, the layout GdbDcFileParser splits on underscores. Failures are raised as
 * ReceiptException, with any SFTP channel closed first.
 */
package kd.ebg.receipt.banks.gdb.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.gdb.dc.service.receipt.api.DetailImpl;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.bank.info.BankHeader;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;

/**
 * 获取广发银行回单文件列表接口
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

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
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(request.getTransDate());
        List<DownloadListDetail> result = new ArrayList<>(16);
        //如果是当天,走实时接口获取明细流水信息，再用uniqSeg拼接成回单文件名
        if (transDate.isEqual(LocalDate.now())) {
            BankDetailRequest req = getDetailList(accNo, transDate);
            EBBankDetailResponse response = (new DetailImpl()).doBiz(req);
            List<DetailInfo> details = response.getDetails();
            for (DetailInfo detail : details) {
                DownloadListDetail downloadListDetail = new DownloadListDetail();
                String uniqueSeq = detail.getUniqueSeq();
                // accNo_date_seq.pdf as for earlier days, the order GdbDcFileParser reads (it was
                // seq_accNo_date.pdf, which the parser could not match); the bare sequence is the link.
                String fileName = accNo + "_" + transDateStr + "_" + uniqueSeq + ".pdf";
                downloadListDetail.setFileLink(uniqueSeq);
                downloadListDetail.setFileName(fileName);
                result.add(downloadListDetail);
            }
            return BankReceiptResponseEB.success(result);
        }
        ChannelSftp sftp = null;
        String downloadFile = accNo + ".txt";
        // transDate.toString() is ISO yyyy-MM-dd, so removing the dashes gives yyyyMMdd and the
        // remote directory becomes /accNo/yyyyMMdd; the configured SFTP or front-proxy root is
        // prefixed to it below.
        String date = transDate.toString().replaceAll("-", "");
        String ftpPath = "/" + accNo + "/" + date;
        String bankLogin = request.getBankLoginId();
        // The summary file is downloaded into this local backup directory, keyed by bank version,
        // account and date, and is read back from there.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate("GDB_DC", accNo, LocalDateUtil.formatDate(transDate));
        boolean flag = false;
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        // Any acquisition way other than the two handled here leaves flag false, so the task ends
        // in the not-found exception at the end of the method.
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp(bankLogin);
            }
            String sftpPath = StringUtils.isEmpty(bankFtpProperties.getFtpPath()) ? ftpPath : bankFtpProperties.getFtpPath() + ftpPath;
            flag = SFTPUtils.getInstance().downloadSingleFile(sftpPath, downloadFile, bakFilePath, sftp);
        } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
            BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
            String frontProxyPath = bankFtpProperties.getFrontProxyPath() + ftpPath;
            flag = bankReceiptApiUtil.downloadReceiptFileWithPath(frontProxyPath, downloadFile, bakFilePath);
        }
        if (flag) {
            boolean isExist = false;
            File downloadTotalFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + downloadFile);
            if (!downloadTotalFile.exists()) {
                if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                    SFTPUtils.getInstance().close(sftp);
                }
                throw new ReceiptException("汇总文件：{}不存在" + downloadFile);
            }
            try (FileInputStream fis = new FileInputStream(downloadTotalFile);
                 InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                 BufferedReader br = new BufferedReader(isr);) {
                String line = "";
                while ((line = br.readLine()) != null) {
                    String[] strArr = line.split("\\|");
                    if (null != strArr && strArr.length > 0 && accNo.equals(strArr[0])) {
                        isExist = true;
                        DownloadListDetail detail = new DownloadListDetail();
                        String fileName = accNo + "_" + transDateStr + "_" + strArr[1] + ".pdf";
                        detail.setFileName(fileName);
                        detail.setTransDate(transDate);
                        detail.setFileLink(strArr[1] + ".pdf");
                        result.add(detail);
                    }
                }
                // This throw and any read error are caught below, so they reach the caller wrapped
                // in the generic parse exception, after the SFTP channel is closed.
                if (!isExist) {
                    throw new ReceiptException("本次任务不存在当前账号[" + accNo + "]的回单文件");
                }
                // The local summary file is deleted only after a successful read; on failure it
                // stays in the backup directory.
                boolean isDelete = downloadTotalFile.delete();
                logger.info("文件名：{}-删除—{}", new Object[]{downloadTotalFile.getName(), Boolean.valueOf(isDelete)});
                if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                    SFTPUtils.getInstance().close(sftp);
                }
            } catch (Exception e) {
                if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                    SFTPUtils.getInstance().close(sftp);
                }
                logger.info("执行获取解析回单概要文件过程发生异常。{}", e.getMessage());
                throw new ReceiptException("执行获取解析回单概要文件过程发生异常", e);
            }
            if (result.size() == 0) {
                throw new ReceiptException("本次任务获取的回单文件列表为空");
            }
            return BankReceiptResponseEB.success(result);
        }
        // Reached when the download reports failure; the channel is closed before the not-found
        // error is raised.
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            SFTPUtils.getInstance().close(sftp);
        }
        throw new ReceiptException("账号[" + accNo + "]的银行回单文件不存在，请检查银行是否已推送该账号的回单文件");
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "GDB_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取广发银行直连版回单文件列表";
    }

    /**
     * Builds a one-day detail query with the same start and end date and only the account number
     * set in the header.
     */
    public static BankDetailRequest getDetailList(String accNO, LocalDate startDate) {
        BankDetailRequest request = new BankDetailRequest();
        BankHeader header = new BankHeader();
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNO);
        header.setAcnt(acnt);
        request.setHeader(header);
        request.setStartDate(startDate);
        request.setEndDate(startDate);
        return request;
    }
}
