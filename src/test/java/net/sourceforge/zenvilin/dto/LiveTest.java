/*
 * Tests Live and its service subclasses: recognizing URLs, resolving a live's own page into a name
 * and identifier or a failure message, identifier matching, and the shared background image.
 * resolve turns the callbacks into a return value, so each outcome can be compared directly.
 */
package net.sourceforge.zenvilin.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;

import net.sourceforge.zenvilin.PageServer;

import org.junit.Rule;
import org.junit.Test;

public class LiveTest {
	@Rule
	public PageServer server = new PageServer();

	/**
	 * The live when it resolved, else the failure message.
	 */
	Object resolve(Live live, String page) throws InterruptedException {
		// The page is stored under the live's own URL. Calling resolve again on the same live
		// replaces that page.
		server.pages.put(live.getUrl(), page);
		final BlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
		live.crawlLivepage(new OnResolveLiveDoneListener() {
			public void onResolveLiveDone(Live live) {
				result.add(live);
			}

			public void onResolveLiveFailure(String message) {
				result.add(message);
			}
		});
		// It returns null if neither callback arrives within five seconds, so a hung resolve fails
		// an assertion instead of blocking the test.
		return result.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void niconamaLivepageGivesNameAndCommunityOrItsFailure() throws Exception {
		NiconamaLive live = (NiconamaLive) Live.fromUrl(PageServer.NICONAMA_URL);
		// A success passes back the same instance, filled in from the page title and the community
		// link.
		assertSame(live, resolve(live, PageServer.NICONAMA_PAGE));
		assertEquals("ニコ生の番組", live.getName());
		assertEquals("co123", live.getIdentifier());

		// Each failing page must produce its own message, compared with an exception constant or
		// with the literal shown.
		assertEquals(ResolveFailureException.MESSAGE, resolve(live, "<title>エラー - ニコニコ生放送</title>"));
		assertEquals("配信者を特定できませんでした。", resolve(live, "<title>番組 - ニコニコ生放送</title>"));
		assertEquals(UnsupportUrlException.MESSAGE, resolve(live, "<title>ニコニコ動画</title>"));
	}

	@Test
	public void otherLivepages() throws Exception {
		Live nicocast = Live.fromUrl("http://live.nicocast.com/channel/ch1");
		assertSame(nicocast, resolve(nicocast, "<title>キャスト1 - ch - ニコキャスト(β)</title>"));
		assertEquals("キャスト1", nicocast.getName());

		Live ustream = Live.fromUrl("http://www.ustream.tv/channel/on");
		assertSame(ustream, resolve(ustream, "<div id=\"tabbedTitleBoxDemo\">"));
		assertEquals(UnsupportUrlException.MESSAGE, resolve(ustream, "<div>"));

		Live wmecast = Live.fromUrl("http://wmecast.net/live/ab12");
		assertSame(wmecast, resolve(wmecast, "<title>WMECast - [abc] My show -</title>"));
		assertEquals("abc", wmecast.getIdentifier());
		assertEquals("My show", wmecast.getName());

		Live livetube = Live.fromUrl("http://h.livetube.cc/alice/show1");
		// Even an empty page succeeds, because this live resolves without any request, as the
		// requests list confirms.
		assertSame(livetube, resolve(livetube, ""));
		assertFalse(server.requests.contains(livetube.getUrl()));
	}

	static void assertFromUrl(String url, Class<?> liveClass, String identifier, String name) {
		Live live = Live.fromUrl(url);
		assertEquals(liveClass, live.getClass());
		assertEquals(url, live.getUrl());
		assertEquals(identifier, live.getIdentifier());
		assertEquals(name, live.getName());
	}

	@Test
	public void fromUrlKnowsEachService() {
		// Percent-encoded path segments are decoded into the expected text. Services whose URL
		// carries no identifier get empty strings.
		assertFromUrl("http://h.livetube.cc/%E3%81%82/show1", LivetubeLive.class, "あ", "show1");
		assertFromUrl("http://gae.cavelis.net/user/carol%20c", CavetubeLive.class, "carol c", "");
		assertFromUrl("http://live.nicovideo.jp/watch/lv100", NiconamaLive.class, "", "");
		assertFromUrl("http://live.nicocast.com/channel/ch1", NicocastLive.class, "ch1", "");
		assertFromUrl("http://www.ustream.tv/channel/my%20show", UstreamLive.class, "my show", "");
		// A bare path after the host also belongs to this service, and its segment becomes the
		// identifier.
		assertFromUrl("http://www.ustream.tv/show", UstreamLive.class, "show", "");
		assertFromUrl("http://wmecast.net/live/ab12", WmecastLive.class, "", "");
		// A URL with a name segment but no show segment is rejected, and so is an unknown host.
		assertNull(Live.fromUrl("http://h.livetube.cc/alice"));
		assertNull(Live.fromUrl("http://example.com/"));
	}

	@Test
	public void identifierHelpers() {
		NiconamaLive niconama = new NiconamaLive("u", "co1/lv2", "");
		// For NiconamaLive the display identifier is the part before the slash. Two lives that
		// differ before the slash but agree after it still match, while another class never
		// matches.
		assertEquals("co1", niconama.getDisplayIdentifier());
		assertTrue(niconama.match(new NiconamaLive("u", "co9/lv2", "")));
		assertFalse(niconama.match(new LivetubeLive("u", "co1/lv2", "")));

		LivetubeLive livetube = new LivetubeLive("u", "alice", "");
		assertEquals("alice", livetube.getDisplayIdentifier());
		// For LivetubeLive only the identifier counts; the URL and the name may differ.
		assertTrue(livetube.match(new LivetubeLive("v", "alice", "other")));
		assertFalse(livetube.match(new LivetubeLive("u", "bob", "")));
		assertFalse(livetube.match(new CavetubeLive("u", "alice", "")));
		assertTrue(new UstreamLive("u", "on", "").match(new UstreamLive("v", "on", "")));
	}

	@Test
	public void eachServiceSharesOneBlankBackgroundImage() throws Exception {
		Live[] lives = { new LivetubeLive("u", "", ""), new CavetubeLive("u", "", ""), new NiconamaLive("u", "", ""),
			new NicocastLive("u", "", ""), new UstreamLive("u", "", ""), new WmecastLive("u", "", "") };
		for( Live live : lives ) {
			// A second instance, built reflectively through the three-string constructor, must
			// return the very same image object.
			Live other = live.getClass().getConstructor(String.class, String.class, String.class).newInstance("v", "", "");
			assertSame(live.getBackgroundImageInstance(), other.getBackgroundImageInstance());
			// A width of 1 shows the image really loaded, because ImageIcon waits for loading and
			// reports -1 for an image that failed.
			assertEquals(1, new ImageIcon(live.getBackgroundImageInstance()).getIconWidth());
		}
	}
}
