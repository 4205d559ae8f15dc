/*
 * Turns the bank's reply into XML text and reads its status. decodeRsp undoes the Base64 wrapping
 * using the context charset, and parseHeader copies RetCode and RetMsg from an eb/pub element into
 * a BankResponse.
 */
package kd.ebg.receipt.banks.icbc.cmp.service.receipt;

import java.nio.charset.Charset;
import java.util.Base64;

import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.bank.info.BankResponse;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;

import org.jdom.Element;

/**
 * 工行推广版应答报文：应答体为 XML（前置机字符集）的 Base64 文本；eb/pub 中 RetCode、RetMsg 为返回码与返回信息。
 */
public class ICBC_CMP_Parser {

    /**
     * 应答体转为 XML 文本。base64 为 true 时按 Base64 解码（已是 XML 的应答原样返回）。
     */
    public static String decodeRsp(String rsp, boolean base64) {
        // Null, empty or whitespace-only replies fail here instead of reaching the decoder.
        if (rsp == null || rsp.trim().isEmpty()) {
            throw EBExceiptionUtil.serviceException("工行返回的报文为空");
        }
        String text = rsp.trim();
        // A reply starting with '<' is taken as XML already, even when base64 is requested.
        if (!base64 || text.startsWith("<")) {
            return text;
        }
        try {
            // The MIME decoder tolerates line breaks in the Base64 text; input that still cannot
            // be decoded becomes a service exception carrying the text.
            return new String(Base64.getMimeDecoder().decode(text), Charset.forName(RequestContextUtils.getCharset()));
        } catch (IllegalArgumentException e) {
            throw EBExceiptionUtil.serviceException("工行返回的报文无法解码：" + text, e);
        }
    }

    /**
     * eb/pub 的返回码（RetCode，"0" 为成功）与返回信息（RetMsg）
     */
    public static BankResponse parseHeader(Element pub) {
        BankResponse response = new BankResponse();
        // A null pub yields a response with both fields null instead of an exception.
        response.setResponseCode(pub == null ? null : pub.getChildTextTrim("RetCode"));
        response.setResponseMessage(pub == null ? null : pub.getChildTextTrim("RetMsg"));
        return response;
    }
}
