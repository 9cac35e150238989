/*
 * Parses a form string such as a=1&b=x%20y into a map of URL-decoded keys and values; a repeated
 * key keeps its last value.
 */
package com.welnotor.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付入参（key=value&key=value，值经过URL编码）
 */
public class PayParams {
	private Map<String, String> values = new HashMap<String, String>();

	public PayParams(String params) {
		if (params == null) {
			return;
		}
		try {
			for (String pair : params.split("&")) {
				int index = pair.indexOf('=');
				// index > 0 skips pairs with no '=' and pairs with an empty key, such as "=5";
				// "a=" keeps an empty value.
				if (index > 0) {
					values.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
							URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String get(String key) {
		return values.get(key);
	}

	/**
	 * 用户ID，没有时为0
	 */
	public long getUserId() {
		String userId = get("userId");
		// A missing or empty userId gives 0; non-numeric text throws NumberFormatException.
		return (userId == null || userId.length() == 0) ? 0 : Long.parseLong(userId);
	}
}
