/*
 * Downloads receipt archives for a task whose status is downloading. For each detail row saved for
 * the task, the detail's file link is sent through DcTaskIdRequestImpl, and ReponseParser pulls a
 * download URL from the reply. That URL, the file name and a directory are then handed to
 * DownloadUtils.download. FileCommonUtils.getDetailList turns each file name into detail records,
 * and the records of all files are returned together as one success response. doBiz calls init
 * first so the two service fields are set before use.
 */
package kd.ebg.receipt.banks.cmb.opa.service.receipt;

import com.google.common.collect.Maps;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.cmb.opa.service.receipt.api.DcTaskIdRequestImpl;
import kd.ebg.receipt.banks.cmb.opa.service.receipt.util.DownloadUtils;
import kd.ebg.receipt.banks.cmb.opa.service.receipt.util.ReponseParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Both service fields stay null until init fills them from the Spring context, and they are
     * looked up again on every doBiz call.
     */
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        } else if (status.intValue() != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        // The same id loads the stored task and selects the detail rows that reference it.
        long taskId = request.getTaskId();
        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        DownloadListTask task = downloadTaskService.findById(taskId);
        String accNo = request.getAccNo();
        // The bank login comes from the stored task, not the request, and keys the backup
        // directory below.
        String bankLogin = task.getBankLoginId();
        String transDateStr = LocalDateUtil.formatDate(request.getTransDate());
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        // No detail rows means the list step produced nothing to download, so the task fails here
        // before any bank call.
        if (downloadListDetails.size() == 0) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }

        List<DownloadListDetail> result = new ArrayList<>(16);
        // All files for one login and transaction date share this folder, as the backup path plus
        // separator plus formatted date, and each file is placed in it by its own name.
        String bakPathParentPath = FileStorageUtil.getFileBakPath(bankLogin) + File.separator + transDateStr;
        for (DownloadListDetail detail : downloadListDetails) {
            // Any exception from one detail's download propagates and aborts the whole task,
            // discarding records already gathered.
            result.addAll(download(detail, task, bakPathParentPath));
        }

        // Details may exist yet yield no records, which is also treated as a failure.
        if (result.size() == 0) {
            throw new ReceiptException("本次任务获取的回单文件为空");
        }
        return BankReceiptResponseEB.success(result);
    }


    /**
     * The detail's file link holds the id that BankReceiptFetchListImpl stored there, and it is
     * sent as requestStr together with the detail's date and account.
     */
    public List<DownloadListDetail> download(DownloadListDetail downloadListDetail, DownloadListTask task,
                                             String bakPathParentPath) {
        IBankReceipt dcTaskIdRequest = new DcTaskIdRequestImpl();
        String taskId = downloadListDetail.getFileLink();
        String fileName = downloadListDetail.getFileName();
        BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder()
                .transDate(downloadListDetail.getTransDate())
                .accNo(downloadListDetail.getAccNo())
                .requestStr(taskId)
                .build();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) dcTaskIdRequest.doBiz(bankReceiptRequest);
        String receiptResponse = (String) receiptResponseEB.getData();
        // The raw response string is parsed into the URL of the file to fetch.
        String fileurl = ReponseParser.receiptParse_DCTASKID(receiptResponse);
        logger.info("文件下载URL: {}-{}", fileName, fileurl);
        String filePath = bakPathParentPath + File.separator + fileName;
        File zipFile = FileCommonUtils.getFileByPath(filePath);
        // An archive already on disk under this name is not downloaded again, so rerunning this
        // step reuses earlier files.
        if (!zipFile.exists()) {
            Map<String, String> runningParams = Maps.newHashMapWithExpectedSize(16);
            runningParams.put("url", fileurl);
            runningParams.put("fileName", fileName);
            runningParams.put("savePath", bakPathParentPath);
            DownloadUtils.download(fileurl, fileName, bakPathParentPath);
        }
        // Records are built from the file name whether the file was fetched just now or was
        // already present.
        List<DownloadListDetail> result = FileCommonUtils.getDetailList(task, fileName);

        logger.info("招行无前置机回单记录数量-{}-{}：{}", task.getAccNo(), task.getTransDate(), result.size());
        return result;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * 业务描述，请用英文。
     */
    @Override
    public String getBizCode() {
        // Fixed code that identifies this handler.
        return "CMB_OPA_BankReceiptDownload";
    }

    /**
     * 业务描述，请用中文。
     */
    @Override
    public String getBizDesc() {
        return "招行无前置机回单文件下载";
    }

}
