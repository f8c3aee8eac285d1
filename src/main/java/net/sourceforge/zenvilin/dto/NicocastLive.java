/*
 * Live entry for channel URLs whose name is resolved by fetching the page. crawlLivepage stores
 * the listener and starts a RequestRunner with this object as its callback. onRequestDone then
 * pulls the name from the page title and reports success. The background image is cached in a
 * static field on first use.
 */
package net.sourceforge.zenvilin.dto;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.zenvilin.crawler.RequestRunner;

public class NicocastLive extends Live implements RequestRunner.OnRequestDoneListener {
	public static String SERVICE_NAME = "N";
	public static String BASE_URL = "http://live.nicocast.com/";

	private static final String BACKGROUND_IMAGE_PATH = "/images/notifier_bg_nicocast.png";	
	private static Image backgroundImage = null;

	static Pattern URL_PATTERN = Pattern.compile("http://live.nicocast.com/channel/[^/]+?");
	static Pattern NAME_PATTERN = Pattern.compile("<title>(.+?) - .*? - ニコキャスト[^<]+?</title>");
	static Pattern IDENTIFIER_PATTERN = Pattern.compile("channel/([^/]+)");
	
	OnResolveLiveDoneListener onResolveLiveDoneListener;
	
	public NicocastLive(String url, String identifier, String livename) {
		super(url, identifier, livename);
		
		// The segment after "channel/" in the URL replaces any identifier passed in; a null URL,
		// or one without that segment, keeps the passed value.
		if( url != null ) {
			Matcher identifierMatcher = IDENTIFIER_PATTERN.matcher(url);
			if( identifierMatcher.find() ) {
				setIdentifier(identifierMatcher.group(1));
			}
		}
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
		Matcher nameMatcher = NAME_PATTERN.matcher(data);
		
		// Without a matching title the old name stays and success is still reported, so callers
		// never get a failure callback from this class.
		if( nameMatcher.find() ) {
			setName(nameMatcher.group(1));
		}
		
		if( onResolveLiveDoneListener != null ) {
			onResolveLiveDoneListener.onResolveLiveDone(this);
		}
	}

	public static boolean match(String url) {
		return URL_PATTERN.matcher(url).matches();
	}
}
