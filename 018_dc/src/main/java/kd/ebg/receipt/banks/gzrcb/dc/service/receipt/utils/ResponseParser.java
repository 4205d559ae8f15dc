/*
 * Turns the bank's XML replies for the YQ005 detail query and the YQ401 receipt download into
 * plain Java values. Both parsers reject a null or blank reply, parse it as UTF-8 XML and read
 * rsp_no and rsp_msg from comm_head. Only an rsp_no equal to SUCCESS, ignoring case, lets them go
 * on to main_data; any other code becomes a ReceiptException carrying both the code and the
 * message. detailParser returns one map per row, and receiptParser returns the file name.
 */
package kd.ebg.receipt.banks.gzrcb.dc.service.receipt.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

/**
 * 广州农商银行电子回单响应报文解析
 */
public class ResponseParser {

    /**
     * 广州农商银行账户交易明细查询[YQ005]
     */
    public static List<Map<String, String>> detailParser(String response) {
        if(response == null || response.trim().length() == 0){
            throw new ReceiptException("广州农信银行账户交易明细查询[YQ005]返回响应报文为空");
        }
        List<Map<String,String>> result = new ArrayList<>();
        Element msg = JDomUtils.str2DocUTF8(response).getRootElement();
        Element comm_head = JDomUtils.getUnNullChildElement(msg,"comm_head");
        String rsp_no = JDomUtils.getUnNullChildText(comm_head,"rsp_no");
        String rsp_msg = JDomUtils.getUnNullChildText(comm_head,"rsp_msg");
        if ("SUCCESS".equalsIgnoreCase(rsp_no)) {
            Element main_data = JDomUtils.getUnNullChildElement(msg,"main_data");
            Element list_01 = JDomUtils.getUnNullChildElement(main_data,"list_01");
            //起始笔数
            JDomUtils.getUnNullChildText(list_01,"QISHBS");
            //查询笔数
            JDomUtils.getUnNullChildText(list_01,"CXUNBS");
            String ZBISHU = JDomUtils.getUnNullChildText(list_01,"ZBISHU");
            // Only the exact text 0 counts as no data; ZBISHU is otherwise not checked against the
            // number of rows.
            if("0".equals(ZBISHU)){
                throw new ReceiptException("当前查询没有交易明细,请核查该账号日期是否有交易");
            }
            // Rows are read from list_01 itself, so with no row children the result is an empty
            // list even when ZBISHU was not 0.
            List<Element> rows = list_01.getChildren("row");
            rows.forEach(row -> {
                // Each map holds only four keys, JIEDBZ, DAYIJE, GUIYLS and SERNUM; any other
                // fields in the row are dropped.
                Map<String,String> map = new HashMap<>();
                //JIEDBZ借贷标志 DAYIJE金额
                String JIEDBZ = JDomUtils.getUnNullChildText(row,"JIEDBZ");
                String DAYIJE = JDomUtils.getUnNullChildText(row,"DAYIJE");
                String GUIYLS = JDomUtils.getUnNullChildText(row,"GUIYLS");
                String SERNUM = JDomUtils.getUnNullChildText(row,"SERNUM");
                map.put("JIEDBZ",JIEDBZ);
                map.put("GUIYLS",GUIYLS);
                map.put("DAYIJE",DAYIJE);
                map.put("SERNUM",SERNUM);
                result.add(map);
            });
        } else {
            throw new ReceiptException("银行返回错误。返回码："+rsp_no+"返回信息："+rsp_msg);
        }
        return result;
    }


    /**
     * 广州农信银行电子回单查询[YQ401]
     */
    public static String receiptParser(String response) {
        if(response == null || response.trim().length() == 0){
            throw new ReceiptException("广州农信银行电子回单查询[YQ401]响应报文为空");
        }
        Element msg = JDomUtils.str2DocUTF8(response).getRootElement();
        Element comm_head = JDomUtils.getUnNullChildElement(msg,"comm_head");
        String rsp_no = JDomUtils.getUnNullChildText(comm_head,"rsp_no");
        String rsp_msg = JDomUtils.getUnNullChildText(comm_head,"rsp_msg");
        if ("SUCCESS".equalsIgnoreCase(rsp_no)) {
            Element main_data = JDomUtils.getUnNullChildElement(msg,"main_data");
            // Only the file name is returned; this parser does not read any file content.
            String FILE_NAME = JDomUtils.getUnNullChildText(main_data,"FILE_NAME");
            return FILE_NAME;
        } else {
            throw new ReceiptException("银行返回错误。返回码："+rsp_no+"返回信息："+rsp_msg);
        }
    }
}
