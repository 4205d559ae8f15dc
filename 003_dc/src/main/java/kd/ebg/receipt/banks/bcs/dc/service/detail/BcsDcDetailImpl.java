/*
 * Builds the transaction detail query for one account and one day, and turns the bank's reply into
 * the text that starts at its "<ap>" element. pack formats the date and hands the message building
 * to RequestPacker. parse logs the raw reply, trims it and wraps it as success.
 * BankReceiptFetchListImpl calls doBiz on this class and passes the returned data to
 * ResponseParser.
 */
package kd.ebg.receipt.banks.bcs.dc.service.detail;

import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.banks.bcs.dc.constant.BcsDcConstants;
import kd.ebg.receipt.banks.bcs.dc.service.util.RequestPacker;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

/**
 * 长沙银行交易明细查询
 */
public class BcsDcDetailImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    /**
     * One logger is shared by all instances.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BcsDcDetailImpl.class);

    @Override
    public String pack(BankReceiptRequest bankDetailRequest) {
        String accNo = bankDetailRequest.getAccNo();
        // The date becomes eight digits: a four-digit year, then a two-digit month and a two-digit
        // day, each zero-padded.
        String transDate = bankDetailRequest.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String detailRequest = RequestPacker.detailRequest(accNo, transDate);
        // The packed request is logged with the account and date so that a reply can be matched to
        // it.
        logger.info("长沙银行——明细请求-{}-{}：{}", accNo, transDate, detailRequest);
        return detailRequest;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String accNo = request.getAccNo();
        String transDate = request.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        logger.info("长沙银行——明细响应-{}-{}：{}", accNo, transDate, responseStr);
        // parse itself never reports failure, so any bank error text is passed on to the response
        // parser to deal with.
        responseStr = parseRecvMsg(responseStr);
        return BankReceiptResponseEB.success(responseStr);
    }


    /**
     * 解析银行返回的应答报文
     * @param input 响应字符串
     * @return String 解析后报文
     */
    public static String parseRecvMsg(String input) {
        // Returns the text from the first "<ap>" onward, or the input as is if it has none. Null or empty input gives "".
        String flag = "<ap>";
        if (!StringUtils.isEmpty(input)) {
            int index = input.indexOf(flag);
            // For example, "0001<ap><head/></ap>" returns "<ap><head/></ap>".
            return index >= 0 ? input.substring(index) : input;
        } else {
            return "";
        }
    }


    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        // The detail query code is "200110".
        return BcsDcConstants.detail_tr_code;
    }

    @Override
    public String getBizDesc() {
        return "交易明细查询";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Adds nothing to the base connection setup.
        super.configFactory(factory);
    }
}
