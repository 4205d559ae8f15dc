/*
 * Holds the receipt module's system-wide settings as one plain bean. Each field carries an
 * EBConfigMark that gives its configuration key, display label, input type, option list, default
 * text and visibility. The class-level EBConfigMarkType files all of them under the SYSTEM config
 * type. Whatever reads these annotations fills the fields through the setters, and the rest of the
 * code reads them through the getters. No method holds logic or checks values, so the option text
 * and the ranges written in each desc are the only constraints the code states.
 */
package kd.ebg.receipt.common.framework.receipt.bank;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * Groups every field below under the SYSTEM config type with the bank version ID "ReceiptSystem",
 * so these settings belong to the system as a whole rather than to one bank.
 */
@EBConfigMarkType(configType= ConfigType.SYSTEM, bankVersionID = "ReceiptSystem")
public class ReceiptSystemProperties {
    /**
     * Offers three option strings: a legacy mode that needs a separate file server fed by a
     * scheduled upload over a date range, the platform file service, or off. The default is the
     * second. The getter returns the chosen text itself, so callers compare against these exact
     * strings.
     */
    @EBConfigMark(name = "receipt_file_upload_way",
            configName = "启用文件上传功能",
            dataType = ConfigDataType.OPTON,
            optionValues = {"旧方式", "苍穹文件服务", "否"},
            defaultValue = "苍穹文件服务",
            desc = "1.旧方式需要搭建文件服务器，通过调度将指定日期范围内回单文件，上传到文件服务器;2.苍穹文件服务需要依赖苍穹服务",
            required = true,
            returnTip = "保存后到模块管理页面控制启停。")
    private String useFileUpload;

    /**
     * This field and the connection fields after it use readonly = "hide", so they hold values
     * that are not meant to be shown to the user. Together they carry the app credentials and
     * endpoints used for the platform's open API.
     */
    @EBConfigMark(name = "cosmic_app_id", defaultValue = "app_id_placeholder", configName = "填写苍穹开放平台的appId", desc = "appId", readonly = "hide")
    private String appIdCangqiong;
    @EBConfigMark(name = "cosmic_api_url" , defaultValue = "http://127.0.0.1:8080/ierp", configName = "填写苍穹开放平台的API地址", desc = "appId", readonly = "hide")
    private String cosmicApiUrl;
    /**
     * PASSWORD as the data type marks the app secret as a masked input, unlike the plain text
     * fields around it.
     */
    @EBConfigMark(name = "cosmic_app_securet", defaultValue = "app_secret_placeholder", dataType = ConfigDataType.PASSWORD, configName = "填写苍穹开放平台的appSecuret", desc = "appSecuret", readonly = "hide")
    private String appSecuretCangqiong;
    @EBConfigMark(name = "cosmic_user_name", defaultValue = "13800000000", configName = "填写苍穹的登录用户名", desc = "登录用户名", readonly = "hide")
    private String userCangqiong;
    /**
     * This field and the next two have no name attribute, unlike every other field here. Their
     * desc shows each value as a path appended after the API address prefix.
     */
    @EBConfigMark(defaultValue = "/api/getAppToken.do", configName = "填写苍穹获取应用token的地址", desc = "[api访问地址前缀] /api/getAppToken.do", readonly = "hide")
    private String appTokenUrlCangqiong;
    @EBConfigMark(defaultValue = "/api/login.do", configName = "填写苍穹登录获取access_token的地址", desc = "[api访问地址前缀] /api/login.do", readonly = "hide")
    private String accessTokenUrlCangqiong;
    @EBConfigMark(defaultValue = "/attachment/upload.do", configName = "填写苍穹文件服务的地址", desc = "[api访问地址前缀] /attachment/upload.do", readonly = "hide")
    private String attachUrlCangqiong;
    @EBConfigMark(name = "cosmic_account_id", defaultValue = "", configName = "数据中心ID", desc = "数据中心", readonly = "hide")
    private String cosmic_account_id;
    /**
     * The initializer repeats the annotation default, so an instance that never receives loaded
     * values still holds it. Being an Integer, it can also hold null if null is passed to the
     * setter.
     */
    @EBConfigMark(name = "connect_monitor_time", defaultValue = "20100", configName = "连接预警时间", required = true , dataType = ConfigDataType.TEXT, desc = "",readonly = "hide")
    private Integer connect_monitor_time=20100;
    /**
     * checkExp accepts only positive integers without a leading zero: "180" matches, while "0" and
     * "07" do not. The field has no initializer, so a freshly built object holds 0 until
     * setUploadPeriod runs.
     */
    @EBConfigMark(name = "upload_period", dataType = ConfigDataType.TEXT,
            configName = "文件上传每次检查几天内的文件",
            checkExp = "^[1-9]\\d*$", defaultValue = "180",
            desc = "设置一个天数每次执行时检查这天数内的文件是否要上传到附件服务器，默认为180天。请勿修改。",
            required = true, readonly = "hide")
    private int uploadPeriod;

    /**
     * A yes/no option stored as its display text, defaulting to yes. Callers must test the
     * returned string rather than a boolean.
     */
    @EBConfigMark(name = "isUseOpenApi", defaultValue = "是",  required = true, configName = "是否使用微服务上传" ,dataType = ConfigDataType.OPTON,optionValues = {"是", "否"},
            desc = "是否使用微服务上传,默认为是", returnTip = "保存后到模块管理页面控制启停。")
    private String isUseOpenApi;


    /**
     * Same yes/no text pattern as above. Per its label, it decides whether the download of
     * transaction details depends on sync records.
     */
    @EBConfigMark(name = "isOnlyBySyncRecord", defaultValue = "是",  required = true, configName = "判断交易明细是否下载是否依靠同步记录" ,dataType = ConfigDataType.OPTON,optionValues = {"是", "否"},
            desc = "判断交易明细是否下载是否依靠同步记录,默认为是", returnTip = "保存后到模块管理页面控制启停。")
    private String isOnlyBySyncRecord;

    /**
     * Counts days back from now. Only receipt dates that fall inside this window get history
     * receipt tasks created automatically. The default of 1 is mirrored in the initializer.
     */
    @EBConfigMark(name = "create_task_period",  dataType = ConfigDataType.TEXT,readonly = "hide",  required = true,
            configName = "历史回单任务自动创建周期",defaultValue = "1",desc = "设置一个回单日期距离现在的天数。在此时间段内的任务，才会自动创建对应日期的回单任务，默认为1天。请勿随意修改" )
    private int createTaskPeriod = 1;

    /**
     * No dataType is given, and the default is the text "false" while desc speaks of a yes/no
     * choice. Its desc asks that future-date queries of details and receipts stay off in
     * production.
     */
    @EBConfigMark(name = "search_from_future_date",
                    configName = "回单及明细是否支持未来日期查询",
                    defaultValue = "false",
                    desc = "参数选择为是时，支持查询未来日期的交易明细和电子回单，保存后生效，正式环境请务必选择为否。", readonly = "hide")
    private String search_from_future_date;




    /**
     * Sets how many times a receipt task is reset when fewer receipts than detail records were
     * downloaded. Resets run one schedule period apart. Desc gives a range of 0 to 30, where 0
     * turns this completeness check off.
     */
    @EBConfigMark(name = "retryingNum", dataType = ConfigDataType.TEXT,
            configName = "回单推送不全时重置任务次数",
            defaultValue = "3",
            desc = "默认3次，配置范围0-30,0表示不重置，相当于回单数完整度检查开关为关闭状态，tips说明：如果下载的回单数量小于明细数，回单任务重置的次数，每次间隔按调度周期执行",
            required = true, readonly = "hide")
    private int retryingNum = 3;

    /**
     * Sets the number of days during which a task that has transactions but no receipts is reset
     * to download-failed and fetched again. As above, 0 disables this and desc caps it at 30.
     */
    @EBConfigMark(name = "retryingDay", dataType = ConfigDataType.TEXT,
            configName = "未推送回单时重置任务天数",
            defaultValue = "3",
            desc = "默认3天，配置范围0-30,0表示不重置，相当于回单任务失败自动重新下载开关为关闭状态，tips说明：如果存在交易流水而没有回单的情况，回单任务重置为下载失败，任务天数内会重新下载；",
            required = true, readonly = "hide")
    private int retryingDay = 3;
    /**
     * The two options, mobile and email, match the receiptMobile and receiptEmail fields that
     * follow. Both of those are marked required, each with an empty default.
     */
    @EBConfigMark(name = "receiptAlert",
            dataType = ConfigDataType.OPTON,
            configName = "告警方式",
            optionValues = {"mobile", "email"},
            defaultValue = "mobile",
            desc = "",
            required = true,
            returnTip = "保存后到模块管理页面控制启停。")
    private String receiptAlertWay;
    @EBConfigMark(name = "receiptMobile",
            dataType = ConfigDataType.TEXT,
            configName = "手机号",
            defaultValue = "",
            desc = "",
            required = true, readonly = "hide")
    private String receiptMobile;

    @EBConfigMark(name = "receiptEmail",
            dataType = ConfigDataType.TEXT,
            configName = "邮箱",
            defaultValue = "",
            desc = "",
            required = true, readonly = "hide")
    private String receiptEmail;



    /**
     * The initializer mirrors the annotation default of 4, like the other Integer monitor fields.
     */
    @EBConfigMark(name = "defect_monitor_day",
            configName = "回单缺失监控调度执行日期",
            dataType = ConfigDataType.TEXT,
            defaultValue = "4",
            desc = "",
            required = true, readonly = "hide")
    private Integer defect_monitor_day=4;

    @EBConfigMark(name = "defect_monitor_time",defaultValue = "20100",
            configName = "回单缺失监控调度执行时间",
            dataType = ConfigDataType.TEXT,
            desc = "",
            required = true, readonly = "hide")
    private Integer defect_monitor_time=20100;

    /**
     * The accessors only read and write fields. Integer-typed getters can return null after a null
     * is set, while int-typed ones cannot.
     */
    public Integer getConnect_monitor_time() {
        return connect_monitor_time;
    }

    public void setConnect_monitor_time(Integer connect_monitor_time) {
        this.connect_monitor_time = connect_monitor_time;
    }

    public int getCreateTaskPeriod() {
        return createTaskPeriod;
    }

    public void setCreateTaskPeriod(int createTaskPeriod) {
        this.createTaskPeriod = createTaskPeriod;
    }

    public String getUseFileUpload() {
        return useFileUpload;
    }

    public void setUseFileUpload(String useFileUpload) {
        this.useFileUpload = useFileUpload;
    }

    public String getAppTokenUrlCangqiong() {
        return appTokenUrlCangqiong;
    }

    public void setAppTokenUrlCangqiong(String appTokenUrlCangqiong) {
        this.appTokenUrlCangqiong = appTokenUrlCangqiong;
    }

    public String getAccessTokenUrlCangqiong() {
        return accessTokenUrlCangqiong;
    }

    public String getAttachUrlCangqiong() {
        return attachUrlCangqiong;
    }

    public void setAttachUrlCangqiong(String attachUrlCangqiong) {
        this.attachUrlCangqiong = attachUrlCangqiong;
    }

    public String getAppIdCangqiong() {
        return appIdCangqiong;
    }

    public void setAppIdCangqiong(String appIdCangqiong) {
        this.appIdCangqiong = appIdCangqiong;
    }

    public String getCosmicApiUrl() {
        return cosmicApiUrl;
    }

    public void setCosmicApiUrl(String cosmicApiUrl) {
        this.cosmicApiUrl = cosmicApiUrl;
    }

    public String getAppSecuretCangqiong() {
        return appSecuretCangqiong;
    }

    public void setAppSecuretCangqiong(String appSecuretCangqiong) {
        this.appSecuretCangqiong = appSecuretCangqiong;
    }

    public String getUserCangqiong() {
        return userCangqiong;
    }

    public void setUserCangqiong(String userCangqiong) {
        this.userCangqiong = userCangqiong;
    }

    /**
     * Returns 0 rather than the annotation default of 180 if the setter was never called.
     */
    public int getUploadPeriod() {
        return uploadPeriod;
    }

    public void setUploadPeriod(int uploadPeriod) {
        this.uploadPeriod = uploadPeriod;
    }

    public String getCosmic_account_id() {
        return cosmic_account_id;
    }

    public void setCosmic_account_id(String cosmic_account_id) {
        this.cosmic_account_id = cosmic_account_id;
    }

    /**
     * Returns the raw stored text, such as "false", so any check on it is a string comparison.
     */
    public String getSearch_from_future_date() {
        return search_from_future_date;
    }

    public void setSearch_from_future_date(String search_from_future_date) {
        this.search_from_future_date = search_from_future_date;
    }

    public String getIsUseOpenApi() {
        return isUseOpenApi;
    }

    public void setIsUseOpenApi(String isUseOpenApi) {
        this.isUseOpenApi = isUseOpenApi;
    }

    /**
     * The 0 to 30 range in the annotation desc is not enforced here, so any int passes through the
     * setter unchanged.
     */
    public int getRetryingNum() {
        return retryingNum;
    }

    public void setRetryingNum(int retryingNum) {
        this.retryingNum = retryingNum;
    }

    public int getRetryingDay() {
        return retryingDay;
    }

    public void setRetryingDay(int retryingDay) {
        this.retryingDay = retryingDay;
    }

    public String getReceiptAlertWay() {
        return receiptAlertWay;
    }

    public void setReceiptAlertWay(String receiptAlertWay) {
        this.receiptAlertWay = receiptAlertWay;
    }

    public void setAccessTokenUrlCangqiong(String accessTokenUrlCangqiong) {
        this.accessTokenUrlCangqiong = accessTokenUrlCangqiong;
    }

    public String getReceiptMobile() {
        return receiptMobile;
    }

    public void setReceiptMobile(String receiptMobile) {
        this.receiptMobile = receiptMobile;
    }

    public String getReceiptEmail() {
        return receiptEmail;
    }

    public void setReceiptEmail(String receiptEmail) {
        this.receiptEmail = receiptEmail;
    }


    public Integer getDefect_monitor_day() {
        return defect_monitor_day;
    }

    public void setDefect_monitor_day(Integer defect_monitor_day) {
        this.defect_monitor_day = defect_monitor_day;
    }

    public Integer getDefect_monitor_time() {
        return defect_monitor_time;
    }

    public void setDefect_monitor_time(Integer defect_monitor_time) {
        this.defect_monitor_time = defect_monitor_time;
    }

    public String getIsOnlyBySyncRecord() {
        return isOnlyBySyncRecord;
    }

    public void setIsOnlyBySyncRecord(String isOnlyBySyncRecord) {
        this.isOnlyBySyncRecord = isOnlyBySyncRecord;
    }
}
