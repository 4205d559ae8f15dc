/*
 * Produces the full request message for the receipt-download service. createBody writes an XML
 * document holding the account, a fixed account index, the bank serial, the date and the flag.
 * packReceiptRequest then asks Packer for the body's length and for a header built from the
 * business code and that length, and places the header directly before the body. The header
 * depends on the finished body, so any change to the body must be made before Packer.getLength
 * runs.
 */
package kd.ebg.receipt.banks.adbc.dc.service.receipt.api;

import kd.ebg.receipt.banks.adbc.dc.service.Packer;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 中国农业发展银行直连版-电子回单下载
 */
public class ReceiptPacker {
    private static final Logger logger = LoggerFactory.getLogger(ReceiptPacker.class);

    /**
     * 拼接中国农业发展银行直连版电子回单下载请求报文
     *
     * @param bankSerial   银行交易流水号
     * @param accountNo    账户
     * @param transDateStr 查询下载日期，格式：yyyy-MM-dd
     * @param flag         标志
     * @return 报文头加报文体
     */
    public String packReceiptRequest(String bankSerial, String accountNo, String transDateStr, String flag) {
        logger.info("电子回单文件名请求时间-----开始---packReceiptRequest");
        final String body = createBody(bankSerial, accountNo, transDateStr, flag);
        // The length is taken from the exact string that is sent, so the header stays consistent
        // with the body that follows it.
        String bodyLen = Packer.getLength(body);
        final String header = Packer.createHeadMessage("eb.qry.035.1", bodyLen);//bizcode根据类型填写
        final String reqMsg = header + body;
        return reqMsg;
    }

    /**
     * 拼接body中xml
     *
     * @param bankSerial   银行交易流水号
     * @param accountNo    账户
     * @param transDateStr 查询下载日期，格式：yyyy-MM-dd
     * @param flag         标志
     * @return xml报文体
     */
    private String createBody(String bankSerial, String accountNo, String transDateStr, String flag) {
        StringBuilder sbBody = new StringBuilder();
        //账户电子回单下载请求时间
        String requestTime = transDateStr;
        logger.info("账户电子回单下载请求时间-----开始---{}", requestTime);
        try{

            String encoding = "UTF-8";
            // The same fixed index is sent for every account and date.
            String AccountIndex = "000156";

            // Values are appended verbatim with no XML escaping, so account, serial and flag must
            // not contain characters such as < or &. The declared encoding must match how the
            // caller turns this text into bytes.
            sbBody.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\r\n")
                    .append("<Document " + "xmlns=\"").append("eb.qry.035.1").append("\">\r\n")
                    .append("<InqAccount>")
                    .append("<Account>").append(accountNo).append("</Account>")
                    .append("<AccountIndex>").append(AccountIndex).append("</AccountIndex>")
                    .append("<BankSerial>").append(bankSerial).append("</BankSerial>")
                    .append("<Date>").append(requestTime).append("</Date>")
                    .append("<Flag>").append(flag).append("</Flag>")
                    .append("</InqAccount>")
                    .append("</Document>");
        } catch (Exception e) {
            // The block only appends strings; any runtime failure is rethrown as a service
            // exception that names the account and the date.
            throw EBExceiptionUtil.serviceException("构造字节流失败，封装电子回单下载报文失败" + accountNo + "==" + transDateStr + ":", e);
        }
        return sbBody.toString();
    }
}
