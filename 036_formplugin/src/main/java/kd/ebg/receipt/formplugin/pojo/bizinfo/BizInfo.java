package kd.ebg.receipt.formplugin.pojo.bizinfo;

/**
 * One business implementation class of a bank version.
 */
public class BizInfo {
    private String implClassName;

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }
}
