/*
 * A TreeMap keeps the parameters, so a key starting with '_' such as "_input_charset" sorts before
 * all-lowercase keys. Values are appended to the query string exactly as stored, without URL
 * encoding. fillFromJson copies fourteen fixed fields, and org.json's optString turns missing ones
 * into empty strings, so each of those keys is stored.
 */
package com.bravedor.reader.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 支付参数类，按键名排序后拼接为查询串
 */
public class PayParams {

	protected final Map<String, String> params = new TreeMap<>();

	@SuppressWarnings("StringBufferReplaceableByString")
    public String toQueryString() {
		StringBuilder listString = new StringBuilder();
		// first becomes true once an entry is written, so '&' appears only between entries.
		boolean first = false;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (!TextUtils.isEmpty(key)) {
				if (first) {
					listString.append("&");
				} else {
					first = true;
				}
				listString.append(key).append("=").append(value);
			}
		}
		// Logs the whole string at info level under the tag "VVVV".
		Log.i("VVVV", listString.toString());
		return listString.toString();
	}

	private String getJsonString(JSONObject json, String name)
	{
		return json.optString(name);
	}

	public PayParams fillFromJson(JSONObject json)
	{
		put("_input_charset", getJsonString(json, "_input_charset"));
		put("body", getJsonString(json, "body"));
		put("notify_url", getJsonString(json, "notify_url"));
		put("out_trade_no", getJsonString(json, "out_trade_no"));
		put("partner", getJsonString(json, "partner"));
		put("payment_type", getJsonString(json, "payment_type"));
		put("show_url", getJsonString(json, "show_url"));
        put("it_b_pay", getJsonString(json, "it_b_pay"));
		put("seller_id", getJsonString(json, "seller_id"));
		put("service", getJsonString(json, "service"));
		put("sign", getJsonString(json, "sign"));
		put("sign_type", getJsonString(json, "sign_type"));
		put("subject", getJsonString(json, "subject"));
		put("total_fee", getJsonString(json, "total_fee"));
		
		return this;
	}

	/**
	 * A null key or value is dropped, so the query string never shows "null"; a repeated key
	 * replaces the earlier value.
	 */
	public void put(String key, String value) {
		if ((key != null) && (value != null)) {
			params.put(key, value);
		}
	}
}
