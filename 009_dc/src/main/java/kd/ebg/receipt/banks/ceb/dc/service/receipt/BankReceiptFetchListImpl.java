/*
 * Handles a receipt task in the processing state by booking one account's OFD receipts for one day
 * with the bank, then returning a single download-list entry built from the booking reply. doBiz
 * reads the login, account and date from the task request and loads the login's config. It builds
 * a sequence number from the customer number, the formatted date and a 16-digit sequence, and
 * passes it to BankReceiptFileAppointmentImpl in the params map. The formatted date also goes into
 * the context's running params before that call. isBreak returns true for this step.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd.BankReceiptFileAppointmentImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/**
 * 光大银行直连版获取回单文件列表：按账号、日期预约OFD回单(b2e004032)，得到一条明细，其 fileLink 为预约应答
 * {"ClientBchID","ClientPchID"}，下载阶段据此查询并下载回单文件。预约后银行生成文件需要时间，本次调度到此为止。
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // A null request or a null status is rejected before the comparison below, so that
        // comparison never sees a missing status.
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        return status == TaskStatus.PROCESSING.getId();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        String bankLoginId = request.getBankLoginId();
        LocalDate transDate = request.getTransDate();
        String accNo = request.getAccNo();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        // 报文流水号：客户号 + 交易日期 + 序号，同时用作预约明细的文件名
        String seqNo = config.getCifNo() + transDateStr + Sequence.gen16Sequence();
        // The params map carries seqNo to the appointment call, so the booking and the list entry
        // share one sequence number.
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(4);
        paramMap.put("seqNo", seqNo);
        BankReceiptRequest receiptRequest = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramMap).build();
        // 预约接口的URI按交易日期选择Sigdata
        Map<String, String> runningParams = Maps.newHashMapWithExpectedSize(4);
        runningParams.put("transDateStr", transDateStr);
        EBContext.getContext().setRunningParams(runningParams);
        logger.info("光大银行直连版-预约回单-{}-{}", accNo, transDateStr);
        IBankReceipt appointment = new BankReceiptFileAppointmentImpl();
        // The booking reply's data is the string that the download stage later uses to query the
        // booked files.
        BankReceiptResponseEB response = (BankReceiptResponseEB) appointment.doBiz(receiptRequest);

        DownloadListDetail detail = new DownloadListDetail();
        // The file link stores the booking reply itself rather than a URL, so the download stage
        // can recover the bank's batch ids from it.
        detail.setFileLink((String) response.getData());
        // The name is derived from seqNo: a seqNo of S gives "S_receipt_ofd.zip".
        detail.setFileName(seqNo + "_receipt_ofd.zip");
        // Each processed task yields exactly one detail, however many files the bank later returns
        // for the booking.
        List<DownloadListDetail> result = new ArrayList<>(1);
        result.add(detail);
        return BankReceiptResponseEB.success(result);
    }

    @Override
    public boolean isBreak() {
        return true;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "CEB_DC_BankReceiptFetchList";
    }

    public String getBizDesc() {
        return "获取光大银行直连版回单文件列表";
    }
}
