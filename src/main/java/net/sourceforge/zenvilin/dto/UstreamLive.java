/*
 * Live entry for channel URLs, with or without a "channel/" segment, that checks by fetching the
 * page whether it is a live page. crawlLivepage starts a RequestRunner with this object as its
 * callback. onRequestDone reports success only if the page contains the expected title-box marker;
 * the name and identifier are never updated from the page. The background image is loaded once
 * into a static field.
 */
package net.sourceforge.zenvilin.dto;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.zenvilin.crawler.RequestRunner;

public class UstreamLive extends Live implements RequestRunner.OnRequestDoneListener {
	public static String SERVICE_NAME = "U";
	public static String BASE_URL = "http://www.ustream.tv/";

	static Pattern URL_PATTERN = Pattern.compile("http://www.ustream.tv/(channel/)?([^/]+)");
	static Pattern LIVEPAGE_PATTERN = Pattern.compile("<div id=\"tabbedTitleBoxDemo\">");
	static Pattern IDENTIFIER_PATTERN = Pattern.compile("/([^/]+)$");
	private static final String BACKGROUND_IMAGE_PATH = "/images/notifier_bg_ustream.png";	
	private static Image backgroundImage = null;

	OnResolveLiveDoneListener onResolveLiveDoneListener;
	
	public UstreamLive(String url, String identifier, String livename) {
		super(url, identifier, livename);
	}
	
	public static String getIdentifierFromUrl(String url) {
		// Takes the last path segment and URL-decodes it as UTF-8, so ".../channel/my%20show"
		// gives "my show". A URL ending in "/" finds no match and returns null.
		Matcher matcher = IDENTIFIER_PATTERN.matcher(url);
		if( matcher.find() && matcher.groupCount() > 0 ) {
			try {
				return URLDecoder.decode(matcher.group(1), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}

		return null;
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	public Image getBackgroundImageInstance() {
		if( backgroundImage == null ) {
			URL path = this.getClass().getResource(BACKGROUND_IMAGE_PATH);
			backgroundImage = Toolkit.getDefaultToolkit().getImage(path);
		}
		
		return backgroundImage;
	}

	public static boolean match(String url) {
		return URL_PATTERN.matcher(url).matches();
	}
	
	public void crawlLivepage(OnResolveLiveDoneListener onResolveLiveDoneListener) {
		this.onResolveLiveDoneListener = onResolveLiveDoneListener;
		RequestRunner runner = new RequestRunner(getUrl(), this);
		runner.start();
	}

	public void onRequestDone(RequestRunner runner, String data) {
		Matcher livepage = LIVEPAGE_PATTERN.matcher(data);
		if( !livepage.find() ) {
			if( onResolveLiveDoneListener != null ) {
				onResolveLiveDoneListener.onResolveLiveFailure(UnsupportUrlException.MESSAGE);
			}
			// Returning here keeps a page without the marker from also being reported as a
			// success.
			return;
		}
		
		if( onResolveLiveDoneListener != null ) {
			onResolveLiveDoneListener.onResolveLiveDone(this);
		}
	}
}
