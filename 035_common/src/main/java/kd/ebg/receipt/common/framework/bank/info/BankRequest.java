/*
 * Request wrapper whose only state is a BankHeader.
 */
package kd.ebg.receipt.common.framework.bank.info;

import java.util.Objects;

import kd.ebg.receipt.common.model.BankAcnt;

public class BankRequest {

    private BankHeader header;

    /**
     * Returns null instead of throwing when no header is set; otherwise it returns the header's
     * account, which may itself be null.
     */
    public BankAcnt getAcnt() {
        BankHeader header = getHeader();
        if (Objects.nonNull(header)) {
            return header.getAcnt();
        } else {
            return null;
        }
    }

    public BankHeader getHeader() {
        return header;
    }

    public void setHeader(BankHeader header) {
        this.header = header;
    }
}
