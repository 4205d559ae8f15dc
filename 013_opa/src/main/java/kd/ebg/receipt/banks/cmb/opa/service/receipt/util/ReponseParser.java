/*
 * Parses the decrypted JSON replies of two gateway calls, and both go through body(). body() walks
 * response.head, checks resultcode and hands back response.body. receiptParse_ASYCALHD gathers
 * task ids page by page into the caller's list and returns the continuation key.
 * receiptParse_DCTASKID turns one task's reply into its download address.
 */
package kd.ebg.receipt.banks.cmb.opa.service.receipt.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

/**
 * 招行开放平台应答明文（CmbOpaPacker.unpack 的结果）的解析；resultcode 不是 SUC0000 时抛出异常。
 */
public class ReponseParser {

    /**
     * ASYCALHD：body.asycalhdz1 中每条的 taskid 追加到 list；返回续传键 body.ctnkeyz2（没有下一页时为空对象）
     */
    public static JSONObject receiptParse_ASYCALHD(String response, List<String> list) {
        JSONObject body = body(response);
        JSONArray tasks = body.getJSONArray("asycalhdz1");
        // A page without asycalhdz1 adds nothing, and null or empty ids are skipped. The list is
        // only appended to here, so one list can collect the ids of several pages.
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                String taskId = tasks.getJSONObject(i).getString("taskid");
                if (!StringUtils.isEmpty(taskId)) {
                    list.add(taskId);
                }
            }
        }
        JSONObject ctnkeyz2 = body.getJSONObject("ctnkeyz2");
        return ctnkeyz2 == null ? new JSONObject() : ctnkeyz2;
    }

    /**
     * DCTASKID：任务文件的下载地址 body.fileurl
     */
    public static String receiptParse_DCTASKID(String response) {
        String fileUrl = body(response).getString("fileurl");
        if (StringUtils.isEmpty(fileUrl)) {
            throw new ReceiptException("招行开放平台应答没有文件下载地址：" + response);
        }
        return fileUrl;
    }

    private static JSONObject body(String response) {
        JSONObject reply = JSON.parseObject(response);
        JSONObject content = reply == null ? null : reply.getJSONObject("response");
        JSONObject head = content == null ? null : content.getJSONObject("head");
        if (head == null) {
            throw new ReceiptException("招行开放平台应答格式错误：" + response);
        }
        String resultCode = head.getString("resultcode");
        if (!CmbOpaPacker.SUCCESS.equals(resultCode)) {
            throw new ReceiptException("招行开放平台返回错误，返回码[" + resultCode + "]:" + head.getString("resultmsg"));
        }
        // A successful reply without a body yields an empty object. The list call then finds no
        // tasks and no continuation key, and the address call fails for a missing fileurl.
        JSONObject body = content.getJSONObject("body");
        return body == null ? new JSONObject() : body;
    }
}
