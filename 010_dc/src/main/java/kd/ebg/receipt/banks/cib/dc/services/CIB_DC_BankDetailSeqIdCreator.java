/*
 * Supplies detail sequence ids for CIB_DC. Each call returns a new value from
 * Sequence.gen16Sequence, and no state is kept here.
 */
package kd.ebg.receipt.banks.cib.dc.services;

import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;

/**
 * 兴业银行直连版明细流水号：16位序号
 */
public class CIB_DC_BankDetailSeqIdCreator implements IBankDetailSeqIDCreator {

    @Override
    public String getBankDetailSeqID() {
        return Sequence.gen16Sequence();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CIB_DC_DETAIL_SEQ_ID";
    }

    @Override
    public String getBizDesc() {
        return "兴业银行直连版明细流水号";
    }
}
