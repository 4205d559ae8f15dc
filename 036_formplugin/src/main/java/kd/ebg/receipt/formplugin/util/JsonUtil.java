package kd.ebg.receipt.formplugin.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON text of the beans the screens keep in the page cache.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
