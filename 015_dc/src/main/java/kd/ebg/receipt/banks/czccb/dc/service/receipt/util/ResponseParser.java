/*
 * Splits the bank's pipe-separated reply into fields, rejecting short replies and non-success
 * codes. Each group of three fields after the count becomes one receipt map. base64ToFile then
 * saves a receipt's PDF.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.ebg.receipt.banks.czccb.dc.constant.CzccbDcConstants;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.utils.FileCommonUtils;

/**
 * 沧州银行应答解析。应答（已去掉长度）为 "返回码|返回信息|记录数|" 加每条回单的 "流水号|金额|PDF的Base64|"，
 * 返回码000000为成功。
 */
public class ResponseParser {

    public static final String SUCCESS = "000000";

    /**
     * 每条回单一个Map：reference、trsAmount、pdfStrBase64；返回码不是000000时抛出异常
     */
    public static List<Map<String, String>> receiptParser(String response) {
        // Limit -1 keeps empty fields. 000000|成功|1|R1|1.00|JVBE| splits into seven fields, the
        // last one empty, and one record needs at least 3 + 1*3 = 6.
        String[] fields = response == null ? new String[0]
                : response.trim().split(Pattern.quote(CzccbDcConstants.SEPARATOR), -1);
        if (fields.length < 3) {
            throw new ReceiptException("沧州银行应答报文格式错误：" + response);
        }
        if (!SUCCESS.equals(fields[0])) {
            throw new ReceiptException("沧州银行返回错误，返回码[" + fields[0] + "]:" + fields[1]);
        }
        // A count that is not a number raises NumberFormatException rather than ReceiptException.
        int count = Integer.parseInt(fields[2].trim());
        if (fields.length < 3 + count * 3) {
            throw new ReceiptException("沧州银行应答回单记录不完整：应有" + count + "条");
        }
        List<Map<String, String>> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Map<String, String> map = new HashMap<>(4);
            // Record i starts at field 3 + 3i, with reference, amount and Base64 in that order.
            map.put("reference", fields[3 + i * 3]);
            map.put("trsAmount", fields[4 + i * 3]);
            map.put("pdfStrBase64", fields[5 + i * 3]);
            result.add(map);
        }
        return result;
    }

    public static boolean base64ToFile(String base64, String path) {
        return FileCommonUtils.base64ToFile(base64, path);
    }
}
