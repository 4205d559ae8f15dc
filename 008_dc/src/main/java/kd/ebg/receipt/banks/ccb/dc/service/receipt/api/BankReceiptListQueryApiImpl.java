/*
 * Builds the NWHD01 receipt-list query for one account and one day, and turns the reply into a
 * list of row maps. pack takes the account, the transaction date and the "page" parameter.
 * getRequestParams converts these into the query fields, and getRequestXml wraps them in a TX
 * document with credentials from CCBDCCommConfig; the password is masked in the log. parse checks
 * for RETURN_CODE "000000", then emits one map per DETAILLIST entry holding INNER_NO, TRAN_DATE
 * and LOG_NO. Each map also carries the reply's PAGE and TOTAL_PAGE. Every failure is rethrown as
 * a ReceiptException.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.api;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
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
 * @Description: 中国建设银行外联版获取回单列表信息请求
 */

public class BankReceiptListQueryApiImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptListQueryApiImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        //请求参数配置
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        Map<String, Object> paramMap = request.getParamsMap();
        // The page value is cast to String and sent as PAGE exactly as given; it is not parsed or
        // validated here.
        String page = (String) paramMap.get("page");

        // The constant "20" is sent unchanged as TOTAL_RECORD.
        Map<String, String> params = getRequestParams(accNo, transDate, page, "20");
        String requestStr = getRequestXml(params);
        //日志中屏蔽密码
        logger.info("中国建设银行外联版获取回单列表-请求报文：\n"
                + requestStr.replaceAll("<PASSWORD>[\\s\\S]*?</PASSWORD>", "<PASSWORD>******</PASSWORD>"));
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request,String response) {
        logger.info("中国建设银行外联版获取回单列表-响应报文：\n" + response);
        // Rows are collected inside the lambda below, so the list must be effectively final and is
        // filled as a side effect.
        List<Map<String, String>> mapList = new ArrayList<>(16);
        try {
            Element root = JDomExtUtils.str2DocGBK(response).getRootElement();
            String returnCode = JDomExtUtils.getChildElement(root, "RETURN_CODE").getTextTrim();
            String returnMsg = JDomExtUtils.getChildElement(root, "RETURN_MSG").getTextTrim();
            // This exception is thrown inside the try, so the catch below sees it too; its message
            // prefix is what lets the catch pass it through unchanged.
            if (!"000000".equals(returnCode)) {
                throw new ReceiptException("调用NWHD01接口接收到银行返回的错误报文，返回码[" + returnCode + "]：" + returnMsg);
            }
            Element tx_info = JDomExtUtils.getChildElement(root, "TX_INFO");
            // PAGE and TOTAL_PAGE are read once per reply and copied into every row map, so each
            // row carries the paging state of the page it came from.
            String PAGE= JDomUtils.getChildElement( tx_info, "PAGE" ).getTextTrim();
            String TOTAL_PAGE= JDomUtils.getChildElement( tx_info, "TOTAL_PAGE" ).getTextTrim();
            // Only direct children named DETAILLIST are taken. A reply with none yields an empty
            // list and still returns success.
            List<Element> elements=tx_info.getChildren("DETAILLIST");
            elements.forEach( e -> {
                // Each row map holds exactly five keys: PAGE, TOTAL_PAGE, INNER_NO, TRAN_DATE and
                // LOG_NO.
                Map<String, String> map = Maps.newHashMapWithExpectedSize(8);
                map.put( "PAGE", PAGE );
                map.put( "TOTAL_PAGE", TOTAL_PAGE );
                String INNER_NO = JDomUtils.getChildElement( e, "INNER_NO" ).getTextTrim();
                String TRAN_DATE = JDomUtils.getChildElement( e, "TRAN_DATE" ).getTextTrim();
                String LOG_NO = JDomUtils.getChildElement( e, "LOG_NO" ).getTextTrim();
                map.put( "INNER_NO", INNER_NO );
                map.put( "TRAN_DATE", TRAN_DATE );
                map.put( "LOG_NO", LOG_NO );
                mapList.add( map );
            } );
        } catch (Exception e) {
            // Bank error replies keep their original message. Anything else, such as unparsable
            // XML or a missing element, gets a generic message instead.
            if (e.getMessage() != null && e.getMessage().contains("调用NWHD01接口接收到银行返回的错误报文，返回码")) {
                throw new ReceiptException(e.getMessage(),e);
            }
            else {
                // The reply is cut to its first 160 characters for the message. For example, a
                // 500-character reply contributes characters 0 to 159, while a 40-character reply
                // is included whole.
                throw new ReceiptException("NWHD01获取回单信息异常（任务将自动重试下载）："
                        + response.substring(0, Math.min(160, response.length())),e);
            }
        }

        return BankReceiptResponseEB.success(mapList);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CCB_DC_RECEIPT_LIST_QUERY";
    }

    @Override
    public String getBizDesc() {
        return "中国建设银行外联版获取回单列表请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
    }

    private Map<String, String> getRequestParams(String accNo, LocalDate transDate, String page, String recordNum) {
        Map<String, String> params = Maps.newHashMapWithExpectedSize(8);
        // The date is formatted as eight digits, year then month then day, which is the form used
        // in the request.
        String STARTDATE= transDate.format( DateTimeFormatter.ofPattern("yyyyMMdd" ));
        // The end date equals the start date, so each query covers exactly one transaction day.
        String ENDDATE= STARTDATE;
        String PAGE= page;
        String TOTAL_RECORD=recordNum;
        params.put("ACC_NO",accNo);
        params.put("STARTDATE",STARTDATE);
        params.put("ENDDATE",ENDDATE);
        params.put("PAGE",PAGE);
        params.put("TOTAL_RECORD",TOTAL_RECORD);
        return params;
    }

    //获取回单列表请求参数设置
    private String getRequestXml(Map<String, String> params) {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        String REQUEST_SN = Sequence.gen16NumSequence() + "";
        // The configuration is rebuilt on each call from the bank login ID in the current
        // EBContext.
        CCBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig( CCBDCCommConfig.class, bankLoginId );
        String CUST_ID = config.getReceipFitchList_clientId(); //客户编码
        String USER_ID = config.getReceipFitchList_userId(); //客户操作员代码
        String PASSWORD = config.getReceipFitchList_psd(); //客户操作员密码
        String TX_CODE = "NWHD01";
        String LANGUAGE = "CN";
        String ACC_NO = params.get("ACC_NO");
        String STARTDATE = params.get("STARTDATE");
        String ENDDATE = params.get("ENDDATE");
        String PAGE = params.get("PAGE");
        String TOTAL_RECORD = params.get("TOTAL_RECORD");
        Element root = JDomExtUtils.createRoot( "TX" );
        JDomUtils.addChild( root, "REQUEST_SN", REQUEST_SN );
        JDomUtils.addChild( root, "CUST_ID", CUST_ID );
        JDomUtils.addChild( root, "USER_ID", USER_ID );
        JDomUtils.addChild( root, "PASSWORD", PASSWORD );
        JDomUtils.addChild( root, "TX_CODE", TX_CODE );
        JDomUtils.addChild( root, "LANGUAGE", LANGUAGE );
        // The header fields come first, then TX_INFO holding the account, the date range and the
        // paging fields.
        Element body = JDomUtils.addChild( root, "TX_INFO" );
        JDomUtils.addChild( body, "ACC_NO", ACC_NO );
        JDomUtils.addChild( body, "STARTDATE", STARTDATE );
        JDomUtils.addChild( body, "ENDDATE", ENDDATE );
        JDomUtils.addChild( body, "PAGE", PAGE );
        JDomUtils.addChild( body, "TOTAL_RECORD", TOTAL_RECORD );
        return JDomExtUtils.doc2StrGB18030( new Document( root ) );
    }
}
