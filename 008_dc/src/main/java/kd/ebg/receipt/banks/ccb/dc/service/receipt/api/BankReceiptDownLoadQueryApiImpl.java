/*
 * Builds the bank's 6W0111 transaction request and checks its reply. pack reads "fileLink" from
 * the request parameters and passes it to getDownLoadRequest. That method reads the customer,
 * operator and password from the CCBDCCommConfig of the current bank login, then builds a TX
 * document with SOURCE set to the link and FILEPATH fixed to "CCMSHD". The request is logged with
 * the password masked. parse accepts only RETURN_CODE "000000" and returns a success that carries
 * no data.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.api;

import java.util.Map;

import kd.ebg.receipt.banks.ccb.dc.service.receipt.CCBDCCommConfig;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom.Document;
import org.jdom.Element;

/**
 *
 * @Description: 中国建设银行外联版回单下载请求
 */

public class BankReceiptDownLoadQueryApiImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownLoadQueryApiImpl.class);

    @Override
    public String pack(BankReceiptRequest request){
        //请求参数配置
        Map<String, Object> paramMap = request.getParamsMap();
        // The stored value is cast to String, so a missing key gives null, and that null is used
        // as SOURCE.
        String fileLink = (String) paramMap.get("fileLink");

        // The argument order matters: fileLink becomes the SOURCE element and the constant becomes
        // FILEPATH.
        String requestStr = getDownLoadRequest(fileLink,"CCMSHD");
        //日志中屏蔽密码
        logger.info("中国建设银行外联版回单下载请求-请求报文：\n"
                + requestStr.replaceAll("<PASSWORD>[\\s\\S]*?</PASSWORD>", "<PASSWORD>******</PASSWORD>"));
        // The masking above only changes the logged copy; the string returned to be sent still
        // contains the real password.
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request,String response) {
        logger.info("中国建设银行外联版回单下载请求-响应报文：\n" + response);
        // The reply is parsed as GBK text, while the request body is written as GB18030.
        Element root = JDomExtUtils.str2DocGBK( response ).getRootElement();
        String RETURN_CODE = JDomUtils.getChildElement( root, "RETURN_CODE" ).getTextTrim();
        String RETURN_MSG = JDomExtUtils.getChildElement( root, "RETURN_MSG" ).getTextTrim();
        // Any code other than "000000" throws, and the message carries both the code and
        // RETURN_MSG; on success nothing else in the reply is read.
        if (!"000000".equals( RETURN_CODE )){
            throw new ReceiptException("调用6W0111接口接收到银行返回的错误报文，返回码["+RETURN_CODE+"]："+RETURN_MSG);
        }
        return BankReceiptResponseEB.success();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CCB_DC_RECEIPT_DOWNLOAD_QUERY";
    }

    @Override
    public String getBizDesc() {
        return "中国建设银行外联版回单下载请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
    }

    //回单请求参数配置
    private String getDownLoadRequest(String fileName,String filePath) {
        // A new REQUEST_SN is generated on every call, so each request built gets its own serial.
        String REQUEST_SN = Sequence.gen16NumSequence() + "";
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // Credentials are looked up for the bank login ID of the current EBContext, so they follow
        // whichever login is active when pack runs.
        CCBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig( CCBDCCommConfig.class, bankLoginId );
        String CUST_ID = config.getReceipFitchList_clientId(); //客户编码
        String USER_ID = config.getReceipFitchList_userId(); //客户操作员代码
        String PASSWORD = config.getReceipFitchList_psd(); //客户操作员密码
        String TX_CODE = "6W0111";
        String LANGUAGE = "CN";
        Element root = JDomExtUtils.createRoot( "TX" );
        JDomUtils.addChild( root, "REQUEST_SN", REQUEST_SN );
        JDomUtils.addChild( root, "CUST_ID", CUST_ID );
        JDomUtils.addChild( root, "USER_ID", USER_ID );
        JDomUtils.addChild( root, "PASSWORD", PASSWORD );
        JDomUtils.addChild( root, "TX_CODE", TX_CODE );
        JDomUtils.addChild( root, "LANGUAGE", LANGUAGE );
        Element body = JDomUtils.addChild( root, "TX_INFO" );
        JDomUtils.addChild( body, "SOURCE", fileName );
        JDomUtils.addChild( body, "FILEPATH", filePath );
        JDomUtils.addChild( body, "LOCAL_REMOTE", "0" );
        // The header elements are added before TX_INFO, and the document is serialized to a
        // GB18030 string.
        return JDomExtUtils.doc2StrGB18030( new Document( root ) );

    }
}
