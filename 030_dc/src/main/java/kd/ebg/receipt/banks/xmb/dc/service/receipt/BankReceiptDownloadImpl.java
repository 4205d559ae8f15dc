/*
 * Handles receipt tasks in DOWNLOADING status by returning the download detail records already
 * stored under the task's id. match gates on that status. doBiz resolves its services from the
 * Spring context, reads the details tied to the task id and wraps them in a success response.
 */
package kd.ebg.receipt.banks.xmb.dc.service.receipt;

import java.util.List;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 文件下载
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Both services are filled by init at the start of every doBiz call and are null before the
     * first call.
     */
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    /**
     * 初始化
     * @param request
     */
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    /**
     * 分发逻辑
     * @param request
     * @return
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
        // Only DOWNLOADING tasks match. A null request or a null status is turned away with false
        // rather than an exception.
        if (status != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    /**
     * 核心业务逻辑
     * @param request
     * @return
     */
    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        long taskId = request.getTaskId();
        //获取回单列表明细参数
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        // This method transfers no files. The list from selectByRefId is returned as a success
        // without the emptiness check that BankReceiptFetchListImpl applies.
        return BankReceiptResponseEB.success(downloadListDetails);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "XMB_DC_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "厦门银行直连版回单文件下载";
    }

}
