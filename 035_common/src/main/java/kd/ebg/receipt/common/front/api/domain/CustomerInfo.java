/*
 * Mutable holder that an ICustomerInfoProvider hands back for one customer id. It has no logic:
 * each getter returns the value its setter last stored, and a field never set reads as null.
 */
package kd.ebg.receipt.common.front.api.domain;

import java.time.LocalDateTime;

/**
 * What the front API knows of a customer: the public key (decoded), its expiry and the certificate names.
 */
public class CustomerInfo {

    private String customerID;

    /**
     * The array is stored and returned as the same reference, not copied, so a caller who changes
     * the returned bytes changes the key held here.
     */
    private byte[] publicKey;

    /**
     * A LocalDateTime has no zone, so a check against the current time must build "now" in the
     * same zone that this value was made in.
     */
    private LocalDateTime expireDate;

    private String commonName;

    private String organizationalUnit;

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public LocalDateTime getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(LocalDateTime expireDate) {
        this.expireDate = expireDate;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getOrganizationalUnit() {
        return organizationalUnit;
    }

    public void setOrganizationalUnit(String organizationalUnit) {
        this.organizationalUnit = organizationalUnit;
    }
}
