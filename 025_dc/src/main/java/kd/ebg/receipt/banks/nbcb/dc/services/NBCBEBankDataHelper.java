/*
 * Builds the common header fields of an NBCB request and configures the HTTP endpoint for bank
 * calls. LoginAndOut.getConnection calls configConnection before the connection is built.
 */
package kd.ebg.receipt.banks.nbcb.dc.services;

import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;

import org.jdom.Element;

public class NBCBEBankDataHelper {
    /**
     * Appends six children in a fixed order to the given element and returns that same element, so
     * calls can be chained. The customer number is the current request's "customerId" bank
     * parameter, and LOGIN, for example, yields functionId "L00101" and functionName "登录".
     */
    public static Element add(Element NBCBEBankData, String sessionId, String serviceId, EBBizType bizType) throws EBServiceException {
        JDomUtils.addChild(NBCBEBankData, "sessionId", sessionId);
        JDomUtils.addChild(NBCBEBankData, "serviceId", serviceId);
        JDomUtils.addChild(NBCBEBankData, "customerId", RequestContextUtils.getBankParameterValue("customerId"));
        // A fixed software identifier sent with every request.
        JDomUtils.addChild(NBCBEBankData, "softwareId", "002");
        JDomUtils.addChild(NBCBEBankData, "functionId", bizType.getBizId());
        JDomUtils.addChild(NBCBEBankData, "functionName", bizType.getBizName());
        return NBCBEBankData;
    }

    /**
     * 银行链接建立时的http的配置 uri
     */
    public static void configConnection(ConnectionFactory factory) {
        factory.setUri("/directlink/httpAccess");
        // The header's charset follows the request context, so it must match the charset used to
        // encode the body.
        factory.setHttpHeader("Content-Type", "text/xml; charset=" + RequestContextUtils.getCharset());
    }


}
