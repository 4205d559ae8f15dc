/*
 * Declares the bank-specific switches for the CITIC_DC version and exposes them as static boolean
 * and account checks. Five on/off items are built with the inherited false/true source names and
 * values, a false default and a not-null checker. The inner-company item instead holds a free list
 * of up to ten account strings. getAllPropertyConfigItems hands all six items to the framework,
 * and each static helper reads its item's current value at call time.
 */
package kd.ebg.receipt.banks.citicb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        // Same id that CiticMetaDataImpl sets in metaDataInit, which ties this property set to
        // that bank version.
        return "CITIC_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // An item is part of the returned set only if it is listed here, and the returned list
        // keeps this order.
        return Lists.newArrayList(CITICB_DC_ISINDIVIDUALSINGLEPAY, CITICB_DC_ISLINKPAYTOCOMPANY, CITICB_DC_ISINNERCOMPANYACC, CITICB_DC_ISSALARYPAYTOOHTER, CITICB_DC_ISADDKDFLAGTOPAY, CITICB_DC_ISALLTRANSFER);
    }

    private static final PropertyConfigItem CITICB_DC_ISADDKDFLAGTOPAY = PropertyConfigItem.builder().key("citicb_dc_isAddKDFlagToPay")
            .name("支付是否需要进行KD标记(影响:电子回单摘要会附带KD标记，付款摘要长度增加)")
            .desc("支付是否需要进行KD标记(摘要中加入KD标记,为了区分付款):\n" +
                    "1)否 ：摘要不加入KD标记.默认方式;\n" +
                    "2)是 ：摘要加入KD标记.\n")
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN).defaultValues(defaultFalse).checkers(Lists.newArrayList(notNull)).build();

    private static final PropertyConfigItem CITICB_DC_ISLINKPAYTOCOMPANY = PropertyConfigItem.builder().key("citicb_dc_isLinkpayToCompany")
            .name("联动支付是否需要走对公支付")
            .desc("联动支付是否需要走对公支付:\n" +
                    "1)否 ：联动支付不走对公支付,(分为下拨和对外支付两笔支付).默认方式;\n" +
                    "2)是 ：联动支付走对公支付,客户和银行之间有联动支付协议的.\n")
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN).defaultValues(defaultFalse).checkers(Lists.newArrayList(notNull)).build();

    /**
     * Unlike the other items, this one has no source values, default or checker; its values are
     * read as a list by isMatchCompanyAcc.
     */
    private static final PropertyConfigItem CITICB_DC_ISINNERCOMPANYACC = PropertyConfigItem.builder()
            .key("citicb_dc_isInnerCompanyAcc").name("是否为集团内部账号")
            .maxValueNum(10).desc("集团内部账号可以调用内部转账接口节约转账成本，请在此处维护集团内部账号(账号必须为中信银行账号)，一行一个账号。").build();
    private static final PropertyConfigItem CITICB_DC_ISSALARYPAYTOOHTER = PropertyConfigItem.builder()
            .key("citicb_dc_isSalaryPayToOhter")
            .name("代发单是否使用代发其他接口")
            .desc("代发单是否使用代发其他接口，默认是代发工资接口:\n" +
                    "1)否 ：代发单使用代发工资接口.默认方式;\n" +
                    "2)是 ： 代发单使用代发其他接口.\n")
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN).defaultValues(defaultFalse).checkers(Lists.newArrayList(notNull)).build();

    private static final PropertyConfigItem CITICB_DC_ISINDIVIDUALSINGLEPAY = PropertyConfigItem.builder()
            .key("citicb_dc_isIndividualSinglePay")
            .name("对私付款业务是否使用单笔付款")
            .desc("对私付款业务(DLOTHSUB其他代付导入)采用批量还是单笔支付方式:\n" +
                    "1)否:采用系统批量打包方式;默认采用.\n2)是:采用单笔提交银行方式.\n")
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN).defaultValues(defaultFalse).checkers(Lists.newArrayList(notNull)).build();

    private static final PropertyConfigItem CITICB_DC_ISALLTRANSFER = PropertyConfigItem.builder()
            .key("citicb_dc_isAlltransfer")
            .name("支付转账是否使用智能支付接口")
            .desc("支付转账是否使用智能支付接口:\n" +
                    "1)否 ：支付转账使用原来的转账接口：内部转账[DLINETRN]，对外支付[DLOUTTRN].默认方式;\n" +
                    "2)是 ：支付转账使用智能支付接口：智能支付[DLINTTRN].\n")
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN).defaultValues(defaultFalse).checkers(Lists.newArrayList(notNull)).build();


    /**
     * Only a current value of "true", in any letter case, gives true; any other text, or null,
     * gives false, since equalsIgnoreCase returns false for null. The other boolean helpers follow
     * the same rule.
     */
    public static boolean isAddKDFlagToPay() {
    	return "true".equalsIgnoreCase(CITICB_DC_ISADDKDFLAGTOPAY.getCurrentValue());
    }
    
    public static boolean islinkpayToCompanyPay() {
    	return "true".equalsIgnoreCase(CITICB_DC_ISLINKPAYTOCOMPANY.getCurrentValue());
    }
    
    /**
     * Matches by suffix, not equality: with "6222001234" configured, the account
     * "7110016222001234" matches. Returns false when no values are configured; accNo must not be
     * null once the list has entries, because endsWith is called on it.
     */
    public static final boolean isMatchCompanyAcc(String accNo) {
    	  boolean flag = false;
          List<String> accountNo = CITICB_DC_ISINNERCOMPANYACC.getCurrentValues();
          for (String key : accountNo) {
              if (accNo.endsWith(key)) {
                  flag = true;
                  break;
              }
          }
          return flag;
    }
    
    public static boolean isSalaryPayToOther() {
    	return "true".equalsIgnoreCase(CITICB_DC_ISSALARYPAYTOOHTER.getCurrentValue());
    }
    
    public static boolean  isIndividualSinglePay() {
    	return "true".equalsIgnoreCase(CITICB_DC_ISINDIVIDUALSINGLEPAY.getCurrentValue());
    }
    /**
     * True selects the smart-payment interface instead of the separate internal and external
     * transfer interfaces, as the item's description states.
     */
    public static boolean isAllTransfer() {
    	return "true".equalsIgnoreCase(CITICB_DC_ISALLTRANSFER.getCurrentValue());//智能支付
    }
}
