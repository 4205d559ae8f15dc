/*
 * Assembles the request messages for the bank's YQ005 detail query and YQ401 receipt download.
 * Each public builder creates a msg root, appends the comm_head from headPack and fills main_data
 * with its own fields. It then serialises the document as UTF-8 text and prefixes it with the
 * fixed-layout header from requestHead, so the header can only be computed after the body text
 * exists. headPack stamps each message with the current date and time and a fresh 12-character
 * channel serial number.
 */
package kd.ebg.receipt.banks.gzrcb.dc.service.receipt.utils;

import java.io.UnsupportedEncodingException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 电子回单交易的请求报文打包类。
 */
public class RequestPacker {

    /**
     * 广州农商银行查询交易明细[YQ005]
     * 输入参数：KEHUZH查询账号,QISHRQ起始日期,DAOQRQ到期日期,
     * QISHBS起始笔数,CXUNBS查询笔数,ZHZTMS账户状态描述,HUOBDH货币代号
     */
    public static String receiptDetail(String acNo, String transDate, String userId) {
        Element msg = JDomExtUtils.createRoot("msg");
        JDomUtils.addChild(msg, headPack());
        Element main_data = JDomUtils.addChild(msg, "main_data");
        JDomUtils.addChild(main_data, "USERID", userId);
        //查询账号
        JDomUtils.addChild(main_data, "KEHUZH", acNo);
        JDomUtils.addChild(main_data, "ZHZTMS", "0001");
        JDomUtils.addChild(main_data, "HUOBDH","01");
        JDomUtils.addChild(main_data, "QISHRQ", transDate);
        JDomUtils.addChild(main_data, "DAOQRQ", transDate);
        //起始笔数
        JDomUtils.addChild(main_data, "QISHBS", "0000");
        //默认查询笔数
        JDomUtils.addChild(main_data, "CXUNBS", "9999");
        String s = JDomUtils.doc2StrUTF8(new Document(msg));
        String request = requestHead(s,"YQ005")+s;
        return request;
    }

    /**
     * 广州农商银行电子回单下载[YQ401]
     * 输入参数：ACNO查询账号,CUR_CODE货币代号01,TR_DATE交易日期,
     * SERIAL_NO交易流水号,SPECIES 1
     * 返回参数：FILE_NAME 文件名
     */
    public static String receiptDownload(String acNo, String transDate, String sernum, String userId) {
        Element msg = JDomExtUtils.createRoot("msg");
        JDomUtils.addChild(msg, headPack());
        Element main_data = JDomUtils.addChild(msg, "main_data");
        JDomUtils.addChild(main_data, "USERID", userId);
        //查询账号
        JDomUtils.addChild(main_data, "ACNO", acNo);
        JDomUtils.addChild(main_data, "CUR_CODE", "01");
        JDomUtils.addChild(main_data, "TR_DATE", transDate);
        JDomUtils.addChild(main_data, "SERIAL_NO", sernum);
        JDomUtils.addChild(main_data, "SPECIES", "1");
        String s = JDomUtils.doc2StrUTF8(new Document(msg));
        // Same framing as the YQ005 message; only the transaction code passed to requestHead
        // differs.
        String request = requestHead(s,"YQ401")+s;
        return request;
    }

    /**
     * comm_head 通用报文头
     */
    public static Element headPack(){
        // The sequence is cut to its last 12 characters, which needs the generator to return at
        // least 12; a shorter value would make substring throw.
        String chnl_seq = Sequence.gen18Sequence();
        chnl_seq = chnl_seq.substring(chnl_seq.length() -12);
        // BASIC_ISO_DATE on a LocalDateTime gives yyyyMMdd and the time pattern gives HHmmss;
        // these same two values fill both the channel and the host date and time fields.
        String LocalDate = LocalDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        String LocalTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
        Element comm_head = new Element("comm_head");
        //版本信息固定为1.0，预留字段与原交易流水号置空
        JDomExtUtils.addChild(comm_head,"ver_no","1.0");
        JDomExtUtils.addChild(comm_head,"reserve","");
        JDomExtUtils.addChild(comm_head,"reserve1","");
        JDomExtUtils.addChild(comm_head,"reserve2","");
        JDomExtUtils.addChild(comm_head,"ext_txn_no","");
        //渠道交易日期、主机接收日期、渠道交易时间、主机接收时间 、渠道流水号
        JDomExtUtils.addChild(comm_head,"chnl_dt",LocalDate);
        JDomExtUtils.addChild(comm_head,"host_dt",LocalDate);
        JDomExtUtils.addChild(comm_head,"chnl_tm",LocalTime);
        JDomExtUtils.addChild(comm_head,"host_tm",LocalTime);
        JDomExtUtils.addChild(comm_head,"chnl_seq",chnl_seq);
        //前置系统流水号、响应代码、响应信息
        JDomExtUtils.addChild(comm_head,"host_seq","");
        // rsp_no and rsp_msg go out empty; ResponseParser reads these same comm_head fields from
        // the reply and accepts only an rsp_no of SUCCESS.
        JDomExtUtils.addChild(comm_head,"rsp_no","");
        JDomExtUtils.addChild(comm_head,"rsp_msg","");
        return comm_head;
    }

    /**
     * 报文头：整个报文长度、交易码及固定尾部。
     * @return String
     */
    public static String requestHead(String request,String transCode){
        //30+1  最后加1是#号
        String requestHeadLength = String.valueOf(request.length() +31);
        try {
            // formatLen brings the length string to a six-place field filled with '0'; its
            // UnsupportedEncodingException is rethrown as a service exception.
            requestHeadLength = StringUtils.formatLen(requestHeadLength,6,true,'0',"UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return requestHeadLength + transCode + "000000000000000AAAA#";
    }
}
