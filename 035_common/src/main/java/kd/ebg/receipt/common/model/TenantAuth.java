/*
 * Plain mutable holder of one tenant's credential fields. The getters return whatever was stored,
 * and nothing is decoded or checked.
 */
package kd.ebg.receipt.common.model;

import java.time.LocalDateTime;

/**
 * The CA credential of a tenant (entity receipt_tenant_auth). publicKey is base64.
 */
public class TenantAuth {

    private String customId;

    /**
     * Held as text. Bytes have to be decoded from it, for example with
     * java.util.Base64.getDecoder().decode, which throws IllegalArgumentException on text that is
     * not valid base64.
     */
    private String publicKey;

    /**
     * A LocalDateTime carries no zone, so checking expiry against the current time needs "now"
     * built in the zone this value came from.
     */
    private LocalDateTime expireTime;

    private String commonName;

    private String organization;

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public LocalDateTime getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(LocalDateTime expireTime) {
        this.expireTime = expireTime;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }
}
