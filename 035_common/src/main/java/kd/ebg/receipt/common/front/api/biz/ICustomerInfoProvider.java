package kd.ebg.receipt.common.front.api.biz;

import kd.ebg.receipt.common.front.api.domain.CustomerInfo;

/**
 * Supplies what the front API needs to know of a customer (public key, certificate expiry).
 */
public interface ICustomerInfoProvider {

    CustomerInfo getCustomerInfoByID(String customerID);
}
