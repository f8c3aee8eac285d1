/*
 * Checked exception for crawl failures. It carries a message, a cause, both or neither through the
 * matching Exception constructors.
 */
package net.sourceforge.zenvilin.crawler;

public class CrawlException extends Exception {
	private static final long serialVersionUID = 5656801821091618099L;

	public CrawlException() {
		super();
	}
	
	public CrawlException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public CrawlException(String message) {
		super(message);
	}
	
	public CrawlException(Throwable cause) {
		super(cause);
	}
}
