/*
 * Reads the parts of a receipt PDF file name split on "-", and builds such names for the CCB_CCIP
 * bank version. The static builders write accNo and the date as yyyyMMdd, followed by either
 * receiptNo and amount, or logNo, amount, tradeDetailId and the debit/credit code. The getters
 * read those parts back by index. getReceiptNo and getAmount switch layout on the push-mode
 * option, which is looked up for the EBContext bank login on every call. getOppAccNo and getCdFlag
 * switch on BankBusinessConfig.isUserNewApi().
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.banks.ccb.ccip.BankBusinessConfig;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

public class CCBCCIPFileParser extends AbstractFileParser {

    /**
     * The same string both joins and splits name parts, so a part that itself contains "-", such
     * as a negative amount, shifts every later index by one.
     */
    private static final String FILE_SEPERATOR = "-";

    public String getAccNo() {
        return getParsedString(0);
    }

    public LocalDate getDate() {
        LocalDate date = null;
        int len = getFileSplitLength();
        // Returns the first part of exactly 8 characters that LocalDateUtil parses. Parse failures
        // are swallowed and the scan goes on, and null comes back when no part parses.
        for (int i = 0; i < len; i++) {
            if (getParsedString(i).length() == 8) {
                try {
                    date = LocalDateUtil.parserDate(getParsedString(i));
                    return date;
                } catch (Exception e) {
                    //ignore
                }
            }
        }
        return date;
    }

    /**
     * Like getDate, this also parses the part, so an 8-character account number that is not a date
     * is skipped. It falls back to 2 when no part matches.
     */
    public int getDateIndex() {
        int len = getFileSplitLength();
        int dateIndex = 2;
        for (int i = 0; i < len; i++) {
            if (getParsedString(i).length() == 8) {
                try {
                    LocalDateUtil.parserDate(getParsedString(i));
                    dateIndex = i;
                    return dateIndex;
                } catch (Exception e) {
                    //ignore
                }
            }
        }
        return dateIndex;
    }

    public String getReceiptNo() {
        String receiptNo = getParsedString(2);

        String bankLoginId = EBContext.getContext().getBankLoginID();
        // Push mode holds only when the stored option text equals "是". Any other value, including
        // "否", keeps the fixed layout.
        boolean isPushed = EBConfigBuilder.getInstance().buildConfig(CCBCCIPCommConfig.class, bankLoginId).getCcipPushMode().equals("是");
        if (isPushed) {
            // Pushed names place the receipt number right after the date, wherever the date sits.
            // With parts [acc, x, yyyyMMdd, R], the date index is 2 and part 3, R, is returned. If
            // no date is found, the index falls back to 2 and part 3 is still read.
            int dataIndex = getDateIndex();
            return getParsedString(dataIndex + 1);
        }
        // Non-push names follow createFileName, where index 2 holds receiptNo.
        return receiptNo;
    }

    public String getAmount() {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        boolean isPushed = EBConfigBuilder.getInstance().buildConfig(CCBCCIPCommConfig.class, bankLoginId).getCcipPushMode().equals("是");
        if (isPushed) {
            // In push mode no part is read, and the literal "e" comes back.
            return "e";
        }
        // Index 3 matches the amount position in both createFileName and createFileNameByNewApi.
        String amount = getParsedString(3);
        return amount;
    }

    public String getOppAccNo() {
        String oppAccNo = "e";
        if (BankBusinessConfig.isUserNewApi()) {
            // Index 4 is where createFileNameByNewApi puts tradeDetailId. Outside the new API the
            // literal "e" is returned.
            oppAccNo = getParsedString(4);
        }
        return oppAccNo;
    }

    public String getCdFlag() {
        String cdFlag = "e";
        if (BankBusinessConfig.isUserNewApi()) {
            // Index 5 is the dbtCrDrcCd part that createFileNameByNewApi writes.
            cdFlag = getParsedString(5);
        }
        return cdFlag;
    }

    @Override
    public String getFileSplit() {
        return FILE_SEPERATOR;
    }

    @Override
    public String getBankVersion() {
        return "CCB_CCIP";
    }

    public static String createFileName(String accNo, LocalDate transDate, String receiptNo, String amount) {
        StringBuilder sb = new StringBuilder();
        // For example, accNo A, a date, receiptNo R and amount 9.50 give "A-yyyyMMdd-R-9.50.pdf",
        // with four parts before the extension.
        sb.append(accNo).append(CCBCCIPFileParser.FILE_SEPERATOR).append(
                transDate.format(DateTimeFormatter.BASIC_ISO_DATE)).append(CCBCCIPFileParser.FILE_SEPERATOR).
                append(receiptNo).append(CCBCCIPFileParser.FILE_SEPERATOR)
                .append(amount).append(".pdf");
        return sb.toString();
    }


    public static String createFileNameByNewApi(String accNo, LocalDate transDate, String amount, String logNo, String tradeDetailId
            , String dbtCrDrcCd) {
        StringBuilder sb = new StringBuilder();
        // Six parts: A, yyyyMMdd, logNo, amount, tradeDetailId and dbtCrDrcCd, then ".pdf". The
        // amount stays at index 3 as in the older layout, but index 2 now holds logNo rather than
        // a receipt number.
        sb.append(accNo).append(CCBCCIPFileParser.FILE_SEPERATOR).append(
                transDate.format(DateTimeFormatter.BASIC_ISO_DATE)).append(CCBCCIPFileParser.FILE_SEPERATOR).
                append(logNo).append(CCBCCIPFileParser.FILE_SEPERATOR)
                .append(amount).append(CCBCCIPFileParser.FILE_SEPERATOR)
                .append(tradeDetailId).append(CCBCCIPFileParser.FILE_SEPERATOR).append(dbtCrDrcCd)
                .append(".pdf");
        return sb.toString();
    }


}
