/*
 * Pads or truncates strings to a fixed character count, and measures a string's length in bytes
 * under a given charset.
 */
package kd.ebg.receipt.common.framework.utils;

import java.io.UnsupportedEncodingException;

import kd.ebg.receipt.common.exception.EBExceiptionUtil;

public class StringLength {
	/**
	 * 填充space到指定长度，如果字符长度大于length，则截取
	 * 
	 * @param src原始字符串
	 * @param length转换后字符串的长度
	 * @return
	 */
	public static String fixedLength(String src, int length) {
		// Left-aligned padding with spaces, so "ab" at length 4 gives "ab  ".
		return fixed(src, " ", length, true);
	}

	/**
	 * 填充指定pad到指定长度，如果字符长度大于length，则截取
	 * 
	 * @param src原始字符串
	 * @param pad填充字符串
	 * @param length转换后字符串的长度
	 * @return
	 */
	public static String fixedLength(String src, String pad, int length) {
		return fixed(src, pad, length, true);
	}

	/**
	 * 根据pad、isLeftAlign，填充指定充src到length长，如果大于，则截取
	 * 
	 * @param src只能为字符串
	 * @param pad
	 * @param length一定要大于等于0
	 * @param isLeftAlign
	 * @return
	 */
	public static String fixed(String src, String pad, int length, boolean isLeftAlign) {
		// Null src or pad, or a negative length, throws RuntimeException before any work.
		if (null == src)
			throw new RuntimeException("源字符串" + src + "不能为null");
		if (null == pad)
			throw new RuntimeException("填充字符" + pad + "不能为null");
		if (length < 0)
			throw new RuntimeException("长度" + length + "不能小于零");
		int srcLength = src.length();
		// Truncation always keeps the first length characters, whatever the alignment.
		if (srcLength == length)
			return src;
		else if (srcLength > length)
			return src.substring(0, length);
		// The pad is repeated length - srcLength times, so a multi-character pad overshoots: "ab",
		// "xy", 5 gives "abxyxyxy".
		String appended = loopAppend(pad, length - srcLength);
		StringBuilder buffer = new StringBuilder();
		// Right alignment puts the padding first, so "7", "0", 3, false gives "007".
		if (true == isLeftAlign)
			buffer.append(src).append(appended);
		else
			buffer.append(appended).append(src);
		return buffer.toString();

	}

	private static String loopAppend(String append, int count) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < count; i++) {
			buffer.append(append);
		}
		return buffer.toString();
	}

	/**
	 * 根据字符集获得转换后的字符串长度
	 * @param msg
	 * @param encoding
	 * @return
	 */
	public static int getLength4DataWithEncoding(String msg,String encoding ) {
		try {
			// Counts bytes, not characters: a Chinese character is 3 bytes in UTF-8 and 2 in GBK.
			byte[] bytes = msg.getBytes(encoding);
			return bytes.length;
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name becomes a service exception naming that charset.
			throw EBExceiptionUtil.serviceException("获得签名数据长度异常,请检查是否支持字符集" + encoding, e);
		}

	}
}
