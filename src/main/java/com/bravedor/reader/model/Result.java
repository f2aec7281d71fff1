/*
 * Parses the raw string from a payment call into a status code, a readable status message, the
 * memo and the result text, then verifies the result's signature and extracts the order number.
 * Construct with the raw string and call parseResult before reading the public fields; until then
 * they stay null or false. Extraction is tag-to-tag substring work, and failures are logged, not
 * thrown.
 */
package com.bravedor.reader.model;

import android.util.Log;

import com.bravedor.reader.util.LogUtils;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.SignUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Result {
	/**
	 * Known status codes and their messages; an unknown code becomes 其他错误 in parseResult.
	 */
	private static final Map<String, String> sResultStatus = new HashMap<String, String>();

	static {
		sResultStatus.put("9000", "操作成功");
		sResultStatus.put("4000", "系统异常");
		sResultStatus.put("4001", "数据格式不正确");
		sResultStatus.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		sResultStatus.put("4004", "该用户已解除绑定");
		sResultStatus.put("4005", "绑定失败或没有绑定");
		sResultStatus.put("4006", "订单支付失败");
		sResultStatus.put("4010", "重新绑定账户");
		sResultStatus.put("6000", "支付服务正在进行升级操作");
		sResultStatus.put("6001", "用户中途取消支付操作");
		sResultStatus.put("7001", "网页支付失败");
	}

	private String mResult;

	public String statusCode = null;
	public String resultStatus = null;
	public String memo = null;
	public String result = null;

	public boolean isSignOk = false;
	public String out_trade_no = null;

	public Result(String resultStr) {
		mResult = resultStr;
	}

	public void parseResult() {
		try {
			// Strips every brace, including those inside the result, so
			// resultStatus={9000};memo={};result={x} yields statusCode 9000, resultStatus
			// 操作成功(9000) and an empty memo.
			String srcResult = mResult.replace("{", "").replace("}", "");
			statusCode = getContent(srcResult, "resultStatus=", ";memo");
			resultStatus = sResultStatus.containsKey(statusCode) ? sResultStatus.get(statusCode) : "其他错误";
			resultStatus += "(" + statusCode + ")";
			memo = getContent(srcResult, "memo=", ";result");
			result = getContent(srcResult, "result=", null);
			// An empty result leaves isSignOk false and out_trade_no null.
			if (!AndroidUtils.isEmpty((CharSequence) result)) {
				isSignOk = checkSign(result);
				out_trade_no = getOrderNo(result);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Returns the memo part, the text between memo= and ;result, independent of parseResult.
	 */
	public String getResult() {
		String tResult = mResult.replace("{", "").replace("}", "");
		return getContent(tResult, "memo=", ";result");
	}

	/**
	 * Key is the text before a piece's first =, value everything after it, so values may contain
	 * =. A piece with no = throws, ending the loop with the pairs read so far.
	 */
	public JSONObject string2JSON(String src, String split) {
		JSONObject json = new JSONObject();
		try {
			String[] arr = src.split(split);
			for (int i = 0; i < arr.length; i++) {
				String[] arrKey = arr[i].split("=");
				json.put(arrKey[0], arr[i].substring(arrKey[0].length() + 1));
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return json;
	}

	// Text between startTag and endTag (or to the end); the whole source on failure
	private String getContent(String src, String startTag, String endTag) {
		String content = src;
		int start = src.indexOf(startTag);
		start += startTag.length();
		try {
			if (endTag != null) {
				// endTag is searched from the start of src, not after startTag, so it must occur
				// after startTag.
				int end = src.indexOf(endTag);
				content = src.substring(start, end);
			} else {
				content = src.substring(start);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return content;
	}

	private boolean checkSign(String src) {
		boolean isSign = false;
		try {
			JSONObject json = string2JSON(src, "&");
			// The signed content is everything before &sign_type=. Without that tag, substring
			// throws and the check stays false.
			int pos = src.indexOf("&sign_type=");
			String signContent = src.substring(0, pos);
			String type = json.getString("sign_type");
			type = type.replace("\"", "");
			String sign = json.getString("sign");
			sign = sign.replace("\"", "");
			// Only the RSA type is verified, after stripping quotes; any other type returns false.
			if (type.equalsIgnoreCase("RSA")) {
				isSign = SignUtils.verify(signContent, sign,
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB");
			}
		} catch (Exception e) {
			LogUtils.logException(e);
			Log.i("Result", "Exception =" + e);
		}
		Log.i("Result", "checkSign =" + isSign);
		return isSign;
	}

	private String getOrderNo(String src) {
		// Non-greedy: &out_trade_no="123"&x="y" gives 123. The field must be preceded by &, and no
		// match returns null.
		Pattern pattern = Pattern.compile("&out_trade_no=\"(.+?)\"");
		Matcher matcher = pattern.matcher(src);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}
}
