/*
 * Holds one shared java.net.CookieManager that accepts every cookie, with a null store so the
 * default in-memory store is used. Calling receiveCookie after a response stores the cookies its
 * headers set, and sendCookie before the next request adds the cookies matching that connection's
 * URL.
 */
package com.dordavan.vpdesk.util;

import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies that the servers set, and sends them back on the next requests.
 */
public class CookieManager {

	static CookieManager instance = new CookieManager();

	java.net.CookieManager cookies = new java.net.CookieManager(null, CookiePolicy.ACCEPT_ALL);

	public static CookieManager shareInstance() {
		return instance;
	}

	public void receiveCookie(HttpURLConnection connection) {
		try {
			cookies.put(connection.getURL().toURI(), connection.getHeaderFields());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendCookie(HttpURLConnection connection) {
		try {
			// Empty value lists are skipped so no blank header is set, and several values are
			// joined with "; ".
			Map<String, List<String>> headers = cookies.get(connection.getURL().toURI(), new HashMap<String, List<String>>());
			for (Map.Entry<String, List<String>> header : headers.entrySet()) {
				if (!header.getValue().isEmpty()) {
					connection.setRequestProperty(header.getKey(), String.join("; ", header.getValue()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
