/*
 * Shared setup for the payment tests: it starts the pay server once for the JVM, clears the
 * recorded callbacks, and launches the game activity. The helpers poll the main looper for results
 * that arrive from other threads, and post notify requests as the payment backend would.
 */
package com.welnotor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.welnotor.jni.JniHelper;
import com.welnotor.stub.PayServer;
import com.welnotor.stub.ShadowPayHelper;

/** 启动游戏界面和支付服务器的替身 */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {
	protected JniHelper activity;

	@Before
	public void startGame() throws Exception {
		PayServer.start();
		// These lists are static and shared by all tests, so they are cleared before the activity
		// starts.
		ShadowPayHelper.orders.clear();
		ShadowPayHelper.paidOrders.clear();
		activity = Robolectric.buildActivity(JniHelper.class).setup().get();
	}

	/** 空转主线程直到条件成立，最多20秒 */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds of 50 ms give the 20 s limit; each idle runs posted main-thread work, such as
		// toasts, before the next check.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Checked once more so that a timeout fails the test instead of returning quietly.
		assertTrue(condition.getAsBoolean());
	}

	/** 等待第count个交给C++的订单号 */
	protected static String nextOrder(int count) throws InterruptedException {
		waitUntil(() -> ShadowPayHelper.orders.size() == count);
		// count is 1-based: nextOrder(2) waits for exactly two orders and returns the second.
		return ShadowPayHelper.orders.get(count - 1);
	}

	/** 到账通知后，第一个订单被支付，再等settleMillis毫秒确认只支付一次 */
	protected static void expectPaidOnceWhenMoneyArrives(long settleMillis) throws InterruptedException {
		String orderNum = nextOrder(1);
		notifyServer(orderNum, null, null);
		waitUntil(() -> !ShadowPayHelper.paidOrders.isEmpty());
		// The pause gives a duplicate payCallback time to arrive; the list must still hold only
		// this order.
		Thread.sleep(settleMillis);
		assertEquals(Arrays.asList(orderNum), ShadowPayHelper.paidOrders);
	}

	/** 支付后台通知服务器：code为null时到账 */
	protected static void notifyServer(String orderNum, String code, String msg) {
		// With code null only ordernum is sent, and the server stores code 0, which means the
		// money arrived; code "2" with msg "wrong" sends ordernum=N&code=2&msg=wrong.
		PayHelper.request("notify", "ordernum=" + orderNum + (code == null ? "" : "&code=" + code + "&msg=" + msg));
	}
}
