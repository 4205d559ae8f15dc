/*
 * Creates config objects by reflection from stored key/value settings. Both build paths collect
 * values into one map, where later sources overwrite earlier ones. Version-level settings come
 * first, then either the common business settings for system configs or the front-end machine's
 * settings. build then sets every marked instance field, including inherited ones, from the map or
 * its default. Nothing is cached, so each call queries storage again.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.exception.ConfigUnhandleException;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;
import kd.ebg.receipt.common.framework.receipt.reflect.FieldOperateFactory;
import kd.ebg.receipt.common.model.receipt.EBConfig;
import kd.ebg.receipt.common.model.repository.receipt.EBConfigRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 按保存的配置构建 {@link EBConfigMarkType} 配置类的实例。
 * 每个 {@link EBConfigMark} 字段的键为 name()，为空时取字段名；取当前租户保存的非空配置值，没有时取 defaultValue，
 * 经 {@link FieldOperateFactory#setFieldValue} 转换后赋值。
 * <ul>
 * <li>系统配置（SYSTEM）：版本号为 bankVersionID（如 ReceiptSystem）、不属于前置机的配置，再由业务参数界面保存的
 * 通用业务配置（aqap_object_properties，对象 common_business）覆盖。</li>
 * <li>其他配置：先取该配置类版本号下不属于前置机的配置，再由前置机的配置覆盖。</li>
 * </ul>
 * 每次构建都重新读取，配置修改后立即生效。
 */
public class EBConfigBuilder {

    private static final EBConfigBuilder INSTANCE = new EBConfigBuilder();

    private EBConfigBuilder() {
    }

    public static EBConfigBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * 系统配置，或当前上下文前置机的配置（上下文中没有前置机时为版本的配置）
     */
    public <T> T buildConfig(Class<T> clazz) {
        EBContext context = EBContext.getContext();
        // With no context there is no front-end machine, so only version-level values are merged.
        String bankLoginId = context == null ? null : context.getBankLoginID();
        return buildConfig(clazz, bankLoginId);
    }

    /**
     * 指定前置机的配置；系统配置不区分前置机
     */
    public <T> T buildConfig(Class<T> clazz, String bankLoginId) {
        EBConfigMarkType markType = getMarkType(clazz);
        String customNo = getCustomNo();
        Map<String, String> values = new HashMap<>(32);
        // An empty version id (no mark value and no context) skips the version query, while a
        // front-end machine may still supply values.
        String bankVersionId = getBankVersionId(markType);
        if (!isEmpty(bankVersionId)) {
            putAll(values, getRepository().findByCustomNoAndBankVersionID(customNo, bankVersionId));
        }
        // System configs never read front-end machine values, even when bankLoginId is given.
        if (isSystem(markType)) {
            putCommonBusiness(values, customNo);
        } else if (!isEmpty(bankLoginId)) {
            // Merged last, so a key set on both the version and the machine takes the machine's
            // value; e.g. version 30 and machine 60 give 60.
            putAll(values, getRepository().findByCustomNoAndBankLoginID(customNo, bankLoginId));
        }
        return build(clazz, values);
    }

    /**
     * 指定银行版本的业务配置（不属于前置机的配置）
     */
    public <T> T buildBusinessConfig(Class<T> clazz, String bankVersionId) {
        // Called only to fail early on an unmarked class.
        getMarkType(clazz);
        Map<String, String> values = new HashMap<>(32);
        // Ignores the mark's version id, the context and front-end machines; only the given
        // version's settings for the current tenant are read.
        putAll(values, getRepository().findByCustomNoAndBankVersionID(getCustomNo(), bankVersionId));
        return build(clazz, values);
    }

    private <T> T build(Class<T> clazz, Map<String, String> values) {
        T config = newInstance(clazz);
        // Stops before Object, so marked fields declared in superclasses are filled as well.
        for (Class<?> type = clazz; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                EBConfigMark mark = field.getAnnotation(EBConfigMark.class);
                // Static and final fields are skipped even when marked.
                if (mark == null || Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                String key = isEmpty(mark.name()) ? field.getName() : mark.name();
                String value = values.get(key);
                // A missing key falls back to defaultValue, and so does an empty string, though
                // the map never receives empty values.
                if (isEmpty(value)) {
                    value = mark.defaultValue();
                }
                try {
                    FieldOperateFactory.setFieldValue(field, config, value);
                } catch (ConfigUnhandleException e) {
                    // Rethrown with the class name and key so the message points at the bad
                    // setting; the first failing field stops the whole build.
                    throw new ConfigUnhandleException(clazz.getSimpleName() + "的配置项" + key + "无法赋值:" + e.getMessage(), e);
                }
            }
        }
        return config;
    }

    private <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            // Opens private no-arg constructors too; a class without one fails with
            // ConfigUnhandleException.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ConfigUnhandleException("配置类" + clazz.getName() + "无法实例化:" + e.getMessage(), e);
        }
    }

    private static EBConfigMarkType getMarkType(Class<?> clazz) {
        EBConfigMarkType markType = clazz.getAnnotation(EBConfigMarkType.class);
        if (markType == null) {
            throw new ConfigUnhandleException("类" + clazz.getName() + "未标记为配置类(EBConfigMarkType)");
        }
        return markType;
    }

    private static boolean isSystem(EBConfigMarkType markType) {
        // A mark may list several categories, and any SYSTEM entry makes it a system config.
        for (ConfigType configType : markType.configType()) {
            if (configType == ConfigType.SYSTEM) {
                return true;
            }
        }
        return false;
    }

    /**
     * 配置类的版本号；未标记时取当前上下文的银行版本
     */
    private static String getBankVersionId(EBConfigMarkType markType) {
        if (!isEmpty(markType.bankVersionID())) {
            return markType.bankVersionID();
        }
        EBContext context = EBContext.getContext();
        return context == null ? null : context.getBankVersionID();
    }

    /**
     * 租户号：当前上下文的租户，没有时取当前请求的租户
     */
    private static String getCustomNo() {
        EBContext context = EBContext.getContext();
        // An empty custom id in the context is treated the same as having no context.
        if (context != null && !isEmpty(context.getCustomID())) {
            return context.getCustomID();
        }
        return RequestContext.get().getTenantId();
    }

    private static EBConfigRepository getRepository() {
        return SpringContextUtil.getBean(EBConfigRepository.class);
    }

    private static void putAll(Map<String, String> values, List<EBConfig> configs) {
        if (configs == null) {
            return;
        }
        for (EBConfig config : configs) {
            // 空值视为未配置，不覆盖已取到的值
            if (config.getConfigID() != null && !isEmpty(config.getConfigValue())) {
                // Rows with a null config id are skipped; among rows with the same id, the last
                // non-empty one in list order wins.
                values.put(config.getConfigID(), config.getConfigValue());
            }
        }
    }

    /**
     * 业务参数界面保存的通用业务配置，空值视为未配置
     */
    private static void putCommonBusiness(Map<String, String> values, String customNo) {
        // Rows match the configured property config id, the fixed object name "receipt" and the
        // tenant; each non-empty value overwrites a version-level value with the same key.
        QFilter filter = QFilter.of("object_id=? and object_name=? and custom_id=?",
                SpringContextUtil.getBean(BusinessPropertyConfig.class).getPropertyConfigID(), "receipt", customNo);
        for (DynamicObject row : BusinessDataServiceHelper.load("aqap_object_properties", "attr_key,attr_value", filter.toArray())) {
            if (!isEmpty(row.getString("attr_value"))) {
                values.put(row.getString("attr_key"), row.getString("attr_value"));
            }
        }
    }

    private static boolean isEmpty(String value) {
        // Whitespace-only text counts as a value here, unlike the trimmed checks in
        // ConvertCatalog.
        return value == null || value.isEmpty();
    }
}
