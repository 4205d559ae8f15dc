/*
 * Enumerates the bank parameter groups, each pairing an internal name with a Chinese display
 * description. getDescByName maps a name back to its description.
 */
package kd.ebg.receipt.common.framework.properties;

public enum BankPropertyConfigType {
    SALARY_PAY_PARAM("salary_pay_param", "代发工资参数"),
    COMMON_PAY_PARAM("common_pay_param", "普通付款参数"),
    ALLOCATION_PAY_PARAM("allocation_pay_param", "上划下拨参数"),
    LINK_PAY_PARAM("link_pay_param", "联动支付参数"),
    COMMON_PARAM("common_param", "公共参数"),
    UPLOAD_PARAM("upload_param", "附件参数");

    private String name;
    private String desc;

    private BankPropertyConfigType(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Scans values() in declaration order. For example, "common_param" gives "公共参数", while an
     * unknown or null name matches nothing and yields "".
     */
    public static String getDescByName(String name) {
        for (BankPropertyConfigType type : BankPropertyConfigType.values()) {
            if (type.getName().equals(name)) {
                return type.getDesc();
            }
        }
        return "";
    }
}
