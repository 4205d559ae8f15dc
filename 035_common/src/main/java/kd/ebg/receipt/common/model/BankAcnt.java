/*
 * Plain mutable holder for one account row. Every getter returns what its setter stored, and no
 * setter checks or trims its input, so an account number with stray spaces is kept exactly as
 * given. Any field that has not been set reads as null.
 */
package kd.ebg.receipt.common.model;

/**
 * Bank account of a tenant, read from the basedata entity aqap_bank_acnt.
 * hasReceipt is a wrapper because callers check it for null before reading it.
 */
public class BankAcnt {

    private String accNo; // 银行账号

    private String accName; // 账户名称

    private String bankName; // 开户行名称

    private String bankAddress; // 开户行地址

    private String areaCode; // 地区码

    private String accDept; // 账户所属部门

    private String country; // 国家

    private String province; // 省份

    private String city; // 城市

    private String swiftCode; // swift码

    /**
     * The currency is free text. No code or format is checked here, so "CNY" and "cny" are stored
     * as two different values.
     */
    private String currency; // 币别

    private String bankVersionId; // 银行版本

    /**
     * This holds only the login number. A BankLoginKey also needs the tenant's customId to
     * identify a login, and this class does not carry that id, so the tenant must come from
     * elsewhere.
     */
    private String bankLoginId; // 银行登录ID

    private String bankShortName; // 银行简称

    /**
     * Because the type is a Boolean wrapper it has three states: null, TRUE and FALSE. Writing if
     * (acnt.getHasReceipt()) throws NullPointerException when the value is null.
     * Boolean.TRUE.equals(acnt.getHasReceipt()) reads null as false, and reads as true only when
     * TRUE was set.
     */
    private Boolean hasReceipt; // 是否回单账号

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAccDept() {
        return accDept;
    }

    public void setAccDept(String accDept) {
        this.accDept = accDept;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    /**
     * This returns the wrapper itself, so null passes through to the caller unchanged.
     */
    public Boolean getHasReceipt() {
        return hasReceipt;
    }

    public void setHasReceipt(Boolean hasReceipt) {
        this.hasReceipt = hasReceipt;
    }
}
