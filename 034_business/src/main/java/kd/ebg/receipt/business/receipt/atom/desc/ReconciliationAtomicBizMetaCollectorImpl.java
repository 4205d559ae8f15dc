/*
 * Declares the statement (reconciliation) atomic business bound to IBankReconciliationHandle, for
 * discovery through the AtomicBizMetaCollector contract. type() reports it as a business kind.
 */
package kd.ebg.receipt.business.receipt.atom.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliationHandle;
import kd.ebg.receipt.common.framework.frame.AtomicBizMeta;
import kd.ebg.receipt.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.receipt.common.framework.frame.AtomicMetaType;

/**
 * 汇总返回此银行账户支持的原子业务
 */
public class ReconciliationAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Unlike the other collectors here, the two names differ: bizName is reconciliation while
        // subBizName is bank_reconciliation, so code matching on either must use the right one.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(IBankReconciliationHandle.class)
                        .bizName("reconciliation")
                        .subBizName("bank_reconciliation")
                        .bizDesc("对账单")
                        .build()
        );
    }


    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
