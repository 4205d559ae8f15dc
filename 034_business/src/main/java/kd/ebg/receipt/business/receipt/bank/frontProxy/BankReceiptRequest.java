/*
 * Holds one bank call's input, filled through the nested Builder. builder() gives a fresh Builder,
 * each Builder method stores one value and returns the same Builder for chaining, and build()
 * copies all four values into a new request. Account and date have no setters, so they are fixed
 * once built. paramsMap and requestStr can still be replaced afterwards.
 */
package kd.ebg.receipt.business.receipt.bank.frontProxy;

import java.time.LocalDate;
import java.util.Map;

import kd.ebg.receipt.common.framework.bank.info.BankRequest;

/**
 * One request to the bank or the front proxy: account and date, plus either named parameters or a
 * prepared message.
 */
public class BankReceiptRequest extends BankRequest {

    private String accNo;
    private LocalDate transDate;
    /**
     * The Builder keeps the caller's map and build() assigns that same reference, so the caller's
     * later changes to the map show here.
     */
    private Map<String, Object> paramsMap;
    private String requestStr;

    public String getAccNo() {
        return accNo;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public Map<String, Object> getParamsMap() {
        return paramsMap;
    }

    public void setParamsMap(Map<String, Object> paramsMap) {
        this.paramsMap = paramsMap;
    }

    public String getRequestStr() {
        return requestStr;
    }

    public void setRequestStr(String requestStr) {
        this.requestStr = requestStr;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String accNo;
        private LocalDate transDate;
        private Map<String, Object> paramsMap;
        private String requestStr;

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

        public Builder requestStr(String requestStr) {
            this.requestStr = requestStr;
            return this;
        }

        /**
         * Each call makes a new request from the Builder's current values, so one Builder can
         * build several requests; values never given stay null.
         */
        public BankReceiptRequest build() {
            BankReceiptRequest request = new BankReceiptRequest();
            request.accNo = accNo;
            request.transDate = transDate;
            request.paramsMap = paramsMap;
            request.requestStr = requestStr;
            return request;
        }
    }
}
