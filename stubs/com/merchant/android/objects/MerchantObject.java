package com.merchant.android.objects;

/** 易联支付商户库的替身：订单对象 */
public class MerchantObject {
}
