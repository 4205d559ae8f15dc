/*
 * Reply type for bank reconciliation calls, which AbstractBankReconciliationImpl.doBiz returns
 * from parse. It has the same shape as the receipt response: an int code, a message and an untyped
 * data object. Instances are made by the success and fail factories through the nested Builder,
 * using values from this class's own ResultEnum.
 */
package kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation;

import kd.ebg.receipt.common.framework.bank.info.EBBankResponse;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BankReconciliationResponseEB extends EBBankResponse {

	/**
	 * 响应状态码
	 */
	private int code;
	/**
	 * 响应信息，用来标示请求是否成功，或者是失败的原因
	 */
	private String message;
	/**
	 * 响应的具体数据
	 */
	private Object data;

	public static BankReconciliationResponseEB success() {
		BankReconciliationResponseEB bankReceiptResponseEB = BankReconciliationResponseEB.builder().code(ResultEnum.SUCCESS.getCode()).message(ResultEnum.SUCCESS.getDesc()).build();
		return bankReceiptResponseEB;
	}

	/**
	 * Stores the payload as given while the code stays 0 and the message stays 成功.
	 */
	public static BankReconciliationResponseEB success(Object data) {
		BankReconciliationResponseEB bankReceiptResponseEB = BankReconciliationResponseEB.builder().code(ResultEnum.SUCCESS.getCode()).message(ResultEnum.SUCCESS.getDesc()).data(data).build();
		return bankReceiptResponseEB;
	}

	public static BankReconciliationResponseEB fail() {
		BankReconciliationResponseEB bankReceiptResponseEB = BankReconciliationResponseEB.builder().code(ResultEnum.FAIL.getCode()).message(ResultEnum.FAIL.getDesc()).build();
		return bankReceiptResponseEB;
	}

	/**
	 * Uses code -1 with the caller's text instead of 失败.
	 */
	public static BankReconciliationResponseEB fail(String message) {
		BankReconciliationResponseEB bankReceiptResponseEB = BankReconciliationResponseEB.builder().code(ResultEnum.FAIL.getCode()).message(message).build();
		return bankReceiptResponseEB;
	}

	/**
	 * This enum is a separate type from the one in BankReceiptResponseEB, so changing its codes
	 * through the setters does not affect receipt responses.
	 */
	public enum ResultEnum {
		SUCCESS(0, "成功"), FAIL(-1, "失败");

		ResultEnum(int code, String desc) {
			this.code = code;
			this.desc = desc;
		}

		private int code;
		private String desc;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	// region 构造器

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Each build call creates a new response from the builder's current fields. Reusing one
	 * builder therefore gives separate objects with equal values.
	 */
	public static class Builder {
		int code;
		String message;
		Object data;

		Builder code(int code) {
			this.code = code;
			return this;
		}

		Builder message(String message) {
			this.message = message;
			return this;
		}

		Builder data(Object data) {
			this.data = data;
			return this;
		}

		/**
		 * Copies all three fields through the Lombok setters, so a field never set on the builder
		 * ends up as 0 or null in the response.
		 */
		public BankReconciliationResponseEB build() {
			BankReconciliationResponseEB responseEB = new BankReconciliationResponseEB();
			responseEB.setCode(code);
			responseEB.setMessage(message);
			responseEB.setData(data);
			return responseEB;
		}
	}
	// endregion 构造器
}
