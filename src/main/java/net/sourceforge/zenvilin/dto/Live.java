/*
 * Base of the per-service lives. It holds the page URL, the identifier that pairs a watched target
 * with a crawled live, the title, and the on-air state and counts that a crawl fills in. fromUrl
 * picks the subclass for a pasted URL, match pairs targets with crawled lives, and crawlLivepage
 * lets a subclass resolve its own page before the live is used.
 */
package net.sourceforge.zenvilin.dto;

import java.awt.Image;

/**
 * A live of one service: a target the user watches, or one a crawl found on air.
 */
public abstract class Live {
	String url;
	String identifier;
	String name;
	boolean onair = false;
	/**
	 * The listener, viewer and comment counts stay 0 until a crawl sets them.
	 */
	int listener;
	int viewer;
	int commentCount;

	public Live(String url, String identifier, String livename) {
		this.url = url;
		this.identifier = identifier;
		this.name = livename;
	}

	public abstract String getServiceName();

	public abstract Image getBackgroundImageInstance();

	/**
	 * The live of the service whose match accepts the URL, filled with what the URL tells, or
	 * null when no service accepts it.
	 */
	public static Live fromUrl(String url) {
		// The order matters, because the first service whose match accepts the URL wins. Only some
		// services read an identifier or a name from the URL itself; the others start with empty
		// strings.
		if( LivetubeLive.match(url) )
			return new LivetubeLive(url, LivetubeLive.getIdentifierFromUrl(url), LivetubeLive.getLivenameFromUrl(url));
		if( CavetubeLive.match(url) )
			return new CavetubeLive(url, CavetubeLive.getIdentifierFromUrl(url), "");
		if( NiconamaLive.match(url) )
			return new NiconamaLive(url, "", "");
		if( NicocastLive.match(url) )
			return new NicocastLive(url, "", "");
		if( UstreamLive.match(url) )
			return new UstreamLive(url, UstreamLive.getIdentifierFromUrl(url), "");
		if( WmecastLive.match(url) )
			return new WmecastLive(url, "", "");
		return null;
	}

	/**
	 * Same class and equal identifier.
	 */
	public boolean match(Live live) {
		// A null identifier never matches, not even another null. An empty identifier does match
		// an empty one of the same class.
		if( getIdentifier() == null ) return false;
		if( live == null || !getClass().equals(live.getClass()) ) return false;
		return getIdentifier().equals(live.getIdentifier());
	}

	public String getDisplayIdentifier() {
		return getIdentifier();
	}

	/**
	 * A live with no page to resolve reports done at once.
	 */
	public void crawlLivepage(OnResolveLiveDoneListener onResolveLiveDoneListener) {
		if( onResolveLiveDoneListener != null ) {
			onResolveLiveDoneListener.onResolveLiveDone(this);
		}
	}

	public String getUrl() {
		return url;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOnair() {
		return onair;
	}

	public void setOnair(boolean onair) {
		this.onair = onair;
	}

	public int getListener() {
		return listener;
	}

	public void setListener(int listener) {
		this.listener = listener;
	}

	public void setViewer(int viewer) {
		this.viewer = viewer;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
