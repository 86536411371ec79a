/*
 * Splits a URL string into scheme, host and port through one lazily created shared instance.
 */
package com.velnedor.aclassonemobile.util.httpmatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpTextMatcher {

	/**
	 * Group 1 holds the scheme, group 2 the host, group 3 the port digits after an optional colon.
	 */
	private static final Pattern URL_PATTERN = Pattern.compile("(http:\\/\\/|https:\\/\\/)([0-9A-Za-z\\.\\-]+)[:]{0,1}([0-9]*)[\\/]{0,1}.*", Pattern.CASE_INSENSITIVE);
	
	private static HttpTextMatcher instance = null;
	
	private HttpTextMatcher() {
		
	}
	
	public static HttpTextMatcher getInstance() {
		if (instance == null) {
			instance = new HttpTextMatcher();
		}
		return instance;
	}
	
	public HttpTextVO cut(String url) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		String fullUrl = (!url.regionMatches(true, 0, "https://", 0, 8) && !url.regionMatches(true, 0, "http://", 0, 7) ? "http://" + url : url);
		
		Matcher matcher = URL_PATTERN.matcher(fullUrl);
		if (!matcher.find()) {
			return null;
		}
		
		String protocol = matcher.group(1).toLowerCase();
		String address = matcher.group(2);
		String port = 
				( 
					( protocol.equals("http://")  && matcher.group(3).isEmpty() ) ? "80" : 
					( protocol.equals("https://") && matcher.group(3).isEmpty() ) ? "443" : matcher.group(3) 
				);
		
		HttpTextVO vo = new HttpTextVO();
		vo.setProtocol(protocol);
		vo.setAddress(address);
		vo.setPort(port);
		
		return vo;
	}
	
}
