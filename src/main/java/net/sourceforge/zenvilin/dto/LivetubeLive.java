/*
 * Live entry for a service whose URLs have exactly two path segments after the host: the first is
 * read as the identifier and the second as the live name. The static helpers take those segments
 * from any URL ending in two segments and URL-decode them as UTF-8. The background image is loaded
 * once and cached in a static field shared by all instances.
 */
package net.sourceforge.zenvilin.dto;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LivetubeLive extends Live {
	public static String SERVICE_NAME = "L";
	public static String BASE_URL = "http://h.livetube.cc/";
	
	static Pattern URL_PATTERN = Pattern.compile("http://h\\.livetube\\.cc/[^/]+/([^/]+)");
	static Pattern IDENTIFIER_PATTERN = Pattern.compile("/([^/]+)/([^/]+)$");

	private static final String BACKGROUND_IMAGE_PATH = "/images/notifier_bg_livetube.png";	
	private static Image backgroundImage = null;

	public LivetubeLive(String url, String identifier, String livename) {
		super(url, identifier, livename);
	}
	
	public static String getIdentifierFromUrl(String url) {
		// For a URL ending in "/user/My%20Show", group 1 gives "user" and group 2 gives "My Show".
		// A trailing slash, or a single segment, finds no match and yields null.
		Matcher matcher = IDENTIFIER_PATTERN.matcher(url);
		if( matcher.find() && matcher.groupCount() > 1 ) {
			try {
				return URLDecoder.decode(matcher.group(1), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
		
		return null;
	}

	public synchronized Image getBackgroundImageInstance() {
		if( backgroundImage == null ) {
			URL path = this.getClass().getResource(BACKGROUND_IMAGE_PATH);
			backgroundImage = Toolkit.getDefaultToolkit().getImage(path);
		}
		
		return backgroundImage;
	}
	
	public static String getLivenameFromUrl(String url) {
		Matcher matcher = IDENTIFIER_PATTERN.matcher(url);
		if( matcher.find() && matcher.groupCount() > 1 ) {
			try {
				return URLDecoder.decode(matcher.group(2), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
		
		return null;
	}
	
	public String getServiceName() {
		return SERVICE_NAME;
	}

	public static boolean match(String url) {
		return URL_PATTERN.matcher(url).matches();
	}
}
