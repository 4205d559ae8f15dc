/*
 * Gets a signature for an XML request element by wrapping its GBK text in a signing request
 * message, sending that message to a signing server and pulling the signed_data text out of the
 * reply. The static sign entry creates an instance and runs createSignReqMsg, dosign and
 * getSignedData in that order, each step feeding the next. Sending goes through doBiz on a fresh
 * instance; pack passes the request string unchanged, and parse wraps the raw reply as a success.
 * configFactory points the connection at the bank parameters ip, signPort and signProtocol, and
 * failures surface as EBServiceException.
 */
package kd.ebg.receipt.banks.nbcb.dc.services.sign;

import kd.ebg.receipt.banks.nbcb.dc.services.DomHelper;
import kd.ebg.receipt.banks.nbcb.dc.utils.EncodingUtil;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.jdom.Element;

public class SignService extends AbstractBankReceiptImpl implements IBankReceipt {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SignService.class);

    /**
     * The order is required: getSignedData reads the reply that dosign returns, and dosign sends
     * the message built from opReq.
     */
    public static String sign(Element opReq) throws EBServiceException {

        logger.info("---------签名开始----------");
        SignService signService = new SignService();
        String originData = signService.createSignReqMsg(opReq);
        String sidnedContent = signService.dosign(originData);
        String signedData = signService.getSignedData(sidnedContent);
        logger.info("---------签名完成----------");
        return signedData;
    }

    /**
     * An EBServiceException is rethrown unchanged so that errors already wrapped by
     * sendAndRcv4Sign are not wrapped again. Any other exception is wrapped with its message and
     * logged.
     */
    private String dosign(String signMsg) throws EBServiceException {
        String sidnedContent = null;
        try {
            logger.info("签名请求报文:\n" + signMsg);
            sidnedContent = sendAndRcv4Sign(signMsg);
            logger.info("签名返回报文:" + sidnedContent);
        } catch (EBServiceException ex) {
            throw ex;
        } catch (Exception ex) {
            EBServiceException e = EBExceiptionUtil.serviceException("签名服务器签名失败,原因:" + ex.getMessage(), ex);
            logger.error("", e);
            throw e;
        }
        return sidnedContent;
    }

    private String createSignReqMsg(Element opReq) throws EBServiceException {
        String originData = DomHelper.element2StringPlain(opReq, "gbk");
        return createSignReqMsg(originData);
    }


    /**
     * origin_data_len holds the GBK byte count, not the character count. For example, two Chinese
     * characters followed by "ab" give 2*2+2 = 6. The data itself is placed between the
     * origin_data tags as given.
     */
    private String createSignReqMsg(String originData) throws EBServiceException {
        String requestMsg = "<?xml version=\"1.0\" encoding=\"gbk\" ?>\n"
                + "<msg>\n"
                + "<msg_head>\n"
                + "<msg_type>0</msg_type>\n"
                + "<msg_id>1005</msg_id>\n"
                + "<msg_sn>0</msg_sn>\n"
                + "<version>1</version>\n"
                + "</msg_head>\n"
                + "<msg_body>\n"
                + "<origin_data_len>" + EncodingUtil.encode(originData, "gbk").length + "</origin_data_len>\n"
                + "<origin_data>" + originData + "</origin_data>\n"
                + "</msg_body>\n"
                + "</msg>";
        return requestMsg;
    }

    private String getSignedData(String sidnedContent) throws EBServiceException {
        logger.info("准备解析返回的节点<signed_data>数据.");


        // A reply without an XML declaration gets the declaration and an opening msg tag
        // prepended. The reply is therefore taken to start just after its own msg tag.
        if (!sidnedContent.startsWith("<?xml")) {
            String add = "<?xml version=\"1.0\" encoding=\"gb2312\"?><msg>";
            logger.info("返回数据未包含<?xml 头指令,银企补充数据:" + add);
            sidnedContent = add + sidnedContent;
        }
        Element msg = JDomUtils.string2Root(sidnedContent, "gb2312");
        Element msgBody = DomHelper.getChildElementNotNull(msg, "msg_body");
        String errorNo = DomHelper.getChildText(msgBody, "error_no");
        // Any non-null error_no text counts as failure, and it is checked before signed_data is
        // read.
        if (null != errorNo) {
            EBServiceException ex = EBExceiptionUtil.serviceException("签名失败, 签名返回错误号<error_no>:" + errorNo);
            logger.error("", ex);
            throw ex;
        }
        // The signed_data text is returned when it is non-null; otherwise a failure is logged and
        // thrown.
        String signedData = DomHelper.getChildTextNotNull(msgBody, "signed_data");
        if (signedData != null) {
            return signedData;
        }
        EBServiceException e = EBExceiptionUtil.serviceException("签名失败,返回数据中节点<signed_data>不存在");
        logger.error("", e);
        throw e;
    }


    /**
     * The request carries only the message string, and the response data is cast to String. Any
     * exception here, including an EBServiceException, is wrapped once more with this method's
     * message.
     */
    private String sendAndRcv4Sign(String signMsg) throws EBServiceException {
        try {
            BankReceiptRequest bankReceiptRequest = new BankReceiptRequest();
            bankReceiptRequest=   BankReceiptRequest.builder()
                    .requestStr(signMsg).build();
            IBankReceipt signService = new SignService();
            BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) signService.doBiz(bankReceiptRequest);
            return (String) receiptResponseEB.getData();
        } catch (Exception e) {
                EBServiceException ex = EBExceiptionUtil.serviceException("签名过程中发生异常,原因:" + e.getMessage() + ", 请检查。", e);
                logger.info("", ex);
                throw ex;
        }
    }

    public String getDeveloper() {
        return "devA";
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    /**
     * The message goes out exactly as built, with no extra framing.
     */
    public String pack(BankReceiptRequest bankReceiptRequest) {
        return bankReceiptRequest.getRequestStr();
    }

    /**
     * Every reply counts as a success at this stage; error codes are detected later in
     * getSignedData.
     */
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String response) {
        return BankReceiptResponseEB.success(response);

    }




    @Override
    public void configFactory(ConnectionFactory factory) {
        // Defaults are applied first, so the protocol, ip and port set below override them.
        super.configFactory(factory);
        EBContext.getContext().getParameter();
        // 签名服务在前置机IP上，按签名通讯协议（tcp）连接
        String bankParamValue = RequestContextUtils.getBankParameterValue("ip");
        String propValue = RequestContextUtils.getBankParameterValue("signPort");
        factory.setProtocol(RequestContextUtils.getBankParameterValue("signProtocol"));


        factory.setIp(bankParamValue);
        factory.setPort(propValue);
    }
}
