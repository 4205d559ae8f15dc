/*
 * Describes a bank service by developer, business code and description.
 */
package kd.ebg.receipt.common.framework.atomic;

public interface IBankServiceDesc {
    String getDeveloper();

    String getBizCode();

    String getBizDesc();


}
