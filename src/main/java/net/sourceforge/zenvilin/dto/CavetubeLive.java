/*
 * A Live for one service whose target is a broadcaster's page. The static pattern both recognizes
 * such URLs and yields the decoded broadcaster name used as the identifier, and all instances
 * share one background image loaded on first use.
 */
package net.sourceforge.zenvilin.dto;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CavetubeLive extends Live {
	public static String SERVICE_NAME = "C";
	public static String BASE_URL = "http://gae.cavelis.net/";

	/**
	 * A broadcaster's page: http://gae.cavelis.net/user/NAME.
	 */
	static Pattern URL_PATTERN = Pattern.compile("http://gae\\.cavelis\\.net/user/([^/]+)");

	private static final String BACKGROUND_IMAGE_PATH = "/images/notifier_bg_cavetube.png";
	private static Image backgroundImage = null;

	public CavetubeLive(String url, String identifier, String livename) {
		super(url, identifier, livename);
	}

	/**
	 * Returns NAME, URL-decoded, or null if the URL is no broadcaster's page.
	 */
	public static String getIdentifierFromUrl(String url) {
		// matches() needs the whole string, so a trailing slash or a query string gives null. A
		// name segment x%20y decodes to x y.
		Matcher matcher = URL_PATTERN.matcher(url);
		if( matcher.matches() ) {
			try {
				return URLDecoder.decode(matcher.group(1), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}

		return null;
	}

	@Override
	public synchronized Image getBackgroundImageInstance() {
		// The image is loaded on the first call and then shared by every instance. The path is
		// resolved from the classpath root because it starts with a slash.
		if( backgroundImage == null ) {
			URL path = this.getClass().getResource(BACKGROUND_IMAGE_PATH);
			backgroundImage = Toolkit.getDefaultToolkit().getImage(path);
		}

		return backgroundImage;
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	public static boolean match(String url) {
		return URL_PATTERN.matcher(url).matches();
	}
}
