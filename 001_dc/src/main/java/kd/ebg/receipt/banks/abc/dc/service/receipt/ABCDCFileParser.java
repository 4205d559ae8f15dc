/*
 * Extracts receipt fields for ABC_DC from the indexed tokens returned by getParsedString. Each
 * getter looks up AbcDcCommonConfig for the current bank login from EBContext and tests whether
 * pushWay (the isPushedFromMaster setting, not abcPushMode) equals "是". That flag selects both the
 * token layout and the separator. With it on, the separator is "_" and the tokens are account 2,
 * date 1, receipt number 3, opposite account 4 and amount 5. With it off, the separator is "-" and
 * the tokens are account 0, date 1 and receipt number 2. Any field that is absent or empty comes
 * back as "e". The config is rebuilt on every call rather than cached.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt;

import java.time.LocalDate;

import kd.ebg.receipt.banks.abc.dc.service.receipt.util.ReceiptFileConvertUtils;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

public class ABCDCFileParser extends AbstractFileParser {
    @Override
    public String getAccNo() {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        AbcDcCommonConfig config = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, bankLoginId);
        // The string comparison is against pushWay, so a login whose setting is "否" takes the
        // other token layout.
        boolean isPushedFromMaster = config.getPushWay().equals("是") ? true : false;
        if(isPushedFromMaster) {
            // Both account paths go through fixAccNoTo15Or19, so the layouts differ only in which
            // token holds the account.
            return ReceiptFileConvertUtils.fixAccNoTo15Or19(getParsedString(2));
        }
        return ReceiptFileConvertUtils.fixAccNoTo15Or19(getParsedString(0));
    }

    @Override
    public LocalDate getDate() {
        // The date sits at token 1 in both layouts, so this getter needs no config lookup.
        return LocalDateUtil.parserDate(getParsedString(1));
    }

    @Override
    public String getReceiptNo() {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        AbcDcCommonConfig config = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, bankLoginId);
        boolean isPushedFromMaster = config.getPushWay().equals("是") ? true : false;
        String receiptNo = "";
        if(isPushedFromMaster) {
            receiptNo = getParsedString(3);
        } else {
            receiptNo = getParsedString(2);
        }

        // An empty token is replaced with "e", so callers never receive an empty receipt number.
        if(EBGStringUtils.isEmpty(receiptNo)) {
            receiptNo = "e";
        }
        return receiptNo;
    }

    @Override
    public String getOppAccNo() {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        AbcDcCommonConfig config = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, bankLoginId);
        boolean isPushedFromMaster = config.getPushWay().equals("是") ? true : false;
        // The "e" default stands in the "否" layout, which has no opposite-account token.
        String oppAccNo = "e";
        if(isPushedFromMaster) {
            oppAccNo = getParsedString(4);
            // Only a non-empty value is normalised; an empty token skips the fix and falls through
            // to the "e" check.
            if(EBGStringUtils.isNotEmpty(oppAccNo)) {
                oppAccNo = ReceiptFileConvertUtils.fixAccNoTo15Or19(oppAccNo);
            }
        }

        if(EBGStringUtils.isEmpty(oppAccNo)) {
            oppAccNo = "e";
        }
        return oppAccNo;
    }

    @Override
    public String getAmount() {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        AbcDcCommonConfig config = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, bankLoginId);
        boolean isPushedFromMaster = config.getPushWay().equals("是") ? true : false;
        // Amount is read only in the "是" layout; otherwise the initial "e" is returned unchanged.
        String amount = "e";
        if(isPushedFromMaster) {
            amount = getParsedString(5);
        }
        if(EBGStringUtils.isEmpty(amount)) {
            amount = "e";
        }
        return amount;
    }

    @Override
    public String getFileSplit() {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        AbcDcCommonConfig config = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, bankLoginId);
        boolean isPushedFromMaster = config.getPushWay().equals("是") ? true : false;
        if(isPushedFromMaster) {
            return "_";
        }
        return "-";
    }

    /**
     * This ID matches the bankVersionID in AbcDcMetaDataImpl and in this config's
     * EBConfigMarkType.
     */
    public String getBankVersion() {
        return "ABC_DC";
    }
}
