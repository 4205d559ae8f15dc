package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.atomic.IBankService;

/**
 * 一次银行或前置机回单请求
 */
public interface IBankReceipt extends IBankService<BankReceiptRequest, BankReceiptResponseEB, BankReceiptRequest> {
}
