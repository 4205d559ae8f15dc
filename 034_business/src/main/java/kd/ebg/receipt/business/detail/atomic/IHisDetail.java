/*
 * Declares one method that queries historical transaction details for a BankDetailRequest.
 */
package kd.ebg.receipt.business.detail.atomic;

import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;

/**
 * 历史交易明细查询接口
 */
public interface IHisDetail {

    EBBankDetailResponse hisDetail(BankDetailRequest request);
}
