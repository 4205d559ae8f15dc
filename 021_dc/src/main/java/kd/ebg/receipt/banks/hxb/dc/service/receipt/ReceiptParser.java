/*
 * Turns the bank's '#'-separated receipt reply into a ReceiptResponseEB with one ReceiptInfo per
 * detail record. The reply is logged, passed through ResponseStrUtil.process and then split. The
 * first field is a response code, the second is a record count, and each later field except the
 * last is a '|'-separated record of twelve values. A code other than 000000 or EL4418, or a count
 * below one, ends the call with an EBServiceException.
 */
package kd.ebg.receipt.banks.hxb.dc.service.receipt;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class ReceiptParser {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptParser.class);

    public static ReceiptResponseEB parse(ReceiptRequest request, String responseStr) {
        logger.info("{}-{}-{}-华夏银行回单查询接口返回报文：{}", request.getHeader().getAcnt().getAccNo(), request.getStartDate(), request.getEndDate(),responseStr);
        responseStr = ResponseStrUtil.process(responseStr);
        ReceiptResponseEB responseEB = new ReceiptResponseEB();
        responseEB.setCompleteFlag(0);
        List<ReceiptInfo> receiptInfos = new ArrayList<>(16);

        String[] elements = EBGStringUtils.split(responseStr, "#");
        if (elements == null || elements.length < 1) {
            throw new EBServiceException("银行返回报文为空");
        }

        String responseCode = elements[0];

        // EL4418 is treated as a finished query with no receipts: the result has an empty list and
        // completion flag 1, and no further fields are read.
        if ("EL4418".equals(responseCode) ) {
            responseEB.setCompleteFlag(1);
            responseEB.setReceiptInfos(receiptInfos);
            return responseEB;
        }

        if (!"000000".equals(responseCode)) {
            String errorMsg = "下载电子回单失败 ！ 失败相应码： " + responseCode;
            throw new EBServiceException(errorMsg);
        }

        // The count is only checked for being at least one, and the loop below walks the actual
        // fields instead. A non-numeric count throws NumberFormatException, and a reply holding
        // only a code throws ArrayIndexOutOfBoundsException.
        int size = Integer.parseInt(elements[1]);
        if (size < 1) {
            throw new EBServiceException("银行返回报文明细为空");
        }

        // The loop stops before the last element, so for 000000#2#r1#r2#x the records r1 and r2
        // are read and x is skipped.
        for (int i = 2; i < elements.length -1; i++) {
            String[] details = EBGStringUtils.split(elements[i], "|");

            String payerAcntName = details[0];
            String payerAcntNo = details[1];
            String payerBankName = details[2];
            String Amount = details[3];
            String useCn = details[4];
            String payeeAcntName = details[5];
            String payeeAcntNo = details[6];
            String payeeBankName = details[7];
            String ebillKey = details[8];
            String transDate = details[9];
            String transDateString = transDate.replace("-", "");
            // Kept as the bank's text: parsing it as int dropped leading zeros ("0000123" became
            // "123") and failed the whole query on a serial beyond int.
            String tranSerialNo = details[10];
            String creditDebitFlag = details[11];

            ReceiptInfo rInfo = new ReceiptInfo();

            rInfo.setFileFlag("0");
            rInfo.setTranSerialNo(tranSerialNo + "");

            String otherAcc = null;
            rInfo.setAccNo(payerAcntNo);
            rInfo.setAccName(payerAcntName);
            rInfo.setBankName(payerBankName);
            rInfo.setOppAccNo(payeeAcntNo);
            rInfo.setOppAccName(payeeAcntName);
            rInfo.setOppBankName(payeeBankName);
            // The amount is booked as a debit when the queried account is the payer and as a
            // credit otherwise; creditDebitFlag plays no part in this choice.
            if (request.getAccNo().equals(payerAcntNo)) {
                rInfo.setDebitAmount(Amount);
                rInfo.setCreditAmount("0");
            } else {
                rInfo.setDebitAmount("0");
                rInfo.setCreditAmount(Amount);
            }

            if ("1".equals(creditDebitFlag)) {
                otherAcc = payeeAcntNo;
            } else {
                otherAcc = payerAcntNo;
            }

            // The dashless date, serial, flag, amount and the account chosen above are joined into
            // the receipt number, which is also stored as the JSON value. For example, serial
            // 0012, flag 1, amount 50.00 and payee 6200 give the date digits followed by
            // 0012150.006200.
            String detailNo = transDateString + tranSerialNo + creditDebitFlag + Amount + otherAcc;
            rInfo.setReceiptNo(detailNo);
            //用途以KD开头时去掉前10位
            if (useCn.startsWith("KD") && useCn.length() >= 10) {
                useCn = useCn.substring(10);
            }
            rInfo.setJson(detailNo);
            rInfo.setAmount(Amount);
            rInfo.setUseCn(useCn);
            rInfo.setEbillKey(ebillKey);
            rInfo.setTransDate(transDateString);
            rInfo.setValidateCode(ebillKey); //验证码赋值为ebillKey

            receiptInfos.add(rInfo);
        }

        responseEB.setCompleteFlag(1);
        responseEB.setReceiptInfos(receiptInfos);

        return responseEB;
    }
}
