/*
 * Builds and reads the bank's YQ005 transaction detail query for the receipt framework. pack sends
 * the account, the transaction date and the userId from the params map through
 * RequestPacker.receiptDetail. parse turns the reply into one map per detail row via
 * ResponseParser.detailParser and returns that list as a success response. Each row map carries a
 * SERNUM entry, the same key that the receipt download request reads from its params map.
 */
package kd.ebg.receipt.banks.gzrcb.dc.service.receipt.api;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.gzrcb.dc.service.receipt.utils.RequestPacker;
import kd.ebg.receipt.banks.gzrcb.dc.service.receipt.utils.ResponseParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * 广州农商银行
 * 交易明细查询
 */
public class BankTransDetailQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankTransDetailQueryImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        Map paramsMap = request.getParamsMap();
        String userId = (String)paramsMap.get("userId");
        // Only one date string is passed, and RequestPacker uses it as both the start and the end
        // date, so each query covers a single day.
        String detailRequest = RequestPacker.receiptDetail(accNo, transDateStr, userId);
        logger.info("广州农商银行查询交易明细——请求：{}",detailRequest);
        return detailRequest;
    }
    //广州农商银行查询交易明细[YQ005]

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        logger.info("广州农商银行查询交易明细——响应：{}",responseStr);
        List<Map<String, String>> list = ResponseParser.detailParser(responseStr);
        // A reply whose ZBISHU is 0 throws inside detailParser instead of returning an empty list.
        return BankReceiptResponseEB.success(list);
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "GZRCB_DC_TRADE_DETAIL_REQUEST";
    }


    @Override
    public String getBizDesc() {
        return "广州农商银行交易明细查询请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
    }
}
