/*
 * Serves the "receipt" business type. A request whose sub-business type is receiptAccount gets a
 * JSON list of the customer's accounts that have receipts. Any other request gets a date-limited
 * receipt query passed to the bank implementation chosen for the context's bank version. Before
 * the query, the requested dates may be clipped to the bank's configured earliest search date. The
 * bank call runs under a front-end access lock when the implementation asks for one. The nested
 * Acnt and ReceiptAcnt types only exist to shape the JSON of the account branch.
 */
package kd.ebg.receipt.business.receipt;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.util.StringUtils;
import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.business.receipt.utils.AccessUtils;
import kd.ebg.receipt.business.receipt.utils.ReceiptConvert;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.biz.EBServiceMethod;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.lock.FEPAccess;
import kd.ebg.receipt.common.framework.lock.FEPAccessUtil;
import kd.ebg.receipt.common.framework.services.ObjectPropertyService;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.repository.BankAcntRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

public class ReceiptMethod implements EBServiceMethod<QueryReceiptRequest, QueryReceiptResponse> {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptMethod.class);
    /**
     * Fetched from the Spring context on each receiptAccount call and then kept on the instance;
     * the other branch never uses it.
     */
    private BankAcntRepository bankAcntRepository;

    public ReceiptMethod() {
    }

    @Override
    public QueryReceiptResponse executeClientRequest(QueryReceiptRequest request, EBContext context) {
        // Runs before either branch, so the account listing is subject to the same permission
        // check as the bank query.
        AccessUtils.checkQueryAllowed(context);

        // The account-listing branch returns from inside the if block and never reaches the bank.
        if ("receiptAccount".equals(request.getHeader().getSubBizType())) {
            this.bankAcntRepository = (SpringContextUtil.getBean(BankAcntRepository.class));
            String customId = request.getHeader().getCustomId();
            // In this branch the request's extData carries the bank version id used to filter
            // accounts.
            String bankVersionId = request.getExtData();

            List<ReceiptMethod.Acnt> acntList = new ArrayList<>(16);

            // The repository is already asked for accounts with hasReceipt true. The loop checks
            // the flag again and skips any account whose flag is null or false.
            List<BankAcnt> bankAcntList = this.bankAcntRepository.findByCustomIDAndBankVersionIdAndHasReceipt(customId, bankVersionId, true);
            for (BankAcnt bankAcnt : bankAcntList) {
                if ((bankAcnt.getHasReceipt() != null) && (bankAcnt.getHasReceipt().booleanValue())) {
                    ReceiptMethod.Acnt acnt = new ReceiptMethod.Acnt();
                    acnt.setAccNo(bankAcnt.getAccNo());
                    acnt.setAccName(bankAcnt.getAccName());
                    acnt.setBankName(bankAcnt.getBankName());
                    acnt.setBankAddress(bankAcnt.getBankAddress());
                    acnt.setAreaCode(bankAcnt.getAreaCode());
                    acnt.setAccDept(bankAcnt.getAccDept());
                    acnt.setCountry(bankAcnt.getCountry());
                    acnt.setProvince(bankAcnt.getProvince());
                    acnt.setCity(bankAcnt.getCity());
                    acnt.setSwiftCode(bankAcnt.getSwiftCode());
                    acnt.setCurrency(bankAcnt.getCurrency());
                    acnt.setBankVersionId(bankAcnt.getBankVersionId());
                    acnt.setBankLoginId(bankAcnt.getBankLoginId());
                    acnt.setBankShortName(bankAcnt.getBankShortName());
                    acntList.add(acnt);
                }
            }

            // Serialised by fastjson through the getters, which gives an object with a status of
            // "success" and a data array of Acnt entries. An empty list still yields "success"
            // with an empty array.
            ReceiptMethod.ReceiptAcnt receiptAcnt = new ReceiptMethod.ReceiptAcnt();
            receiptAcnt.setStatus("success");
            receiptAcnt.setData(acntList);

            QueryReceiptResponse response = new QueryReceiptResponse();
            response.setExtData(JSON.toJSONString(receiptAcnt));
            return response;
        }

        // Every step below works on this converted request; the original request is only read for
        // its date strings.
        ReceiptRequest receiptRequest = ReceiptConvert.convert(request);

        String startDateStr = request.getBody().getStartDate();
        String endDateStr = request.getBody().getEndDate();
        // BASIC_ISO_DATE expects yyyyMMdd with no separators. Any other format makes parse throw
        // before a bank is contacted.
        LocalDate startDate = LocalDate.parse(startDateStr, DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate endDate = LocalDate.parse(endDateStr, DateTimeFormatter.BASIC_ISO_DATE);

        ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
        String bankVersionID = context.getBankVersionID();
        // The search-limit date comes from the bank version's settings. The on/off flag is looked
        // up per account number.
        String detailSerachDateStr = objectPropertyService.getBankSearchDetailDate(bankVersionID);
        String accnoSearchLimit = objectPropertyService.getAccnoSearchLimit(receiptRequest.getAccNo());
        // 判断为空代表不进行日期限制，允许查询历史数据
        if (StringUtils.isNotEmpty(detailSerachDateStr) && Objects.equals(accnoSearchLimit, "false")) {
            // The stored date may use dashes, which are stripped so the same yyyyMMdd parser
            // accepts it.
            LocalDate detailSearchDate = LocalDate.parse(detailSerachDateStr.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
            // 限制日期提前一天
            detailSearchDate = detailSearchDate.minusDays(1);
            // Example: a configured limit on the 10th becomes the 9th after minusDays. An end date
            // on the 8th is rejected here, while an end date on the 9th passes.
            if (endDate.isBefore(detailSearchDate)) {
                throw EBExceiptionUtil.preCheckException("当前查询日期范围不能在限制查询日期[" + detailSerachDateStr + "]之前");
            }
            // Only the start is moved forward. With the limit shifted to the 9th, a start on the
            // 5th becomes the 9th on the bank request, and the end date is kept.
            if (startDate.isBefore(detailSearchDate)) {
                startDate = detailSearchDate;
                receiptRequest.setStartDate(startDate);
                logger.info("开始日期在限制日期{}之前，修改开始日期为限制日期{}", detailSerachDateStr, detailSerachDateStr);
            }
        }

        ReceiptResponseEB response = null;
        EBContext.initParameter();
        FEPAccess access = null;
        try {
            // The implementation is chosen by the context's bank version, and the converted
            // request is handed to the lookup as well.
            IReceipt receiptImpl = BankBundleManager.getInstance().getImpl(context.getBankVersionID(), IReceipt.class,
                    receiptRequest);
            // The log context switches to bank mode and the lock is keyed by the bank version id
            // in both arguments. Permission is checked again once the lock is held, right before
            // the bank call.
            if (receiptImpl.needLock()) {
                MDC.put("bussiness_type", "bussiness_bank");
                access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankVersionID());
                AccessUtils.checkQueryAllowed(context);
            }
            response = receiptImpl.queryReceipt(receiptRequest);
        } finally {
            // Runs whether or not the bank call throws. When no lock was needed, access is still
            // null at this point.
            FEPAccessUtil.release(access);
            // Resets the log context to process mode even when it was never switched to bank mode.
            MDC.put("bussiness_type", "bussiness_process");
        }
        // Converts the bank-level response back into the client-facing QueryReceiptResponse.
        return ReceiptConvert.convert(response);
    }

    public String bizName() {
        // Business name under which this method is registered.
        return "receipt";
    }

    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * One account row in the receiptAccount reply, copied field by field from BankAcnt. Only the
     * getters matter for the JSON output.
     */
    static class Acnt {
        private String accNo;
        private String accName;
        private String bankName;
        private String bankAddress;
        private String areaCode;
        private String accDept;
        private String country;
        private String province;
        private String city;
        private String swiftCode;
        private String currency;
        private String bankVersionId;
        private String bankLoginId;
        private String bankShortName;

        public String getAccNo() {
            return this.accNo;
        }

        public void setAccNo(String accNo) {
            this.accNo = accNo;
        }

        public String getAccName() {
            return this.accName;
        }

        public void setAccName(String accName) {
            this.accName = accName;
        }

        public String getBankName() {
            return this.bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankAddress() {
            return this.bankAddress;
        }

        public void setBankAddress(String bankAddress) {
            this.bankAddress = bankAddress;
        }

        public String getAreaCode() {
            return this.areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public String getAccDept() {
            return this.accDept;
        }

        public void setAccDept(String accDept) {
            this.accDept = accDept;
        }

        public String getCountry() {
            return this.country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getProvince() {
            return this.province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return this.city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getSwiftCode() {
            return this.swiftCode;
        }

        public void setSwiftCode(String swiftCode) {
            this.swiftCode = swiftCode;
        }

        public String getCurrency() {
            return this.currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getBankVersionId() {
            return this.bankVersionId;
        }

        public void setBankVersionId(String bankVersionId) {
            this.bankVersionId = bankVersionId;
        }

        public String getBankLoginId() {
            return this.bankLoginId;
        }

        public void setBankLoginId(String bankLoginId) {
            this.bankLoginId = bankLoginId;
        }

        public String getBankShortName() {
            return this.bankShortName;
        }

        public void setBankShortName(String bankShortName) {
            this.bankShortName = bankShortName;
        }
    }

    /**
     * Envelope for the receiptAccount reply. The data list is untyped and holds Acnt rows here.
     */
    static class ReceiptAcnt {
        private String status;
        private List data;

        public String getStatus() {
            return this.status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public List getData() {
            return this.data;
        }

        public void setData(List data) {
            this.data = data;
        }
    }
}
