package kd.ebg.receipt.business.detail.utils;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.model.DetailInfo;

/**
 * Keeps named extra fields of a detail in its json object, beside what is already there.
 */
public class DetailSysFiled {

    private DetailSysFiled() {
    }

    /**
     * Puts key = value into the detail's json object, creating the object when the detail has
     * none. A later setJson on the detail replaces the whole object, this field included.
     */
    public static void set(DetailInfo detail, String key, String value) {
        String json = detail.getJson();
        JSONObject jsonObject = EBGStringUtils.isEmpty(json) ? new JSONObject(true) : JSONObject.parseObject(json);
        jsonObject.put(key, value);
        detail.setJson(jsonObject.toJSONString());
    }
}
