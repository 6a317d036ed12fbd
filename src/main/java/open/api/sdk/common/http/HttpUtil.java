/*
 * Sends an HTTP POST through an Apache HttpClient that the caller supplies, and returns the raw
 * response without reading it. The public method builds an HttpPost from the URL and hands it to
 * the private overload. That overload adds every header from the map first, then attaches the
 * optional body with a content type chosen by the encrypt flag, and finally executes the request.
 */
package open.api.sdk.common.http;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class HttpUtil {
	
	public static HttpResponse post(HttpClient httpClient, String url, Map<String, String> headerMap, String body,
			boolean isEncrypt) throws IOException {
		return post(httpClient, new HttpPost(url), headerMap, body, isEncrypt);
	}
	
	
	private static HttpResponse post(HttpClient httpClient, HttpEntityEnclosingRequestBase httpEntityEnclosingRequestBase,Map<String, String> headerMap,
			String body,
			boolean isEncrypt) throws IOException {
		addHeaders(httpEntityEnclosingRequestBase, headerMap);
		// A null body sends the POST with no entity at all.
		if (body != null) {
			StringEntity stringEntity =null;
			// Unencrypted bodies go out as application/json and encrypted ones as text/plain,
			// matching the two Accept constants.
			if(!isEncrypt) {
				stringEntity = new StringEntity(body, ContentType.APPLICATION_JSON);
				stringEntity.setContentType(Accept.JSON.getTypeName());// 注意:此处必须是json
			}else {
				stringEntity = new StringEntity(body);
				stringEntity.setContentType(Accept.TEXT.getTypeName());
			}
			stringEntity.setContentEncoding("UTF-8");
			httpEntityEnclosingRequestBase.setEntity(stringEntity);
		}
		return httpClient.execute(httpEntityEnclosingRequestBase);
	}
	
	/**
	 * A null header map throws NullPointerException here, before anything is sent; addHeader
	 * appends, so keys already on the request are kept alongside the new ones.
	 */
	private static <T extends HttpRequestBase> T addHeaders(T t, Map<String, String> headers) {
		for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
			t.addHeader(headerEntry.getKey(), headerEntry.getValue());
		}
		return t;
	}

}
