/*
 * Builds a receipt business-parameter page at runtime from the config items returned by
 * InfoService, loads each tenant's stored values, validates and saves them, and tests a connection
 * to the open platform. getEntityType registers one text property per receipt config item on a
 * clone of the entity type and adds grouped field panels to the container. beforeBindData rebuilds
 * those panels as runtime controls and fills values from the aqap_object_properties rows or from
 * defaults. onGetControl supplies controls for the dynamic keys, and itemClick handles saving and
 * the connection test. The page cache is shared state: "hasAddToContainer" stops panels being
 * added twice, and "password_<key>" entries hold real password values while the model shows a
 * mask.
 */
package kd.ebg.receipt.formplugin.plugin.paramsconfig;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.kingdee.bos.qing.util.CollectionUtils;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FieldsetPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.properties.BusinessPropertyConfigType;
import kd.ebg.receipt.common.framework.properties.ConfigInputType;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.AttachServiceUtil;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.pojo.bizinfo.PropertyConfigInfo;
import kd.ebg.receipt.formplugin.pojo.bizinfo.PropertyConfigItemInfo;
import kd.ebg.receipt.formplugin.service.info.InfoService;
import kd.ebg.receipt.formplugin.util.FieldType;
import kd.ebg.receipt.formplugin.util.FieldUtil;
import kd.ebg.receipt.formplugin.util.StringUtil;
import kd.ebg.receipt.common.core.utils.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class ReceiptBusinessConfigFormPlugin extends AbstractBillPlugIn implements ClickListener {
    EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptBusinessConfigFormPlugin.class);
    /**
     * Key/value store for the parameters: each row is matched by object_id, object_name, attr_key
     * and custom_id (the tenant id), as in delete and the query in beforeBindData.
     */
    private static final String ENTITY_KEY_OBJECT_PROPERTIES = "aqap_object_properties";
    /**
     * Container control that receives the dynamic fieldset panels, both as control metadata in
     * createDynamicPanel and as runtime items in beforeBindData.
     */
    private static final String CONTAINER_KEY_CONTAINER = "conentpanel";
    private InfoService infoService = SpringContextUtil.getBean(InfoService.class);
    /**
     * Mask written into the model in place of a stored password; save and the connection test swap
     * it back for the value held in the page cache.
     */
    private static final String specialCode = "******";
    /**
     * Prefix for page-cache keys; an entry "password_<key>" exists only for items built as
     * password fields, and its presence is what makes beforeBindData mask the loaded value.
     */
    private static final String cacheKeyPre = "password_";

    /**
     * Used as the operation key of the button built in onGetControl, as the control looked up in
     * registerListener, and as an extra property registered only on the entity named
     * "receipt_bank_business".
     */
    private static final String uploadTelnetKey = "upload_telnet";//测试连接key
    private static final String uploadTelnetName = "测试连接";//测试连接名字
    /**
     * Property whose value is compared with "否"; only that value shows the open-platform fields
     * and the test button.
     */
    private static final String isUseOpenApi = "isUseOpenApi"; //是否使用开放平台参数

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Each of the three watched fields triggers the same full visibility refresh, so the order
        // of edits does not matter.
        String fieldKey = e.getProperty().getName();

        if (StringUtils.equals("receipt_file_upload_way", fieldKey)) {
            setFieldShowOrHide();
        }
        if (StringUtils.equals(isUseOpenApi, fieldKey)) {
            setFieldShowOrHide();
        }
        // 回单提醒配置
        if (StringUtils.equals("receiptAlert", fieldKey)) {
            setFieldShowOrHide();
        }
    }

    /**
     * Recomputes visibility from three model values in turn; the open-api block runs after the
     * upload-way block and sets the same five fields either way, so its result is the one that
     * stays visible on screen.
     */
    public void setFieldShowOrHide() {
        // 设置其他参数是否显示
        String uploadWay = "";
        // Any exception, such as when the property is not registered, leaves uploadWay empty, and
        // then neither branch below changes visibility.
        try {
            uploadWay = (String) this.getModel().getValue("receipt_file_upload_way");
        } catch (Exception ignored) {

        }
        // Only these two exact values act; any other upload way leaves the fields as they were.
        if ("苍穹文件服务".equals(uploadWay)) {
            this.getView().setVisible(true,
                    "cosmic_api_url",
                    "cosmic_user_name",
                    "cosmic_app_id",
                    "cosmic_app_securet",
                    "cosmic_account_id");
        } else if ("金蝶云盘".equals(uploadWay)) {
            this.getView().setVisible(false,
                    "cosmic_api_url",
                    "cosmic_app_id",
                    "cosmic_app_securet",
                    "cosmic_user_name",
                    "cosmic_account_id");
        }
        // 是否设置其他参数
        String isUseOpenApiValue = "是";
        try {
            isUseOpenApiValue = (String) this.getModel().getDataEntity().get(isUseOpenApi);
        } catch (Exception ignored) {
        }
        // "baritemap" is the toolbar key that itemClick handles as the connection test, so the
        // button is shown only together with the fields it reads.
        if (Objects.equals(isUseOpenApiValue, "否")) {
            this.getView().setVisible(true,
                    "cosmic_api_url",
                    "cosmic_user_name",
                    "cosmic_app_id",
                    "cosmic_app_securet",
                    "cosmic_account_id",
                    "baritemap");
        } else {
            this.getView().setVisible(false,
                    "cosmic_api_url",
                    "cosmic_user_name",
                    "cosmic_app_id",
                    "cosmic_app_securet",
                    "cosmic_account_id",
                    "baritemap");
        }

        // A failed read keeps "mobile"; a null value, however, fails the comparison below and
        // shows the email field instead.
        String alertWay = "mobile";
        try {
            alertWay = (String) this.getModel().getDataEntity().get("receiptAlert");
        } catch (Exception ignored) {
        }
        if (Objects.equals(alertWay, "mobile")) {
            // Keys are lower-cased with a fixed locale, and itemClick reads the same lower-cased
            // keys, so both places address the same fields.
            this.getView().setVisible(true,
                    "receiptMobile".toLowerCase(Locale.ENGLISH));
            this.getView().setVisible(false,
                    "receiptEmail".toLowerCase(Locale.ENGLISH));
        } else {
            this.getView().setVisible(false,
                    "receiptMobile".toLowerCase(Locale.ENGLISH));
            this.getView().setVisible(true,
                    "receiptEmail".toLowerCase(Locale.ENGLISH));
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        // Runs before the flag below is set, so on the first load this call adds the panels to the
        // container; later calls with false return at once.
        createDynamicPanel(false);
        //代表这个界面字段已经加载
        getPageCache().put("hasAddToContainer", "true");
        // The original type is cloned so the dynamic properties are registered only on the copy
        // handed back through setNewEntityType.
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            // A clone failure stops loading by rethrowing it as a KDException.
            throw new KDException(exp, new ErrorCode("BusinessPropertyConfigPlugin", exp.getMessage()));
        }

        registDynamicProps(newMainType);
        e.setNewEntityType(newMainType);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // With the flag already set, this rebuilds the panel metadata without adding controls
        // again; the runtime items are then appended to the container and indexed so getControl
        // can find them.
        List<FieldsetPanelAp> FieldsetPanelApList = createDynamicPanel(true);
        Container myFldPanel = this.getView().getControl(CONTAINER_KEY_CONTAINER);
        FieldsetPanelApList.stream().forEach(fieldsetPanelAp -> myFldPanel.getItems().addAll(((Container) fieldsetPanelAp.buildRuntimeControl()).getItems()));
        this.getView().createControlIndex(myFldPanel.getItems());

        // Stored values are loaded only when the global config exists; either way visibility is
        // refreshed at the end.
        PropertyConfigInfo propertyConfigInfo = infoService.getCommonBusinessConfig();
        if (propertyConfigInfo != null) {
            // 先加载数据库的
            String customID = RequestContext.get().getTenantId();
            // Rows are matched on config id, object name "receipt" and the current tenant, the
            // same three values save writes.
            QFilter[] filters = new QFilter[]{
                    new QFilter("object_id", "=", propertyConfigInfo.getPropertyConfigID()),
                    new QFilter("object_name", "=", "receipt"),
                    new QFilter("custom_id", "=", customID)
            };
            DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_KEY_OBJECT_PROPERTIES, "attr_key, attr_value", filters);
            if (CollectionUtils.isNotEmpty(datas)) {
                List<PropertyConfigItemInfo> configItemInfoList = propertyConfigInfo.getConfigItems();
                // The map covers all config items, not only the receipt-filtered ones; toMap
                // throws IllegalStateException if two items share a key. Items still in the map
                // after the loop below had no stored value applied.
                Map<String, PropertyConfigItemInfo> configItemInfoListMap = configItemInfoList.stream().collect(Collectors.toMap(PropertyConfigItemInfo::getKey, propertyConfig -> propertyConfig));
                // 加载配置到参数
                datas.stream().forEach(data -> {
                    // For a password item the real value goes into the page cache and the model
                    // gets the mask, so the secret is never put in the form field.
                    String configid = data.getString("attr_key");
                    String value = data.getString("attr_value");
                    String cacheKey = cacheKeyPre + configid;
                    if (this.getView().getPageCache().get(cacheKey) != null) {
                        this.getView().getPageCache().put(cacheKey, value);
                        value = specialCode;
                    }
                    // Setting a key with no registered property throws; the row is skipped and, if
                    // the key is a config item, it stays in the map and may receive its default.
                    try{
                        this.getModel().getDataEntity().set(configid, value);
                        configItemInfoListMap.remove(configid);
                    }catch (Exception e1)
                    {}

                });
                // Items with no stored value get their first default only when their type is one
                // of the three receipt types; other items stay empty.
                for (Map.Entry<String, PropertyConfigItemInfo> entry : configItemInfoListMap.entrySet()) {
                    PropertyConfigItemInfo propertyConfigItemInfo = entry.getValue();
                    if (CollectionUtils.isNotEmpty(propertyConfigItemInfo.getDefaultValues())
                            && Objects.equals(propertyConfigItemInfo.getType(), BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
                    ) {
                        this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(),
                                propertyConfigItemInfo.getDefaultValues().get(0));
                    }
                    if (CollectionUtils.isNotEmpty(propertyConfigItemInfo.getDefaultValues())
                            && Objects.equals(propertyConfigItemInfo.getType(), BusinessPropertyConfigType.RECEIPT_DOWNLOAD_PARAM.getName())
                    ) {
                        this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(),
                                propertyConfigItemInfo.getDefaultValues().get(0));
                    }
                    if (CollectionUtils.isNotEmpty(propertyConfigItemInfo.getDefaultValues())
                            && Objects.equals(propertyConfigItemInfo.getType(), BusinessPropertyConfigType.RECEIPT_ALERT_PARAM.getName())
                    ) {
                        this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(),
                                propertyConfigItemInfo.getDefaultValues().get(0));
                    }
                }
            } else {
                // With no stored rows at all, every receipt item that has defaults gets its first
                // one, e.g. defaults ["7", "30"] set the field to "7".
                getConfigItems().stream().forEach(propertyConfigItemInfo -> {
                    if (CollectionUtils.isNotEmpty(propertyConfigItemInfo.getDefaultValues())) {
                        this.getModel().getDataEntity().set(propertyConfigItemInfo.getKey(),
                                propertyConfigItemInfo.getDefaultValues().get(0));
                    }
                });
            }

        }
        // Runs last so visibility reflects the values just loaded.
        setFieldShowOrHide();
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        // Dynamic fields have no controls in the form metadata, so a TextEdit is created when the
        // requested key equals a config key in lower case.
        List<PropertyConfigItemInfo> configItemInfos = getConfigItems();
        configItemInfos.stream().forEach(propertyConfigItemInfo -> {
            if (StringUtils.equals(propertyConfigItemInfo.getKey().toLowerCase(Locale.ENGLISH), e.getKey())) {
                TextEdit textEdit = new TextEdit();
                textEdit.setKey(propertyConfigItemInfo.getKey());
                textEdit.setView(this.getView());
                e.setControl(textEdit);
            }
        });
        // Any key starting with "btn_" gets a button keyed "btn_upload_telnet" bound to the
        // upload_telnet operation, whatever the rest of the requested key is.
        if (e.getKey().startsWith("btn_")) {
            Button button = new Button();
            button.setKey("btn_" + uploadTelnetKey);
            button.setOperationKey(uploadTelnetKey);
            button.setView(this.getView());
            e.setControl(button);
        }
    }

    /**
     * Fetches the global config on every call, logs all its items, and keeps those whose type maps
     * to "receipt"; returns null when the service returns no config.
     */
    List<PropertyConfigItemInfo> getConfigItems() {
        PropertyConfigInfo propertyConfigInfo = infoService.getCommonBusinessConfig();
        if (propertyConfigInfo != null) {
            logger.info("回单全局配置项：{}",
                    JSONObject.toJSONString(propertyConfigInfo.getConfigItems().toArray()));
            return propertyConfigInfo.getConfigItems()
                    .stream()
                    .filter(c -> "receipt".equals(BusinessPropertyConfigType.getTypeByName(c.getType())))
                    .collect(Collectors.toList());
        }
        return null;
    }

    /**
     * Groups receipt items by type, with a null type counted as "default", and builds one panel
     * per group; e.g. items typed A, A and null give panel "A" with two fields and panel "default"
     * with one. Grouping uses a HashMap, so panel order follows its iteration order, not the item
     * order.
     */
    private List<FieldsetPanelAp> createDynamicPanel(boolean isNeedResult) {
        List<FieldsetPanelAp> result = new ArrayList<>(16);
        String hasAddToContainer = this.getPageCache().get("hasAddToContainer");
        // Called with false once the flag is set, it returns an empty list and builds nothing.
        if (hasAddToContainer != null && !isNeedResult) {
            logger.info("面板已经创建了----->{}-{}", hasAddToContainer, isNeedResult);
            return result;
        }

        List<PropertyConfigItemInfo> configItemInfos = getConfigItems();
        Map<String, List<PropertyConfigItemInfo>> map = Maps.newHashMapWithExpectedSize(8);
        configItemInfos.stream().forEach(propertyConfigItemInfo -> {
            String type = propertyConfigItemInfo.getType() == null ? "default" : propertyConfigItemInfo.getType();
            List<PropertyConfigItemInfo> propertyConfigItemInfos = map.get(type);
            if (propertyConfigItemInfos == null) {
                propertyConfigItemInfos = new ArrayList<>(16);
                map.put(type, propertyConfigItemInfos);
            }
            propertyConfigItemInfos.add(propertyConfigItemInfo);
        });
        Container container = this.getView().getControl(CONTAINER_KEY_CONTAINER);
        logger.info("创建面板开始----->{}", container.toString());
        for (Map.Entry<String, List<PropertyConfigItemInfo>> entry : map.entrySet()) {
            String type = entry.getKey();
            FieldsetPanelAp flex = createFieldsetPanelAp(type);
            addFieldsetPanelApItems(flex, map.get(type));
            // 面板尚未加入容器时才添加控件
            if (hasAddToContainer == null) {
                List<Map<String, Object>> array = new ArrayList<>(16);
                array.add(flex.createControl());
                logger.info("创建面板字段----->{}", array.toArray());
                container.addControls(array);
            }
            result.add(flex);
        }
        return result;
    }

    /**
     * Picks the field kind per item: a combo when it has source names or the SELECT input type,
     * otherwise an integer field with a min/max range, a textarea limited by maxValueNum, or a
     * text field that may be a password.
     */
    public void addFieldsetPanelApItems(FieldsetPanelAp flex, List<PropertyConfigItemInfo> propertyConfigItemInfos) {
        propertyConfigItemInfos.stream().forEach(p -> {
            FieldAp fieldAp;
            // Both negations must hold to leave the combo path, so a SELECT item with no source
            // names still becomes a combo.
            if (!CollectionUtils.isNotEmpty(p.getSourceNames())
                    && !ConfigInputType.SELECT.getInputType().equals(p.getInputType())) {
                if (ConfigInputType.INTEGER.getInputType().equals(p.getInputType())) {
                    fieldAp = FieldUtil.createDynamicFieldBase(p.getName(), p.getKey(), p.isMustInput(), p.isReadonly(), FieldType.INTEGER, p.getDesc());
                    FieldUtil.setIntegerFieldApDataScope(fieldAp, p.getMinValueNum(), p.getMaxValueNum());
                } else if (FieldType.TEXTAREA.getName().equals(p.getInputType())) {
                    // This compares the input type with the FieldType name, not a ConfigInputType
                    // value as the other branches do.
                    fieldAp = FieldUtil.createTextareaField(p.getName(), p.getKey(), p.isMustInput(), p.isReadonly(), p.getMaxValueNum(), p.getDesc());
                } else {
                    //是否为密码类型
                    boolean isPassword = ConfigInputType.PASSWORD.getInputType().equals(p.getInputType());
                    fieldAp = FieldUtil.createTextField(p.getName(), p.getKey(), p.isReadonly(), p.isMustInput(), p.getDesc(), isPassword);
                    if (isPassword) {
                        String cacheKey = cacheKeyPre + p.getKey();
                        // An existing entry is left as it is, so a real password cached during an
                        // earlier build survives the rebuild in beforeBindData.
                        if (this.getView().getPageCache().get(cacheKey) == null) {
                            this.getView().getPageCache().put(cacheKey, "");
                        }
                    }
                }
            } else {
                fieldAp = FieldUtil.createComboField(p.getName(), p.getKey(), p.isReadonly(), p.isMustInput(), p.getDesc(), p.getSourceValues(), p.getSourceNames());
            }
            flex.getItems().add(fieldAp);
        });
    }

    public FieldsetPanelAp createFieldsetPanelAp(String type) {
        FieldsetPanelAp flex = new FieldsetPanelAp();
        flex.setKey(type);
        flex.setCollapsible(true);
        // The "default" group gets a fixed title; other groups take their title from the type's
        // description.
        flex.setName(new LocaleString("default".equals(type) ? "基础参数" : BusinessPropertyConfigType.getDescByName(type)));
        flex.setGrow(1);
        flex.setShrink(0);
        Style style = new Style();
        Border border = new Border();
        border.setTop("10px #E2E7EF solid");
        style.setBorder(border);
        flex.setStyle(style);
        return flex;
    }

    private void registDynamicProps(MainEntityType newMainType) {

        // All dynamic values are registered as text properties, which is why their values are
        // later cast to String.
        getConfigItems().stream().forEach(propertyConfigItemInfo -> {
            TextProp textProp = buildTextPorp(propertyConfigItemInfo.getKey(), propertyConfigItemInfo.getName());
            newMainType.registerSimpleProperty(textProp);
        });
        // Only this entity name gets the extra upload_telnet property.
        if (newMainType.getName().equals("receipt_bank_business")) {
            TextProp textProp = buildTextPorp(uploadTelnetKey, uploadTelnetName);
            newMainType.registerSimpleProperty(textProp);
        }

    }

    private TextProp buildTextPorp(String key, String name) {
        TextProp textProp = new TextProp();
        textProp.setName(key);
        textProp.setDisplayName(new LocaleString(name));
        // dbIgnore keeps these properties out of the bill's own storage; their values are
        // persisted only through save into aqap_object_properties.
        textProp.setDbIgnore(true);
        textProp.setAlias("");
        return textProp;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both controls may be absent on a given page, so each listener is attached only when its
        // control is found.
        Toolbar toolbar = this.getView().getControl("tbmain");
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }
        Button button = this.getView().getControl(uploadTelnetKey);
        if (button != null) {
            button.addClickListener(this);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Save path: checks the task period is present, checks the alert addresses, checks the
        // period range, then replaces each item's stored row.
        if (StringUtils.equals("bar_save_true", evt.getItemKey())) {
            IDataModel model = this.getModel();
            PropertyConfigInfo propertyConfigInfo = infoService.getCommonBusinessConfig();
            String objectName = "receipt";
            List<PropertyConfigItemInfo> configItems = getConfigItems();
            String customID = RequestContext.get().getTenantId();
            //校验自动创建回单任务天数：最大90天
            String createTaskPeriod = (String) model.getValue("create_task_period");
            if (StringUtils.isEmpty(createTaskPeriod)) {
                this.getView().showTipNotification("自动创建回单任务天数不能为空");
                return;
            }

            // 校验手机号/邮箱地址
            String alertWay = "mobile";
            try {
                alertWay = (String) this.getModel().getDataEntity().get("receiptAlert");
            } catch (Exception ignored) {
            }
            if (Objects.equals(alertWay, "mobile")) {
                String mobileStr = (String) model.getValue("receiptMobile".toLowerCase(Locale.ENGLISH));
                if (StringUtils.isNotEmpty(mobileStr)) {
                    // Entries are split on ";"; for "a;b" with b invalid the message names entry
                    // 2. Java's split drops trailing empty entries, so a trailing ";" adds nothing
                    // to check.
                    String[] res = mobileStr.split("\\;");
                    for (int i = 0; i < res.length; i++) {
                        if (!StringUtil.isChinaPhoneLegal(res[i])) {
                            this.getView().showErrorNotification("第" + (i + 1) + "个手机号不正确，请录入正确的手机号");
                            return;
                        }
                    }
                }
            } else {
                String emailStr = (String) model.getValue("receiptEmail".toLowerCase(Locale.ENGLISH));
                if (StringUtils.isNotEmpty(emailStr)) {
                    String[] res = emailStr.split("\\;");
                    for (int i = 0; i < res.length; i++) {
                        if (!StringUtil.isEmail(res[i])) {
                            this.getView().showErrorNotification("第" + (i + 1) + "个邮箱地址不正确，请录入正确的邮箱地址");
                            return;
                        }
                    }
                }
            }
            try {
                // Accepts 1 to 90; "0" and "91" fail the range check, and "abc" or " 30" (parseInt
                // does not trim) throw and get the same message.
                int createTaskPeriodInt = Integer.parseInt(createTaskPeriod);
                if (createTaskPeriodInt < 1 || createTaskPeriodInt > 90) {
                    this.getView().showTipNotification("自动创建回单任务天数必须填写大于0并且小于等于90的正整数");
                    return;
                }
            } catch (Exception e) {
                this.getView().showTipNotification("自动创建回单任务天数必须填写大于0并且小于等于90的正整数");
                return;
            }
            // 保存
            for (PropertyConfigItemInfo configItemInfo : configItems) {
                delete(propertyConfigInfo.getPropertyConfigID(), objectName, configItemInfo.getKey());
                String value = (String) model.getValue(configItemInfo.getKey());
                OperationResult saveResult = save(configItemInfo, propertyConfigInfo.getPropertyConfigID(), objectName, value, customID);
                if (saveResult == null || !saveResult.isSuccess()) {
                    this.getView().showErrorNotification("保存失败");
                    return;
                }
            }
            this.getView().showSuccessNotification("保存成功");
        }
        // Connection test: all four fields must be non-empty, then an app token is fetched and
        // exchanged for an access token; the access token itself is discarded, so success means
        // both calls returned a non-empty token.
        if (StringUtils.equals("baritemap", evt.getItemKey())) {
            String uploadUrl = "";
            String appId = "";
            String appSecuretKey = "";
            String userName = "";
            try {
                uploadUrl = (String) this.getModel().getValue("cosmic_api_url");
                appId = (String) this.getModel().getValue("cosmic_app_id");
                appSecuretKey = (String) this.getModel().getValue("cosmic_app_securet");
                userName = (String) this.getModel().getValue("cosmic_user_name");

            } catch (Exception ex) {
                // A read failure is only logged; the fields then stay empty and the checks below
                // report the first missing one.
                logger.error("测试上传连接获得ip或端口报错", ex);
            }
            if (StringUtil.isNullOrEmpty(uploadUrl)) {
                this.getView().showTipNotification("测试连接失败，未配置苍穹开放平台api地址");
                return;
            }
            if (StringUtil.isNullOrEmpty(appId)) {
                this.getView().showTipNotification("测试连接失败，未配置苍穹开放平台appId");
                return;
            }
            if (StringUtil.isNullOrEmpty(appSecuretKey)) {
                this.getView().showTipNotification("测试连接失败，未配置苍穹开放平台系统密码");
                return;
            }
            if (StringUtil.isNullOrEmpty(userName)) {
                this.getView().showTipNotification("测试连接失败，未配置苍穹开放平台登录用户名");
                return;
            }

            String customNo = RequestContext.get().getTenantId();
            // Sets the tenant on EBContext before the token calls, which may rely on it.
            EBContext.setContext(EBContext.builder().customID(customNo).build());
            if (Objects.equals(appSecuretKey, specialCode)) {
                // The cache key is cacheKeyPre plus this field's key, so the masked secret is
                // replaced by the real value loaded in beforeBindData.
                appSecuretKey = this.getView().getPageCache().get("password_cosmic_app_securet");
            }
            String appToken = "";
            try {
                appToken = getAppToken(customNo, appId, appSecuretKey);
            } catch (Exception e) {
                this.getView().showTipNotification("测试连接失败！错误信息：" + e.getMessage());
                return;
            }
            try {
                if (StringUtil.isNullOrEmpty(appToken)) {
                    this.getView().showTipNotification("测试连接失败！获取appToken失败");
                    return;
                }
                getAccessToken(customNo, appToken, userName);
            } catch (Exception e) {
                this.getView().showTipNotification("测试连接失败！错误信息：" + e.getMessage());
                return;
            }
            this.getView().showSuccessNotification("测试连接成功！");
        }
    }

    /**
     * Posts {user, apptoken, accountId} as UTF-8 JSON and returns data.access_token; accountId
     * comes from AttachServiceUtil and falls back to the request context when that is null. Every
     * failure, including the ReceiptExceptions thrown inside, is rethrown wrapped with a prefix.
     */
    private String getAccessToken(String customNo, String appToken, String userName) {
        //发送请求，获取AccessToken
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(AttachServiceUtil.getAccessTokenUrlCangqiong());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user", userName);
            jsonObject.put("apptoken", appToken);
            String accountId = AttachServiceUtil.getCosmicAccountId();
            if (Objects.nonNull(accountId)) {
                jsonObject.put("accountId", accountId);
            } else {
                jsonObject.put("accountId", RequestContext.get().getAccountId());
            }

            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            entity.setContentType("application/json;charset=UTF-8");
            httpPost.setEntity(entity);

            logger.info("发送请求获取AccessToken：" + httpPost.getURI());
            HttpResponse response = httpClient.execute(httpPost);
            String result = EntityUtils.toString(response.getEntity());

            logger.info("获取AccessToken响应报文：" + result);

            //获取access_token
            JSONObject responseJson = JSONObject.parseObject(result);
            JSONObject data = (JSONObject) responseJson.get("data");
            // A reply without a "data" object is reported with the whole response text.
            if (data == null) {
                throw new ReceiptException("苍穹返回报文:" + result);
            }
            // A missing access_token makes toString throw a NullPointerException, which the catch
            // below wraps like any other failure.
            String accessToken = data.get("access_token").toString();
            if (StringUtils.isEmpty(accessToken)) {
                throw new ReceiptException("苍穹返回报文:" + result);
            }
            return accessToken;
        } catch (Exception e) {
            throw new ReceiptException("获取AccessToken-苍穹返回错误：" + e.getMessage(), e);
        }
    }

    /**
     * Same flow as getAccessToken: posts {appId, appSecuret, accountId} and returns
     * data.app_token, wrapping every failure in a ReceiptException.
     */
    private String getAppToken(String customNo, String appID, String appSecuret) {
        //发送请求，获取AppToken
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(AttachServiceUtil.getAppTokenUrlCangqiong());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", appID);
            jsonObject.put("appSecuret", appSecuret);
            String accountId = AttachServiceUtil.getCosmicAccountId();
            if (Objects.nonNull(accountId)) {
                jsonObject.put("accountId", accountId);
            } else {
                jsonObject.put("accountId", RequestContext.get().getAccountId());
            }
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            entity.setContentType("application/json;charset=UTF-8");
            httpPost.setEntity(entity);
            logger.info("发送请求获取AppToken：{}", httpPost.getURI());
            HttpResponse response = httpClient.execute(httpPost);
            String result = EntityUtils.toString(response.getEntity());
            logger.info("获取AppToken响应报文：" + result);

            //获取app_token
            JSONObject responseJson = JSONObject.parseObject(result);
            JSONObject data = (JSONObject) responseJson.get("data");
            if (data == null) {
                throw new ReceiptException("苍穹返回报文:" + result);
            }
            // A missing app_token throws here and is wrapped by the catch below.
            String appToken = data.get("app_token").toString();
            if (StringUtils.isEmpty(appToken)) {
                throw new ReceiptException("苍穹返回报文:" + result);
            }
            return appToken;

        } catch (Exception e) {
            throw new ReceiptException("获取AppToken-苍穹返回错误：" + e.getMessage(), e);
        }
    }


    /**
     * Removes the current tenant's row for one key, taking the tenant from the request context
     * rather than a parameter.
     */
    void delete(String objectId, String objectName, String attr_key) {
        QFilter[] qFilters = new QFilter[]{
                new QFilter("object_id", "=", objectId),
                new QFilter("object_name", "=", objectName),
                new QFilter("attr_key", "=", attr_key),
                new QFilter("custom_id", "=", RequestContext.get().getTenantId())
        };
        DeleteServiceHelper.delete(ENTITY_KEY_OBJECT_PROPERTIES, qFilters);
    }

    /**
     * Builds one new row per call; a password item whose value is still the mask gets the cached
     * real value instead, e.g. model "******" with a cached secret saves the secret, while a newly
     * typed password is saved as typed.
     */
    OperationResult save(PropertyConfigItemInfo configItemInfo, String objectId, String objectName, String value, String customID) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        if (ConfigInputType.PASSWORD.getInputType().equals(configItemInfo.getInputType())
                && this.getView().getPageCache().get(cacheKeyPre + configItemInfo.getKey()) != null && Objects.equals(specialCode, value)) {
            value = this.getView().getPageCache().get(cacheKeyPre + configItemInfo.getKey());
        }
        dataEntity.set("attr_key", configItemInfo.getKey());
        dataEntity.set("attr_value", value);
        dataEntity.set("object_id", objectId);
        dataEntity.set("object_name", objectName);
        dataEntity.set("custom_id", customID);
        OperationResult result = SaveServiceHelper.saveOperate(ENTITY_KEY_OBJECT_PROPERTIES, new DynamicObject[]{dataEntity}, OperateOption.create());
        return result;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Both the close check and the model's changed flag are cleared, so closing never asks
        // about unsaved changes, even if the save button was not used.
        e.setCheckDataChange(false);
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

}
