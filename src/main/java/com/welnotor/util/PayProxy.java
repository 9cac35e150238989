/*
 * Runs a payment through a plugin activity that is started by its class name. execute stores the
 * parameters and, unless a submission is already running, starts OrderTask, which fetches an order
 * number and request XML in the background. The number is reported, and the XML is posted to
 * UIHandler, which starts the plugin with it and names the broadcast action to answer on.
 * PayecoBroadcastReceiver, registered in the constructor, gets the result and calls payCallback
 * when the response code is 0000. The singleton owns that registration, so release must run when
 * the activity goes away.
 */
package com.welnotor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.merchant.android.XmlTool;
import com.merchant.android.objects.MerchantObject;
import com.merchant.android.objects.UpPay;
import com.welnotor.constant.IPayConfig;
import com.welnotor.jni.JniHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PayProxy implements IPayConfig{
	private static PayProxy proxy;
	private Cocos2dxActivity mActivity;
	private String orderNum;
	
	private final String TAG = "PayProxy";					// 日志标识
	private final int PAY_DIALOG = 1;
	
	/**
	 * Set by execute and cleared in onPostExecute or submitOrderFail, so only one OrderTask runs
	 * at a time.
	 */
	private boolean isSubmitOrder = false; 					// 订单是否正在提交
	
	private static final String PAYECO_PLUGIN_PAYEND_ACTION = "com.payeco.plugin.payend.broadcast";	// 支付结果广播
	/**
	 * Passed to registerReceiver, so only senders holding this permission can deliver results.
	 */
	private static final String PAYECO_PLUGIN_PAYEND_PERMISSION = "com.sjhy.fkjjby.baidu.permission.PAYECO_PAYEND";	// 只有本应用（同签名）可发的支付结果广播
	
	private static final int UI_SUBMITORDER_SUCCESS = 0; 	// 订单提交成功
	private static final int UI_SUBMITORDER_FAIL = 1; 		// 订单提交失败
	
	private Handler mUIHandler; 							// UI线程的handler
	private String jniParams;								// 所有输入参数
	private PayecoBroadcastReceiver mPayecoPayEndReceiver; 	// 支付结果广播

	protected PayProxy() {
		mActivity = JniHelper.instance();
		mUIHandler = new UIHandler(mActivity.getMainLooper());
		// 创建广播接收
		mPayecoPayEndReceiver = new PayecoBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PAYECO_PLUGIN_PAYEND_ACTION);
		// This registration lasts until release unregisters it, so each PayProxy built here needs
		// a matching release.
		mActivity.registerReceiver(mPayecoPayEndReceiver, filter, PAYECO_PLUGIN_PAYEND_PERMISSION, null);
	}
	public static synchronized PayProxy instance() {
		if (proxy == null) {
			proxy = new PayProxy();
		}
		return proxy;
	}
	/**
	 * 界面销毁时注销广播接收，下次使用时重新创建
	 */
	public static synchronized void release() {
		if (proxy != null) {
			// The receiver is unregistered before the instance is dropped, so the next instance
			// can register its own receiver without a duplicate.
			proxy.mActivity.unregisterReceiver(proxy.mPayecoPayEndReceiver);
			proxy = null;
		}
	}
	public void execute(String params) {
		jniParams = params;
		// While a submission is running, a new call only replaces jniParams and starts no second
		// task.
		if(!isSubmitOrder){
			// 提交订单
			isSubmitOrder = true;
			new OrderTask().execute();
		}
	}
	
	private class OrderTask extends AsyncTask<Void, Void, MerchantObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i(TAG, "onPreExecute");
			mActivity.showDialog(0);
		}

		@Override
		protected MerchantObject doInBackground(Void... params) {
			Log.i(TAG, "doInBackground");
			try {
				// str[0] is used as the order number, and str[1] is the request text passed on to
				// the plugin.
				String str[] = PayHelper.sendOrderPay(jniParams, "ordernum", "responseXML");
				orderNum = str[0];
				PayHelper.getOrderCallback(orderNum);
				Message msg = new Message();
				msg.what = UI_SUBMITORDER_SUCCESS;
				msg.obj = str[1];
				// The request text goes to the main-looper handler, which starts the plugin
				// activity on the UI thread.
				mUIHandler.sendMessage(msg);
			} catch (Exception e) {
				JniHelper.showMessage(e.getMessage());
			}
			
			// Always returns null; the outcome reaches the UI only through the handler message or
			// the shown error.
			return null;
		}

		@Override
		protected void onPostExecute(MerchantObject result) {
			super.onPostExecute(result);
			Log.i(TAG, "onPostExecute");
			// Cleared on both success and failure, so a later execute can submit again.
			isSubmitOrder = false;
			mActivity.dismissDialog(0);
		}
	}
	
	/************************************************
	 * 处理UI线程
	 *************************************************/
	class UIHandler extends Handler {
		public UIHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_SUBMITORDER_SUCCESS:
				// 启动易联支付插件
				Intent intent = new Intent();
				intent.setClassName(mActivity, "com.payeco.android.plugin.PayecoPluginLoadingActivity");
				intent.putExtra("upPay.Req", (String)msg.obj);
				intent.putExtra("Broadcast", PAYECO_PLUGIN_PAYEND_ACTION);
				intent.putExtra("Environment", "00");
				mActivity.startActivity(intent);
				break;
			case UI_SUBMITORDER_FAIL:
				// Resets the busy flag and tells the user with a long toast.
				submitOrderFail((String)msg.obj);
				break;
			}
		}
	}
	
	/**
	 * 订单提交失败的处理方案
	 */
	private void submitOrderFail(String msg){
		isSubmitOrder = false;
		Toast.makeText(mActivity, "订单提交失败，请重新提交订单："+msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 广播接收，接收银联的支付结果
	 */
	public class PayecoBroadcastReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(PAYECO_PLUGIN_PAYEND_ACTION.equals(action)) {
				// 获得结果
				String payResp = intent.getExtras().getString("upPay.Rsp");
				// The result is parsed from the upPay.Rsp extra. orderNum is the one stored by the
				// last OrderTask, not one read from the response.
				UpPay upPayRespObj = (UpPay) XmlTool.xmlToObject(payResp, UpPay.class, 1);
				// 支付成功，通知支付完成
				if("0000".equals(upPayRespObj.getRespCode())){
					PayHelper.payCallback(orderNum);
				}
				Log.i("bank uppay", upPayRespObj.getRespCode()+":"+upPayRespObj.getMerchantOrderId());
			}else{
				// Any other action only shows an error toast.
				Toast.makeText(mActivity, "返回结果出错", Toast.LENGTH_LONG).show();
			}
		}
	}
}
