/*
 * Declares one atomic business, receipt query bound to IReceipt, for discovery through the
 * AtomicBizMetaCollector contract. type() reports it as a business kind.
 */
package kd.ebg.receipt.business.receipt.atom.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.common.framework.frame.AtomicBizMeta;
import kd.ebg.receipt.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.receipt.common.framework.frame.AtomicMetaType;

/**
 * 汇总返回此银行账户支持的原子业务
 */
public class ReceiptAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Each call returns a new one-element list, and bizName and subBizName share the value
        // receipt, so lookups by either name find this entry.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(IReceipt.class)
                        .bizName("receipt")
                        .subBizName("receipt")
                        .bizDesc("回单查询")
                        .build()
        );
    }


    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
