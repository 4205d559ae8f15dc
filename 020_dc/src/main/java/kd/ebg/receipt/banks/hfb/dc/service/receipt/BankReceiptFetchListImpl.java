/*
 * Fetches the receipt file list for a task in PROCESSING status by sending one query for the
 * task's account and transaction date through HFBDcReceiptQueryRequest. The response data is read
 * as the list of download details and returned as a success. An empty list raises a
 * ReceiptException instead.
 */
package kd.ebg.receipt.banks.hfb.dc.service.receipt;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.hfb.dc.service.receipt.api.HFBDcReceiptQueryRequest;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
	private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);


 
	 //回单处理初始状态是指TaskStatus.PROCESSING
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Matches only a non-null request whose status is non-null and equal to the PROCESSING id.
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();

        if (status == null) {
            return false;
        }

        if (status.intValue() != TaskStatus.PROCESSING.getId()) {
            return false;
        }

        return true;
    }

	@Override
	public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
		List<DownloadListDetail> result = new ArrayList<>(16);
		String accNo = request.getAccNo();

        // Only the transaction date and account number are passed to the query.
        BankReceiptRequest bankDetailRequest = BankReceiptRequest.builder().transDate(request.getTransDate())
				.accNo(accNo).build();
        
        IBankReceipt hfbDcReceiptQueryRequest = new HFBDcReceiptQueryRequest();
        BankReceiptResponseEB bankReceiptResponseEB = (BankReceiptResponseEB) hfbDcReceiptQueryRequest.doBiz(bankDetailRequest);
		// The list cast is unchecked, so elements that are not DownloadListDetail only fail later,
		// when they are read as such.
		result = (List<DownloadListDetail>) bankReceiptResponseEB.getData();
		
		 int detailSize = result.size();

	        // Same empty-list rule as in BankReceiptDownloadImpl: no files ends the task with an
	        // exception.
	        if (detailSize == 0) {
	            throw new ReceiptException("本次任务获取的回单文件列表为空");
	        }
			
		return  BankReceiptResponseEB.success(result);							  
	}

	@Override
	public String getDeveloper() {
		return null;
	}

	@Override
	public String getBizCode() {
		return "HFB_DC_BankReceiptFetchList";
	}

	@Override
	public String getBizDesc() {
		return "获取恒丰银行回单文件列表";
	}

}
