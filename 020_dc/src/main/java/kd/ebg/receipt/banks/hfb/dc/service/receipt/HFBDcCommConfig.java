/*
 * Declares the HFB_DC business settings as annotated fields, one per receipt-server value. They
 * use the same keys as the login fields in HfbDcMateDataImpl. The getters and setters only read
 * and write those fields.
 */
package kd.ebg.receipt.banks.hfb.dc.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "HFB_DC")
public class HFBDcCommConfig {

	@EBConfigMark(name = "RECEIPT_IP", dataType = ConfigDataType.TEXT,
			configName = "回单服务器ip", desc = "回单服务器ip(由银行提供)")
	private String RECEIPT_IP;
	
	/**
	 * Held as an int, so it reads 0 until set, while the string fields start as null.
	 */
	@EBConfigMark(name = "RECEIPT_PORT", dataType = ConfigDataType.TEXT,
			configName = "回单服务器端口", desc = "回单服务器端口(由银行提供)")
	private int RECEIPT_PORT; 
	
	/**
	 * The only field marked with the PASSWORD data type; the other three are TEXT.
	 */
	@EBConfigMark(name = "SIGN_CIPHER", dataType = ConfigDataType.PASSWORD,
			configName = "回单接口签名私钥", desc = "回单接口签名私钥(由银行提供)")
	private String SIGN_CIPHER;
	
	/**
	 * This default is the same URI that HfbDcMateDataImpl gives its RECEIPT_URI login field.
	 */
	@EBConfigMark(name = "RECEIPT_URI", dataType = ConfigDataType.TEXT,
			defaultValue = "/api/electronReceipt/search",
			configName = "回单接口URI,银行提供", desc = "回单接口URI,银行提供")
	private String RECEIPT_URI;

	public String getRECEIPT_IP() {
		return RECEIPT_IP;
	}

	public void setRECEIPT_IP(String rECEIPT_IP) {
		RECEIPT_IP = rECEIPT_IP;
	}

	public int getRECEIPT_PORT() {
		return RECEIPT_PORT;
	}

	public void setRECEIPT_PORT(int rECEIPT_PORT) {
		RECEIPT_PORT = rECEIPT_PORT;
	}

	public String getSIGN_CIPHER() {
		return SIGN_CIPHER;
	}

	public void setSIGN_CIPHER(String sIGN_CIPHER) {
		SIGN_CIPHER = sIGN_CIPHER;
	}

	public String getRECEIPT_URI() {
		return RECEIPT_URI;
	}

	public void setRECEIPT_URI(String rECEIPT_URI) {
		RECEIPT_URI = rECEIPT_URI;
	}

}
