/*
 * Holds the result of a receipt request to the bank front proxy as an int code, a message and an
 * optional data object. The static success and fail factories build instances through the nested
 * Builder and take their code and default text from ResultEnum: 0 with 成功, or -1 with 失败.
 */
package kd.ebg.receipt.business.receipt.bank.frontProxy;

import kd.ebg.receipt.common.framework.bank.info.EBBankResponse;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BankReceiptResponseEB extends EBBankResponse {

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

	public static BankReceiptResponseEB success() {
		BankReceiptResponseEB bankReceiptResponseEB = BankReceiptResponseEB.builder().code(ResultEnum.SUCCESS.getCode()).message(ResultEnum.SUCCESS.getDesc()).build();
		return bankReceiptResponseEB;
	}

	/**
	 * Attaches the payload as given while keeping code 0 and the message 成功.
	 */
	public static BankReceiptResponseEB success(Object data) {
		BankReceiptResponseEB bankReceiptResponseEB = BankReceiptResponseEB.builder().code(ResultEnum.SUCCESS.getCode()).message(ResultEnum.SUCCESS.getDesc()).data(data).build();
		return bankReceiptResponseEB;
	}

	public static BankReceiptResponseEB fail() {
		BankReceiptResponseEB bankReceiptResponseEB = BankReceiptResponseEB.builder().code(ResultEnum.FAIL.getCode()).message(ResultEnum.FAIL.getDesc()).build();
		return bankReceiptResponseEB;
	}

	/**
	 * Keeps the FAIL code of -1 but replaces the default text with the caller's reason.
	 */
	public static BankReceiptResponseEB fail(String message) {
		BankReceiptResponseEB bankReceiptResponseEB = BankReceiptResponseEB.builder().code(ResultEnum.FAIL.getCode()).message(message).build();
		return bankReceiptResponseEB;
	}

	/**
	 * These code and text pairs feed the factories. Its setters change the shared constant, so a
	 * changed code shows up in every later success or fail call.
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
	 * Fields start at 0 and null, so build() with nothing set gives code 0, the same as SUCCESS,
	 * with no message or data.
	 */
	public static class Builder {
		int code;
		String message;
		Object data;

		/**
		 * The chain methods are package-private, so code outside this package gets instances only
		 * through the static factories or the bean setters.
		 */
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

		public BankReceiptResponseEB build() {
			BankReceiptResponseEB responseEB = new BankReceiptResponseEB();
			responseEB.setCode(code);
			responseEB.setMessage(message);
			responseEB.setData(data);
			return responseEB;
		}
	}
	// endregion 构造器
}
