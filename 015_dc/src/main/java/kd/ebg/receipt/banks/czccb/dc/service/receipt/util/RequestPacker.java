/*
 * Builds the receipt query as fields that each end in a separator, and prefixes a message with its
 * GBK byte length. requestLength is meant for the final text, after any signature has been
 * appended, before it goes to SocketUtils.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt.util;

import java.nio.charset.Charset;

import kd.ebg.receipt.banks.czccb.dc.constant.CzccbDcConstants;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.CzccbDcCommConfig;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * 沧州银行直连报文组装。报文为以 {@link CzccbDcConstants#SEPARATOR} 分隔的字段，每个字段后都带分隔符，
 * 因此签名可直接接在报文之后；发送前整体加上8位字节长度（GBK）。
 */
public class RequestPacker {

    /**
     * 交易码：电子回单查询
     */
    public static final String RECEIPT_TRAN_CODE = "RCPTQRY";

    /**
     * 报文长度位数
     */
    public static final int LENGTH_DIGITS = 8;

    /**
     * 电子回单查询报文：交易码|企业客户号|企业用户编号|证件号|账号|交易日期(yyyyMMdd)|借贷标志(1借 2贷)|
     * 企业信息取当前前置机的配置。
     */
    public static String receiptPacker(String accNo, String transDate, String cdFlag) {
        CzccbDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(CzccbDcCommConfig.class);
        StringBuilder builder = new StringBuilder();
        for (String field : new String[]{RECEIPT_TRAN_CODE, config.getCustomerId(), config.getUserId(),
                config.getCertNo(), accNo, transDate, cdFlag}) {
            // A null field, such as an unset configuration value, becomes empty but keeps its
            // separator. The seven fields therefore always end in seven separators and keep their
            // positions.
            builder.append(field == null ? "" : field).append(CzccbDcConstants.SEPARATOR);
        }
        return builder.toString();
    }

    /**
     * 报文前加8位左补零的字节长度（GBK），如 "00000012RCPTQRY|...".
     */
    public static String requestLength(String message) {
        // The length counts bytes, not characters: 沧州|c is 6 bytes in GBK, so it becomes
        // 00000006沧州|c.
        int length = message.getBytes(Charset.forName(CzccbDcConstants.ENCODING)).length;
        return String.format("%0" + LENGTH_DIGITS + "d", length) + message;
    }
}
