/*
 * Wraps every request and reply of the CCIP front machine. On the request side it builds the Tx
 * root, fills the header from the current login's configuration, leaves an empty body for callers
 * to fill, and then serialises the tree. On the reply side it parses the text, checks the return
 * code and hands back the body. createRequest must run with EBContext already set, because it
 * reads the bank login from the context. getBody depends on createRequest having added TxBody.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.api;

import kd.ebg.receipt.banks.ccb.ccip.service.receipt.CCBCCIPCommConfig;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 建行企业现金管理直连版前置机的报文（UTF-8 XML）：
 * <pre>
 * &lt;Tx&gt;
 *   &lt;TxHead&gt;TxCode、ReqSeqNo、CustId(电子银行合约号)、CusOpr、GrpId、CstId、CcstTrId、CcstTrNdId&lt;/TxHead&gt;
 *   &lt;TxBody&gt;...&lt;/TxBody&gt;
 * &lt;/Tx&gt;
 * </pre>
 * 应答的 TxHead 带 RetCode（000000 为成功）、RetMsg。
 */
public class CCBCCIPMessage {

    /**
     * Compared from the constant's side with equals, so a null return code never throws and simply
     * counts as a failure.
     */
    private static final String SUCCESS = "000000";

    /**
     * 请求报文根节点，报文头取当前前置机的配置；返回的根节点下已有空的 TxBody
     */
    public static Element createRequest(String txCode) {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CCBCCIPCommConfig config = EBConfigBuilder.getInstance().buildConfig(CCBCCIPCommConfig.class, bankLoginId);
        Element root = JDomUtils.createRoot("Tx");
        Element head = JDomUtils.addChild(root, "TxHead");
        JDomUtils.addChild(head, "TxCode", txCode);
        // A new value from Sequence.gen16NumSequence is drawn for every request built, including
        // repeated requests with the same transaction code.
        JDomUtils.addChild(head, "ReqSeqNo", Sequence.gen16NumSequence());
        JDomUtils.addChild(head, "CustId", config.getPrimarno());
        JDomUtils.addChild(head, "CusOpr", config.getCusopr());
        JDomUtils.addChild(head, "GrpId", config.getGrpid());
        JDomUtils.addChild(head, "CstId", config.getCstid());
        JDomUtils.addChild(head, "CcstTrId", config.getCcsttrid());
        JDomUtils.addChild(head, "CcstTrNdId", config.getCcsttrnddid());
        JDomUtils.addChild(root, "TxBody");
        return root;
    }

    /**
     * Returns null when the element has no TxBody child, for example a root that was not built by
     * createRequest.
     */
    public static Element getBody(Element request) {
        return request.getChild("TxBody");
    }

    public static String toXml(Element request) {
        return JDomUtils.doc2StrUTF8(new Document(request));
    }

    /**
     * 应答的 TxBody；返回码不是 000000 时抛出银行的返回码与信息
     */
    public static Element parseBody(String response, String txCode) {
        Element root = JDomUtils.string2Root(response, "UTF-8");
        Element head = root.getChild("TxHead");
        // A missing TxHead and a missing RetCode both leave retCode null, which fails the check
        // below, so such replies are errors as well.
        String retCode = head == null ? null : head.getChildTextTrim("RetCode");
        if (!SUCCESS.equals(retCode)) {
            // When there is no header, the whole reply text becomes the message, so the exception
            // still shows what came back.
            String retMsg = head == null ? response : head.getChildTextTrim("RetMsg");
            throw new ReceiptException("调用" + txCode + "接口接收到银行返回的错误报文，返回码[" + retCode + "]：" + retMsg);
        }
        Element body = root.getChild("TxBody");
        // A success reply without TxBody yields a new, detached empty element. Callers such as the
        // list parser then find no Row children and a null TotalPage instead of hitting a
        // NullPointerException.
        return body == null ? new Element("TxBody") : body;
    }
}
