/*
 * Builds the pieces of outgoing messages. createReqRootElement makes a root with a Head filled
 * from bank parameters, and createCommonMsg prefixes serialized XML with a ten-character header: a
 * five-character byte length, a one-character more-packets flag, then 0000. Both the length count
 * and the padding use the request context charset, so they match how the body is encoded.
 */
package kd.ebg.receipt.banks.psbc.srdc.service.util;

import java.util.Date;

import kd.ebg.receipt.common.core.utils.DateTimeUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.core.utils.StringFormater;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;

import org.jdom.Element;

/**
 * 
 * 报文解析与构造
 *
 */
public class Packer {

	/**
	 * 创建xml格式报文,并附加Head
	 * 
	 * @return 返回一个附带head头的xml元素
	 */
	public static Element createReqRootElement(String OpName) {
		Element root = new Element("root");
		Element Head = JDomUtils.addChild(root, "Head");
		JDomUtils.addChild(Head, "OpName", OpName);
		JDomUtils.addChild(Head, "Outsys_Code", RequestContextUtils.getBankParameterValue("Outsys_Code"));
		JDomUtils.addChild(Head, "merch_id", RequestContextUtils.getBankParameterValue("groupNum"));
		// A non-empty transDate parameter overrides today's date as OpDate; an empty or unset one
		// uses the current date as yyyyMMdd.
		String testDate = RequestContextUtils.getBankParameterValue("transDate");
		if (StringUtils.isEmpty(testDate)) {
			JDomUtils.addChild(Head, "OpDate", DateTimeUtils.format(new Date(), "yyyyMMdd"));
		} else {
			JDomUtils.addChild(Head, "OpDate", testDate);
		}

		return root;
	}

	/**
	 * (XML)转化为 (length+0+0000+XML)
	 */
	public static String createCommonMsg(String xmlStr) {
		return createCommonMsg(xmlStr, false);
	}

	/**
	 * 包含附加包标识
	 */
	public static String createCommonMsg(String xmlStr, boolean moreMsgFlag) {

		// Counts bytes, not characters: in a charset that encodes a Chinese character as two
		// bytes, each such character adds 2 to the length.
		int xmlStrLen = getLength(xmlStr);
		StringBuilder buffer = new StringBuilder();
		// Five characters wide, padded with '0'; with the flag and 0000 this makes the
		// ten-character prefix.
		buffer.append(formatLen(String.valueOf(xmlStrLen), 5, '0'));

		// '1' when moreMsgFlag is set, otherwise '0'; the single-argument overload always passes
		// false.
		if (moreMsgFlag)
			buffer.append("1");
		else
			buffer.append("0");
		buffer.append("0000");

		buffer.append(xmlStr);
		return buffer.toString();
	}

	public static String formatLen(String orgStr, int exptecedLength, char pad) {
		try {
			String encoding = RequestContextUtils.getCharset();
			return StringFormater.formatLen(orgStr, exptecedLength, true, pad, encoding);
		} catch (Exception e) {
			// Any failure, such as an unknown charset name, is rethrown as a service exception.
			throw EBExceiptionUtil.serviceException(e);
		}
	}

	/**
	 * 按当前字符集获取字节长度
	 */
	public static int getLength(String msg) {
		try {
			String encoding = RequestContextUtils.getCharset();
			// An unsupported charset makes getBytes throw, and the error is wrapped with its
			// message.
			int length = msg.getBytes(encoding).length;
			return length;
		} catch (Exception e) {
			throw EBExceiptionUtil.serviceException("获取字符串长度发生异常：" + e.getMessage(), e);
		}
	}

}
