/*
 * Runs one HTTP GET with headers supplied by the caller through Apache HttpClient, and packs the
 * status code, body text and Expires header into a ResponseObject. Each call makes a new client
 * and shuts it down in finally, so calls share no connection state. A status that is not a success
 * is returned as it is rather than thrown, so the caller must check the response code.
 */
package com.soltebex.util;

import com.soltebex.global.MNGConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MNGWebClient {

	/**
	 * Holds one response. expires is an empty string when the server sent no matching header.
	 */
	public static class ResponseObject {
		private int responseCode;
		private String responseBody;
		private String expires;

		public ResponseObject() {
		}

		public ResponseObject(int responsecode, String responseBody,
				String expires) {
			super();
			this.responseCode = responsecode;
			this.responseBody = responseBody;
			this.expires = expires;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public void setResponseCode(int responseCode) {
			this.responseCode = responseCode;
		}

		public String getResponseBody() {
			return responseBody;
		}

		public void setResponseBody(String responseBody) {
			this.responseBody = responseBody;
		}

		public String getExpires() {
			return expires;
		}

		public void setExpires(String expires) {
			this.expires = expires;
		}

		@Override
		public String toString() {
			return "ResponseObject [responseCode=" + responseCode
					+ ", responseBody=" + responseBody + ", expires=" + expires
					+ "]";
		}
	}

	public static ResponseObject executeHttpGet(String url,
			HashMap<String, String> mngHeader) throws IOException, Exception {

		HttpClient client = new DefaultHttpClient();
		// Each call's client is shut down when the call ends, answered or not.
		try {

			HttpUriRequest request = new HttpGet(url);

			// mngHeader must not be null. An empty map sends the request with no extra headers.
			for (Map.Entry<String, String> entry : mngHeader.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}

			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// The whole body is read into a String before the client is shut down, so the returned
			// object stays usable afterwards.
			String responseBody = EntityUtils.toString(entity);
			int responsecode = response.getStatusLine().getStatusCode();

			String expires = "";
			Header[] headers = response.getAllHeaders();
			for (Header header : headers) {
				// The name match is case-sensitive, so a header sent as "expires" is missed. Only
				// the first match is kept.
				if (header.getName().equals(MNGConstants.WebService.EXPIRES_KEY)) {
					expires = header.getValue();
					break;
				}
			}

			return new ResponseObject(responsecode, responseBody, expires);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
