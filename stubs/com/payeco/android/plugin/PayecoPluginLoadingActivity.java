/*
 * Broadcasts 0000 if paid is set, else 0001, for the requested order, then finishes.
 */
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.merchant.android.XmlTool;
import com.merchant.android.objects.UpPay;

/**
 * 易联支付插件的替身（支付服务不在此重建）<br/>
 * 读取upPay.Req，以Broadcast中的广播返回upPay.Rsp后结束；默认未支付，只有测试可设为已支付
 */
public class PayecoPluginLoadingActivity extends Activity {
	public static boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpPay req = (UpPay) XmlTool.xmlToObject(getIntent().getStringExtra("upPay.Req"), UpPay.class, 1);

		Intent intent = new Intent(getIntent().getStringExtra("Broadcast"));
		intent.putExtra("upPay.Rsp", "<upPay><respCode>" + (paid ? "0000" : "0001")
				+ "</respCode><merchantOrderId>" + req.getMerchantOrderId() + "</merchantOrderId></upPay>");
		sendBroadcast(intent);
		finish();
	}
}
