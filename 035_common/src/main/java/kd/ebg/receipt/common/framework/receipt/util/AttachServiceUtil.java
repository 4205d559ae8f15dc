/*
 * Reads attachment service settings from the tenant's system config and uploads a local file
 * through the open API. An upload makes three POSTs in a fixed order on one HttpClient. The first
 * gets an app token from the app id, secret and data center. The second gets an access token from
 * the user and app token, and the third uploads the multipart file with that token. Every response
 * passes through post, which requires a non-empty JSON body.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 平台附件服务的配置（取自当前租户的系统配置 ReceiptSystemProperties）与文件上传。
 * 各接口地址的配置值是相对于 API 地址前缀（cosmic_api_url）的路径，已是完整地址时原样使用。
 */
public class AttachServiceUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AttachServiceUtil.class);

    private static final String ATTACH_FORM_ID = "cas_elecreceipt";

    /**
     * Builds a fresh config on every call with no caching, so one upload reads the system config
     * several times and always sees the latest saved values.
     */
    private static ReceiptSystemProperties getProperties() {
        return EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
    }

    /**
     * 文件上传方式：旧方式、苍穹文件服务、否
     */
    public static String getAttachWay() {
        return getProperties().getUseFileUpload();
    }

    public static boolean isUseOpenApi() {
        // Only the exact text "是" turns this on; "true" does not.
        return "是".equals(getProperties().getIsUseOpenApi());
    }

    public static boolean isSupportFutureDate() {
        String value = getProperties().getSearch_from_future_date();
        // Unlike isUseOpenApi, "true" in any letter case also counts; null gives false.
        return "true".equalsIgnoreCase(value) || "是".equals(value);
    }

    public static String getAttachUrlCangqiong() {
        return toUrl(getProperties().getAttachUrlCangqiong());
    }

    public static String getAppTokenUrlCangqiong() {
        return toUrl(getProperties().getAppTokenUrlCangqiong());
    }

    public static String getAccessTokenUrlCangqiong() {
        return toUrl(getProperties().getAccessTokenUrlCangqiong());
    }

    public static String getAppIdCangqiong() {
        return getProperties().getAppIdCangqiong();
    }

    public static String getAppSecuretCangqiong() {
        return getProperties().getAppSecuretCangqiong();
    }

    public static String getUserCangqiong() {
        return getProperties().getUserCangqiong();
    }

    /**
     * 配置的数据中心ID；未配置时返回null，由调用方改用当前请求的数据中心
     */
    public static String getCosmicAccountId() {
        String accountId = getProperties().getCosmic_account_id();
        // Surrounding whitespace is trimmed, so " 123 " yields "123", and an all-blank value
        // counts as unset.
        return accountId == null || accountId.trim().isEmpty() ? null : accountId.trim();
    }

    /**
     * 通过开放接口把本地文件上传到平台附件服务：取应用token，再取访问token，然后以表单上传文件。
     *
     * @param filePath     本地文件的完整路径
     * @param fileName     文件名
     * @param accNo        账号
     * @param transDateStr 交易日期
     * @return 附件服务返回的文件地址
     */
    public static String uploadFile(String filePath, String fileName, String accNo, String transDateStr) {
        File file = new File(filePath);
        // Checked before any request, so a missing path or a directory fails without fetching
        // tokens.
        if (!file.isFile()) {
            throw new ReceiptException("文件:" + filePath + "不存在");
        }
        // The client is closed when the upload ends. I/O failures are logged and rewrapped, while
        // a ReceiptException thrown inside passes through unchanged.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            String appToken = getAppToken(httpClient);
            String accessToken = getAccessToken(httpClient, appToken);

            String requestUrl = getAttachUrlCangqiong() + "?access_token=" + accessToken
                    + "&&appId=" + getAppIdCangqiong() + "&&fId=" + ATTACH_FORM_ID;
            // 附件服务上的存放路径：账号/日期/文件名
            String path = accNo + "/" + transDateStr + "/" + fileName;
            HttpPost httpPost = new HttpPost(requestUrl);
            // The text part is sent as UTF-8, so non-ASCII characters in the account, date or file
            // name keep their bytes.
            httpPost.setEntity(MultipartEntityBuilder.create()
                    .addBinaryBody("file", file, ContentType.MULTIPART_FORM_DATA, fileName)
                    .addTextBody("url", path, ContentType.create("multipart/form-data", StandardCharsets.UTF_8))
                    .build());
            JSONObject response = post(httpClient, httpPost);
            // Success needs both status "success" and a url; if either is missing, the call fails
            // with the whole response in the message.
            if (!"success".equals(response.getString("status")) || response.getString("url") == null) {
                throw new ReceiptException("文件:" + path + "上传失败,苍穹返回报文:" + response.toJSONString());
            }
            return response.getString("url");
        } catch (IOException e) {
            logger.error("上传文件异常：{}", e.getMessage());
            throw new ReceiptException("上传文件异常：" + e.getMessage(), e);
        }
    }

    /**
     * First step: the app id and secret are exchanged for an app token scoped to the data center
     * chosen by getAccountId.
     */
    private static String getAppToken(CloseableHttpClient httpClient) throws IOException {
        JSONObject request = new JSONObject();
        request.put("appId", getAppIdCangqiong());
        request.put("appSecuret", getAppSecuretCangqiong());
        request.put("accountId", getAccountId());
        return getToken(httpClient, getAppTokenUrlCangqiong(), request, "app_token");
    }

    /**
     * Second step: the app token and the configured user give the access token placed on the
     * upload URL.
     */
    private static String getAccessToken(CloseableHttpClient httpClient, String appToken) throws IOException {
        JSONObject request = new JSONObject();
        request.put("user", getUserCangqiong());
        request.put("apptoken", appToken);
        request.put("accountId", getAccountId());
        return getToken(httpClient, getAccessTokenUrlCangqiong(), request, "access_token");
    }

    /**
     * Shared by both token steps. It posts the JSON body and reads data.<tokenKey>; a missing data
     * object, a missing key or an empty token all throw with the full response.
     */
    private static String getToken(CloseableHttpClient httpClient, String url, JSONObject request, String tokenKey)
            throws IOException {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new StringEntity(request.toJSONString(), ContentType.APPLICATION_JSON));
        JSONObject response = post(httpClient, httpPost);
        JSONObject data = response.getJSONObject("data");
        String token = data == null ? null : data.getString(tokenKey);
        if (token == null || token.isEmpty()) {
            throw new ReceiptException("获取" + tokenKey + "失败,苍穹返回报文:" + response.toJSONString());
        }
        return token;
    }

    /**
     * Closes the response after reading it. The body is read as UTF-8 whatever the HTTP status, so
     * callers judge the result only by its JSON content.
     */
    private static JSONObject post(CloseableHttpClient httpClient, HttpPost httpPost) throws IOException {
        try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
            String result = response.getEntity() == null ? null
                    : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            if (result == null || result.trim().isEmpty()) {
                throw new ReceiptException("请求" + httpPost.getURI().getPath() + "失败,苍穹未返回数据,HTTP状态:"
                        + response.getStatusLine().getStatusCode());
            }
            JSONObject json = JSONObject.parseObject(result);
            if (json == null) {
                throw new ReceiptException("请求" + httpPost.getURI().getPath() + "失败,苍穹返回:" + result);
            }
            return json;
        }
    }

    /**
     * A configured data center wins; otherwise the current request's account id is used.
     */
    private static String getAccountId() {
        String accountId = getCosmicAccountId();
        return accountId != null ? accountId : RequestContext.get().getAccountId();
    }

    /**
     * 相对路径拼在 API 地址前缀之后
     */
    private static String toUrl(String path) {
        // A null path stays null, an absolute http(s) address is kept, and with no prefix
        // configured the path is returned unchanged.
        if (path == null) {
            return null;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String prefix = getProperties().getCosmicApiUrl();
        if (prefix == null) {
            return path;
        }
        // Exactly one slash ends up between prefix and path: "p/" with "/x", "p" with "x", and
        // "p/" with "x" all give "p/x".
        if (prefix.endsWith("/") && path.startsWith("/")) {
            return prefix + path.substring(1);
        }
        if (!prefix.endsWith("/") && !path.startsWith("/")) {
            return prefix + "/" + path;
        }
        return prefix + path;
    }
}
