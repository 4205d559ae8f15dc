/*
 * Plain mutable holder for one tenant row; unset fields read as null.
 */
package kd.ebg.receipt.common.model;

/**
 * A tenant (entity receipt_tenant). bizSystem "2" marks a JDY tenant.
 */
public class Tenants {

    private String customNo;

    private String name;

    /**
     * Write the check as "2".equals(bizSystem), so that a null value counts as not matching
     * instead of throwing NullPointerException.
     */
    private String bizSystem;

    public String getCustomNo() {
        return customNo;
    }

    public void setCustomNo(String customNo) {
        this.customNo = customNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBizSystem() {
        return bizSystem;
    }

    public void setBizSystem(String bizSystem) {
        this.bizSystem = bizSystem;
    }
}
