/*
 * Channel-SDK payment: it accepts only type 2000, passes the order number to ChannelSdk, and on a
 * paid answer calls waitAccount to wait for the money.
 */
package com.welnotor.util;

import com.welnotor.jni.JniHelper;
import com.welnotor.stub.ChannelSdk;

/**
 * 渠道SDK支付
 */
public class SdkPayProxy extends BasePayProxy {

	public static BasePayProxy instance() {
		if (proxy == null) {
			proxy = new SdkPayProxy();
		}
		return proxy;
	}

	@Override
	public boolean checkSupportType(int ptype) {
		return ptype == PTYPE_SDK;
	}

	@Override
	public void callbackSDK(final String orderNum) {
		ChannelSdk.pay(orderNum, new ChannelSdk.PayListener() {

			@Override
			public void onResult(boolean paid) {
				if (paid) {
					// 等待到账
					waitAccount(orderNum, 60);
				} else {
					JniHelper.showMessage("支付未完成");
				}
			}
		});
	}

	@Override
	public boolean validOrder(String params, String orderNum) {
		// 未到账时抛出code为100的PayExcetion
		PayHelper.sendPatchOrder(orderNum);
		// Reaching this line means the patch request got code 0; any other code has already left
		// as a PayExcetion.
		return true;
	}
}
