/*
 * Downloads one URL's body as a string with a plain GET and passes the text to a listener.
 * getSimplePage can be called directly, and then it throws CrawlException on any failure. Started
 * as a thread, run turns that exception into a logged warning and an empty string, then calls the
 * listener on the runner's own thread.
 */
package net.sourceforge.zenvilin.crawler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Fetches one page. As a thread it always reports to its listener, with an empty string when
 * the request failed.
 */
public class RequestRunner extends Thread {
	private static Log log = LogFactory.getLog(RequestRunner.class);

	String url;
	OnRequestDoneListener onRequestDoneListener;

	public RequestRunner(String url) {
		this(url, null);
	}

	/**
	 * The listener may be null here and set later, but it must be in place before start, because
	 * run reads it only once, after the fetch.
	 */
	public RequestRunner(String url, OnRequestDoneListener onRequestDoneListener) {
		this.url = url;
		this.onRequestDoneListener = onRequestDoneListener;
	}

	/**
	 * GET through HttpURLConnection, so the JVM's proxy settings apply; the body is read as UTF-8.
	 */
	public String getSimplePage() throws CrawlException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 is a failure, so a 204 and a 404 alike throw, with the
			// code and URL in the message.
			if( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
				throw new CrawlException("HTTP " + connection.getResponseCode() + ": " + url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int length;
			while( (length = in.read(buf)) != -1 )
				body.write(buf, 0, length);
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new CrawlException(url, e);
		} finally {
			if( connection != null )
				connection.disconnect();
		}
	}

	public void run() {
		// The value starts empty so that a failed fetch still reaches the listener. The listener
		// therefore cannot tell a failure from an empty page.
		String data = "";
		try {
			data = getSimplePage();
		} catch (CrawlException e) {
			log.warn("[request] failed: " + url, e);
		}
		if( onRequestDoneListener != null )
			onRequestDoneListener.onRequestDone(this, data);
	}

	public String getUrl() {
		return url;
	}

	public OnRequestDoneListener getOnRequestDoneListener() {
		return onRequestDoneListener;
	}

	public void setOnRequestDoneListener(OnRequestDoneListener onRequestDoneListener) {
		this.onRequestDoneListener = onRequestDoneListener;
	}

	public interface OnRequestDoneListener {
		public void onRequestDone(RequestRunner runner, String data);
	}
}
