/*
 * Contract for getting the FEPAccess that guards one bank login.
 */
package kd.ebg.receipt.common.framework.lock;

public interface AccessManager {

    FEPAccess getAccess(String customerId, String bankVersionId, String bankLoginId);

}
