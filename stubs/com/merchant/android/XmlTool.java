/*
 * Copies the text of the root's child elements into fields of the same name; flag is ignored.
 */
package com.merchant.android;

import java.io.StringReader;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

/** 易联支付商户库的替身：XML转对象 */
public class XmlTool {

	/**
	 * 用XML根节点下的同名子节点填充对象的字段
	 * @param xml			XML内容
	 * @param type			对象类型
	 * @param flag			未使用
	 */
	public static Object xmlToObject(String xml, Class<?> type, int flag) {
		try {
			Object obj = type.newInstance();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					String name = parser.getName();
					String text = parser.nextText();
					for (Field field : type.getDeclaredFields()) {
						if (field.getName().equals(name)) {
							field.setAccessible(true);
							field.set(obj, text);
						}
					}
				}
			}
			return obj;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
