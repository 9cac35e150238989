/*
 * Holds the fields that XmlTool fills from an upPay answer.
 */
package com.merchant.android.objects;

/** 易联支付商户库的替身：支付结果 */
public class UpPay {
	private String respCode;
	private String merchantOrderId;

	public String getRespCode() {
		return respCode;
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}
}
