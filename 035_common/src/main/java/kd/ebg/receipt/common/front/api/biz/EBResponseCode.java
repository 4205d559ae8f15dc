/*
 * Enumerates the front API's response outcomes. Each value pairs a short machine-readable code
 * with a readable message: one success value and four error kinds (security, microservice call,
 * business, pre-processing).
 */
package kd.ebg.receipt.common.front.api.biz;

public enum EBResponseCode {
    BIZ_SUCCESS("success","业务处理成功"),
    SECURITY_ERROR("security_error","安全组件异常"),
    DUBBO_ERROR("dubbo_error","微服务调用异常"),
    BIZ_ERROR("biz_error", "业务处理异常"),
    BASE_ERROR("base_error", "前置处理异常");

    private String responseCode;

    private String responseMessage;

    EBResponseCode(String code, String message) {
        responseCode = code;
        responseMessage = message;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
