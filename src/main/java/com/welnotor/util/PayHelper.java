package com.welnotor.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

import com.welnotor.constant.IPayConfig;
import com.welnotor.exception.PayExcetion;

/**
 * 与支付服务器通讯，并回调C++
 */
public class PayHelper implements IPayConfig {

	/**
	 * 把订单号交给C++（C++实现）
	 * @param orderNum			订单号
	 */
	public static native void getOrderCallback(String orderNum);

	/**
	 * 通知C++订单已支付（C++实现）
	 * @param orderNum			订单号
	 */
	public static native void payCallback(String orderNum);

	/**
	 * 提交订单
	 * @param params			所有入参
	 * @param keys				要返回的字段
	 * @return					按keys顺序返回的字段值
	 */
	public static String[] sendOrderPay(String params, String... keys) {
		// request throws unless the server's code is "0", so values are only returned after
		// success.
		JSONObject json = request("order", params);
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// optString gives "" for a missing key, never null.
			values[i] = json.optString(keys[i]);
		}
		return values;
	}

	/**
	 * 提交订单
	 * @param params			所有入参
	 * @return					订单号
	 */
	public static String sendOrderPay(String params) {
		return sendOrderPay(params, "ordernum")[0];
	}

	/**
	 * 提交卡支付订单
	 * @param params			所有入参
	 * @param ptype				支付类型
	 * @return					订单号
	 */
	public static String sendCardOrder(String params, int ptype) {
		return sendOrderPay(params + "&ptype=" + ptype);
	}

	/**
	 * 校验订单，到账时返回<br/>
	 * 未到账时抛出code为100的PayExcetion，支付失败时抛出服务器的code和msg
	 * @param orderNum			订单号
	 */
	public static void sendPatchOrder(String orderNum) {
		// orderNum is sent without URL encoding, so it must not contain '&' or '='.
		request("patch", "ordernum=" + orderNum);
	}

	/**
	 * 向支付服务器POST表单，返回的JSON中code为0才算成功
	 * @param action			动作名
	 * @param params			表单内容
	 */
	static JSONObject request(String action, String params) {
		JSONObject json;
		try {
			// PAY_SERVER_URL ends in "/", so the action "order" posts to ".../pay/order".
			HttpURLConnection conn = (HttpURLConnection) new URL(PAY_SERVER_URL + action).openConnection();
			// Connect and read each allow 10 s, so one call can block about 20 s; Android rejects
			// network calls on the main thread.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();

			InputStream in = conn.getInputStream();
			// The "\\A" delimiter reads the whole body as one token; an empty body makes next()
			// throw.
			json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
		} catch (Exception e) {
			// HTTP error statuses, timeouts and bad JSON all end here with a null code.
			throw new PayExcetion(e.getMessage());
		}

		String code = json.optString("code");
		// A missing code reads as "" and fails; a numeric 0 reads as "0" and passes.
		if (!"0".equals(code)) {
			throw new PayExcetion(code, json.optString("msg"));
		}
		return json;
	}
}
