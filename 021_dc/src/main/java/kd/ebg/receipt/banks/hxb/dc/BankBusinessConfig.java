/*
 * Defines the HXB_DC bank version's business settings as PropertyConfigItem constants, each built
 * with the framework builder. Static accessors read each item's current value and turn it into a
 * boolean or string for callers. Each accessor compares the stored value with a literal from the
 * matching item's sourceValues, so that literal has to stay in step with its item.
 * getAllPropertyConfigItems hands a list of these items to the framework.
 */
package kd.ebg.receipt.banks.hxb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        // Must match the version ID set in HxbMetaDataImpl.metaDataInit so that both classes
        // describe the same bank version.
        return "HXB_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Lists.newArrayList builds a new list on each call, so a caller that changes the returned
        // list does not touch the constants.
        return Lists.newArrayList(
                TRANSFERTOCOMPANY,
                HXB_MN_PayBranchNo,
                useOnlineBankPayment,
                hxb_dc_isAddKDFlagToPay,
                hxb_dc_CompanySelect,
                hxb_mn_acno_PaymentCode,
                HXB_DC_PAYMENT_MODEL,
                HXB_DC_OTHER_BANK_CHANNAL

        );
    }

    /**
     * A true/false item: sourceNames hold the displayed labels and sourceValues hold the stored
     * strings. The notNull checker and the "false" default keep a value present for
     * isTransferToCompany.
     */
    public static final PropertyConfigItem TRANSFERTOCOMPANY = PropertyConfigItem.builder()
            .key("transferToCompany")
            .name("划拨转对公支付")
            .desc("将划拨操作转换为对公支付")
            .checkers(Lists.newArrayList(notNull))
            .sourceNames(trueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(Lists.newArrayList("false"))
            .build();


    /**
     * A free-text item that allows zero or one value. getPayBranchNo falls back to the same
     * literal as this default when the stored value is empty.
     */
    public static final PropertyConfigItem HXB_MN_PayBranchNo = PropertyConfigItem.builder()
            .name("付款清算行行号")
            .key("hxb_mn_PayBranchNo")
            .desc("付款清算行行号")
            .minValueNum(0)
            .maxValueNum(1)
            .defaultValues(Lists.newArrayList("304100040000"))
            .build();

    /**
     * Same true/false pattern as TRANSFERTOCOMPANY; it is read by isUseOnlineBank.
     */
    public static final PropertyConfigItem useOnlineBankPayment = PropertyConfigItem.builder()
            .key("useonlinebankpayment")
            .name("普通转账是否走网银付款")
            .desc("小额（小于50000）跨行转账是否走网银付款")
            .checkers(Lists.newArrayList(notNull))
            .sourceNames(trueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(Lists.newArrayList("false"))
            .build();

    /**
     * A private item that is read only through getReceiptFormat and isReceiptMethod. The stored
     * value is XML or FILE, and the default is FILE.
     */
    private static final PropertyConfigItem HXB_DC_RECEIPT_FORMAT = PropertyConfigItem.builder()
            .key("HXB_DC_RECEIPT_FORMAT")
            .name("回单获取方式")
            .desc("获取回单选用的方式:\n" +
                    "1)报文：通过XML报文获取回单信息通过套打模板生成，默认方式\n" +
                    "2)文件：通过获取银行推送的回单zip文件包获取，需要使用金蝶银企电子回单系统.\n")
            .sourceNames(Lists.newArrayList("报文", "文件"))
            .sourceValues(Lists.newArrayList("XML", "FILE"))
            .defaultValues(Lists.newArrayList("FILE"))
            .build();

    /**
     * isPaymentByAuthorized matches only payment_authorized, ignoring case. Any other value,
     * including the default payment_normal, means ordinary payment.
     */
    public static final PropertyConfigItem HXB_DC_PAYMENT_MODEL = PropertyConfigItem.builder()
            .name("付款方式")
            .key("HXB_DC_PAYMENT_MODEL")
            .desc("付款方式分为两类:\n" +
                    "1)普通的对公对私支付，默认方式。\n" +
                    "2)网银授权付款:修改后，支付都会使用[xhj8004]接口，并且需要在网银端进行授权支付。\n")
            .sourceNames(Lists.newArrayList("转账（不需要网银审核）", "网银授权付款（需要在网银进行授权）"))
            .sourceValues(Lists.newArrayList("payment_normal", "payment_authorized"))
            .defaultValues(Lists.newArrayList("payment_normal"))
            .build();

    /**
     * The labels come from falseTrueCN, but the stored values are normal and addKDFlag.
     * isAddKDFlagToPay treats only addKDFlag, in any case, as enabled.
     */
    public static final PropertyConfigItem hxb_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("hxb_dc_isAddKDFlagToPay")
            .name("支付是否需要进行KD标记(影响:电子回单摘要会附带KD标记，付款摘要长度增加)")
            .desc("支付是否需要进行KD标记(摘要中加入KD标记,为了区分付款):\n" +
                    "1)否 ：摘要不加入KD标记.默认方式;\n" +
                    "2)是 ：摘要加入KD标记.\n")
            .sourceNames(falseTrueCN)
            .checkers(Lists.newArrayList(notNull))
            .sourceValues(Lists.newArrayList("normal", "addKDFlag"))
            .defaultValues(Lists.newArrayList("normal"))
            .build();

    /**
     * Stores 1 or 2. isCompany2use0016 returns true only for 2, so the default 1 gives false.
     */
    public static final PropertyConfigItem hxb_dc_CompanySelect = PropertyConfigItem.builder()
            .key("hxb_dc_CompanySelect")
            .name("对公支付接口选择")
            .desc("对公支付接口选择，1.区分同行（0016）跨行（1007） 2.使用（0016）:\n" +
                    "1)方案1 ：区分同行跨行.默认方式;\n" +
                    "2)方案2： 使用0016接口.\n")
            .sourceNames(Lists.newArrayList("方案1", "方案2"))
            .sourceValues(Lists.newArrayList("1", "2"))
            .defaultValues(Lists.newArrayList("1"))
            .build();


    /**
     * isAccNo makes this item per-account. getAcntPaymentCode reads it with
     * getCurrentValueWithObjectID, passing the account number.
     */
    public static final PropertyConfigItem hxb_mn_acno_PaymentCode = PropertyConfigItem.builder()
            .key("payoent_code")
            .name("支付转账交易码")
            .desc("网银跨行转账（xhj2008）（跨行实时转账，目前单笔5万）,直通转账（xhj3016），行内、跨行大额、票交转账")
            .defaultValues(Lists.newArrayList("xhj2008"))
            .isAccNo(true)
            .build();


    /**
     * getTransChannal returns the stored value (big, same or other) without converting it.
     */
    public static final PropertyConfigItem HXB_DC_OTHER_BANK_CHANNAL = PropertyConfigItem.builder()
            .name("跨行支付转账类型")
            .key("HXB_DC_OTHER_BANK_CHANNAL")
            .desc("跨行支付转账类型（目前仅影响8004接口）:\n" +
                    "1)大额支付系统，默认方式。\n" +
                    "2)同城票交。 \n" +
                    "3)跨行清算。 ")
            .sourceNames(Lists.newArrayList("大额支付系统", "同城票交", "跨行清算"))
            .sourceValues(Lists.newArrayList("big", "same", "other"))
            .defaultValues(Lists.newArrayList("big"))
            .build();

    public static boolean isTransferToCompany() {
        // Uses case-sensitive equals, unlike isAddKDFlagToPay and isPaymentByAuthorized. A stored
        // value of "TRUE" therefore gives false here.
        return TRANSFERTOCOMPANY.getCurrentValue().equals("true");
    }

    public static String getPayBranchNo() {
        String config = HXB_MN_PayBranchNo.getCurrentValue();
        // An empty setting yields the built-in default. Otherwise surrounding whitespace is
        // trimmed, so " 123 " becomes "123".
        if (EBGStringUtils.isEmpty(config)) {
            return "304100040000";
        }
        return config.trim();
    }

    public static boolean isUseOnlineBank() {
        return useOnlineBankPayment.getCurrentValue().equals("true");
    }

    public static boolean isCompany2use0016() {
        return hxb_dc_CompanySelect.getCurrentValue().equals("2");
    }

    public static boolean isAddKDFlagToPay() {
        String addKDFlag = hxb_dc_isAddKDFlagToPay.getCurrentValue();
        // Calling equalsIgnoreCase on the literal means a null current value returns false instead
        // of throwing.
        return "addKDFlag".equalsIgnoreCase(addKDFlag);
    }


    public static boolean isPaymentByAuthorized() {
        return "payment_authorized".equalsIgnoreCase(HXB_DC_PAYMENT_MODEL.getCurrentValue());
    }

    public static String getAcntPaymentCode(String accNo) {
        // Each account number can carry its own value for this item.
        return hxb_mn_acno_PaymentCode.getCurrentValueWithObjectID(accNo);
    }

    public static String getTransChannal() {
        return HXB_DC_OTHER_BANK_CHANNAL.getCurrentValue();
    }


    public static boolean isReceiptMethod() {
        // True only when the receipt format is XML. With the default FILE it returns false.
        return getReceiptFormat().equals("XML");
    }

    public static String getReceiptFormat() {
        return HXB_DC_RECEIPT_FORMAT.getCurrentValue();
    }
}
