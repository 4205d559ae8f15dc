package kd.ebg.receipt.formplugin.pojo.bizinfo;

/**
 * One connection setting a bank version asks of its bank logins (e.g. the front machine's address).
 */
public class BankLoginInfo {
    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
