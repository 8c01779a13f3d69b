/*
 * Static helpers that read query parameters by splitting a URL on '?', '&' and '='. No value is
 * URL-decoded. `getRequestParamMap` cuts out the query with `truncateUrlPage` and builds a map.
 * `getValueByName` scans the text after the first '?' for a single key.
 */
package com.mg.sqsdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class URLUtil {
	/**
	 * 通过url获取请求参数集合 <br>
	 * 参数如果存在多个同名参数，则后面的参数会覆盖掉前面的
	 * 
	 * @param url
	 *            要解析的url
	 * @return 解析成功返回包含参数名和参数值的Map ，如果url为空或没有参数则返回null
	 */
	public static Map<String, String> getRequestParamMap(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// 截取？后面的参数
		String paramStr = truncateUrlPage(url);
		if (TextUtils.isEmpty(paramStr)) {
			return null;
		}

		Map<String, String> paramMap = new HashMap<String, String>();
		String[] params = paramStr.split("[&]");
		for (String param : params) {
			// Java's split drops trailing empty parts, so "a=" gives just ["a"] and is skipped.
			// "a=b=c" stores "b". "a==b" gives ["a","","b"], and the else branch stores "".
			String[] nameValue = param.split("[=]");
			if (nameValue.length > 1) {
				if (!TextUtils.isEmpty(nameValue[1])) {
					paramMap.put(nameValue[0], nameValue[1]);
				} else {
					paramMap.put(nameValue[0], "");
				}

			}
		}
		return paramMap;
	}

	/**
	 * 从url中获取指定参数值
	 * 
	 * @param url
	 *            要解析的url
	 * @param paramName
	 *            参数名
	 * @return 如果paramName在url中存在，则返回该参数的值，否则返回空
	 */
	public static String getValueByName(String url, String paramName) {

		String value = "";

		// Without a '?', indexOf returns -1, so the substring starts at 0 and the whole URL is
		// scanned.
		String params = url.substring(url.indexOf("?") + 1);
		String[] allFields = params.split("&");
		for (String field:allFields) {
			// Matching "name=" stops "role" from matching "role_id". The first match wins, and a
			// missing key returns "".
			if (field.startsWith(paramName + "=")) {
				value = field.substring(paramName.length() + 1);
				break;
			}
		}

		return value;
	}

	/**
	 * 通过URL字符串截取？后面的请求参数字串
	 * 
	 * @param str
	 *            要截取的url
	 * @return 如果成功截取则返回？后面的字串，否则返回null
	 */
	private static String truncateUrlPage(String str) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		String strAllParam = null;
		String[] arrSplit = null;
		str = str.trim();
		// Only the text between the first and second '?' is kept, so "p?x=1?y=2" yields "x=1".
		arrSplit = str.split("[?]");
		if (arrSplit.length > 1) {
			if (arrSplit[1] != null) {
				strAllParam = arrSplit[1];
			}
		}
		return strAllParam;
	}
}
