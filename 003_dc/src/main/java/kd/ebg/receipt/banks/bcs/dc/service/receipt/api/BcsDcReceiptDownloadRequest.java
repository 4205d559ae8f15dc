/*
 * Builds and reads the BCS_DC receipt-download exchange. pack passes the account, the transaction
 * date and the request's string, used as the host serial number, to RequestPacker, which returns a
 * framed XML request. parse cuts the reply so it starts at the <ap> root, gets the ReportFileName
 * from ResponseParser and returns it as a successful response.
 */
package kd.ebg.receipt.banks.bcs.dc.service.receipt.api;

import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.banks.bcs.dc.service.util.RequestPacker;
import kd.ebg.receipt.banks.bcs.dc.service.util.ResponseParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

/**
 * 长沙银行--回单下载
 */
public class BcsDcReceiptDownloadRequest extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BcsDcReceiptDownloadRequest.class);
    public BcsDcReceiptDownloadRequest() {
    }

    @Override
    public String pack(BankReceiptRequest bankDetailRequest) {
        String accNo=bankDetailRequest.getAccNo();
        // The bank gets a compact yyyyMMdd date, the form written into the tr_acdt body element.
        String transDate=bankDetailRequest.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // The generic request string carries the host serial number of the transaction whose
        // receipt is wanted.
        String host_serial_no=bankDetailRequest.getRequestStr();
        String receiptRequest = RequestPacker.receiptRequest(accNo,transDate,host_serial_no );
        logger.info("长沙银行——回单下载请求-{}-{}：{}",accNo,transDate,receiptRequest);
        return receiptRequest;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String accNo=request.getAccNo();
        String transDate=request.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        logger.info("长沙银行——回单下载响应-{}-{}：{}",accNo,transDate,responseStr);
        // The raw reply can carry a prefix such as a length header before the XML, so parsing is
        // made to start at the root element.
        responseStr = parseRecvMsg(responseStr);
        String  reportFileName = ResponseParser.receiptResponseParse(responseStr);
        return BankReceiptResponseEB.success(reportFileName);
    }

    /**
     * Returns the input from the first "<ap>" onward, or an empty string when the input is empty.
     * For example, "0000000123 00<ap>..." becomes "<ap>...".
     */
    public static String parseRecvMsg(String input){
        String flag = "<ap>";

        if (!StringUtils.isEmpty(input)) {
            //去掉<ap> 之前的报文
            int index = input.indexOf(flag);
            return input.substring(index);
        }
        return "";

    }
    @Override
    public String getDeveloper() {
        return "lw";
    }

    @Override
    public String getBizCode() {
        return "200110";
    }

    @Override
    public String getBizDesc() {
        return "交易明细查询";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
    }

}
