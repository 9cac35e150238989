/*
 * Answers PayHelper's POSTs at the IPayConfig URL from an in-memory table: order adds an entry
 * with code 100, notify sets its code (0 when none is given), and patch returns it.
 */
package com.welnotor.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welnotor.constant.IPayConfig;
import com.welnotor.util.PayParams;

/**
 * 游戏支付服务器的替身（服务器本身不在此重建），在IPayConfig的地址上监听<br/>
 * order：生成新订单；patch：查询订单状态；notify：设置订单状态（支付后台到账或失败时）
 */
public class PayServer {
	private static HttpServer server = null;
	private static final AtomicLong lastOrderNum = new AtomicLong(System.currentTimeMillis());
	private static final Map<String, String[]> orders = new ConcurrentHashMap<String, String[]>();	// 订单号 -> {code, msg}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		final URL url = new URL(IPayConfig.PAY_SERVER_URL);
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
				PayParams params = new PayParams(scanner.hasNext() ? scanner.next() : "");
				String action = exchange.getRequestURI().getPath().substring(url.getPath().length());

				byte[] body = new JSONObject(answer(action, params)).toString().getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	private static Map<String, String> answer(String action, PayParams params) {
		Map<String, String> result = new HashMap<String, String>();
		String orderNum = params.get("ordernum");
		String[] state = (orderNum == null) ? null : orders.get(orderNum);

		if ("order".equals(action)) {
			orderNum = String.valueOf(lastOrderNum.incrementAndGet());
			orders.put(orderNum, new String[] { "100", "订单未到账" });
			state = new String[] { "0", null };
			result.put("ordernum", orderNum);
			result.put("responseXML", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upPay><merchantOrderId>"
					+ orderNum + "</merchantOrderId></upPay>");
		} else if (state == null) {
			state = new String[] { "1", "订单不存在" };
		} else if ("notify".equals(action)) {
			String code = params.get("code");
			orders.put(orderNum, new String[] { (code == null) ? "0" : code, params.get("msg") });
			state = new String[] { "0", null };
		} else if (!"patch".equals(action)) {
			state = new String[] { "1", "未知请求" };
		}

		result.put("code", state[0]);
		result.put("msg", state[1]);
		return result;
	}
}
