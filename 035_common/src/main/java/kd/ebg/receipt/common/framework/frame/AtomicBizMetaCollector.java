package kd.ebg.receipt.common.framework.frame;

import java.util.List;

/**
 * Declares business atoms: the interfaces bank implementations are looked up by. The Spring scan
 * takes implementations in without an annotation.
 */
public interface AtomicBizMetaCollector {

    List<AtomicBizMeta> getAtomicBizMeta();

    AtomicMetaType type();
}
