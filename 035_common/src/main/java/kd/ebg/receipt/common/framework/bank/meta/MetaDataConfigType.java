/*
 * Enumerates the groups a bank login config item can be stamped with. Each constant has a lookup
 * name, a display description and an owning module type, either ebg or receipt.
 */
package kd.ebg.receipt.common.framework.bank.meta;

/*
  银行配置项的分组定义
 */
public enum MetaDataConfigType {

    BASE_CONFIG("base_config", "基本配置", "ebg"),
    EXTRA_CONFIG("extra_config", "其他配置", "ebg"),
    PROXY_CONFIG("proxy_config", "金蝶前置代理配置", "ebg"),
    PGP_CONFIG("pgp_config", "证书密钥配置", "ebg"),

    RECEIPT_ACHIEVEWAY_CONFIG("receipt_achieveway_config", "回单获取方式配置", "receipt"),
    RECEIPT_CONFIG("receipt_config", "回单业务配置", "receipt"),

    RECONCILIATION_CONFIG("reconciliation_config", "对账单配置", "receipt");

    private String name;

    private String type;

    private String desc;

    /**
     * Arguments come in name, desc, type order, so each constant's last value is its type.
     */
    MetaDataConfigType(String name, String desc, String type) {
        this.name = name;
        this.desc = desc;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    /**
     * Case-sensitive scan of all constants; an unknown or null name yields an empty string, not
     * null.
     */
    public static String getDescByName(String name) {

        for (MetaDataConfigType type : values()) {

            if (type.getName().equals(name)) {
                return type.getDesc();
            }

        }

        return "";

    }

    /**
     * Same scan as getDescByName, with the same empty-string result when nothing matches.
     */
    public static String getTypeByName(String name) {

        for (MetaDataConfigType type : values()) {

            if (type.getName().equals(name)) {
                return type.getType();
            }

        }

        return "";

    }

}
