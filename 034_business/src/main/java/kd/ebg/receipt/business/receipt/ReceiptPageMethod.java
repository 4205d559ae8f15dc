/*
 * Serves paged receipt queries. It applies the same date clipping as ReceiptMethod, adds the
 * client's page number and size to the bank request, and tags the request with the receiptPage
 * sub-business type. It then calls the bank implementation for the context's bank version, under
 * the access lock when required. After converting the reply, it copies the page number, page size,
 * total count and last-page flag from the bank response into the client response body.
 */
package kd.ebg.receipt.business.receipt;

import java.net.MalformedURLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import kd.bos.util.StringUtils;
import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.business.receipt.utils.AccessUtils;
import kd.ebg.receipt.business.receipt.utils.ReceiptConvert;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponseBody;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.biz.EBServiceMethod;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.lock.FEPAccess;
import kd.ebg.receipt.common.framework.lock.FEPAccessUtil;
import kd.ebg.receipt.common.framework.services.ObjectPropertyService;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

public class ReceiptPageMethod implements EBServiceMethod<QueryReceiptRequest, QueryReceiptResponse> {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptPageMethod.class);

    @Override
    public QueryReceiptResponse executeClientRequest(QueryReceiptRequest request, EBContext context) throws MalformedURLException {
        // The permission check comes first, before any date parsing or configuration lookup.
        AccessUtils.checkQueryAllowed(context);
        ReceiptRequest receiptRequest = ReceiptConvert.convert(request);

        String startDateStr = request.getBody().getStartDate();
        String endDateStr = request.getBody().getEndDate();
        LocalDate startDate = LocalDate.parse(startDateStr, DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate endDate = LocalDate.parse(endDateStr, DateTimeFormatter.BASIC_ISO_DATE);

        ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
        String bankVersionID = context.getBankVersionID();
        String detailSerachDateStr = objectPropertyService.getBankSearchDetailDate(bankVersionID);
        String accnoSearchLimit = objectPropertyService.getAccnoSearchLimit(receiptRequest.getAccNo());
        // 判断为空代表不进行日期限制，允许查询历史数据
        if (StringUtils.isNotEmpty(detailSerachDateStr) && Objects.equals(accnoSearchLimit, "false")) {
            // Dashes are removed so a stored value in yyyy-MM-dd form parses with the yyyyMMdd
            // formatter.
            LocalDate detailSearchDate = LocalDate.parse(detailSerachDateStr.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
            // 限制日期提前一天
            detailSearchDate = detailSearchDate.minusDays(1);
            // After the one-day shift, a limit on the 10th means any end date before the 9th is
            // refused with a pre-check exception.
            if (endDate.isBefore(detailSearchDate)) {
                throw EBExceiptionUtil.preCheckException("当前查询日期范围不能在限制查询日期[" + detailSerachDateStr + "]之前");
            }
            // A start date earlier than the shifted limit is raised to it on the bank request, so
            // the bank only sees the allowed window.
            if (startDate.isBefore(detailSearchDate)) {
                startDate = detailSearchDate;
                receiptRequest.setStartDate(startDate);
                logger.info("开始日期在限制日期{}之前，修改开始日期为限制日期{}", detailSerachDateStr, detailSerachDateStr);
            }
        }

        // The page values are copied from the client body as they are, with no range check here.
        receiptRequest.setPageNum(request.getBody().getPageNum());
        receiptRequest.setPageSize(request.getBody().getPageSize());
        // Sets the sub-business type on the converted request only; the client request header is
        // left unchanged.
        receiptRequest.getHeader().setSubBizType("receiptPage");

        ReceiptResponseEB response = null;
        EBContext.initParameter();
        FEPAccess access = null;
        QueryReceiptResponse queryReceiptResponse = new QueryReceiptResponse();
        try {
            IReceipt receiptPageImpl = BankBundleManager.getInstance().getImpl(context.getBankVersionID()
                    , IReceipt.class
                    , receiptRequest);

            // When locking is needed, the log context moves to bank mode and permission is checked
            // again once the lock is held.
            if (receiptPageImpl.needLock()) {
                MDC.put("bussiness_type", "bussiness_bank");
                access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankVersionID());
                AccessUtils.checkQueryAllowed(context);
            }
            response = receiptPageImpl.queryReceipt(receiptRequest);

            // The conversion rebuilds the response, so the paging fields must be copied onto its
            // body afterwards.
            queryReceiptResponse = ReceiptConvert.convert(response);
            //非查询的分页参数指定到response中
            QueryReceiptResponseBody body = queryReceiptResponse.getBody();
            // Paging values come from the bank response rather than the request, so what is
            // returned reflects the page the bank actually served.
            body.setPageNum(response.getPageNum());
            body.setPageSize(response.getPageSize());
            body.setTotalCount(response.getTotalCount());
            body.setLastPage(response.isLastPage());
        } finally {
            // Releases the lock on success and on failure, then puts the log context back to
            // process mode.
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }
        return queryReceiptResponse;
    }

    public String bizName() {
        return "receiptPage";
    }

    public boolean needCheckAccNo() {
        return true;
    }
}
