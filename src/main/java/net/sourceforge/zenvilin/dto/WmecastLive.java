/*
 * Live entry for URLs ending in a hexadecimal live id under "live/", whose identifier and name
 * come from the fetched page title. crawlLivepage starts a RequestRunner that calls back
 * onRequestDone, which fills both fields and then notifies the stored listener. The background
 * image is cached in a static field on first use.
 */
package net.sourceforge.zenvilin.dto;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.zenvilin.crawler.RequestRunner;

public class WmecastLive extends Live implements RequestRunner.OnRequestDoneListener {
	public static String SERVICE_NAME = "W";
	public static String BASE_URL = "http://wmecast.net/";

	private static final String BACKGROUND_IMAGE_PATH = "/images/notifier_bg_wmecast.png";	
	private static Image backgroundImage = null;

	static Pattern URL_PATTERN        = Pattern.compile("http://wmecast.net/live/[0-9a-f]+");
	static Pattern IDENTIFIER_PATTERN = Pattern.compile("<title>WMECast - \\[([^\\]]+?)\\] (.*?) -</title>");
	
	OnResolveLiveDoneListener onResolveLiveDoneListener;
	
	public WmecastLive(String url, String identifier, String livename) {
		super(url, identifier, livename);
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
	
	public void crawlLivepage(OnResolveLiveDoneListener onResolveLiveDoneListener) {
		this.onResolveLiveDoneListener = onResolveLiveDoneListener;
		RequestRunner runner = new RequestRunner(getUrl(), this);
		runner.start();
	}

	public void onRequestDone(RequestRunner runner, String data) {
		Matcher identifierMatcher = IDENTIFIER_PATTERN.matcher(data);

		// For the title "WMECast - [abc] My Show -", group 1 sets identifier "abc" and group 2
		// sets name "My Show". With no match both fields keep their old values and success is
		// still reported.
		if( identifierMatcher.find() ) {
			setIdentifier(identifierMatcher.group(1));
			setName(identifierMatcher.group(2));
		}
		
		if( onResolveLiveDoneListener != null ) {
			onResolveLiveDoneListener.onResolveLiveDone(this);
		}
	}

	public static boolean match(String url) {
		return URL_PATTERN.matcher(url).matches();
	}
}
