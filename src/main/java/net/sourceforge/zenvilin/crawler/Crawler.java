/*
 * Polls on its own thread every WAIT_INTERVAL ms and, while armed, runs the extracter over the
 * target lives once per interval, aligned to multiples of the interval on the wall clock.
 * startCrawl arms it and stopCrawl disarms it. The extracter reports back through onCrawlDone,
 * which clears the busy flag and forwards the result to the outer listener.
 */
package net.sourceforge.zenvilin.crawler;

import java.util.Calendar;
import java.util.List;

import net.sourceforge.zenvilin.dto.Live;
import net.sourceforge.zenvilin.extracter.ExtracterBase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Crawler extends Thread implements OnCrawlDoneListener {
	private static Log log = LogFactory.getLog(Crawler.class);
	
	List<Live> targetLives;
	ExtracterBase extracter;
	/**
	 * Set by startCrawl and cleared only by onCrawlDone, so a start request made before the
	 * extracter has called back is ignored.
	 */
	volatile boolean crawling = false;
	
	OnCrawlStartListener crawlStartListener;
	OnCrawlDoneListener  crawlDoneListener;
	
	volatile boolean runningFlag = false;
	volatile long nextInterval = 0;
	volatile long interval = 5 * 60 * 1000;
	
	public static int WAIT_INTERVAL = 100; // ms
	
	public Crawler(List<Live> targetLives, ExtracterBase extracter, OnCrawlStartListener crawlStartListener, OnCrawlDoneListener crawlDoneListener) {
		this.targetLives = targetLives;
		this.extracter = extracter;
		this.crawlStartListener = crawlStartListener;
		this.crawlDoneListener  = crawlDoneListener;
	}
	
	public void run() {
		while(true) {
			try {
				Thread.sleep(WAIT_INTERVAL);
			} catch (InterruptedException e) {}
			
			long now = Calendar.getInstance().getTimeInMillis();
			if( now >= nextInterval && runningFlag ) {
				// Rounds down to the current interval boundary and adds one interval; with
				// interval 300000 and now 1000100000, now % interval is 200000 and the next crawl
				// is due at 1000200000. A zero interval makes the modulo throw
				// ArithmeticException.
				nextInterval = now - now % interval + interval;
				log.info("[crawl schedule] now: "+now);
				log.info("[crawl schedule] next interval: "+nextInterval);
				if( crawlStartListener != null ) {
					crawlStartListener.onCrawlStart(extracter);
					log.info("[crawl schedule] crawl starts: ");
				}
				
				log.info("[crawl schedule] crawl: ");
				extracter.crawl(targetLives, this);
			}
		}
	}
	
	public void startCrawl() {
		if( !crawling ) {
			// Zero makes the next poll, within about WAIT_INTERVAL ms, crawl at once.
			nextInterval = 0;
			runningFlag = true;
			crawling = true;
		} else {
			log.info("[crawl schedule] start crawl ignored for current crawling: ");
		}
	}

	public void stopCrawl() {
		runningFlag = false;
	}
	
	public boolean isRunning() {
		return runningFlag;
	}
	
	public void setInterval(long interval) {
		this.interval = interval;
	}
	
	public ExtracterBase getExtracter() {
		return extracter;
	}

	@Override
	public void onCrawlDone(ExtracterBase extracter, List<Live> lives) {
		log.info("[crawl schedule] crawl done: ");
		crawling = false;
		if( crawlDoneListener != null )
			crawlDoneListener.onCrawlDone(extracter, lives);
	}
	
	public interface OnCrawlStartListener {
		public void onCrawlStart(ExtracterBase extracter);
	}
}
