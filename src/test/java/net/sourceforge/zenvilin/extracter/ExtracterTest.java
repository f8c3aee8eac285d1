/*
 * Tests each service's extractor against pages served by PageServer. crawl runs an extractor over
 * a target list and collects the lives given to the done listener. assertLive checks a crawled
 * live's URL, identifier, name and on-air flag. The cases cover feed parsing, title cutting, count
 * fields, paging, the per-target check of one service, a failed request, and targets of another
 * service.
 */
package net.sourceforge.zenvilin.extracter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.zenvilin.PageServer;
import net.sourceforge.zenvilin.crawler.OnCrawlDoneListener;
import net.sourceforge.zenvilin.dto.CavetubeLive;
import net.sourceforge.zenvilin.dto.Live;
import net.sourceforge.zenvilin.dto.LivetubeLive;
import net.sourceforge.zenvilin.dto.NicocastLive;
import net.sourceforge.zenvilin.dto.NiconamaLive;
import net.sourceforge.zenvilin.dto.UstreamLive;
import net.sourceforge.zenvilin.dto.WmecastLive;

import org.junit.Rule;
import org.junit.Test;

public class ExtracterTest {
	@Rule
	public PageServer server = new PageServer();

	static List<Live> crawl(ExtracterBase extracter, Live... targets) {
		final List<Live> result = new ArrayList<Live>();
		// The result is read as soon as crawl returns, so this helper sees only lives reported
		// within that call.
		extracter.crawl(Arrays.asList(targets), new OnCrawlDoneListener() {
			public void onCrawlDone(ExtracterBase extracter, List<Live> lives) {
				result.addAll(lives);
			}
		});
		return result;
	}

	static void assertLive(Live live, String url, String identifier, String name) {
		assertEquals(url, live.getUrl());
		assertEquals(identifier, live.getIdentifier());
		assertEquals(name, live.getName());
		assertTrue(live.isOnair());
	}

	@Test
	public void livetubeCrawl() {
		server.pages.put("http://h.livetube.cc/index.live.xml", PageServer.LIVETUBE_FEED);
		// The target's identifier has nothing to do with the feed: every live in the feed is
		// returned, not only the matching ones.
		List<Live> lives = crawl(new LivetubeExtracter(), new LivetubeLive("u", "x", ""));
		assertEquals(2, lives.size());
		assertLive(lives.get(0), "http://h.livetube.cc/alice/show1", "alice", "アリスの配信");
		assertLive(lives.get(1), "http://h.livetube.cc/bob/show2", "bob", "Bob live");
	}

	@Test
	public void cavetubeCrawlWithCounts() {
		server.pages.put("http://gae.cavelis.net/index_live.xml", PageServer.CAVETUBE_FEED);
		List<Live> lives = crawl(new CavetubeExtracter(), new CavetubeLive("u", "x", ""));
		assertEquals(2, lives.size());
		assertLive(lives.get(0), "http://gae.cavelis.net/live/1", "carol", "Cave one");
		// The listener count comes from listener rather than viewer, and the comment count from
		// comment_num. In the first entry these give 12 and 45, not 30.
		assertEquals(12, lives.get(0).getListener());
		assertEquals(45, lives.get(0).getCommentCount());
		assertLive(lives.get(1), "http://gae.cavelis.net/live/2", "dave", "Cave two");
	}

	static String niconamaRss(String lv, String co, int view, int res) {
		return "<rss><channel><total_count>20</total_count><item><link>http://live.nicovideo.jp/watch/" + lv
			+ "</link><title>番組" + lv + "</title><creator>" + co + "</creator><view>" + view
			+ "</view><num_res>" + res + "</num_res></item></channel></rss>";
	}

	@Test
	public void niconamaCrawlReadsFurtherPagesOfTotalCount() {
		server.pages.put("http://live.nicovideo.jp/recent/rss?p=0", niconamaRss("lv1", "co1", 10, 20));
		server.pages.put("http://live.nicovideo.jp/recent/rss?p=1", niconamaRss("lv2", "co2", 30, 40));
		List<Live> lives = crawl(new NiconamaExtracter(), new NiconamaLive("u", "x", ""));
		// Exactly pages 0 and 1 must be requested, in that order, even though every page reports
		// total_count 20 and holds a single item.
		assertEquals(Arrays.asList("http://live.nicovideo.jp/recent/rss?p=0", "http://live.nicovideo.jp/recent/rss?p=1"), server.requests);
		assertEquals(2, lives.size());
		assertLive(lives.get(0), "http://live.nicovideo.jp/watch/lv1", "co1", "番組lv1");
		assertLive(lives.get(1), "http://live.nicovideo.jp/watch/lv2", "co2", "番組lv2");
		// For this service, view becomes the listener count and num_res the comment count.
		assertEquals(30, lives.get(1).getListener());
		assertEquals(40, lives.get(1).getCommentCount());
	}

	@Test
	public void nicocastCrawl() {
		// Two items sit between the first heading and a later h1. Each relative channel href must
		// become a full URL and also supply the identifier.
		String item = "<div class=\"liveItemInfo\"><a href=\"channel/%s\"><h2 class=\"liveItemTitle\">%s</h2></a></div> </div> </div>";
		server.pages.put("http://live.nicocast.com/", "<h1 class=\"lineTitle\">新着配信</h1>"
			+ String.format(item, "ch1", "キャスト1") + String.format(item, "ch2", "キャスト2") + "<h1>other</h1>");
		List<Live> lives = crawl(new NicocastExtracter(), new NicocastLive("u", "x", ""));
		assertEquals(2, lives.size());
		assertLive(lives.get(0), "http://live.nicocast.com/channel/ch1", "ch1", "キャスト1");
		assertLive(lives.get(1), "http://live.nicocast.com/channel/ch2", "ch2", "キャスト2");
	}

	@Test
	public void wmecastCrawlCutsTitle() {
		server.pages.put("http://wmecast.net/rss2.php", "<rss><channel>"
			+ "<item><link>http://wmecast.net/live/ab12</link><title>[tag]My show(配信中)</title><author>abc</author></item>"
			+ "<item><link>http://wmecast.net/live/cd34</link><title>Plain</title><author>xyz</author></item></channel></rss>");
		List<Live> lives = crawl(new WmecastExtracter(), new WmecastLive("u", "x", ""));
		assertEquals(2, lives.size());
		// The bracketed prefix and the parenthesized suffix are both cut from the title, and a
		// title with neither stays as it is. The author element supplies the identifier.
		assertLive(lives.get(0), "http://wmecast.net/live/ab12", "abc", "My show");
		assertLive(lives.get(1), "http://wmecast.net/live/cd34", "xyz", "Plain");
	}

	@Test
	public void ustreamCheckGivesOnlyTheLivePage() {
		server.pages.put("http://www.ustream.tv/channel/off", "<h2>Ch <a href=\"/channel/off\">Off show</a> x</h2>現在、番組はオフラインです");
		server.pages.put("http://www.ustream.tv/on", "<h2>Ch <a href=\"/on\">On show</a> x</h2>");
		List<Live> lives = crawl(new UstreamExtracter(),
			new UstreamLive("http://www.ustream.tv/channel/off", "off", ""), new UstreamLive("http://www.ustream.tv/on", "on", ""));
		// This service is checked per target, with one request to each target's own URL.
		assertEquals(2, server.requests.size());
		// Only the page without the extra text after its heading yields a live. Its name is taken
		// from the link text inside h2.
		assertEquals(1, lives.size());
		assertEquals("http://www.ustream.tv/on", lives.get(0).getUrl());
		assertEquals("on", lives.get(0).getIdentifier());
		assertEquals("On show", lives.get(0).getName());
	}

	@Test
	public void failedRequestAndOtherServicesTargetsGiveNoLives() {
		// Nothing is put in pages here, so the feed request gets a 404 and no lives result. The
		// request count shows it was still made once.
		assertEquals(0, crawl(new LivetubeExtracter(), new LivetubeLive("u", "x", "")).size());
		assertEquals(1, server.requests.size());
		// With only a target of another service, no request is made at all, since the count stays
		// at one.
		assertEquals(0, crawl(new LivetubeExtracter(), new CavetubeLive("u", "x", "")).size());
		assertEquals(1, server.requests.size());
	}
}
