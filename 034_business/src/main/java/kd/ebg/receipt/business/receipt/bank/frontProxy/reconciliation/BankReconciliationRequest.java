/*
 * Follows the receipt request's builder pattern but has no prepared-message field and no setters,
 * so build() fixes every value. Each Builder method stores one value and returns the Builder, and
 * build() copies the three values into a new request.
 */
package kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation;

import java.time.LocalDate;
import java.util.Map;

import kd.ebg.receipt.common.framework.bank.info.BankRequest;

/**
 * One reconciliation request to the bank or the front proxy: account, date and named parameters.
 */
public class BankReconciliationRequest extends BankRequest {

    private String accNo;
    private LocalDate transDate;
    /**
     * Stored as passed to the Builder, so the request and the caller share one map.
     */
    private Map<String, Object> paramsMap;

    public String getAccNo() {
        return accNo;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public Map<String, Object> getParamsMap() {
        return paramsMap;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String accNo;
        private LocalDate transDate;
        private Map<String, Object> paramsMap;

        public Builder accNo(String accNo) {
            this.accNo = accNo;
            return this;
        }

        public Builder transDate(LocalDate transDate) {
            this.transDate = transDate;
            return this;
        }

        public Builder paramsMap(Map<String, Object> paramsMap) {
            this.paramsMap = paramsMap;
            return this;
        }

        /**
         * Values never given to the Builder stay null in the built request.
         */
        public BankReconciliationRequest build() {
            BankReconciliationRequest request = new BankReconciliationRequest();
            request.accNo = accNo;
            request.transDate = transDate;
            request.paramsMap = paramsMap;
            return request;
        }
    }
}
