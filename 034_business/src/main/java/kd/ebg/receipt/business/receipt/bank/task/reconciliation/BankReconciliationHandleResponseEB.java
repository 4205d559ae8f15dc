package kd.ebg.receipt.business.receipt.bank.task.reconciliation;

import kd.ebg.receipt.common.framework.bank.info.EBBankResponse;
import lombok.Getter;
import lombok.Setter;

/**
 * What a reconciliation task handler returns: code 0 with "成功" for success, -1 with "失败" for failure,
 * and the details it produced as data.
 */
@Getter
@Setter
public class BankReconciliationHandleResponseEB extends EBBankResponse {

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

	public static BankReconciliationHandleResponseEB success() {
		BankReconciliationHandleResponseEB responseEB = BankReconciliationHandleResponseEB.builder().code(ResultEnum.SUCCESS.getCode()).message(ResultEnum.SUCCESS.getDesc()).build();
		return responseEB;
	}

	public static BankReconciliationHandleResponseEB success(Object data) {
		BankReconciliationHandleResponseEB responseEB = BankReconciliationHandleResponseEB.builder().code(ResultEnum.SUCCESS.getCode()).message(ResultEnum.SUCCESS.getDesc()).data(data).build();
		return responseEB;
	}

	public static BankReconciliationHandleResponseEB fail() {
		BankReconciliationHandleResponseEB responseEB = BankReconciliationHandleResponseEB.builder().code(ResultEnum.FAIL.getCode()).message(ResultEnum.FAIL.getDesc()).build();
		return responseEB;
	}

	/**
	 * Keeps the failure code -1 but uses the given message instead of "失败"; no data is set.
	 */
	public static BankReconciliationHandleResponseEB fail(String message) {
		BankReconciliationHandleResponseEB responseEB = BankReconciliationHandleResponseEB.builder().code(ResultEnum.FAIL.getCode()).message(message).build();
		return responseEB;
	}

	/**
	 * Enum constants are shared; calling setCode or setDesc alters every later success() or fail()
	 * reply.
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
	 * Only code in this package can call the setter-style methods. Unset fields stay 0 or null, so
	 * builder().build() reports code 0, the success code.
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

		public BankReconciliationHandleResponseEB build() {
			BankReconciliationHandleResponseEB responseEB = new BankReconciliationHandleResponseEB();
			responseEB.setCode(code);
			responseEB.setMessage(message);
			responseEB.setData(data);
			return responseEB;
		}
	}
	// endregion 构造器
}
