/*
 * Builds and reads the NWHD01 XML exchange that asks the bank how many receipt pages exist for one
 * account on one day. pack turns the request's account and date into a parameter map and wraps it
 * with the customer, teller and password from the configuration for the current bank login. It
 * then logs the request with the password masked. parse checks RETURN_CODE, collects each
 * DETAILLIST entry with the page fields, and returns the TOTAL_PAGE value as the success result.
 * pack reads the bank login from EBContext, so that context must be set before it is called.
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

public class BankReceiptPageNumQueryApiImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptPageNumQueryApiImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {

        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();


        // Asks for page 1 with 20 records per page; parse keeps only the page count from the
        // reply.
        Map<String, String> params = getRequestParams(accNo,transDate,"1","20");

        // The string sent to the bank holds the plain password and only the copy made for logging
        // is masked: (?s) lets the pattern cross line breaks, and the lazy .*? stops at the first
        // closing tag.
        String requestStr = getRequestXml(params);
        //日志中隐藏柜员密码
        String logStr = requestStr.replaceAll("(?s)<PASSWORD>.*?</PASSWORD>", "<PASSWORD>******</PASSWORD>");
        logger.info("中国建设银行外联版获取回单总页数-请求报文：\n" + logStr);

        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String response) {
        logger.info("中国建设银行外联版获取回单总页数-响应报文：\n" + response);

        List<Map<String,String>> mapList = new ArrayList<>(16);
        try{
            // The reply is read as GBK while the request is written as GB18030; any exception
            // raised while reading it falls into the generic branch of the catch below.
            Element root = JDomExtUtils.str2DocGBK(response).getRootElement();
            //错误处理
            String returnCode = JDomExtUtils.getChildElement(root, "RETURN_CODE").getTextTrim();
            String returnMsg = JDomExtUtils.getChildElement(root, "RETURN_MSG").getTextTrim();
            // Any code other than 000000 is an error, and the message text thrown here is what the
            // catch below matches to tell it apart from other failures.
            if(!"000000".equals(returnCode)){
                throw new ReceiptException("调用NWHD01接口接收到银行返回的错误报文，返回码[" + returnCode + "]：" + returnMsg);
            }

            Element tx_info = JDomExtUtils.getChildElement(root, "TX_INFO");


            String PAGE= JDomUtils.getChildElement(tx_info, "PAGE").getTextTrim();
            String TOTAL_PAGE = JDomUtils.getChildElement(tx_info, "TOTAL_PAGE").getTextTrim();

            List<Element> elements = tx_info.getChildren("DETAILLIST");

            // Each DETAILLIST entry becomes one map holding the shared PAGE and TOTAL_PAGE plus
            // its own INNER_NO, TRAN_DATE and LOG_NO.
            elements.forEach(detail->{

                Map<String,String> map = Maps.newHashMapWithExpectedSize(8);
                map.put("PAGE",PAGE);
                map.put("TOTAL_PAGE",TOTAL_PAGE);
                String INNER_NO = JDomUtils.getChildElement(detail,"INNER_NO").getTextTrim();
                String TRAN_DATE = JDomUtils.getChildElement(detail,"TRAN_DATE").getTextTrim();
                String LOG_NO = JDomUtils.getChildElement(detail,"LOG_NO").getTextTrim();
                map.put("INNER_NO",INNER_NO);
                map.put("TRAN_DATE",TRAN_DATE);
                map.put("LOG_NO",LOG_NO);
                mapList.add(map);
            });


        }catch (Exception e){
            // The bank error thrown above is caught here too; the message check rethrows it with
            // its text unchanged, while every other failure gets the retry message with at most
            // the first 160 characters of the response.
            if(e.getMessage() != null && e.getMessage().contains("调用NWHD01接口接收到银行返回的错误报文，返回码")){
                throw new ReceiptException(e.getMessage(), e);
            }else{
                throw new ReceiptException("NWHD01获取回单信息异常（任务将自动重试下载）：" + response.substring(0, Math.min(160, response.length())), e);
            }
        }
        int totalPage = 0;
        // TOTAL_PAGE is taken from the first entry only, so a reply with no DETAILLIST gives 0
        // pages; TOTAL_PAGE 3 with two entries gives 3. A non-numeric value throws
        // NumberFormatException outside the try.
        if(mapList.size()>0){
            totalPage=Integer.parseInt(mapList.get(0).get("TOTAL_PAGE"));
        }
        return BankReceiptResponseEB.success(totalPage);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CCB_DC_PAGE_NUM_QUERY";
    }

    @Override
    public String getBizDesc() {
        return "中国建设银行外联版获取回单总页数请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
    }

    /**
     * Description: 封装请求的参数值Map，包括账号、起始日期、结束日期、页数、分页记录数
     * @param accNo 账号
     * @param transDate 交易日期，既是起始日期，也是结束日期
     * @param page 页数
     * @param recordNum 分页记录数
     * @return 返回保存请求参数值的Map
     */
    private Map<String,String> getRequestParams(String accNo,
                                                LocalDate transDate,
                                                String page,
                                                String recordNum){
        Map<String,String> params = Maps.newHashMapWithExpectedSize(8);
        // Both dates come from the one transDate in yyyyMMdd form, so the query covers exactly one
        // day.
        String STARTDATE = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String ENDDATE = STARTDATE;

        String PAGE = page;
        String TOTAL_RECORD = recordNum;
        params.put("ACC_NO",accNo);
        params.put("STARTDATE",STARTDATE);
        params.put("ENDDATE",ENDDATE);
        params.put("PAGE",PAGE);

        params.put("TOTAL_RECORD",TOTAL_RECORD);
        return params;
    }

    /**
     * Description: 封装请求的xml报文
     * @param params 包括所有请求参数的Map，包括账号、起始日期、结束日期、页数、分页记录数
     */
    private String getRequestXml(Map<String, String> params) {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // A new 16-digit sequence number is sent as REQUEST_SN on each call.
        String REQUEST_SN = Sequence.gen16NumSequence() + "";          //唯一标识本次请求
        // The customer code, teller code and password are read from the CCBDCCommConfig built for
        // the current bank login.
        CCBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CCBDCCommConfig.class,
                bankLoginId);

        //用户注册信息
        String CUST_ID = config.getReceipFitchList_clientId();          //CUST_ID :客户代码
        String USER_ID = config.getReceipFitchList_userId();            //USER_ID : 柜员代码
        String PASSWORD = config.getReceipFitchList_psd();              //PASSWORD : 柜员密码

        //交易信息
        String TX_CODE = "NWHD01";      //TX_CODE:交易代码,码值为 : NWHD01
        String LANGUAGE = "CN";         //LANGUAGE :语言类型, CN: 中文

        String ACC_NO = params.get("ACC_NO");
        String STARTDATE = params.get("STARTDATE");
        String ENDDATE = params.get("ENDDATE");
        String PAGE = params.get("PAGE");
        String TOTAL_RECORD = params.get("TOTAL_RECORD");

        // Header fields sit directly under TX and query fields under TX_INFO, each in the order
        // added here.
        Element root = JDomExtUtils.createRoot("TX");
        JDomUtils.addChild(root, "REQUEST_SN", REQUEST_SN);
        JDomUtils.addChild(root, "CUST_ID", CUST_ID);
        JDomUtils.addChild(root, "USER_ID", USER_ID);
        JDomUtils.addChild(root, "PASSWORD", PASSWORD);
        JDomUtils.addChild(root, "TX_CODE", TX_CODE);
        JDomUtils.addChild(root, "LANGUAGE", LANGUAGE);
        Element body = JDomUtils.addChild(root, "TX_INFO");
        JDomUtils.addChild(body, "ACC_NO", ACC_NO);
        JDomUtils.addChild(body, "STARTDATE", STARTDATE);
        JDomUtils.addChild(body, "ENDDATE", ENDDATE);
        JDomUtils.addChild(body, "PAGE", PAGE);
        JDomUtils.addChild(body, "TOTAL_RECORD", TOTAL_RECORD);

        return JDomExtUtils.doc2StrGB18030(new Document(root));

    }

}
