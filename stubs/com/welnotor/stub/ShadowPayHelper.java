/*
 * Robolectric runs these in place of PayHelper's native callbacks and records each order number.
 */
package com.welnotor.stub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.welnotor.util.PayHelper;

/**
 * 游戏C++端的替身：PayHelper两个native回调的Robolectric影子，记下收到的订单号
 */
@Implements(PayHelper.class)
public class ShadowPayHelper {
	public static final List<String> orders = new CopyOnWriteArrayList<String>();		// 交给C++的订单号
	public static final List<String> paidOrders = new CopyOnWriteArrayList<String>();	// 已支付的订单号

	@Implementation
	protected static void getOrderCallback(String orderNum) {
		orders.add(orderNum);
	}

	@Implementation
	protected static void payCallback(String orderNum) {
		paidOrders.add(orderNum);
	}
}
