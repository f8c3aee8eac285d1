/*
 * Live entry whose name and broadcaster identifier are resolved from the watch page. crawlLivepage
 * starts a RequestRunner that calls back onRequestDone, which reports either success or a failure
 * message to the stored listener. The identifier may hold several "/"-separated parts:
 * getDisplayIdentifier shows the first, and match compares by getNiconamaIdentifier, so two lives
 * are equal when those parts agree.
 */
package net.sourceforge.zenvilin.dto;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.zenvilin.crawler.RequestRunner;

public class NiconamaLive extends Live implements RequestRunner.OnRequestDoneListener {
	public static String SERVICE_NAME = "ニ";
	public static String BASE_URL = "http://live.nicovideo.jp/";

	private static final String BACKGROUND_IMAGE_PATH = "/images/notifier_bg_niconama.png";	
	private static Image backgroundImage = null;

	static Pattern URL_PATTERN = Pattern.compile("http://live\\.nicovideo\\.jp/watch/[^/]+");
	static Pattern ERROR_PATTERN = Pattern.compile("エラー");
	static Pattern LIVENAME_PATTERN = Pattern.compile("<title>(.*?) - ニコニコ生放送</title>");
	static Pattern IDENTIFIER_PATTERN = Pattern.compile("<a href=\"http://(com|ch).nicovideo.jp/(community|channel)/([^\"]+)\" target=\"_blank\">");

	/**
	 * Replaced by each crawlLivepage call; callbacks go to whichever listener was stored last.
	 */
	OnResolveLiveDoneListener onResolveLiveDoneListener;
	
	public NiconamaLive(String url, String identifier, String livename) {
		super(url, identifier, livename);
	}
	
	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	public synchronized Image getBackgroundImageInstance() {
		if( backgroundImage == null ) {
			URL path = NiconamaLive.class.getResource(BACKGROUND_IMAGE_PATH);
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
		Matcher errorPageMatcher = ERROR_PATTERN.matcher(data);
		// Any occurrence of the error marker anywhere in the page fails the resolve before the
		// title is read.
		if( errorPageMatcher.find() ) {
			if( onResolveLiveDoneListener != null ) {
				onResolveLiveDoneListener.onResolveLiveFailure(ResolveFailureException.MESSAGE);
			}
		} else {
			// live name
			Matcher livenameMatcher = LIVENAME_PATTERN.matcher(data);
			if( livenameMatcher.find() ) {
				setName(livenameMatcher.group(1));

				// Read only after a title is found. Group 3 is the id after community/ or
				// channel/, so a link ending in "community/co123" sets "co123".
				Matcher identifierMatcher = IDENTIFIER_PATTERN.matcher(data);
				if( identifierMatcher.find() ) {
					setIdentifier(identifierMatcher.group(3));
					
					if( onResolveLiveDoneListener != null ) {
						onResolveLiveDoneListener.onResolveLiveDone(this);
					}
				} else {
					if( onResolveLiveDoneListener != null ) {
						onResolveLiveDoneListener.onResolveLiveFailure("配信者を特定できませんでした。");
					}
				}
			} else {
				if( onResolveLiveDoneListener != null ) {
					onResolveLiveDoneListener.onResolveLiveFailure(UnsupportUrlException.MESSAGE);
				}
			}
		}
	}

	public static boolean match(String url) {
		return URL_PATTERN.matcher(url).matches();
	}
	
	public String getDisplayIdentifier() {
		if( getIdentifier() == null )
			return "";
		String[] parts = getIdentifier().split("/");
		// An identifier made only of slashes, such as "/", splits into no parts and gives the
		// empty string; "a/b" gives "a".
		if( parts.length == 0 ) return "";
		return parts[0];
	}
	
	/**
	 * Returns the second "/"-separated part of the identifier,
	 * or the first one if there is only one part.
	 */
	public String getNiconamaIdentifier() {
		if( getIdentifier() == null )
			return null;
		String[] parts = getIdentifier().split("/");
		if( parts.length == 0 ) return "";
		if( parts.length == 1 ) return parts[0];
		return parts[1];
	}
	
	public boolean match(Live live) {
		if( getIdentifier() == null ) return false;
		if( live == null || live.getIdentifier() == null ) return false;
		if( ! ( live instanceof NiconamaLive ) ) return false;
		// Both identifiers are non-null here, so getNiconamaIdentifier cannot return null.
		// Identifiers "x/co1" and "co1" both reduce to "co1" and therefore match.
		return getNiconamaIdentifier().equals( ((NiconamaLive)live).getNiconamaIdentifier() );
	}
}
