package com.welnotor.constant;

/**
 * 支付配置
 */
public interface IPayConfig {
	/** 支付服务器地址（此处为本机，支付服务器的替身在此监听） */
	String PAY_SERVER_URL = "http://127.0.0.1:18088/pay/";

	/** 渠道SDK的支付类型 */
	int PTYPE_SDK = 2000;
}
