/*
 * Base class for a payment channel that submits an order, hands the order number to the subclass,
 * and can then poll the server until the payment is confirmed. pay stores the raw parameters,
 * parses them into PayParams and starts requestOrderNum, whose background task gets the order
 * number and reports it through PayHelper.getOrderCallback. On success the subclass's callbackSDK
 * runs on the UI thread. A subclass may then call waitAccount, which checks validOrder repeatedly
 * and reports through payFinish. The fields params, orderNum and payParams hold one payment at a
 * time, and reset clears them.
 */
package com.welnotor.util;

import android.os.AsyncTask;

import com.welnotor.constant.IPayConfig;
import com.welnotor.exception.PayExcetion;
import com.welnotor.jni.JniHelper;

public abstract class BasePayProxy implements IPayConfig {
	protected static BasePayProxy proxy = null;
	
	protected String params;
	protected String orderNum;
	protected PayParams payParams;
	
	protected BasePayProxy(){
		
	}

	/**
	 * 支付入口
	 * @param params		所有的入参
	 */
	public void pay(String params){
		this.params = params;
		this.payParams = new PayParams(params);
		// params must be set before this call, because waitAccount later validates with
		// this.params rather than with its own arguments.
		this.requestOrderNum(params);
	}
	
	/**
	 * 订单提交
	 * @param params			所有入参
	 */
	public void requestOrderNum(String params){
		// Dialog 0 is shown on the UI thread before the request and removed afterwards, whether
		// the request succeeded or not.
		new AsyncTask<String, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(String... params) {
				
				try{
					// orderNum is written on the worker thread and read again in onPostExecute,
					// after the background work has finished.
					orderNum = sendOrderRequest(params[0]);
					
					PayHelper.getOrderCallback(orderNum);
				}catch (PayExcetion e) {
					// PayExcetion messages are shown unchanged; any other exception gets a generic
					// prefix and a stack trace.
					JniHelper.showMessage(e.getMessage());
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					JniHelper.showMessage("程序异常：" + e.getMessage());
					
					return false;
				}
				
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				
				JniHelper.instance().removeDialog(0);
				try{
					// callbackSDK runs only when an order number was obtained, and anything it
					// throws is caught here so that it is shown as a message.
					if(result) {
						callbackSDK(orderNum);
					} 
				} catch (Exception e) {
					e.printStackTrace();
					JniHelper.showMessage("程序异常：" + e.getMessage());
				}
				
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				JniHelper.instance().showDialog(0);
			}
		}.execute(params);
	}
	
	/**
	 * 提交订单
	 * @param params			所有入参
	 */
	public String sendOrderRequest(String params){
		return PayHelper.sendOrderPay(params);
	}
	
	/**
	 * 支付完成
	 * @param orderNum			订单号
	 * @param bDelay			是否延迟到账
	 */
	public void payFinish(String orderNum, boolean bDelay){
		// A delayed payment is not reported; only an immediate confirmation reaches
		// PayHelper.payCallback.
		if(!bDelay)
			PayHelper.payCallback(orderNum);
	}
	
	/**
	 * 判断渠道是否支持
	 * @param ptype				渠道类型
	 * @return					true为支持，false为不支持
	 */
	public abstract boolean checkSupportType(int ptype);
	
	/**
	 * 获取订单号后的回调
	 * @param orderNum			订单号
	 */
	public abstract void callbackSDK(String orderNum);
	
	/**
	 * 请求服务器校验订单
	 * @param params			所有入参
	 * @param orderNum			订单号
	 * @return					是否到账
	 */
	public abstract boolean validOrder(String params, String orderNum);
	
	/**
	 * 等待到账<br/>
	 * 最多等待 waitTime 秒
	 * @param orderNum			订单号
	 * @param waitTime			最多等待的秒数（最小为10秒）
	 */
	public void waitAccount(String orderNum, int waitTime){
		new AsyncTask<Object, Void, Void>(){
			
			@Override
			protected Void doInBackground(Object... params) {
				int sleepTime = 1;
				int count = 0;
				try {
					// The wait budget is at least 10 seconds, so waitTime 5 becomes 10.
					int leftTime = Math.max(10, (Integer)params[1]);
					while(true){
						// 第 count 次等待 (count / 3 + 1) * 2 秒
						count++;
						
						// The pauses are 2 s for rounds 1 and 2, 4 s for rounds 3 to 5 and 6 s
						// from round 6. With a 10 s budget and instant checks, the remaining time
						// goes 8, 6, 2, then −2, so the fourth failed check ends the wait.
						sleepTime = (count / 3 + 1) * 2;
						
						Thread.sleep(sleepTime * 1000);
						
						try {
							// 请求服务器校验订单
							long t1 = System.currentTimeMillis() / 1000;
							boolean valide = validOrder(BasePayProxy.this.params, (String)params[0]);
							
							// 立即到账，就回调C++
							if(valide){
								payFinish((String)params[0], false);
								break;
							} 
							
							// 扣除校验所用的时间
							long t2 = System.currentTimeMillis() / 1000;
							t2 = t2 - t1;
							// Validation time is counted in whole seconds, so a check that takes
							// under a second may cost nothing.
							leftTime = (int) (leftTime - t2);
						} catch (PayExcetion e) {
							// Code 100 means not yet credited, so the loop goes on; any other code
							// ends the wait with a message and no payFinish.
							if(!"100".equals(e.getCode())) {
								throw e;
							}
						}
						
						leftTime -= sleepTime;
						if(leftTime <= 0){
							throw new PayExcetion("DELAY", "订单延迟到账，请联系客服");
						}
					}
				} catch (PayExcetion e) {
					// On timeout, payFinish is called with the delay flag set, so no callback is
					// made; only the message is shown.
					if("DELAY".equals(e.getCode())) {
						payFinish((String)params[0], true);
					}
					JniHelper.showMessage(e.getMessage());
				} catch (Exception e) {
					JniHelper.showMessage(e.getMessage());
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				JniHelper.instance().removeDialog(2);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				JniHelper.instance().showDialog(2);
			}
		}.execute(orderNum, waitTime);
	}
	
	/**
	 * Clears the per-payment state so that the next pay starts fresh.
	 */
	public void reset(){
		
		this.orderNum = null;
		this.params = null;
		this.payParams = null;
	}
}
