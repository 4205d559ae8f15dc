/*
 * Downloads the receipt files already recorded for a task in DOWNLOADING status. doBiz loads the
 * task's stored download details by task id and throws if there are none. For each entry it then
 * puts the link, the file name and a shared save folder into the EBContext running parameters and
 * runs a DownloadFileImpl call. Entries are returned in list order once their calls finish; an
 * exception from any call stops the loop with no result.
 */
package kd.ebg.receipt.banks.hfb.dc.service.receipt;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.hfb.dc.service.receipt.api.DownloadFileImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
	private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
	
	/**
	 * init fills this from the Spring context, and doBiz calls init first, so the service is
	 * looked up on every task.
	 */
	public DownloadListDetailService downloadListDetailService;
	public void init(BankReceiptHandleRequest request){
		downloadListDetailService=SpringContextUtil.getBean(DownloadListDetailService.class);
    }
	 
	 //回单处理初始状态是指TaskStatus.DOWNLOADING
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Matches only a non-null request whose status is non-null and equal to the DOWNLOADING
        // id.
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
		//获取文件下载明细
		List<DownloadListDetail>  downloadListDetails = downloadListDetailService.selectByRefId(taskId);
		
		int detailSize = downloadListDetails.size();

        // An empty detail list ends the task with a ReceiptException rather than an empty success.
        if (detailSize == 0) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
		
        List<DownloadListDetail> result = new ArrayList<>(16);
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
		String transDateStr = LocalDateUtil.formatDate(transDate);
		// The folder is derived once from the task's account and formatted date under "HFB_DC", so
		// every entry gets the same savePath.
		String filePathPre = FileStorageUtil.getFileBakPathByAccNoAndDate("HFB_DC", accNo,transDateStr);
		for (DownloadListDetail downloadListDetail : downloadListDetails) {
			// Each entry gets a fresh map carrying its own url and fileName plus the shared
			// savePath, and it is set on the context before that entry's download call.
			Map<String,String> runningParams = Maps.newHashMapWithExpectedSize(16);
			String fileurl = downloadListDetail.getFileLink();
			String fileName= downloadListDetail.getFileName();
			runningParams.put("url", fileurl);
			runningParams.put("fileName", fileName);
			runningParams.put("savePath", filePathPre);
			EBContext.getContext().setRunningParams(runningParams);
			IBankReceipt downloadFile = new DownloadFileImpl();
			// The account and date come from the list entry, whereas the save folder above uses
			// the task's values.
			BankReceiptRequest downloadBankReceiptRequest = BankReceiptRequest.builder()
					.accNo(downloadListDetail.getAccNo())
					.transDate(downloadListDetail.getTransDate())
					.build();
			downloadFile.doBiz(downloadBankReceiptRequest);
			// An entry is added once its download call returns; the call's response is not
			// inspected.
			result.add(downloadListDetail);
		}
        
        return BankReceiptResponseEB.success(result);
	}

	@Override
	public String getDeveloper() {
		return null;
	}

	@Override
	public String getBizCode() {
		return "HFB_DC_BankReceiptDownload";
	}

	@Override
	public String getBizDesc() {
		return "恒丰银行回单文件下载";
	}

}
