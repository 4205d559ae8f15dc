/*
 * Handles receipt tasks in the downloading state by fetching each archived receipt file listed for
 * the task and unpacking it. doBiz loads the task's list entries, opens one SFTP channel when the
 * configured acquisition mode is remote SFTP, and passes every entry whose name contains ".zip" or
 * ".rar" to download. download fetches the archive into a backup folder built from version,
 * account and date, either over SFTP or through the front proxy. It then extracts the archive into
 * a temp folder and moves each extracted file up into the backup folder. It reports one new detail
 * per extracted file.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Description: 回单压缩文件下载文件的具体实现类
 * 
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

	private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
	public DownloadListDetailService downloadListDetailService;
	public EBCReceiptInfoJsonService receiptInfoJsonService;
	
    /**
     * doBiz calls this first, so both service fields are filled from the Spring context before any
     * use.
     */
    public void init(BankReceiptHandleRequest request) {
    	downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    	receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }
	
    /**
     * Returns true only when the request exists, has a status, and that status equals the
     * DOWNLOADING id; a null request or null status yields false.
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
        if (status != TaskStatus.DOWNLOADING.getId()) {
        	return false;
        }
        return true;
    }
    
    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
    	init(request);
    	long taskId = request.getTaskId();
    	
    	String bankLogin = EBContext.getContext().getBankLoginID();
    	
        // Loads the list entries whose reference id is this task's id; the earlier list step
        // produced one entry per fetched file.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        /**
		 * 下载并解压压缩包回单文件，收集解压出的回单文件明细
		 */
        List<DownloadListDetail> result = new ArrayList<>(16);
        
        // The acquisition mode string decides the transport. It is compared literally with
        // "远程SFTP获取" here and again inside download.
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        ChannelSftp sftp = null;
        // One SFTP channel is opened here and shared by all archives of the task. download closes
        // it when called for the last list entry, and the loop's finally when that entry is not an
        // archive or a download throws.
        if(bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
        	// In any other mode sftp stays null and is handed to download as null.
        	sftp = SFTPUtils.getInstance().getSftp(bankLogin);
        }
        
        boolean isLastFile = false;
        try {
        for(int i = 0; i < downloadListDetails.size(); i++) {
        	// Only the final index sets isLastFile. For example, with three entries only i = 2
        	// passes true, and if that entry is not an archive, download never receives true.
        	if(i == downloadListDetails.size() - 1) {
        		isLastFile = true;
        	}
        	
        	DownloadListDetail downloadListDetail = downloadListDetails.get(i);
        	// This is a substring test rather than a suffix test, so a name such as "x.zip.bak" is
        	// also treated as an archive.
        	if (downloadListDetail.getFileName().contains(".zip") || downloadListDetail.getFileName().contains(".rar")) {
                // An exception from download leaves the loop and doBiz, so later entries are not
                // processed; the finally block still runs.
                List<DownloadListDetail> details = download(downloadListDetail, bankFtpProperties, sftp, isLastFile);
                result.addAll(details);
            }
        }
        
        } finally {
        	SFTPUtils.getInstance().close(sftp);
        }
        // The result lists only the extracted files, not the archives, and is empty when no entry
        // was an archive.
        return BankReceiptResponseEB.success(result);
    }
    
    /**
     * 下载压缩包回单文件，并进行解压缩
     * @param detail
     * @param bankFtpProperties
     * @param sftp
     * @param isLastFile
     */
    public List<DownloadListDetail> download(DownloadListDetail detail, BankFtpProperties bankFtpProperties, ChannelSftp sftp, boolean isLastFile) {
    	List<DownloadListDetail> result = new ArrayList<>(16);
    	
    	String bankLogin = EBContext.getContext().getBankLoginID();
    	String accNo = detail.getAccNo();
		String bankVersionId = detail.getBankVersionId();
		LocalDate transDate = detail.getTransDate();
		
		// The backup folder is derived from the entry's version id, account number and formatted
		// transaction date. Storing it on the entry changes the caller's object as well.
		String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
		detail.setBankFilePath(bakFilePath);

    	String ftpPath = bankFtpProperties.getFtpPath(); // 银行提供的SFTP服务路径
		String filePath = bakFilePath + File.separator + detail.getFileName();
		
		boolean flag = false;
		boolean reconnected = false;
		try {
			File file = FileCommonUtils.getFileByPath(filePath);
			// 判断文件存不存在，存在判断是否为文件，存在就不下载
			if(file.exists() && !file.isDirectory()) {
				return result;
			}
			
			
			if(bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
				// 远程SFTP获取
				if(SFTPUtils.getInstance().isAbort(sftp)){
					sftp = SFTPUtils.getInstance().getSftp(bankLogin);
					reconnected = true;
					// 连接断开后重新获取连接，路径为空时使用根目录
					ftpPath = bankFtpProperties.getFtpPath();
					// After a reconnect, an empty configured path falls back to the root "/".
					// Without a reconnect, the configured path is used as it stands.
					ftpPath = EBGStringUtils.isEmpty(ftpPath) ? "/" : ftpPath;
				}
				flag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, detail.getFileName(), bakFilePath, sftp);
			} else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
				// 前置机代理获取
				BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
				flag = bankReceiptApiUtil.downloadReceiptFile(detail.getFileName(), bakFilePath);
			}

			// A mode that matches neither branch leaves flag false, so it fails here just as a
			// failed transfer does.
			if(!flag) {
				throw new ReceiptException("回单文件下载失败：" + detail.getFileName());
			}
			
			String unZipDir = bakFilePath + File.separator + "temp";
			// 解压压缩包
			if(!GZFileUtils.unZipFiles(bakFilePath + File.separator + detail.getFileName(), unZipDir)) {
				throw new ReceiptException("回单压缩文件[" + detail.getFileName() + "]解压缩失败");
			}
			
			File unZipFile = FileCommonUtils.getFileByPath(unZipDir);
			if (unZipFile.isDirectory() && unZipFile.exists()) {
				// 先解压到临时文件夹，再将解压的文件名存入detail中，表明将该文件已经成功解压
				File[] receiptFiles = unZipFile.listFiles();
				for (File receiptFile : receiptFiles) {
					// Each extracted file becomes a fresh detail that carries only its bare name,
					// as both link and file name.
					DownloadListDetail downloadListDetail = new DownloadListDetail();
					downloadListDetail.setFileLink(receiptFile.getName());
					downloadListDetail.setFileName(receiptFile.getName());
					result.add(downloadListDetail);
					// 将该文件移到备份文件夹中
					FileCommonUtils.moveFile(receiptFile, bakFilePath, receiptFile.getName());
				}
				
				// 删除临时文件夹，删除压缩包文件
				FileCommonUtils.getFileByPath(unZipDir).delete();
				FileCommonUtils.getFileByPath(bakFilePath + File.separator + detail.getFileName()).delete();
			} else {
				throw new ReceiptException("回单文件不存在");
			}
		} catch (Exception e) {
			String msg = ErrorMsgUtil.getSFTPErrorMSG(detail.getFileName(), e.getMessage());
			throw new ReceiptException(msg, e);
		} finally {
			// The channel is closed when this is the task's last entry or when this call opened
			// its own replacement channel.
			if (isLastFile || reconnected) {
				SFTPUtils.getInstance().close(sftp);
			}
		}
		return result;
    }


    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "PAB_DC_BankReceiptDownload";
    }

    public String getBizDesc() {
        return "平安银行直连版回单文件下载";
    }
}
