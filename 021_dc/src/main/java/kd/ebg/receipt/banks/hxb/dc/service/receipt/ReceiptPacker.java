/*
 * Builds the '#'-delimited EBILLQRY query for one account and date range. pack reads TEST_TIME and
 * CUST_NO from the current request context's bank parameters, so a bank request context must be in
 * place when it runs. It appends the eight fields, each followed by "#", and then prefixes the
 * body's byte length as eight digits. Each call draws a new serial number and reads the clock
 * once.
 */
package kd.ebg.receipt.banks.hxb.dc.service.receipt;

import java.io.UnsupportedEncodingException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.banks.hxb.dc.HxbMetaDataImpl;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;

/**
 * 华夏银行电子回单查询请求报文（本模块所定义的格式，与 ReceiptParser 读取的应答同为“#”分隔文本）：
 * 8 位左补零的报文体字节长度（前置机字符集），然后报文体，每个字段以“#”结尾：
 * 交易码 EBILLQRY#网银客户号 CUST_NO#交易日期 yyyyMMdd（配置了银行测试环境时间 TEST_TIME 时取之）#交易时间 HHmmss#
 * 请求流水号#账号#起始日期 yyyyMMdd#结束日期 yyyyMMdd#
 */
public class ReceiptPacker {

    public static final String TRADE_CODE = "EBILLQRY";

    private static final String SEPARATOR = "#";

    public static String pack(ReceiptRequest request) {
        // The clock is read once, so the time field and the default trade date come from the same
        // instant.
        LocalDateTime now = LocalDateTime.now();
        String testTime = RequestContextUtils.getBankParameterValue(HxbMetaDataImpl.TEST_TIME);
        // A configured TEST_TIME replaces only the trade date, trimmed and used as given. The
        // HHmmss field still comes from the real clock.
        String tradeDate = EBGStringUtils.isEmpty(testTime) ? now.format(DateTimeFormatter.BASIC_ISO_DATE) : testTime.trim();
        StringBuilder body = new StringBuilder();
        body.append(TRADE_CODE).append(SEPARATOR)
                .append(nullToEmpty(RequestContextUtils.getBankParameterValue(HxbMetaDataImpl.CUST_NO))).append(SEPARATOR)
                .append(tradeDate).append(SEPARATOR)
                .append(now.format(DateTimeFormatter.ofPattern("HHmmss"))).append(SEPARATOR)
                .append(Sequence.gen18Sequence()).append(SEPARATOR)
                .append(request.getAccNo()).append(SEPARATOR)
                .append(request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE)).append(SEPARATOR)
                .append(request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE)).append(SEPARATOR);
        try {
            // The length counts bytes in the login's charset (GBK by default), as the socket carries them.
            int length = body.toString().getBytes(RequestContextUtils.getCharset()).length;
            // For example, a body of 120 bytes is sent as "00000120" followed by the body. The
            // test's reply head "00000009" likewise counts the 9 characters of "EL4418#x#".
            return EBGStringUtils.formatLen(String.valueOf(length), 8, true, '0', RequestContextUtils.getCharset()) + body;
        } catch (UnsupportedEncodingException e) {
            // A charset name the JVM does not support ends the call with a service exception
            // instead of a request.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * A missing CUST_NO becomes an empty field, as in "EBILLQRY##20240305#...". A present value is
     * trimmed.
     */
    private static String nullToEmpty(String value) {
        return value == null ? "" : value.trim();
    }
}
