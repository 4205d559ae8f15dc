/*
 * Builds the receipt file list for a task in the processing state by querying the bank over a
 * socket and then requesting each listed file. doBiz loads the task and packs a list query from
 * the configured transaction code, the account and the date. It sends the query and parses the
 * reply first into return code, message and XML body, then into file entries. For each entry it
 * sends a download request with the file name and random password. Only replies with code "000000"
 * become details carrying the file name and the task date. The context type is switched to
 * "request" before each send and to "response" before each parse.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.pab.dc.service.receipt.util.HistoryReceiptInfo;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.ReceiptInfo;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.RequestPacker;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.ResponseParser;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.SocletUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Description: 获取回单列表
 * 
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

	private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
	public DownloadListDetailService downloadListDetailService;
	public DownloadTaskService downloadTaskService;
    
    /**
     * doBiz calls this first so both service fields are set before they are used.
     */
    public void init(BankReceiptHandleRequest request) {
    	downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    	downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }
	
    /**
     * Matches only requests whose non-null status equals the PROCESSING id.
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
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest bankReceiptHandleRequest){
    	init(bankReceiptHandleRequest);
    	
    	long taskId = bankReceiptHandleRequest.getTaskId();
    	
        DownloadListTask task = downloadTaskService.findById(taskId);
        
        List<DownloadListDetail> detailList = new ArrayList<>(16);
        
        String accNo = task.getAccNo();
        // The task's date becomes eight digits, year then month then day, with no separators,
        // which is the form the request packer receives.
        String transDate = task.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        
        try {
			String bankLoginId = EBContext.getContext().getBankLoginID();
			PABDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(PABDCCommConfig.class, bankLoginId);
			// The configured query code is F00101 or ELC002 and selects both the request content
			// and how the XML reply is parsed below.
			String transCode = config.getQueryReceiptInt();
			
			String request = RequestPacker.receiptDetailRequest(transCode, accNo, transDate);
			// 发起回单列表查询请求
			EBContext.getContext().setType("request");
			logger.info("平安银行直连版-回单文件接口[" + transCode + "]查询报文: \n" + request);
			// The send uses the login id stored on the task, while the config above was built from
			// the context's login id.
			String response = SocletUtils.sendRequest(request, task.getBankLoginId());
			
			// 解析回单列表查询响应
			EBContext.getContext().setType("response");
			logger.info(transCode + "的响应数据：" + response);
			ReceiptInfo receiptInfo = ResponseParser.responseParser(response);
			logger.info("回单文件接口[" + transCode + "]响应报文: \n" + receiptInfo.getXmlStr());
			
			// An empty XML body counts as a bank-side failure and surfaces the reply's return code
			// and message as "code:msg".
			if(EBGStringUtils.isEmpty(receiptInfo.getXmlStr())) {
				throw new ReceiptException(receiptInfo.getReturnCode() + ":" + receiptInfo.getReturnMsg());
			}
			List<HistoryReceiptInfo> historyReceiptInfos = ResponseParser.responseXMLParser(receiptInfo.getXmlStr(), transCode);
			// An empty parsed list aborts the task. The catch below rethrows it with the
			// "获取回单列表失败:" prefix added.
			if(historyReceiptInfos.size() <= 0) {
				throw new ReceiptException("本次任务获取的回单文件列表为空");
			}
			/*
			 * 逐个文件向银行发起文件下载请求，下载成功的文件记入明细列表
			 */
			for(HistoryReceiptInfo fileInfo : historyReceiptInfos) {
				EBContext.getContext().setType("request");
				// Each download request is built from the file name and the random password that
				// the list reply gave for that file.
				request = RequestPacker.receiptDownloadRequest(fileInfo.getFileName(), fileInfo.getRandomPwd());
				
				logger.info("文件下载接口[FILE03]查询报文: \n" + request);
				response = SocletUtils.sendRequest(request, task.getBankLoginId());
				
				// 解析文件下载响应
				EBContext.getContext().setType("response");
				logger.info("FILE03的响应数据：" + response);
				ReceiptInfo receiptInfoDownload = ResponseParser.responseParser(response);
				
				logger.info("文件下载接口[FILE03]响应结果: \n" + receiptInfoDownload.getReturnCode() + " " + receiptInfoDownload.getReturnMsg());
				// Any other return code is only logged, and that file is left out of the result
				// without failing the task.
				if("000000".equals(receiptInfoDownload.getReturnCode())) {
					// Only the file name and the task's transaction date are set on the new
					// detail.
					DownloadListDetail detail = new DownloadListDetail();
					detail.setFileName(fileInfo.getFileName());
					detail.setTransDate(task.getTransDate());
					detailList.add(detail);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new ReceiptException("获取回单列表失败:" + e.getMessage(), e);
		}
        // Reached with an empty list only when every download reply returned a code other than
        // "000000".
        if(detailList.size() == 0) {
        	throw new ReceiptException("本次任务获取的回单文件列表为空");
		}
        // The context type is cleared only on this successful path.
        EBContext.getContext().setType("");
        return BankReceiptResponseEB.success(detailList);
    }
    
    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "PAB_DC_" + "BankReceiptFetchList";
    }

    public String getBizDesc() {
        return "获取平安银行直连版回单文件列表";
    }
    
    // 假如是测试环境的话，不要终断，假如是线上的话终断
    public boolean isBreak(){
        // The result is the negation of the test-environment check, so test runs return false and
        // all others return true.
        if (FileCommonUtils.isTestEnv()) {
            return false;
        } else {
            return true;
        }
    }
}
