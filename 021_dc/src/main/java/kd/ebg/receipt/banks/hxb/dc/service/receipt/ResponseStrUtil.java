package kd.ebg.receipt.banks.hxb.dc.service.receipt;

import kd.ebg.receipt.common.exception.EBServiceException;

/**
 * 华夏银行应答报文：去掉 8 位长度头，余下为“#”分隔的应答体（应答码#笔数#明细#…#）。
 */
public class ResponseStrUtil {

    private static final int LENGTH_HEAD = 8;

    public static String process(String response) {
        if (response == null || response.trim().length() <= LENGTH_HEAD) {
            throw new EBServiceException("银行返回报文为空");
        }
        String text = response.trim();
        // Only a head of eight digits is taken off, so a reply that comes without one is kept whole.
        if (text.substring(0, LENGTH_HEAD).matches("\\d{8}")) {
            return text.substring(LENGTH_HEAD);
        }
        return text;
    }
}
