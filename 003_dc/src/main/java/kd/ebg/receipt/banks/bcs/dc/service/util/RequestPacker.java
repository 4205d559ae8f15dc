/*
 * Builds the XML request messages sent to the bank. Each request method puts a head from
 * getRequestHeadPacker and a body of its own fields under an <ap> root. It writes the tree out as
 * GBK text and hands it to createCommonMsg, which adds the "00" prefix and a 10-digit length.
 * detailRequest asks for one day of transactions. receiptRequest asks for the receipt of a single
 * host serial number on a given day.
 */
package kd.ebg.receipt.banks.bcs.dc.service.util;

import java.io.UnsupportedEncodingException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

public class RequestPacker {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(RequestPacker.class);  // 组装成请求报文，发送给银行的

    public static String detailRequest(String accNo, String tranDate) {

        String tr_code = "200110";//交易代码
        Element root=new Element("ap");
        JDomUtils.addChild(root,getRequestHeadPacker(tr_code,"0","0"));
        Element body=JDomUtils.addChild(root,"body");
        JDomUtils.addChild(body,"acno",accNo);//账号
        JDomUtils.addChild(body,"cur_code","01");//币种
        JDomUtils.addChild(body,"start_date",tranDate);//开始日期
        // Start and end date take the same value, so the query covers exactly one day.
        JDomUtils.addChild(body,"end_date",tranDate);//结束日期
        String request=JDomUtils.e2StrGBK(root);
        return createCommonMsg(request);

    }
    public static String receiptRequest(String accNo, String tranDate,String host_serial_no ) {

        String tr_code = "200218";//交易代码

        Element root=new Element("ap");
        JDomUtils.addChild(root,getRequestHeadPacker(tr_code,"0","0"));
        Element body=JDomUtils.addChild(root,"body");
        JDomUtils.addChild(body,"acno",accNo);//账号
        JDomUtils.addChild(body,"cur_code","01");//币种
        JDomUtils.addChild(body,"tr_acdt",tranDate);//交易日期
        // The serial number picks the single transaction whose receipt file the bank should
        // report.
        JDomUtils.addChild(body,"host_serial_no",host_serial_no);
        String request=JDomUtils.e2StrGBK(root);
        return createCommonMsg(request);

    }

    /**
     * Builds the shared <head> element. The request number and the timestamp are made anew on
     * every call, so each message carries its own req_no. Both callers here pass "0" for sign and
     * for file_flag.
     */
    public static Element getRequestHeadPacker(String tr_code,String sign,String file_flag ){

        String req_no=Sequence.gen16Sequence()+"0";
        // One timestamp is formatted and then split, so date and time always come from the same
        // instant. The first eight characters are yyyyMMdd and the remaining six are HHmmss.
        String dateTime=LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));

        String tr_acdt=dateTime.substring(0,8);//交易日期
        String tr_time= dateTime.substring(8);//交易时间

        Element head=new Element("head");
        JDomUtils.addChild(head,"tr_code",tr_code);
        JDomUtils.addChild(head,"cms_corp_no","");
        JDomUtils.addChild(head,"user_no","");
        JDomUtils.addChild(head,"org_code","");
        JDomUtils.addChild(head,"serial_no","");
        JDomUtils.addChild(head,"req_no",req_no);
        JDomUtils.addChild(head,"tr_acdt",tr_acdt);//:交易日期
        JDomUtils.addChild(head,"tr_time",tr_time);//:交易时间
        JDomUtils.addChild(head,"channel","5");//渠道：固定5
        JDomUtils.addChild(head,"sign",sign);//签名
        JDomUtils.addChild(head,"file_flag",file_flag);//文件下载标志
        JDomUtils.addChild(head,"reserved","");//:保留字段
        return head;
    }

    public static String createCommonMsg(String request){
        String msgBody = "00"+ request;
        //报文头为10位长度（按字符数计，左补0），后接2位 00
        String msgHead=String.valueOf(msgBody.length());
        try {
            // The checked encoding exception is logged and rethrown as the unchecked
            // ReceiptException, so callers need no try block.
            msgHead=StringUtils.formatLen(msgHead, 10, true,'0', "GBK");
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage());
            throw new ReceiptException(e);
        }
        return msgHead+ msgBody;
    }

}
