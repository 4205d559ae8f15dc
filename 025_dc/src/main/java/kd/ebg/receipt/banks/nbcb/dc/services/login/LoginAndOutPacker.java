/*
 * Builds the login request XML from a serial number supplied by the caller, the current time, and
 * the user ID and password from the bank parameters, and returns it as a string.
 */
package kd.ebg.receipt.banks.nbcb.dc.services.login;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.banks.nbcb.dc.NbcbDcMetaDataImpl;
import kd.ebg.receipt.banks.nbcb.dc.constants.NBCB_DC_Constants;
import kd.ebg.receipt.banks.nbcb.dc.services.EBBizType;
import kd.ebg.receipt.banks.nbcb.dc.services.NBCBEBankDataHelper;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 登录报文：NBCBEBankData 报文头（无sessionId，serviceId 为 login，功能为 EBBizType.LOGIN），
 * opReq 下为流水号、请求时间和 ReqParam（userID、userPWD），UTF-8。
 */
public class LoginAndOutPacker {

    public static final String LOGIN_SERVICE_ID = "login";

    public static String packLoginMsg(String sequenceComm) {
        Element root = JDomUtils.createRoot("NBCBEBankData");
        NBCBEBankDataHelper.add(root, "", LOGIN_SERVICE_ID, EBBizType.LOGIN);
        Element opReq = JDomUtils.addChild(root, "opReq");
        // The serial number is not generated here; the caller passes it in.
        JDomUtils.addChild(opReq, "serialNo", sequenceComm);
        JDomUtils.addChild(opReq, "reqTime",
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        Element reqParam = JDomUtils.addChild(opReq, "ReqParam");
        // Parameter values go in as returned, with no trimming or null default.
        JDomUtils.addChild(reqParam, "userID", RequestContextUtils.getBankParameterValue(NbcbDcMetaDataImpl.userID));
        JDomUtils.addChild(reqParam, "userPWD", RequestContextUtils.getBankParameterValue(NbcbDcMetaDataImpl.userPD));
        return JDomUtils.doc2Str(new Document(root), "", NBCB_DC_Constants.ENCODING, false);
    }
}
