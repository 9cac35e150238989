package com.welnotor.stub;

/**
 * 渠道SDK（计费服务）的替身，不在此重建<br/>
 * 默认回答未支付，只有测试可设为已支付
 */
public class ChannelSdk {
	public static boolean paid = false;

	public interface PayListener {
		void onResult(boolean paid);
	}

	/**
	 * 支付
	 * @param orderNum			订单号
	 * @param listener			支付结果
	 */
	public static void pay(String orderNum, PayListener listener) {
		listener.onResult(paid);
	}
}
