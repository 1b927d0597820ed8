/*
 * Parses JSON text into a JSONObject, and writes strings into a ByteBuffer as GBK bytes plus one
 * zero terminator byte.
 */
package com.mitator.ihw.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectReslover {

	/**
	 * JSON字符串转换为JSONObject
	 */
	public static JSONObject getJSON(String json) throws JSONException {
		return new JSONObject(json);
	}
	
	public static void putGBKString(ByteBuffer buf, String str) {
    	byte[] bytes;
    	try {
			bytes = str.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			// Without GBK support only the terminator is written.
			bytes = new byte[] {};
		}
    	buf.put(bytes);
    	buf.put((byte)0x00);
    }

}
