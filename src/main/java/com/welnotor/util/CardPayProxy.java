/*
 * Pays by card on a plain thread, with dialog 0 shown until the finally block dismisses it. After
 * the order is submitted and its number reported, each round sleeps, then tells the server that
 * the card was sent and calls payCallback on success. Code 100 means try again.
 */
package com.welnotor.util;

import com.welnotor.constant.IPayConfig;
import com.welnotor.exception.PayExcetion;
import com.welnotor.jni.JniHelper;

public class CardPayProxy implements IPayConfig {
	protected static CardPayProxy proxy = null;

	public static CardPayProxy instance() {
		if (proxy == null) {
			proxy = new CardPayProxy();
		}
		return proxy;
	}

	/**
	 * 卡支付渠道
	 * 
	 * @param params
	 *            所有入参
	 */
	public void sendCard(final String params) {
		JniHelper.instance().showDialog(0);

		new Thread() {

			@Override
			public void run() {
				try {
					// 提交订单
					String orderNum = PayHelper.sendCardOrder(params, 1000);

					PayHelper.getOrderCallback(orderNum);

					int count = 0;
					int sleepTime = 1;
					while (true) {
						// 前5次每次等 count 秒，之后每次等 count * 2 秒
						// 最多尝试10次
						count++;
						// Rounds 1 to 5 sleep count seconds and later rounds sleep count×2
						// seconds, so round 6 sleeps 12 s. Round 11 sleeps 22 s and then fails
						// before it sends any request.
						sleepTime = (count > 5) ? 2000 : 1000;

						Thread.sleep(count * sleepTime);

						if (count > 10) {
							// 没到账，通知用户
							throw new PayExcetion("订单未到账");
						}

						try {
							// 告知服务器，卡已提交
							PayHelper.sendPatchOrder(orderNum);

							// 提交给C++
							PayHelper.payCallback(orderNum);
							break;
						} catch (PayExcetion e) {
							// 不是未到账的信息，就处理
							if (!"100".equals(e.getCode())) {
								PayParams payParams = new PayParams(params);

								// Code 4 counts as paid when the parameters carry a nonzero user
								// id. Any other code except 100 is rethrown with its message only.
								if (payParams.getUserId() != 0
										&& "4".equals(e.getCode())) {
									PayHelper.payCallback(orderNum);
									break;
								} 
								
								throw new PayExcetion(e.getMessage());
							}
						}
					}
				} catch (PayExcetion e) {
					JniHelper.showMessage(e.getMessage());
				} catch (Exception e) {
					JniHelper.showMessage("程序异常" + e.getMessage());
				} finally {
					JniHelper.instance().dismissDialog(0);
				}
			}
		}.start();
	}

}
