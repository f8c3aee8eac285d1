/*
 * Keeps the registered crawlers and passes each call on to all of them. start launches the crawler
 * threads, and no crawl can happen before it is called; after that, startCrawl, stopCrawl and
 * setInterval only change each crawler's schedule.
 */
package net.sourceforge.zenvilin.crawler;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zenvilin.dto.Live;

public class CrawlManager {
	List<Crawler> crawlers = new ArrayList<Crawler>();

	public void register(Crawler crawler) {
		crawlers.add(crawler);
	}
	
	public void start() {
		for( Crawler crawler : crawlers )
			crawler.start();
	}

	public void startCrawl() {
		for( Crawler crawler : crawlers )
			crawler.startCrawl();
	}

	/**
	 * Compares exact classes, so only crawlers whose extracter handles that very Live subclass
	 * start. A null live throws NullPointerException.
	 */
	public void startCrawl(Live live) {
		for( Crawler crawler : crawlers )
			if( live.getClass().equals(crawler.getExtracter().getLiveClass() ))
				crawler.startCrawl();
	}

	public void stopCrawl() {
		for( Crawler crawler : crawlers )
			crawler.stopCrawl();
	}

	public void setInterval(long interval) {
		for( Crawler crawler : crawlers )
			crawler.setInterval(interval);
	}
}
