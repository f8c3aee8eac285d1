/*
 * Tests the target file's round trip and line parsing, the table's row colors, alignment and
 * selection callback, and Manager's response to a crawl result and to adding a target by URL.
 * TargetFile.FILENAME points into a fresh temporary folder for each test. PageServer answers the
 * page fetch of the added URL.
 */
package net.sourceforge.zenvilin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import net.sourceforge.zenvilin.PageServer;
import net.sourceforge.zenvilin.dto.CavetubeLive;
import net.sourceforge.zenvilin.dto.Live;
import net.sourceforge.zenvilin.dto.LivetubeLive;
import net.sourceforge.zenvilin.dto.NicocastLive;
import net.sourceforge.zenvilin.dto.NiconamaLive;
import net.sourceforge.zenvilin.dto.UstreamLive;
import net.sourceforge.zenvilin.dto.WmecastLive;
import net.sourceforge.zenvilin.extracter.LivetubeExtracter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public PageServer server = new PageServer();

	@Before
	public void setUp() {
		// FILENAME is static, so this assignment stays in effect for the whole JVM until the next
		// setUp replaces it.
		TargetFile.FILENAME = new File(folder.getRoot(), "targets.cfg").getPath();
	}

	@Test
	public void targetFileRoundTripOfEveryService() throws Exception {
		List<Live> targets = Arrays.<Live>asList(new LivetubeLive("http://h.livetube.cc/alice/show1", "alice", "show1"),
			new CavetubeLive("http://gae.cavelis.net/user/carol", "carol", "Cave"),
			new NiconamaLive("http://live.nicovideo.jp/watch/lv1", "co1", "番組"),
			new NicocastLive("http://live.nicocast.com/channel/ch1", "ch1", "キャスト"),
			new UstreamLive("http://www.ustream.tv/on", "on", ""),
			new WmecastLive("http://wmecast.net/live/ab12", "abc", "My show"));
		TargetFile.save(targets);
		List<Live> loaded = TargetFile.load();
		assertEquals(targets.size(), loaded.size());
		for( int i = 0; i < targets.size(); i++ ) {
			// Order, class, URL, identifier and name must all survive a save and a load, including
			// an empty name and non-ASCII names.
			assertEquals(targets.get(i).getClass(), loaded.get(i).getClass());
			assertEquals(targets.get(i).getUrl(), loaded.get(i).getUrl());
			assertEquals(targets.get(i).getIdentifier(), loaded.get(i).getIdentifier());
			assertEquals(targets.get(i).getName(), loaded.get(i).getName());
		}
	}

	@Test
	public void targetFileSkipsLongAndUnknownLines() throws Exception {
		FileOutputStream out = new FileOutputStream(TargetFile.FILENAME);
		// The file holds tab-separated URL, identifier and name, each followed by a tab. A line
		// with only a URL still loads, taking identifier and name from the URL. A line with an
		// extra field is skipped, and so is a URL that no service accepts.
		out.write(("http://h.livetube.cc/alice/show1\n"
			+ "http://gae.cavelis.net/user/carol\tcarol\tCa\tve\t\n"
			+ "http://example.com/\tx\ty\t\n"
			+ "http://www.ustream.tv/on\ton\t\t\n").getBytes("UTF-8"));
		out.close();
		List<Live> loaded = TargetFile.load();
		assertEquals(2, loaded.size());
		assertEquals("alice", loaded.get(0).getIdentifier());
		assertEquals("show1", loaded.get(0).getName());
		assertEquals(UstreamLive.class, loaded.get(1).getClass());
	}

	@Test
	public void targetTableGraysOffAirRowsAlignsCountsAndHandsOnSelection() {
		List<Live> lives = Arrays.<Live>asList(new LivetubeLive("u", "off", ""), new LivetubeLive("u", "on", ""));
		lives.get(1).setOnair(true);
		final List<ListSelectionEvent> events = new ArrayList<ListSelectionEvent>();
		// A plain DefaultTableModel is enough, because the row colors come from the lives list
		// passed alongside.
		TargetTable table = new TargetTable(new DefaultTableModel(2, 5), lives, new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				events.add(e);
			}
		});
		// An off-air row is drawn light gray, while an on-air row keeps the table's own
		// background.
		assertEquals(Color.LIGHT_GRAY, table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getBackground());
		assertEquals(table.getBackground(), table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0).getBackground());
		// The count columns at indexes 2 and 3 are right-aligned, and the title column is
		// left-aligned.
		assertEquals(JLabel.RIGHT, ((JLabel) table.getCellRenderer(0, 2)).getHorizontalAlignment());
		assertEquals(JLabel.RIGHT, ((JLabel) table.getCellRenderer(0, 3)).getHorizontalAlignment());
		assertEquals(JLabel.LEFT, ((JLabel) table.getCellRenderer(0, 4)).getHorizontalAlignment());

		table.setRowSelectionInterval(0, 0);
		assertFalse(events.isEmpty());
		// The selection color takes precedence over the off-air gray.
		assertEquals(table.getSelectionBackground(), table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getBackground());
	}

	@Test
	public void managerMarksCrawledTargetsAndAddsByUrl() throws Exception {
		LivetubeLive alice = new LivetubeLive("http://h.livetube.cc/alice/show1", "alice", "show1");
		LivetubeLive bob = new LivetubeLive("http://h.livetube.cc/bob/show2", "bob", "show2");
		// This target starts on air so the test can see a crawl that lacks it switch it off.
		bob.setOnair(true);
		Manager manager = new Manager(new CopyOnWriteArrayList<Live>(Arrays.<Live>asList(alice, bob)));
		LivetubeLive crawled = new LivetubeLive("http://h.livetube.cc/alice/show1", "alice", "今日の配信");
		crawled.setListener(5);
		crawled.setCommentCount(7);
		manager.onCrawlDone(new LivetubeExtracter(), Arrays.<Live>asList(crawled));
		assertTrue(alice.isOnair());
		// The model reads counts from the target itself, so the crawled 5 and 7 appear in row 0
		// even though the crawled live is never added.
		assertEquals(5, manager.model.getValueAt(0, 2));
		assertEquals(7, manager.model.getValueAt(0, 3));
		assertFalse(bob.isOnair());

		server.pages.put(PageServer.NICONAMA_URL, PageServer.NICONAMA_PAGE);
		manager.urlField.setText(PageServer.NICONAMA_URL);
		manager.addButton.doClick();
		// Polls for up to 50 times 100 ms until the resolved live has been appended on the Swing
		// thread.
		for( int i = 0; i < 50 && manager.targets.size() < 3; i++ )
			Thread.sleep(100);
		// Waiting on an empty task guarantees that the Swing task which added the live has also
		// finished its save before the file is read.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		List<Live> saved = TargetFile.load();
		assertEquals(3, saved.size());
		// The new live comes third and carries the community and title read from NICONAMA_PAGE.
		assertEquals("co123", saved.get(2).getIdentifier());
		assertEquals("ニコ生の番組", saved.get(2).getName());
	}
}
