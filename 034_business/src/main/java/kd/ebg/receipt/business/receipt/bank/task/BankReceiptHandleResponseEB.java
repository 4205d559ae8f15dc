package kd.ebg.receipt.business.receipt.bank.task;

import kd.ebg.receipt.common.framework.bank.info.EBBankResponse;
import lombok.Getter;
import lombok.Setter;

/**
 * What a receipt task handler returns: code 0 with "成功" for success, -1 with "失败" for failure,
 * and the details it produced as data.
 */
@Getter
@Setter
public class BankReceiptHandleResponseEB extends EBBankResponse {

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

	public static BankReceiptHandleResponseEB success() {
		BankReceiptHandleResponseEB responseEB = BankReceiptHandleResponseEB.builder().code(ResultEnum.SUCCESS.getCode()).message(ResultEnum.SUCCESS.getDesc()).build();
		return responseEB;
	}

	public static BankReceiptHandleResponseEB success(Object data) {
		BankReceiptHandleResponseEB responseEB = BankReceiptHandleResponseEB.builder().code(ResultEnum.SUCCESS.getCode()).message(ResultEnum.SUCCESS.getDesc()).data(data).build();
		return responseEB;
	}

	public static BankReceiptHandleResponseEB fail() {
		BankReceiptHandleResponseEB responseEB = BankReceiptHandleResponseEB.builder().code(ResultEnum.FAIL.getCode()).message(ResultEnum.FAIL.getDesc()).build();
		return responseEB;
	}

	/**
	 * The caller's message replaces the default text; data stays null.
	 */
	public static BankReceiptHandleResponseEB fail(String message) {
		BankReceiptHandleResponseEB responseEB = BankReceiptHandleResponseEB.builder().code(ResultEnum.FAIL.getCode()).message(message).build();
		return responseEB;
	}

	/**
	 * Setters change the shared constants, so any change affects every later success() and fail()
	 * result.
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
	 * Fields left unset build as 0 and null, so an empty builder yields code 0, the success code.
	 * The setter-style methods are package-private.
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

		public BankReceiptHandleResponseEB build() {
			BankReceiptHandleResponseEB responseEB = new BankReceiptHandleResponseEB();
			responseEB.setCode(code);
			responseEB.setMessage(message);
			responseEB.setData(data);
			return responseEB;
		}
	}
	// endregion 构造器
}
