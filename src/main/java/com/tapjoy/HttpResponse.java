/*
 * Holds one HTTP exchange's status, body, headers, retry count and timings as public fields, with
 * a lookup for a header's first value.
 */
package com.tapjoy;

import java.util.List;
import java.util.Map;

public class HttpResponse {
	public int statusCode;
	public int retryCount;
	public String url;
	public String content;
	public Map<String,List<String>> headers;
	public long requestTime;
	public long responseTime;
	
	/**
	 * Returns the field's first value, or an empty string when headers are unset or the field is
	 * absent.
	 */
	public String getHeader(final String fieldName) {
		String header = "";
		if (headers != null) {
			List<String> field = headers.get(fieldName);
			if (field != null && field.get(0) != null) {
				header = field.get(0);
			}
		}
			 
		return header;
	}
}
