/*
 * Runs the list stage of a reconciliation task: for a PROCESSING task it books one statement file
 * with the bank and records the booking as a single download detail. A sequence number is built
 * from the configured customer number, the trade date and a generated sequence, and sent with the
 * appointment request. The trade date is also placed in the context's running parameters before
 * that call. The bank's raw reply becomes the detail's file link, which the download stage later
 * parses as JSON for the batch IDs it needs.
 */
package kd.ebg.receipt.banks.ceb.dc.service.reconciliation;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.banks.ceb.dc.service.reconciliation.api.BankReconciliationFileAppointmentImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.AbstractBankReconciliationFetchHandleImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliation;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliationHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadListDetailService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Matches only tasks whose status is PROCESSING, so this stage runs before the download stage,
 * which matches DOWNLOADING tasks.
 */
public class BankReconciliationFetchListImpl extends AbstractBankReconciliationFetchHandleImpl implements IBankReconciliationHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReconciliationFetchListImpl.class);

    /**
     * Left null until init runs; doBiz calls init first, so it is set whenever doBiz runs.
     */
    public ReconciliationDownloadListDetailService reconciliationDownloadListDetailService;

    public void init(BankReconciliationHandleRequest request) {
        reconciliationDownloadListDetailService = SpringContextUtil.getBean(ReconciliationDownloadListDetailService.class);
    }

    @Override
    public boolean match(BankReconciliationHandleRequest request) {
        if (request == null) {
            return false;
        }
        // For a bank without reconciliation support, every non-null request throws here instead of
        // being declined.
        if (!RequestContextUtils.isSupportReconciliation(EBContext.getContext().getBankLoginID())) {
            throw new ReceiptException("该银行不支持对账单");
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
    public BankReconciliationResponseEB doBiz(BankReconciliationHandleRequest request) {
        init(request);
        String bankLoginId = request.getBankLoginId();
        LocalDate transDate = request.getTransDate();
        transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String accNo = request.getAccNo();
        List<ReconciliationDetail> result = new ArrayList<>(16);
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        IBankReconciliation bankReceiptFileAppointment = new BankReconciliationFileAppointmentImpl();
        String cifNo = config.getCifNo();
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
        String transDateStr = LocalDateUtil.formatDate(transDate);
        // The sequence number joins the customer number, the formatted trade date and a
        // 16-character generated sequence, and is reused to name the resulting zip.
        String seqNo = cifNo + transDateStr + Sequence.gen16Sequence();
        paramMap.put("seqNo", seqNo);
        BankReconciliationRequest bankReceiptRequest = BankReconciliationRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramMap).build();
        // 将交易日期存入上下文
        Map<String, String> runningParams = Maps.newHashMapWithExpectedSize(16);
        runningParams.put("transDateStr", transDateStr);
        EBContext.getContext().setRunningParams(runningParams);
        BankReconciliationResponseEB receiptResponseEB = (BankReconciliationResponseEB) bankReceiptFileAppointment.doBiz(bankReceiptRequest);
        // The reply is kept as raw text; the download stage reads ClientBchID and ClientPchID from
        // it, so it must be a JSON object carrying those keys.
        String response = (String) receiptResponseEB.getData();
        ReconciliationDetail detail = new ReconciliationDetail();
        detail.setFileLink(response);
        // One detail per task: the file name is the sequence number followed by
        // _reconciliation_ofd.zip.
        detail.setFileName(seqNo + "_reconciliation_ofd.zip");
        result.add(detail);
        if (result.size() == 0) {
            throw new ReceiptException("本次任务获取的对账单文件列表为空");
        }
        return BankReconciliationResponseEB.success(result);
    }

    public boolean isBreak() {
        return true;
    }

    public String getDeveloper() {
        return "lw";
    }

    public String getBizCode() {
        return "CEB_DC_BankReconciliationFetchList";
    }

    public String getBizDesc() {
        return "获取光大银行对账单文件列表";
    }
}
