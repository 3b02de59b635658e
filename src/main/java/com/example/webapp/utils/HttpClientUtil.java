/*
 * Sends GET requests through one lazily created, process-wide DefaultHttpClient that shares a
 * context and cookie store across calls, so cookies from one response go out with later requests.
 * sendGet sets 10-second connect and read timeouts and returns the body only for status 200; every
 * other status or exception yields an empty string.
 */
package com.example.webapp.utils;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

	private static DefaultHttpClient client = null;
	private static HttpParams params = null;
	private static HttpContext con = null;
	private static CookieStore cookieStore = null;

	/**
	 * Description:获取httpclient对象
	 */
	public static synchronized DefaultHttpClient getHttpClient() {
		// All four static objects are created together on the first call; synchronized stops two
		// threads from each building a client.
		if (null == client) {
			params = new BasicHttpParams();// 创建 HttpParams 以用来设置HTTP 参数
			con = new BasicHttpContext();

			cookieStore = new BasicCookieStore();
			client = new DefaultHttpClient(params);
		}
		return client;
	}





	public static String sendGet(String url, Context mContext) {
		DefaultHttpClient client = getHttpClient(); // 打开 HttpClient 连接
		// Timeouts are in milliseconds and are set on the shared client's params, so they apply to
		// every caller.
		client.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

		HttpGet httpRequest = new HttpGet(url);
		client.setCookieStore(cookieStore);
		String resultString = "";
		try { // 发出 GET 请求得到响应
			// The store goes into both client and context so cookies kept from earlier responses
			// are sent.
			con.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			HttpResponse httpResponse = client.execute(httpRequest, con);
			// Keeps the client's store for the next call.
			cookieStore = client.getCookieStore(); // 判断是否请求成功
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			switch (statusCode) {
				case HttpStatus.SC_OK:
					// 获得返回的字符串
					resultString = EntityUtils.toString(httpResponse.getEntity());
					break;

				case HttpStatus.SC_NOT_FOUND:
					resultString = "";
					break;

				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					resultString = "";
					// 服务器异常
					break;

				default:
					resultString = "";
					break;
			}
			// 释放连接，否则下一次请求无法取得连接
			EntityUtils.consume(httpResponse.getEntity());
		} catch (ConnectTimeoutException e) {
			//网络不可用
			e.printStackTrace();
			resultString = "";
		} catch (IOException e) {
			//网络不可用
			e.printStackTrace();
			resultString = "";
		} catch (Exception e) {
			e.printStackTrace();
			resultString = "";
		}

		// Never null; an empty string stands for a failure, a non-200 status, or a 200 with an
		// empty body.
		return resultString;
	}





}
