/*
 * Builds the NWHD02 request that asks for the file name of one receipt, and reads that name from
 * the reply. pack takes the account number and the "inner_no" parameter and passes them to
 * getFileRequestXml, which sends the parameter as DOWNLOAD_NOS with credentials from
 * CCBDCCommConfig; the password is masked in the log. parse delegates to parseFileRequest. That
 * method requires RETURN_CODE "000000" and FILE_SUCCESS "0" before returning FILE_NAME. parse
 * wraps every failure in a ReceiptException, and on success returns the file name.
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
 * @Description: 中国建设银行外联版获取回单单个文件名信息请求
 */

public class BankReceiptNameQueryApiImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptNameQueryApiImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        //请求参数配置
        String accNo = request.getAccNo();
        Map<String, Object> paramMap = request.getParamsMap();
        // The value under "inner_no" is sent unchanged as DOWNLOAD_NOS. A missing key gives null.
        String innerNo = (String) paramMap.get("inner_no");

        String requestStr = getFileRequestXml(accNo, innerNo);
        //日志中屏蔽密码
        logger.info("中国建设银行外联版获取回单文件名-请求报文：\n"
                + requestStr.replaceAll("<PASSWORD>[\\s\\S]*?</PASSWORD>", "<PASSWORD>******</PASSWORD>"));
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request,String response) {
        logger.info("中国建设银行外联版获取回单文件名-响应报文：\n" + response);
        // The empty default is never returned on failure, because both catch branches rethrow.
        String filename = "";
        try {
            filename = parseFileRequest(response);
        } catch (Exception e) {
            // Only the RETURN_CODE failure from parseFileRequest keeps its message. A FILE_SUCCESS
            // failure has a different text, so it falls to the generic branch below.
            if (e.getMessage() != null && e.getMessage().contains("调用NWHD02接口接收到银行返回的错误报文，返回码")) {
                throw new ReceiptException(e.getMessage(),e);
            }
            else {
                // For example, a reply with FILE_SUCCESS "1" throws "NWHD02查询回单文件失败：" plus the
                // full reply. That text lacks the marker, so it is rewrapped here with only the
                // first 160 characters of the reply.
                throw new ReceiptException("NWHD01获取回单信息异常（任务将自动重试下载）："
                        + response.substring(0, Math.min(160, response.length())),e);
            }
        }

        return BankReceiptResponseEB.success(filename);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CCB_DC_RECEIPT_NAME_QUERY";
    }

    @Override
    public String getBizDesc() {
        return "中国建设银行外联版获取回单文件名请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
    }

    //获取单个回单文件名请求参数设置
    private String getFileRequestXml(String accNo, String innerNo) {
        // A new REQUEST_SN is generated on each call, and credentials come from the configuration
        // of the current bank login.
        String REQUEST_SN = Sequence.gen16NumSequence() + "";
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CCBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig( CCBDCCommConfig.class, bankLoginId );
        String CUST_ID = config.getReceipFitchList_clientId(); //客户编码
        String USER_ID = config.getReceipFitchList_userId(); //客户操作员代码
        String PASSWORD = config.getReceipFitchList_psd(); //客户操作员密码
        String TX_CODE = "NWHD02";
        String LANGUAGE = "CN";

        Element root = JDomExtUtils.createRoot( "TX" );
        JDomUtils.addChild( root, "REQUEST_SN", REQUEST_SN );
        JDomUtils.addChild( root, "CUST_ID", CUST_ID );
        JDomUtils.addChild( root, "USER_ID", USER_ID );
        JDomUtils.addChild( root, "PASSWORD", PASSWORD );
        JDomUtils.addChild( root, "TX_CODE", TX_CODE );
        JDomUtils.addChild( root, "LANGUAGE", LANGUAGE );
        Element body = JDomUtils.addChild( root, "TX_INFO" );
        JDomUtils.addChild( body, "ACC_NO", accNo );
        // The receipt number goes into TX_INFO next to the account, after the common header
        // fields.
        JDomUtils.addChild( body, "DOWNLOAD_NOS", innerNo );
        String content = JDomExtUtils.doc2StrGB18030( new Document( root ) );
        return content;
    }

    //解析回单信息
    private String parseFileRequest(String response) {
        String fileName = "";
        Element root = JDomExtUtils.str2DocGBK( response ).getRootElement();
        // TX_INFO is looked up before the return code is checked, but it is only read once the
        // code has passed.
        Element tx_info = JDomExtUtils.getChildElement( root, "TX_INFO" );
        String returnCode = JDomUtils.getChildElement( root, "RETURN_CODE" ).getTextTrim();
        String returnMsg = JDomExtUtils.getChildElement( root, "RETURN_MSG" ).getTextTrim();
        // The checks run in order: the return code is checked first, so a bank error is reported
        // before FILE_SUCCESS is looked at.
        if (!"000000".equals( returnCode )){
            throw new ReceiptException("调用NWHD02接口接收到银行返回的错误报文，返回码["+returnCode+"]："+returnMsg);
        }
        String FILE_SUCCESS = JDomUtils.getChildElement( tx_info, "FILE_SUCCESS" ).getTextTrim();
        // Any FILE_SUCCESS other than "0", including an empty value, counts as failure, and the
        // exception carries the full reply.
        if ("0".equalsIgnoreCase( FILE_SUCCESS ) == false) {
            throw new ReceiptException( "NWHD02查询回单文件失败：" + response);
        }
        // The name is trimmed of surrounding whitespace before it is returned.
        fileName = JDomUtils.getChildElement( tx_info, "FILE_NAME" ).getTextTrim();
        return fileName;
    }
}
