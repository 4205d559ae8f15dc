/*
 * Builds the shared head for every request to this bank and paces calls per tenant and login.
 * createRoot fills the head from the login's BOCNETCommConfig with a new sequence on each call;
 * callers then add the body, and toString writes UTF-8 XML. waitInterval, run just before each
 * request string is returned, and called both write to the LAST_CALL map of last-call times.
 */
package kd.ebg.receipt.banks.boc.net.service.receipt.util;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.receipt.banks.boc.net.BankBusinessConfig;
import kd.ebg.receipt.banks.boc.net.service.receipt.BOCNETCommConfig;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

/**
 * 中国银行直联版报文组包。报文为 UTF-8 XML，HTTP POST 到银行前置机：
 * <pre>
 * &lt;b2e&gt;&lt;head&gt;&lt;termid/&gt;&lt;reqseq/&gt;&lt;custid/&gt;&lt;cusopr/&gt;&lt;trncode/&gt;&lt;token/&gt;&lt;/head&gt;&lt;body&gt;...&lt;/body&gt;&lt;/b2e&gt;
 * </pre>
 * 交易码：signon 签到（body: oprpwd；应答 body: token），b2e0500 / b2e0377 回单（见 BocNetReceiptQueryImpl、
 * BocNetReceiptFileImpl）。应答同样为 &lt;b2e&gt;，head 中 rspcode 为 0000 时成功，rspmsg 为说明。
 */
public class BocNetPacker {

    /**
     * 银行要求两次调用间隔5秒
     */
    private static final long INTERVAL_MILLIS = 5000L;

    /**
     * Holds the last call time in milliseconds per tenant_login key; every read and write locks on
     * the map itself.
     */
    private static final Map<String, Long> LAST_CALL = new HashMap<>(8);

    /**
     * 报文根节点与报文头，返回根节点；body 由调用方加在 root 下
     */
    public static Element createRoot(String trncode, String token) {
        BOCNETCommConfig config = EBConfigBuilder.getInstance().buildConfig(BOCNETCommConfig.class, EBContext.getContext().getBankLoginID());
        Element root = JDomUtils.createRoot("b2e");
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "termid", config.getTermid());
        JDomUtils.addChild(head, "reqseq", Sequence.gen16Sequence());
        JDomUtils.addChild(head, "custid", config.getCustid());
        JDomUtils.addChild(head, "cusopr", config.getCusopr());
        JDomUtils.addChild(head, "trncode", trncode);
        JDomUtils.addChild(head, "token", token);
        return root;
    }

    public static String toString(Element root) {
        return JDomUtils.root2String(root, "UTF-8");
    }

    /**
     * 记下本次调用收到应答的时间：间隔从上次调用结束算起
     */
    public static void called() {
        synchronized (LAST_CALL) {
            LAST_CALL.put(EBContext.getContext().getCustomID() + "_" + EBContext.getContext().getBankLoginID(), System.currentTimeMillis());
        }
    }

    /**
     * 配置“接口调用是否有5s间隔”为是时，同一前置机两次调用之间至少间隔5秒
     */
    public static void waitInterval() {
        if (!BankBusinessConfig.has5sInterval()) {
            return;
        }
        String key = EBContext.getContext().getCustomID() + "_" + EBContext.getContext().getBankLoginID();
        // The sleep happens while holding the lock, so callers for every key queue behind it.
        synchronized (LAST_CALL) {
            Long last = LAST_CALL.get(key);
            // Example: a last stamp at 10,000 ms and now at 12,000 ms give a wait of 3,000 ms;
            // with no stamp, or with 5 seconds already past, the wait is zero or negative and no
            // sleep happens.
            long wait = last == null ? 0L : last + INTERVAL_MILLIS - System.currentTimeMillis();
            try {
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the failure is raised, so callers further
                // up can still see it.
                Thread.currentThread().interrupt();
                throw new ReceiptException("中国银行直联版-等待调用间隔时被中断", e);
            }
            // The stamp is taken after any sleep, so the next call measures its 5 seconds from the
            // moment this one was let through.
            LAST_CALL.put(key, System.currentTimeMillis());
        }
    }
}
