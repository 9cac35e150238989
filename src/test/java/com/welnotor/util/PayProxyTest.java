/*
 * Checks the plugin path: PayProxy starts the Payeco activity with an upPay.Req holding the order
 * number, and the game is paid only when that plugin reports 0000.
 */
package com.welnotor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.content.pm.PackageInfo;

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
		// The plugin later reads merchantOrderId from this request to build its answer.
		assertTrue(intent.getStringExtra("upPay.Req").contains(">" + orderNum + "</merchantOrderId>"));

		// 未支付
		Robolectric.buildActivity(PayecoPluginLoadingActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowPayHelper.paidOrders.isEmpty());

		// 其他应用伪造的支付成功广播
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.app";
		shadowOf(activity.getPackageManager()).installPackage(other);
		Intent forged = new Intent(intent.getStringExtra("Broadcast"));
		forged.putExtra("upPay.Rsp", "<upPay><respCode>0000</respCode><merchantOrderId>" + orderNum + "</merchantOrderId></upPay>");
		activity.createPackageContext(other.packageName, 0).sendBroadcast(forged);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowPayHelper.paidOrders.isEmpty());

		// With paid set, the plugin answers 0000 for the same order, and payCallback must follow.
		PayecoPluginLoadingActivity.paid = true;
		Robolectric.buildActivity(PayecoPluginLoadingActivity.class, intent).setup();
		waitUntil(() -> ShadowPayHelper.paidOrders.contains(orderNum));
	}
}
