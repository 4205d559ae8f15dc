package kd.ebg.receipt.business.detail.atomic;

import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.common.framework.atomic.IBankService;

/**
 * 交易明细查询接口
 */
public interface IDetail extends IBankService<BankDetailRequest, EBBankDetailResponse, BankDetailRequest> {

    /**
     * Queries the details of the request's account and dates. By default one bank call is made;
     * banks that page override it.
     */
    default EBBankDetailResponse detail(BankDetailRequest request) {
        return doBiz(request);
    }
}
