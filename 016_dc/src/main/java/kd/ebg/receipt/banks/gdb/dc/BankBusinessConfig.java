/*
 * Declares the configurable options for the GDB_DC bank version and gives static readers for them.
 * Three items are built once as static fields. The first says whether payments carry a KD mark in
 * their summary. The second picks the payroll transaction type for each account. The third says
 * whether payments need online-banking authorization. getAllPropertyConfigItems hands all three to
 * the framework, and the static getters read each item's current value at call time.
 */
package kd.ebg.receipt.banks.gdb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.gdb.dc.constant.GdbDcConstants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return GdbDcConstants.bankVersion;
    }

    /**
     * 支付的时候，是否需要进行KD标记。
     * 用于智能对账识别的支付需要在原有的摘要基础上添加KD
     * 注意【影响】:1.电子回单摘要多了一个kd标记.2.付款摘要长度增加
     */
    private static final PropertyConfigItem gdb_dc_isAddKDFlagToPay = PropertyConfigItem
            .builder()
            .key("gdb_dc_isAddKDFlagToPay")
            .name("支付是否需要进行KD标记(影响:电子回单摘要会附带KD标记，付款摘要长度增加)")
            .desc("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款):\n1)否 ：摘要不加入KD标记.默认方式;\n2)是 ：摘要加入KD标记.\n")
            .sourceNames(falseTrueCN).sourceValues(falseTrueEN).defaultValues(defaultFalse).build();


    /**
     * 广发银行接口交易用户维护的类型,默认为代发其他
     */
    private static final PropertyConfigItem GDB_DC_INDIVIDUAL_TYPE =
            PropertyConfigItem.builder().key("GDB_DC_INDIVIDUAL_TYPE").name("广发银行代发工资接口交易类型")
            .desc("广发银行代发工资接口交易类型选择的")
            .sourceNames(Lists.newArrayList("代发工资", "费用报销", "代发其他", "使用用途字段中的关键字选择"))
            .sourceValues(Lists.newArrayList("0", "1", "2", "3"))
            .defaultValues(Lists.newArrayList("2"))
            .isAccNo(true)
            .build();
    /**
     * 付款是否需要进行网银授权支付
     */
    private static final PropertyConfigItem gdb_dc_payment_model =
            PropertyConfigItem.builder().key("gdb_dc_payment_model").name("付款是否需要网银授权付款").desc(
                    "付款方式分为两类:\n1)对公对私支付：普通的对公对私支付(同行0011，跨行落地0012，跨行不落地0021)，不需要进行网银授权，默认方式\n"
                            + "2)网银授权付款：支付后，需要在网银端进行授权支付.[只针对对公,对私业务]\n")
            .sourceNames(Lists.newArrayList("对公对私支付", "网银授权付款"))
            .sourceValues(Lists.newArrayList("payment_normal", "payment_authorized"))
            .defaultValues(Lists.newArrayList("payment_normal")).build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // A new list is built on each call, in the order KD flag, payroll type, payment mode.
        return Lists.newArrayList(gdb_dc_isAddKDFlagToPay,GDB_DC_INDIVIDUAL_TYPE,gdb_dc_payment_model);
    }

    public static boolean isAddKDFlagToPay(){
        // Reads the stored choice as a boolean through getCurrentValueAsBoolean. The choice is one
        // of the falseTrueEN source values.
        return gdb_dc_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }


    public static boolean isPaymetByAuthorized() {
        // The comparison ignores case, so payment_authorized in any case gives true. The default
        // payment_normal, any other value, or null gives false.
        return "payment_authorized".equalsIgnoreCase(gdb_dc_payment_model.getCurrentValue());
    }

    /**
     * 获取广发银行代发工资用户类型
     * @param accNo 账号
     * @return 0代表代发工资,1代表费用报销,2代表代发其他,3代表使用用途字段中的关键字选择
     */
    public static String getIndividualType(String accNo) {
        // The item is built with isAccNo(true), so its value is looked up by the given account
        // number. This lets each account hold its own type, for example "2" for 代发其他.
        return GDB_DC_INDIVIDUAL_TYPE.getCurrentValueWithObjectID(accNo);
    }

}
