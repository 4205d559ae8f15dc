/*
 * Reads a reply's Head into a BankResponse. A missing Head or OpRetCode throws a service
 * exception, with tips naming the call, while a missing OpRetMsg becomes an empty message. The
 * code is copied as it stands, and no success value is judged here.
 */
package kd.ebg.receipt.banks.psbc.srdc.service.util;

import kd.ebg.receipt.common.framework.bank.info.BankResponse;

import org.jdom.Element;

/**
 * 报文解析,用于解析可复用部分.
 * 
 *
 */
public class Parser {

	/**
	 * 解析并返回Head中的response
	 * 
	 * @param tips
	 *            错误提示
	 */
	public static BankResponse checkResponse(Element element, String tips) {
		Element Head = DomHelper.getChildElementNotNull(element, "Head");
		String OpRetCode = DomHelper.getChildTextNotNull(Head, "OpRetCode", tips + " 返回码");
		String OpRetMsg = DomHelper.getChildTextNullAsBlank(Head, "OpRetMsg");
		BankResponse bankResponse = new BankResponse();
		bankResponse.setResponseCode(OpRetCode);
		bankResponse.setResponseMessage(OpRetMsg);
		return bankResponse;
	}

}
