/*
 * Builds the list of receipt files to download for a task whose status is processing.
 * AsyCalHdRequestImpl is queried once with requestStr "1" and once with "2", and each query
 * follows continuation keys page by page while collecting the ids that ReponseParser extracts.
 * Each id becomes a DownloadListDetail, with the id as its file link and a generated zip name, and
 * BankReceiptDownloadImpl later resolves that id into a download URL. An empty id list raises
 * ReceiptException.
 */
package kd.ebg.receipt.banks.cmb.opa.service.receipt;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.cmb.opa.service.receipt.api.AsyCalHdRequestImpl;
import kd.ebg.receipt.banks.cmb.opa.service.receipt.util.ReponseParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 招行无前置机获取电子回单列表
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
        } else if (status.intValue() != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        long taskId = request.getTaskId();
        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        // The stored task supplies the account and date sent to the bank, while the file names use
        // the request's account and date.
        DownloadListTask task = downloadTaskService.findById(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);

        String accNo = request.getAccNo();
        String transDateStr = LocalDateUtil.formatDate(request.getTransDate());

        // One list is shared by both flag queries and all their pages, so ids accumulate in call
        // order, with those for "1" first.
        List<String> list = new ArrayList<>(16);
        getReceipt_ASYCALHD(task, "1", list, null);
        getReceipt_ASYCALHD(task, "2", list, null);
        logger.info("电子回单异步查询到的任务编号的list.size() = {}", list.size());
        if (list.size() == 0) {
            throw new ReceiptException("银行返回：无符合条件的数据!");
        }
        DownloadListDetail detail = null;
        for (String id : list) {
            detail = new DownloadListDetail();
            // For account "123" this yields "123-<formatted date>-<sequence>.zip". The sequence
            // keeps names of several ids for one account and day distinct.
            String fileName = new StringBuilder(accNo).append("-")
                    .append(transDateStr).append("-")
                    .append(Sequence.gen8Sequence()).append(".zip")
                    .toString();
            detail.setFileName(fileName);
            detail.setFileLink(id);
            result.add(detail);
        }

        // Every id adds exactly one detail, so the result has the same size as the id list.
        if (result.size() == 0) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * The first call passes a null key, so no "body" entry is sent. Later pages send the previous
     * reply's continuation object as "body".
     */
    public void getReceipt_ASYCALHD(DownloadListTask task, String rrcflg,
                                    List<String> list, JSONObject ctnkeyz2Json) {
        IBankReceipt asyCalHdRequest = new AsyCalHdRequestImpl();
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(16);
        if (ctnkeyz2Json != null) {
            paramsMap.put("body", ctnkeyz2Json);
        }
        BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder()
                .transDate(task.getTransDate())
                .accNo(task.getAccNo())
                .requestStr(rrcflg)
                .paramsMap(paramsMap)
                .build();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) asyCalHdRequest.doBiz(bankReceiptRequest);
        String receiptResponse = (String) receiptResponseEB.getData();

        // 存在续传键时继续查询下一页
        JSONObject ctnkeyz2 = ReponseParser.receiptParse_ASYCALHD(receiptResponse, list);
        // A null or empty continuation key ends paging for this flag.
        if (ctnkeyz2 == null || ctnkeyz2.size() == 0) {
        } else {
            // Each further page adds one level of recursion and appends its ids to the same list.
            getReceipt_ASYCALHD(task, rrcflg, list, ctnkeyz2);
        }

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
        return "CMB_OPA_BankReceiptFetchList";
    }

    /**
     * 业务描述，请用中文。
     */
    @Override
    public String getBizDesc() {
        return "获取招行无前置机回单文件列表";
    }

    @Override
    public boolean isBreak() {
        return true;
    }

}
