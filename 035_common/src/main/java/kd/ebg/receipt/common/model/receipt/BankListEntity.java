/*
 * Plain mutable holder of one bank version row. Every field is text, including the key and the
 * flag.
 */
package kd.ebg.receipt.common.model.receipt;

/**
 * A bank version used by a tenant (basedata aqap_bank). enable "0" means disabled.
 */
public class BankListEntity {

    private String id; // 主键，文本

    private String number; // 银行版本ID

    private String name;

    /**
     * Text, not a boolean. A null value does not equal "0", so a test for "0" alone treats null as
     * not disabled.
     */
    private String enable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
