/*
 * Unchecked payment error that can carry the server's error code; the message-only constructor
 * leaves code null.
 */
package com.welnotor.exception;

/**
 * 支付异常
 */
public class PayExcetion extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String code;		// 错误码

	public PayExcetion(String msg) {
		super(msg);
	}

	public PayExcetion(String code, String msg) {
		super(msg);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
