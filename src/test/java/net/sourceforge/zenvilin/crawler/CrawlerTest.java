/*
 * Tests crawl scheduling and the bounded request queue against PageServer. The first test checks
 * three things: a crawl started for one live runs only that service's crawler, a short interval
 * makes every crawler run again, and stopCrawl ends all crawling. The second checks that
 * RequestRunnerQueue never runs more than its limit at once and that waitAll returns only after
 * every runner, failed or not, has reported.
 */
package net.sourceforge.zenvilin.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.sourceforge.zenvilin.PageServer;
import net.sourceforge.zenvilin.dto.CavetubeLive;
import net.sourceforge.zenvilin.dto.Live;
import net.sourceforge.zenvilin.dto.LivetubeLive;
import net.sourceforge.zenvilin.extracter.CavetubeExtracter;
import net.sourceforge.zenvilin.extracter.ExtracterBase;
import net.sourceforge.zenvilin.extracter.LivetubeExtracter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class CrawlerTest {
	@Rule
	public PageServer server = new PageServer();

	@Before
	public void setUp() throws Exception {
		server.pages.put("http://h.livetube.cc/index.live.xml", PageServer.LIVETUBE_FEED);
		server.pages.put("http://gae.cavelis.net/index_live.xml", PageServer.CAVETUBE_FEED);
	}

	@Test
	public void crawlManagerCrawlsOnScheduleOnlyThatLivesServiceAndStops() throws Exception {
		final BlockingQueue<String> started = new LinkedBlockingQueue<String>();
		final BlockingQueue<String> done = new LinkedBlockingQueue<String>();
		// The second target belongs to the CavetubeExtracter's service and is used below to start
		// a single crawl.
		List<Live> targets = new CopyOnWriteArrayList<Live>(Arrays.<Live>asList(
			new LivetubeLive("http://h.livetube.cc/alice/show1", "alice", "show1"), new CavetubeLive("http://gae.cavelis.net/user/carol", "carol", "")));
		CrawlManager manager = new CrawlManager();
		for( ExtracterBase extracter : new ExtracterBase[] { new LivetubeExtracter(), new CavetubeExtracter() } ) {
			Crawler crawler = new Crawler(targets, extracter, new Crawler.OnCrawlStartListener() {
				public void onCrawlStart(ExtracterBase extracter) {
					started.add(extracter.getClass().getSimpleName());
				}
			}, new OnCrawlDoneListener() {
				public void onCrawlDone(ExtracterBase extracter, List<Live> lives) {
					done.add(extracter.getClass().getSimpleName() + lives.size());
				}
			});
			// The crawler threads are daemons so that crawlers left running cannot keep the JVM
			// alive after the test.
			crawler.setDaemon(true);
			manager.register(crawler);
		}
		// Far from the next scheduled slot, so only startCrawl crawls.
		manager.setInterval(60 * 60 * 1000);
		manager.start();

		manager.startCrawl(targets.get(1));
		assertEquals("CavetubeExtracter", started.poll(5, TimeUnit.SECONDS));
		// Each entry is the extractor's simple name followed by the number of lives, so
		// CavetubeExtracter2 stands for the two entries of CAVETUBE_FEED.
		assertEquals("CavetubeExtracter2", done.poll(5, TimeUnit.SECONDS));
		// No second crawl of either service may follow within 300 ms.
		assertNull(done.poll(300, TimeUnit.MILLISECONDS));

		// Every 1 ms: each crawler crawls again at its next wake.
		manager.setInterval(1);
		manager.startCrawl();
		Set<String> seen = new HashSet<String>();
		// Four results are taken because the crawlers finish in any order and may repeat. The set
		// must hold exactly both services' results.
		for( int i = 0; i < 4; i++ )
			seen.add(done.poll(5, TimeUnit.SECONDS));
		assertEquals(new HashSet<String>(Arrays.asList("LivetubeExtracter2", "CavetubeExtracter2")), seen);

		manager.stopCrawl();
		// The sleep lets any crawl already running finish. Its result is then cleared, so only a
		// crawl begun after stopping would show up.
		Thread.sleep(300);
		done.clear();
		assertNull(done.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void requestRunnerQueueBoundsRunnersAndWaitsForAllIncludingAFailure() {
		final AtomicInteger active = new AtomicInteger();
		final List<Integer> actives = new CopyOnWriteArrayList<Integer>();
		final List<String> data = new CopyOnWriteArrayList<String>();
		RequestRunner.OnRequestDoneListener listener = new RequestRunner.OnRequestDoneListener() {
			public void onRequestDone(RequestRunner runner, String page) {
				data.add(page);
			}
		};
		RequestRunnerQueue queue = new RequestRunnerQueue(2);
		for( int i = 0; i < 5; i++ ) {
			// The first URL is not in pages, so the server answers 404 and that runner reports an
			// empty string.
			String url = i == 0 ? "http://h.livetube.cc/missing" : "http://h.livetube.cc/index.live.xml";
			queue.schedule(new RequestRunner(url, listener) {
				public String getSimplePage() throws CrawlException {
					actives.add(active.incrementAndGet());
					try {
						// The sleep keeps each runner busy long enough to overlap with others, so
						// the highest active count seen reaches the limit of two.
						Thread.sleep(100);
						return super.getSimplePage();
					} catch (InterruptedException e) {
						throw new CrawlException(e);
					} finally {
						active.decrementAndGet();
					}
				}
			});
		}
		queue.waitAll();
		assertEquals(5, data.size());
		assertTrue(data.contains(""));
		assertEquals(2, (int) Collections.max(actives));
	}
}
