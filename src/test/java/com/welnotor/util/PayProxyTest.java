package com.welnotor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;

import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.welnotor.stub.ShadowPayHelper;

public class PayProxyTest extends PayTestBase {

	@Test
	public void pluginAnswerIsHandedToTheGame() throws Exception {
		PayProxy.instance().execute("amount=8");
		String orderNum = nextOrder(1);
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayecoPluginLoadingActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("upPay.Req").contains(">" + orderNum + "</merchantOrderId>"));

		// 未支付
		Robolectric.buildActivity(PayecoPluginLoadingActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowPayHelper.paidOrders.isEmpty());

		PayecoPluginLoadingActivity.paid = true;
		Robolectric.buildActivity(PayecoPluginLoadingActivity.class, intent).setup();
		waitUntil(() -> ShadowPayHelper.paidOrders.contains(orderNum));
	}
}
