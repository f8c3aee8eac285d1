/*
 * Receives the outcome of Live.crawlLivepage: either the resolved live, or a message to show.
 */
package net.sourceforge.zenvilin.dto;

/**
 * Told how a live's own page resolved: the live filled in, or a message for the user.
 */
public interface OnResolveLiveDoneListener {
	public void onResolveLiveDone(Live live);

	public void onResolveLiveFailure(String message);
}
