/*
 * Plain mutable holder for one sync record row. It has no logic, and its fields read as null until
 * they are set.
 */
package kd.ebg.receipt.common.model;

import java.time.LocalDate;

/**
 * A record that the transaction details of an account were pulled for a date (entity receipt_detail_sync_record).
 */
public class DetailSyncRecord {

    /**
     * A Long wrapper, so an unset id is null rather than the 0 a primitive would show.
     */
    private Long id;

    private String customId;

    private String accNo;

    /**
     * A day with no time. LocalDateUtil.formatDate turns it into the project's yyyyMMdd text.
     */
    private LocalDate syncDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public LocalDate getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(LocalDate syncDate) {
        this.syncDate = syncDate;
    }
}
