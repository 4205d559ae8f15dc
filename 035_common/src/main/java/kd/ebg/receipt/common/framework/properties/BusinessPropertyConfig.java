/*
 * Declares the common business settings as static PropertyConfigItem constants. Each is built with
 * a key, a Chinese label and description, string defaults, optional choice lists, a group name
 * from BusinessPropertyConfigType and input limits. Separate String constants hold many of the
 * keys, and several items take their key from them. getAllPropertyConfigItems returns all eighteen
 * items under the id "common_business". Two static helpers read current values straight from the
 * static items, so callers need no bean instance.
 */
package kd.ebg.receipt.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Marked as a Spring bean so the configuration can be injected as a PropertyConfig.
 */
@Component
public class BusinessPropertyConfig implements PropertyConfig {

    /**
     * Package-private, unlike the other items, so code outside the package reads it only through
     * getTodayDetailLimitTime. Labels line up with values by position: "关闭" (off) pairs with "0"
     * and "30分钟" with "30", which is also the default. No type is set, so no group is attached.
     */
    static final PropertyConfigItem TODAY_DETAIL_LIMITTIME = PropertyConfigItem.builder()
            .key("today_detail_limitTime")
            .name("当日明细限制查询时间间隔")
            .desc("查询当日明细，通过限制时间间隔控制请求发生频率，减少对前置机资源的占用")
            .defaultValues(Lists.newArrayList("30"))
            .sourceNames(Lists.newArrayList("关闭", "1分钟", "5分钟", "10分钟", "20分钟", "30分钟"))
            .sourceValues(Lists.newArrayList("0", "1", "5", "10", "20", "30"))
            .minValueNum(1)
            .maxValueNum(1)
            .mustInput(true)
            .build();

    /**
     * Default "200" is a string, like every default here; set2Integer marks it as an integer, and
     * no min or max is set.
     */
    public static final PropertyConfigItem QUERY_PAY_COUNT_LIMIT = PropertyConfigItem.builder()
            .key("QUERY_PAY_COUNT_LIMIT")
            .name("付款同步次数最大值")
            .desc("同步次数最大值，当同步次数达到配置的最大值时不再同步该笔付款状态。")
            .defaultValues(Lists.newArrayList("200"))
            .type(BusinessPropertyConfigType.SYNC_PAY_PARAM.getName())
            .set2Integer()
            .build();

    /**
     * trueFalseCN, trueFalseEN and defaultFalse are not declared in this class and no static
     * imports are shown, so they come through PropertyConfig. Labels and stored values therefore
     * come from separate lists.
     */
    public static final PropertyConfigItem PROXY_CERT_CHAIN_SWITCH = PropertyConfigItem.builder()
            .key("PROXY_CERT_CHAIN_SWITCH")
            .name("安全代理自动查找证书链开关")
            .desc("配置为'是'，银企云平台会根据证书链自动寻找验签证书。配置为'否'，银企云平台会默认证书链的第一个证书用作验签")
            .sourceNames(trueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .build();

    /**
     * Renaming one of these changes the stored key of every item built from it.
     */
    public static final String cosmicAppIdKey = "cosmic_app_id";
    public static final String cosmicApiUrlKey = "cosmic_api_url";
    public static final String cosmicAppSecuretKey = "cosmic_app_securet";
    public static final String cosmicUserNameKey = "cosmic_user_name";
    public static final String cosmicAccountIdKey = "cosmic_account_id";
    public static final String receiptFileUploadWayKey = "receipt_file_upload_way";

    public static final String isUseOpenApiKey = "isUseOpenApi";
    public static final String isOnlyBySyncRecordKey = "isOnlyBySyncRecord";
    public static final String retryingNumKey = "retryingNum";
    public static final String retryingDayKey = "retryingDay";

    public static final String receiptAlertWayKey = "receiptAlert";
    public static final String receiptMobileKey = "receiptMobile";
    public static final String receiptEmailKey = "receiptEmail";

    public static final String connectMonitorTimeKey = "connect_monitor_time";  // 连通监控间隔
    public static final String defectMonitorDayKey = "defect_monitor_day";  // 缺陷监控天数
    public static final String defectMonitorTimeKey = "defect_monitor_time";  // 缺陷监控时间间隔

    /**
     * Unlike PROXY_CERT_CHAIN_SWITCH, the stored values are the Chinese words "是" and "否"
     * themselves, with "是" as the default, not trueFalseEN values.
     */
    public static final PropertyConfigItem isUseOpenApi =PropertyConfigItem.builder()
            .key(isUseOpenApiKey)
            .name("是否调用微服务")
            .defaultValues(Lists.newArrayList("是"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .sourceValues(Lists.newArrayList("是", "否"))
            .sourceNames(Lists.newArrayList("是", "否"))
            .mustInput(true)
            .readonly(false)
            .build();

    /**
     * Readonly with no choice lists, so the default label is its only value source here.
     */
    public static final PropertyConfigItem receiptFileUploadWay = PropertyConfigItem.builder()
            .key(receiptFileUploadWayKey)
            .name("回单文件上传方式")
            .defaultValues(Lists.newArrayList("苍穹文件服务"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .mustInput(true)
            .readonly(true)
            .build();

    /**
     * This item and the four after it set no default, no mustInput and no bounds. Only their type
     * groups them with the upload settings.
     */
    public static final PropertyConfigItem cosmicAppId = PropertyConfigItem.builder()
            .key(cosmicAppIdKey)
            .name("开放平台认证系统编码")
            .desc("请先在【开发服务云】->【开放平台】->【第三方应用】中创建一条回单文件上传应用")
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    public static final PropertyConfigItem cosmicUserName = PropertyConfigItem.builder()
            .key(cosmicUserNameKey)
            .desc("仅支持手机号")
            .name("苍穹开放平台登录用户")
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    public static final PropertyConfigItem cosmicApiUrl = PropertyConfigItem.builder()
            .key(cosmicApiUrlKey)
            .name("苍穹开放平台api地址")
            .desc("登录苍穹开放平台地址，示例:https://203.0.113.10:1026/ierp")
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    public static final PropertyConfigItem cosmicAccountId = PropertyConfigItem.builder()
            .key(cosmicAccountIdKey)
            .desc("数据中心ID通过苍穹租户详情界面获取，一般为19位的数字字符串，只有对接第三方苍穹平台时需要配置，默认置空。")
            .name("数据中心ID")
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    /**
     * The PASSWORD input type is the only difference in shape from the four items above.
     */
    public static final PropertyConfigItem cosmicAppSecuret = PropertyConfigItem.builder()
            .key(cosmicAppSecuretKey)
            .name("Access Token加密认证密钥")
            .desc("Access Token加密认证密钥")
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .inputType(ConfigInputType.PASSWORD.getInputType())
            .build();


    /**
     * An integer between 1 and 90, default 1. Per its description, only receipt dates within this
     * many days of now get tasks created automatically.
     */
    public static final PropertyConfigItem createTaskPeriod = PropertyConfigItem.builder()
            .key("create_task_period")
            .name("自动创建回单任务天数")
            .desc("设置一个回单日期距离现在的天数。在此时间段内的任务，才会自动创建对应日期的回单任务，默认为1天。请勿随意修改")
            .defaultValues(Lists.newArrayList("1"))
            .type(BusinessPropertyConfigType.RECEIPT_DOWNLOAD_PARAM.getName())
            .mustInput(true)
            .set2Integer()
            .maxValueNum(90)
            .minValueNum(1)
            .readonly(false)
            .build();


    /**
     * An integer with default 180, marked readonly and with no min or max, unlike
     * createTaskPeriod.
     */
    public static final PropertyConfigItem uploadPeriod = PropertyConfigItem.builder()
            .key("upload_period")
            .name("回单文件上传天数")
            .desc("设置一个天数每次执行时检查这天数内的文件是否要上传到附件服务器，默认为180天。请勿随意修改")
            .defaultValues(Lists.newArrayList("180"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .mustInput(true)
            .set2Integer()
            .readonly(true)
            .build();


    /**
     * The description holds two numbered lines joined by "\n". "是" decides by sync records and "否"
     * by transaction details in the database, stored as those Chinese words.
     */
    public static final PropertyConfigItem isOnlyBySyncRecord = PropertyConfigItem.builder()
            .key(isOnlyBySyncRecordKey)
            .name("判断交易明细是否下载是否依靠同步记录")
            .desc("判断交易明细是否下载是否依靠同步记录,默认为是\n" +
                    "1.是的情况下,判断明细是否下载将通过同步记录有无来判断交易明细是否下载\n" +
                    "2.否的情况下,判断明细是否下载将通过数据库中的交易明细有无来判断交易明细是否下载")
            .defaultValues(Lists.newArrayList("是"))
            .type(BusinessPropertyConfigType.RECEIPT_DOWNLOAD_PARAM.getName())
            .sourceValues(Lists.newArrayList("是", "否"))
            .sourceNames(Lists.newArrayList("是", "否"))
            .mustInput(true)
            .readonly(false)
            .build();


    /**
     * Shares its shape with retryingDay: an integer from 0 to 30, default 3. Per its description,
     * this count applies when fewer receipts than details were downloaded.
     */
    public static final PropertyConfigItem retryingNum = PropertyConfigItem.builder()
            .key(retryingNumKey)
            .name("回单推送不全时重置任务次数")
            .desc("如果下载的回单数量小于明细数，回单任务重置的次数，每次间隔按调度周期执行")
            .defaultValues(Lists.newArrayList("3"))
            .type(BusinessPropertyConfigType.RECEIPT_DOWNLOAD_PARAM.getName())
            .mustInput(true)
            .set2Integer()
            .maxValueNum(30)
            .minValueNum(0)
            .readonly(false)
            .build();
    /**
     * Applies when details exist but no receipt does. The task is reset to download failure and
     * retried within this many days.
     */
    public static final PropertyConfigItem retryingDay = PropertyConfigItem.builder()
            .key(retryingDayKey)
            .name("未推送回单时重置任务天数")
            .desc("如果存在交易流水而没有回单的情况，回单任务重置为下载失败，任务天数内会重新下载；")
            .defaultValues(Lists.newArrayList("3"))
            .type(BusinessPropertyConfigType.RECEIPT_DOWNLOAD_PARAM.getName())
            .mustInput(true)
            .set2Integer()
            .maxValueNum(30)
            .minValueNum(0)
            .readonly(false)
            .build();

    /**
     * Stores the codes "mobile" and "email" behind Chinese labels for SMS and mailbox. The default
     * selects mobile.
     */
    public static final PropertyConfigItem receiptAlertWay = PropertyConfigItem.builder()
            .key(receiptAlertWayKey)
            .name("告警方式")
            .defaultValues(Lists.newArrayList("mobile"))
            .type(BusinessPropertyConfigType.RECEIPT_ALERT_PARAM.getName())
            .sourceValues(Lists.newArrayList("mobile", "email"))
            .sourceNames(Lists.newArrayList("手机短信", "邮箱"))
            .mustInput(true)
            .readonly(false)
            .build();

    /**
     * The mobile and email recipient items both use textarea input with maxValueNum 200. Per their
     * descriptions, several entries are separated by semicolons.
     */
    public static final PropertyConfigItem receiptMobile = PropertyConfigItem.builder()
            .key(receiptMobileKey)
            .name("手机号")
            .desc("短信接收人手机号,多个手机号支持通过分号;隔开")
            .defaultValues(Lists.newArrayList(""))
            .type(BusinessPropertyConfigType.RECEIPT_ALERT_PARAM.getName())
            .mustInput(true)
            .inputType(ConfigInputType.TEXTAREA.getInputType())
            .maxValueNum(200)
            .readonly(false)
            .build();

    public static final PropertyConfigItem receiptEmail = PropertyConfigItem.builder()
            .key(receiptEmailKey)
            .name("收件人")
            .desc("收件人邮箱地址,多个邮箱支持通过分号;隔开")
            .defaultValues(Lists.newArrayList(""))
            .type(BusinessPropertyConfigType.RECEIPT_ALERT_PARAM.getName())
            .mustInput(true)
            .readonly(false)
            .inputType(ConfigInputType.TEXTAREA.getInputType())
            .maxValueNum(200)
            .build();

    /**
     * The boolean conversion is done by PropertyConfigItem on the switch's current value.
     */
    public static boolean isCertChain() {
        return PROXY_CERT_CHAIN_SWITCH.getCurrentValueAsBoolean();
    }

    /**
     * Per the choice list above, 0 is the "关闭" (off) choice and the others are minutes.
     */
    public static int getTodayDetailLimitTime(){
        return TODAY_DETAIL_LIMITTIME.getCurrentValueAsInt();
    }


    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Builds a new list on each call. Its order differs from declaration order, for example
        // cosmicApiUrl before cosmicAppId.
        return Lists.newArrayList(TODAY_DETAIL_LIMITTIME, QUERY_PAY_COUNT_LIMIT, PROXY_CERT_CHAIN_SWITCH, isUseOpenApi,receiptFileUploadWay,cosmicApiUrl,cosmicUserName,cosmicAppId,cosmicAppSecuret,isOnlyBySyncRecord,cosmicAccountId,createTaskPeriod,retryingNum,retryingDay,uploadPeriod,receiptAlertWay,receiptEmail,receiptMobile);
    }

    @Override
    public String getPropertyConfigID() {
        // Matches the lowercase form of PropertyName.COMMON_BUSINESS returned by getPropertyName.
        return "common_business";
    }

    @Override
    public PropertyName getPropertyName() {
        return PropertyName.COMMON_BUSINESS;
    }

    @Override
    public String getConfigName() {
        return "业务配置";
    }

    @Override
    public String getConfigDesc() {
        return "通用业务配置";
    }
}
