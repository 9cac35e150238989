/*
 * Card-order tests: each sends a card, takes the order number recorded from getOrderCallback, then
 * has the server report arrival or a failure code, and checks payCallback and the toast.
 */
package com.welnotor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.welnotor.stub.ShadowPayHelper;

public class CardPayProxyTest extends PayTestBase {

	@Test
	public void cardIsPaidOnceWhenMoneyArrives() throws Exception {
		CardPayProxy.instance().sendCard("amount=10&cardNo=123");
		expectPaidOnceWhenMoneyArrives(1500);
	}

	@Test
	public void code4IsPaidOnlyForAUser() throws Exception {
		CardPayProxy.instance().sendCard("userId=7&amount=10");
		String orderNum = nextOrder(1);
		// With userId=7, code 4 still ends in payCallback.
		notifyServer(orderNum, "4", "used");
		waitUntil(() -> ShadowPayHelper.paidOrders.contains(orderNum));

		CardPayProxy.instance().sendCard("amount=10");
		// The same code without a userId only shows the msg.
		notifyServer(nextOrder(2), "4", "used");
		waitUntil(() -> "used".equals(ShadowToast.getTextOfLatestToast()));
		// Only the first order, the one with userId=7, was paid.
		assertEquals(1, ShadowPayHelper.paidOrders.size());
	}

	@Test
	public void failedCardShowsItsMessage() throws Exception {
		CardPayProxy.instance().sendCard("amount=10");
		notifyServer(nextOrder(1), "2", "wrong");
		waitUntil(() -> "wrong".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowPayHelper.paidOrders.isEmpty());
	}
}
