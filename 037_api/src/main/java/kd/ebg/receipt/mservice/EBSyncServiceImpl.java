package kd.ebg.receipt.mservice;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.business.detail.atomic.IDetail;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.business.receipt.ReceiptMethod;
import kd.ebg.receipt.business.receipt.ReceiptPageMethod;
import kd.ebg.receipt.business.receipt.ReconciliationMethod;
import kd.ebg.receipt.business.receipt.ReconciliationPageMethod;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.entity.EBRequest;
import kd.ebg.receipt.common.entity.EBResponse;
import kd.ebg.receipt.common.entity.biz.detail.DetailRequest;
import kd.ebg.receipt.common.entity.biz.detail.DetailResponse;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequestHeader;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.exception.EBPreCheckException;
import kd.ebg.receipt.common.framework.bank.info.BankHeader;
import kd.ebg.receipt.common.framework.biz.EBServiceMethod;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.BankAcntService;
import kd.ebg.receipt.common.front.api.biz.EBResponseCode;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.utils.StrUtil;
import kd.ebg.receipt.mservice.api.EBSyncService;

/**
 * The synchronous service (ServiceFactory keys receipt, reconciliation, receiptDownload,
 * receiptService, detail, customize): it puts an EBContext on the thread for the tenant of the host's
 * RequestContext and the request's account, and hands the request to the EBServiceMethod whose
 * bizName() the operation names; a request whose body names a page size goes to the page method.
 *
 * <p>receiptService carries the same queries as JSON: an EBRequest {"bizName": "receipt" |
 * "reconciliation" | "receiptDownload", "data": QueryReceiptRequest} in, an EBResponse {"code",
 * "message", "data": QueryReceiptResponse as JSON text} out (codes from EBResponseCode).
 * detail runs the account's bank version's IDetail implementation; customize has no business method
 * in the project and answers "not supported".
 */
public class EBSyncServiceImpl implements EBSyncService {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(EBSyncServiceImpl.class);

    private static final String RECEIPT = "receipt";

    private static final String RECONCILIATION = "reconciliation";

    private static final String RECEIPT_DOWNLOAD = "receiptDownload";

    private static final String DETAIL = "detail";

    /**
     * The page methods' bizName is the operation's followed by this.
     */
    private static final String PAGE_SUFFIX = "Page";

    /**
     * Sub biz type of ReceiptMethod's account listing, which takes the bank version from extData.
     */
    private static final String RECEIPT_ACCOUNT = "receiptAccount";

    private final Map<String, EBServiceMethod<QueryReceiptRequest, QueryReceiptResponse>> methods = new HashMap<>(8);

    public EBSyncServiceImpl() {
        register(new ReceiptMethod());
        register(new ReceiptPageMethod());
        register(new ReconciliationMethod());
        register(new ReconciliationPageMethod());
    }

    private void register(EBServiceMethod<QueryReceiptRequest, QueryReceiptResponse> method) {
        methods.put(method.bizName(), method);
    }

    /**
     * The transaction details of the tenant's account over the dates (yyyyMMdd), from its bank
     * version's IDetail implementation in an EBContext built as for the receipt query. A failure
     * comes back in the response's exception.
     */
    @Override
    public DetailResponse detail(DetailRequest detailRequest) {
        DetailResponse response = new DetailResponse();
        try {
            if (detailRequest == null || !StrUtil.isNotBlank(detailRequest.getStartDate())
                    || !StrUtil.isNotBlank(detailRequest.getEndDate())) {
                throw EBExceiptionUtil.preCheckException("明细查询请求缺少起止日期");
            }
            String tenantId = tenant(detailRequest.getCustomerID());
            BankAcnt bankAcnt = account(detailRequest.getAccNo(), tenantId);
            EBContext.setContext(context(tenantId, bankAcnt.getBankVersionId(), bankAcnt, DETAIL, null));
            EBContext.initParameter();
            BankHeader header = new BankHeader();
            header.setAcnt(bankAcnt);
            header.setBankCurrency(bankAcnt.getCurrency());
            BankDetailRequest request = new BankDetailRequest();
            request.setHeader(header);
            request.setStartDate(LocalDate.parse(detailRequest.getStartDate(), DateTimeFormatter.BASIC_ISO_DATE));
            request.setEndDate(LocalDate.parse(detailRequest.getEndDate(), DateTimeFormatter.BASIC_ISO_DATE));
            request.setPageNum(detailRequest.getPageNum());
            request.setNextPageTag(detailRequest.getNextPageTag());
            logger.info("回单服务-业务：{} 企业：{} 账号：{} 银行版本：{}", DETAIL, tenantId, bankAcnt.getAccNo(),
                    bankAcnt.getBankVersionId());
            EBBankDetailResponse bankResponse = BankBundleManager.getInstance()
                    .getImpl(bankAcnt.getBankVersionId(), IDetail.class, request).detail(request);
            response.setDetails(bankResponse.getDetails());
            response.setLastPage(bankResponse.isLastPage());
            response.setPageNum(bankResponse.getPageNum());
            response.setNextPageTag(bankResponse.getNextPageTag());
        } catch (Exception e) {
            logger.error("回单服务-业务" + DETAIL + "处理失败：" + e.getMessage(), e);
            response.setException(e);
        } finally {
            EBContext.destroy();
        }
        return response;
    }

    @Override
    public QueryReceiptResponse receipt(QueryReceiptRequest queryReceiptRequest) {
        return query(RECEIPT, queryReceiptRequest);
    }

    @Override
    public QueryReceiptResponse reconciliation(QueryReceiptRequest queryReceiptRequest) {
        return query(RECONCILIATION, queryReceiptRequest);
    }

    /**
     * The receipt query: its rows name the downloaded files and the links of their uploaded copies.
     */
    @Override
    public QueryReceiptResponse receiptDownload(QueryReceiptRequest queryReceiptRequest) {
        return query(RECEIPT, queryReceiptRequest);
    }

    /**
     * Not supported: the project has no customize business.
     */
    @Override
    public EBResponse customize(EBRequest ebRequest) {
        String bizName = ebRequest == null ? null : ebRequest.getBizName();
        return response(EBResponseCode.BIZ_ERROR, "银企云回单服务不支持自定义业务：" + bizName, null);
    }

    @Override
    public String receiptService(String request) {
        EBRequest ebRequest;
        QueryReceiptRequest queryReceiptRequest;
        try {
            ebRequest = JSON.parseObject(request, EBRequest.class);
            queryReceiptRequest = ebRequest == null || ebRequest.getData() == null ? null
                    : JSON.parseObject(ebRequest.getData(), QueryReceiptRequest.class);
        } catch (RuntimeException e) {
            return JSON.toJSONString(response(EBResponseCode.BASE_ERROR, "请求报文无法解析：" + e.getMessage(), null));
        }
        if (queryReceiptRequest == null) {
            return JSON.toJSONString(response(EBResponseCode.BASE_ERROR, "请求缺少bizName或data", null));
        }
        QueryReceiptResponse queryReceiptResponse;
        String bizName = ebRequest.getBizName();
        if (RECEIPT.equals(bizName)) {
            queryReceiptResponse = receipt(queryReceiptRequest);
        } else if (RECONCILIATION.equals(bizName)) {
            queryReceiptResponse = reconciliation(queryReceiptRequest);
        } else if (RECEIPT_DOWNLOAD.equals(bizName)) {
            queryReceiptResponse = receiptDownload(queryReceiptRequest);
        } else {
            return JSON.toJSONString(response(EBResponseCode.BASE_ERROR, "银企云回单服务不支持业务：" + bizName, null));
        }
        Exception exception = queryReceiptResponse.getException();
        if (exception != null) {
            EBResponseCode code = exception instanceof EBPreCheckException ? EBResponseCode.BASE_ERROR : EBResponseCode.BIZ_ERROR;
            return JSON.toJSONString(response(code, exception.getMessage(), null));
        }
        return JSON.toJSONString(response(EBResponseCode.BIZ_SUCCESS, EBResponseCode.BIZ_SUCCESS.getResponseMessage(),
                JSON.toJSONString(queryReceiptResponse)));
    }

    /**
     * Runs the operation's method (its page method when the body names a page size) in an EBContext
     * built for the request, and removes the context afterwards. A failure comes back in the
     * response's exception.
     */
    private QueryReceiptResponse query(String bizName, QueryReceiptRequest request) {
        try {
            QueryReceiptRequestHeader header = request == null ? null : request.getHeader();
            if (header == null || request.getBody() == null) {
                throw EBExceiptionUtil.preCheckException("查询请求缺少报文头或报文体");
            }
            boolean accountListing = RECEIPT_ACCOUNT.equals(header.getSubBizType());
            boolean paged = !accountListing && request.getBody().getPageSize() > 0;
            EBServiceMethod<QueryReceiptRequest, QueryReceiptResponse> method = methods.get(paged ? bizName + PAGE_SUFFIX : bizName);
            // The implementations tell receipt and reconciliation queries apart by this.
            header.setBizType(bizName);
            EBContext context = buildContext(request, method, accountListing);
            EBContext.setContext(context);
            logger.info("回单服务-业务：{} 企业：{} 账号：{} 银行版本：{}", method.bizName(), context.getCustomID(),
                    header.getAccNo(), context.getBankVersionID());
            return method.executeClientRequest(request, context);
        } catch (Exception e) {
            logger.error("回单服务-业务" + bizName + "处理失败：" + e.getMessage(), e);
            QueryReceiptResponse response = new QueryReceiptResponse();
            response.setException(e);
            return response;
        } finally {
            EBContext.destroy();
        }
    }

    /**
     * The tenant is the host's: a header without a custom id gets it, and a header naming another
     * tenant is refused. Bank version and login come from the tenant's account (the account listing
     * names its bank version in extData instead).
     */
    private EBContext buildContext(QueryReceiptRequest request, EBServiceMethod<?, ?> method, boolean accountListing) {
        QueryReceiptRequestHeader header = request.getHeader();
        String tenantId = tenant(header.getCustomId());
        header.setCustomId(tenantId);
        String bankVersionId = null;
        BankAcnt bankAcnt = null;
        if (accountListing) {
            bankVersionId = request.getExtData();
        } else if (method.needCheckAccNo()) {
            bankAcnt = account(header.getAccNo(), tenantId);
            bankVersionId = bankAcnt.getBankVersionId();
        }
        return context(tenantId, bankVersionId, bankAcnt, method.bizName(), header.getLogBizSeqID());
    }

    /**
     * The host's tenant; a request naming another tenant is refused.
     */
    private static String tenant(String customId) {
        String tenantId = RequestContext.get().getTenantId();
        if (StrUtil.isNotBlank(customId) && !customId.equals(tenantId)) {
            throw EBExceiptionUtil.preCheckException("请求的企业[" + customId + "]不是当前租户");
        }
        return tenantId;
    }

    private static BankAcnt account(String accNo, String tenantId) {
        if (!StrUtil.isNotBlank(accNo)) {
            throw EBExceiptionUtil.preCheckException("查询账号不能为空");
        }
        BankAcnt bankAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, tenantId);
        if (bankAcnt == null) {
            throw EBExceiptionUtil.preCheckException("账号[" + accNo + "]不存在");
        }
        return bankAcnt;
    }

    private static EBContext context(String tenantId, String bankVersionId, BankAcnt bankAcnt, String bizName,
                                     String logBizSeqID) {
        EBContext context = EBContext.builder()
                .customID(tenantId)
                .bankVersionID(bankVersionId)
                .bankLoginID(bankAcnt == null ? null : bankAcnt.getBankLoginId())
                .bizName(bizName)
                .logBizSeqID(StrUtil.isNotBlank(logBizSeqID) ? logBizSeqID : Sequence.genSequence())
                .logRequestSeqID(Sequence.genSequence())
                .build();
        context.setBankAcnt(bankAcnt);
        return context;
    }

    private static EBResponse response(EBResponseCode code, String message, String data) {
        EBResponse response = new EBResponse();
        response.setCode(code.getResponseCode());
        response.setMessage(message);
        response.setData(data);
        return response;
    }
}
