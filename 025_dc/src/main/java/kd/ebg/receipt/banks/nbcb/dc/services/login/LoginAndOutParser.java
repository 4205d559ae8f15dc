/*
 * Turns the bank's login reply into a session id. The reply is parsed as UTF-8 XML, its retCode
 * must be "0000", and a sessionId element must be present. Any other outcome becomes a service
 * exception carrying the bank's code and message, which AbstractLoginImpl.login passes on to
 * doBiz.
 */
package kd.ebg.receipt.banks.nbcb.dc.services.login;

import kd.ebg.receipt.banks.nbcb.dc.constants.NBCB_DC_Constants;
import kd.ebg.receipt.banks.nbcb.dc.services.DomHelper;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.jdom.Element;

public class LoginAndOutParser {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(LoginAndOutParser.class);

    public static String parserSessionId(String returnMsg, String sequenceComm) throws EBServiceException {

        Element NBCBEBankData = JDomUtils.string2Root(returnMsg, NBCB_DC_Constants.ENCODING);
        String retCode = DomHelper.getChildTextNotNull(NBCBEBankData, "retCode", "交易返回码");
        // Any code other than "0000" counts as failure, including an empty retCode.
        if (false == NBCB_DC_Constants.SUCCESS_0000.equals(retCode)) {
            String errorMsg = DomHelper.getChildText(NBCBEBankData, "errorMsg");
            // errorMsg is optional, so a missing one appears as empty text in the exception.
            errorMsg = null == errorMsg ? "" : errorMsg;
            throw EBExceiptionUtil.serviceException("登录交易出现异常,银行返回码:" + retCode + ",错误信息:" + errorMsg);
        }
        // A success reply without sessionId still fails, and the exception names the missing tag.
        String sessionId = DomHelper.getChildTextNotNull(NBCBEBankData, "sessionId");
        logger.info("本次获得sessionId:" + sessionId);

        return sessionId;
    }

}
