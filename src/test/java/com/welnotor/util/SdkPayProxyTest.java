/*
 * Drives SdkPayProxy with ChannelSdk answering paid or unpaid: a paid order is reported only after
 * the arrival notice, and an unpaid one only shows a toast.
 */
package com.welnotor.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.welnotor.stub.ChannelSdk;
import com.welnotor.stub.ShadowPayHelper;

public class SdkPayProxyTest extends PayTestBase {

	@Test
	public void paidOrderWaitsForTheMoney() throws Exception {
		ChannelSdk.paid = true;
		SdkPayProxy.instance().pay("amount=6");
		// 2500 ms leaves room for any second payCallback.
		expectPaidOnceWhenMoneyArrives(2500);
	}

	@Test
	public void unpaidOrderTellsThePlayer() throws Exception {
		ChannelSdk.paid = false;
		SdkPayProxy.instance().pay("amount=6");
		waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowPayHelper.paidOrders.isEmpty());
	}
}
