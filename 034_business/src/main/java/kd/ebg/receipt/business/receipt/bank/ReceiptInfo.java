package kd.ebg.receipt.business.receipt.bank;

import lombok.Getter;
import lombok.Setter;

/**
 * One receipt of a query. Names and types equal those of ReceiptDetail, which the properties are
 * copied into by name.
 */
@Getter
@Setter
public class ReceiptInfo {

	private String accNo;
	private String accName;
	private String bankName;
	private String oppAccNo;
	private String oppAccName;
	private String oppBankName;
	private String amount;
	private String debitAmount;
	private String creditAmount;
	private String currency;
	private String transDate; // yyyyMMdd
	private String useCn;
	private String receiptNo;
	private String tranSerialNo;
	private String ebillKey;
	private String validateCode;
	private String fileFlag;
	private String json;
}
