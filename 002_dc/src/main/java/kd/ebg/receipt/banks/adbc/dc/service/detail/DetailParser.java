/*
 * Converts a detail query response into DetailInfo records. parseDetail checks the status through
 * Parser.parseResponse. On S0000 it hands off to getDetail; on any other code it sets the
 * lastPageKey running parameter to "true" and throws with the bank's message. getDetail parses the
 * namespace-free XML and checks that the returned account matches the requested one. It then
 * stores the last-page flag computed by DetailHelper with a page size of 50. Finally it maps each
 * GiroDetails element into a record, splitting the amount into debit and credit by Flag. Any
 * failure inside getDetail is rethrown as a service exception that carries the whole raw response.
 */
package kd.ebg.receipt.banks.adbc.dc.service.detail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.adbc.dc.service.Parser;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.common.core.utils.DateUtil;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.bank.info.BankResponse;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.DetailInfo;

import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetailParser {

    private static final Logger logger = LoggerFactory.getLogger(DetailParser.class);
    /**
     * Must equal the number of records the bank returns per page. It is used only to compute the
     * last-page flag.
     */
    private static int pageSize = 50;

    public List<DetailInfo> parseDetail(BankDetailRequest rqst, String rspStr, String pageNum) {
        List<DetailInfo> detailInfoList = new ArrayList<>();
        BankResponse rsp = Parser.parseResponse(rspStr);
        // The response is parsed here for its status and again inside getDetail for the records.
        if ("S0000".equals(rsp.getResponseCode())) {
            detailInfoList = getDetail(rspStr, rqst.getAcnt(), pageNum);
            logger.info("查询历史账户汇划交易明细返回响应码S0000, 查询成功。");
            return detailInfoList;
        } else {
            // Marks the last page before throwing, so the page flag never stays "false" after an
            // error response.
            RequestContextUtils.setRunningParam("lastPageKey", "true");
            throw new ReceiptException(rsp.getResponseMessage());
        }
    }

    public List<DetailInfo> getDetail(String rspStr, BankAcnt reqAcnt, String pageNum) {
        String context = Parser.getRespContext(rspStr);
        List<DetailInfo> detailInfos = new ArrayList<>(16);
        try {
            Element bankDate = JDomUtils.string2Root(context, "UTF-8");
            Element accounts = bankDate.getChild("GiroInfo");
            String account = accounts.getChildTextTrim("Account");
            // A mismatch throws, and the catch below wraps it again as a service exception.
            if (!reqAcnt.getAccNo().equals(account)) {
                throw EBExceiptionUtil.serviceException("银行返回的账号与请求账号不一致，请求账号为：" + reqAcnt.getAccNo());
            }
            // For example, page "3" at 50 per page gives 150. With TotalNumber 140 that is true,
            // so this is the last page.
            boolean isLastPage = DetailHelper.isLastPage(bankDate, pageNum, pageSize);
            // The flag is stored before any record is mapped, so it is already set even if a later
            // record fails to parse.
            RequestContextUtils.setRunningParam("lastPageKey", String.valueOf(isLastPage));
            List<Element> accountDetailsList = accounts.getChildren("GiroDetails");
            logger.info("accountDetailsList-----{}", accountDetailsList.size());

            DetailInfo detailInfo = null;
            for (Element accountDetails : accountDetailsList) {
                detailInfo = new DetailInfo();
                String transferSum = accountDetails.getChildText("Amount");//交易金额
                String flag = accountDetails.getChildText("Flag");//借贷标志
                String offerSetAccount = accountDetails.getChildText("OfferSetAccount");//对方账号
                String offerSetName = accountDetails.getChildText("OfferSetName");//对方名称
                String offerSetBankName = accountDetails.getChildText("OfferSetBankName");//对方行名
                String transferFlowNo = accountDetails.getChildText("BankSerial");//银行流水号
                logger.info("银行流水号-----{}", transferFlowNo);
                String transferDate = accountDetails.getChildText("TransDate");//交易日期
                String balance = accountDetails.getChildText("Balance");//余额

                // Flag "0" puts the amount on the debit side; any other value, including a missing
                // Flag, puts it on the credit side. For example, Flag "1" with Amount "250.00"
                // gives debit 0.0 and credit 250.00. A missing Amount makes the BigDecimal
                // constructor throw.
                if ("0".equals(flag)) {//借方发生额
                    detailInfo.setDebitAmount(new BigDecimal(transferSum));
                    detailInfo.setCreditAmount(BigDecimal.valueOf(0.0));
                } else {//贷方发生额
                    detailInfo.setDebitAmount(BigDecimal.valueOf(0.0));
                    detailInfo.setCreditAmount(new BigDecimal(transferSum));
                }
                detailInfo.setAccNo(reqAcnt.getAccNo());//请求参数当前账户
                // The currency is fixed to CNY rather than read from the response.
                detailInfo.setCurrency("CNY");//币种人民币
                detailInfo.setOppAccNo(offerSetAccount);//对方账号
                detailInfo.setOppAccName(offerSetName);//对方名称
                detailInfo.setOppBankName(offerSetBankName);//对方行名
                // Keeps the raw flag and amount strings in the reversed fields next to the parsed
                // amounts.
                detailInfo.setReversed1(flag);//借贷方标志
                detailInfo.setReversed2(transferSum);//交易金额
                //银行流水号
                detailInfo.setPayBankDetailSeqID(transferFlowNo);
                // TransDate must be in yyyy-MM-dd form.
                detailInfo.setTransDate(LocalDateUtil.date2LocalDate(DateUtil.string2Date(transferDate, "yyyy-MM-dd")));
                // An empty or missing balance becomes null rather than zero.
                detailInfo.setBalance(StringUtils.isEmpty(balance) ? null : new BigDecimal(balance));

                detailInfos.add(detailInfo);
            }
            return detailInfos;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("解析账户汇划交易明细报文失败--" + rspStr, e);
        }
    }

}
