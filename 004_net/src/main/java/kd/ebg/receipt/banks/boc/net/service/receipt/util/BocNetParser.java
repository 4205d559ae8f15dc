/*
 * Checks a BOC_NET reply and returns its body element. getBody rejects an empty reply and reads
 * head/rspcode. Any code other than the success code throws a ReceiptException carrying the code
 * and rspmsg. When the code is the token-invalid one, the cached token is first removed through
 * BocNetSignOnImpl, so the next call signs on again, and the exception still follows.
 */
package kd.ebg.receipt.banks.boc.net.service.receipt.util;

import kd.ebg.receipt.banks.boc.net.service.receipt.api.BocNetSignOnImpl;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

/**
 * 中国银行直联版应答解析：rspcode 0000 为成功；E102（令牌无效或过期）时清除缓存的令牌，下次调用重新签到。
 */
public class BocNetParser {

    public static final String SUCCESS = "0000";

    public static final String TOKEN_INVALID = "E102";

    /**
     * 校验应答头并返回应答 body
     */
    public static Element getBody(String response) {
        BocNetPacker.called();
        if (EBGStringUtils.isEmpty(response)) {
            throw new ReceiptException("中国银行直联版-银行应答为空");
        }
        Element root = JDomUtils.string2Root(response, "UTF-8");
        Element head = JDomUtils.getUnNullChildElement(root, "head");
        String rspcode = JDomUtils.getUnNullChildTextTrim(head, "rspcode");
        String rspmsg = head.getChildTextTrim("rspmsg");
        // The removal runs before the success check, so the token is dropped even though this same
        // call goes on to throw.
        if (TOKEN_INVALID.equals(rspcode)) {
            BocNetSignOnImpl.removeToken();
        }
        if (!SUCCESS.equals(rspcode)) {
            throw new ReceiptException("中国银行直联版-银行返回错误：" + rspcode + " " + rspmsg);
        }
        // The body is read only after the code has passed, and getUnNullChildElement is used, so a
        // success reply must also carry a body element.
        return JDomUtils.getUnNullChildElement(root, "body");
    }
}
