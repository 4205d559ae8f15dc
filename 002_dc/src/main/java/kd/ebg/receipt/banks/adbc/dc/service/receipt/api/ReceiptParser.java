/*
 * Turns the bank's reply into a receipt file path. getRespContext cuts away the text before the
 * XML and strips the namespace attribute. getFileName then parses what remains with JDOM and
 * checks ProcessCode. It returns FileInfo/FileDetails/FilePath only when the code is S0000; any
 * other code, null included, raises ReceiptException with the code and result. checkResponse is a
 * separate check on raw text.
 */
package kd.ebg.receipt.banks.adbc.dc.service.receipt.api;

import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 中国农业发展银行直连版-电子回单下载
 */

public class ReceiptParser {
    private static final Logger logger = LoggerFactory.getLogger(ReceiptParser.class);

    public static String getFileName(String response) {
        // 解析银行响应报文，获取回单文件路径
        String context = getRespContext(response);
        Element element = JDomUtils.string2Root(context, RequestContextUtils.getCharset());
        Element rspnInfo = element.getChild("RspnInfo");
        String processCode = rspnInfo.getChildText("ProcessCode");
        String processResult = rspnInfo.getChildText("ProcessResult");

        if ("S0000".equals(processCode)) {
            Element fileInfo = element.getChild("FileInfo");
            Element fileDetails = fileInfo.getChild("FileDetails");
            //服务器上文件地址
            String filePath = fileDetails.getChildText("FilePath");
            return filePath;
        } else {
            throw new ReceiptException("银行返回错误：" + "ProcessCode: " + processCode + ",ProcessResult: " + processResult);
        }
    }

    /**
     * 获取响应报文中的xml内容，为节点解析做准备
     *
     * @param rspStr 响应报文
     * @return java.lang.String
     */
    public static String getRespContext(String rspStr) {
        //去除响应报文中的xmlns属性
        int index = rspStr.indexOf("}\r\n");
        // The cut starts just after the closing brace, so the body begins with the "\r\n". If the
        // marker is absent, indexOf gives -1 and the whole reply is kept.
        String body = rspStr.substring(index + 1);
        logger.info("body========{}", body);
        // Spans from " xmlns=" through the quote before the first "\">". For example, <Document
        // xmlns="abc"> yields the attribute xmlns="abc" with its leading space. If either marker
        // is missing, substring throws StringIndexOutOfBoundsException.
        String xmlnsAttr = body.substring(body.indexOf(" xmlns="), body.indexOf("\">") + 1);
        logger.info("xmlns======={}", xmlnsAttr);
        // Without the namespace, JDOM's getChild(String), which matches only elements in no
        // namespace, can find RspnInfo and FileInfo by their plain names.
        String context = body.replace(xmlnsAttr, "");
        logger.info("context去掉xmlns后========{}", context);
        return context;
    }

    /**
     * 检查报文格式
     *
     * @param text      报文
     * @param nameSpace 命名空间
     * @return 既不含"<"也不含命名空间时为true
     */
    public static boolean checkResponse(String text, String nameSpace) {
        if (text == null || "".equals(text)) {
            return false;
        }
        // For example, the reply "timeout" with the namespace "eb.qry.035.1" gives true, while any
        // text containing "<" gives false.
        return !text.contains("<") && !text.contains(nameSpace);
    }
}
