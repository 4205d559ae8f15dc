/*
 * Reads bank responses. getRespContext drops everything up to the header's closing brace. It also
 * removes the body's xmlns declaration, so JDOM can find child elements by their bare names.
 * parseResponse runs that cleaned XML through JDOM and copies RspnInfo's ProcessCode and
 * ProcessResult into a BankResponse. DetailParser uses both methods: parseResponse to check the
 * status and getRespContext to read the records.
 */
package kd.ebg.receipt.banks.adbc.dc.service;

import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.bank.info.BankResponse;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;

import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Parser {

    private static final Logger logger = LoggerFactory.getLogger(Parser.class);

    public static BankResponse parseResponse(final String rspStr) {
        BankResponse bankResponse = new BankResponse();
        String context = getRespContext(rspStr);
        try {
            // Parses with the charset of the current request context. A missing RspnInfo or any
            // parse error lands in the catch and is rethrown as a service exception.
            Element bankData = JDomUtils.string2Root(context, RequestContextUtils.getCharset());
            Element RspnInfo = bankData.getChild("RspnInfo");//子节点
            String processCode = RspnInfo.getChildTextTrim("ProcessCode");//响应码
            String processResult = RspnInfo.getChildTextTrim("ProcessResult");//响应信息
            bankResponse.setResponseCode(processCode);
            bankResponse.setResponseMessage(processResult);
            logger.info("解析业务应答信息组件完成");
            return bankResponse;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("解析业务应答信息组件失败:", e);
        }
    }

    public static String getRespContext(String rspStr) {
        // Skips only the "}" at the header end, so the body starts with "\r\n". If the marker is
        // absent, indexOf gives -1 and the whole string is kept.
        int index = rspStr.indexOf("}\r\n");
        String body = rspStr.substring(index + 1);
        logger.info("body========{}", body);
        // Cuts from " xmlns=" through the closing quote before the first `">`. For a body such as
        // `<Document xmlns="eb.qry.023.1">` this yields ` xmlns="eb.qry.023.1"`. If either marker
        // is missing, the indexes are invalid and substring throws.
        String xmlns = body.substring(body.indexOf(" xmlns="), body.indexOf("\">") + 1);
        logger.info("xmlns======={}", xmlns);
        // replace removes every occurrence of that declaration text, not just the first.
        String context = body.replace(xmlns, "");
        logger.info("context去掉xmlns后========{}", context);
        return context;
    }
}
