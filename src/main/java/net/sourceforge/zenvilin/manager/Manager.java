/*
 * A Swing panel that lists the watched lives and keeps them current. The shared targets list backs
 * the anonymous table model. Adding a URL builds a Live through Live.fromUrl and has it resolve
 * its page; the resolved live is then appended, saved and crawled on the Swing thread. One crawler
 * per service extractor shares the targets list, and each result returns through onCrawlDone,
 * which sets on-air state and copies counts onto matching targets.
 */
package net.sourceforge.zenvilin.manager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.sourceforge.zenvilin.crawler.CrawlManager;
import net.sourceforge.zenvilin.crawler.Crawler;
import net.sourceforge.zenvilin.crawler.OnCrawlDoneListener;
import net.sourceforge.zenvilin.dto.Live;
import net.sourceforge.zenvilin.dto.OnResolveLiveDoneListener;
import net.sourceforge.zenvilin.dto.UnsupportUrlException;
import net.sourceforge.zenvilin.extracter.CavetubeExtracter;
import net.sourceforge.zenvilin.extracter.ExtracterBase;
import net.sourceforge.zenvilin.extracter.LivetubeExtracter;
import net.sourceforge.zenvilin.extracter.NicocastExtracter;
import net.sourceforge.zenvilin.extracter.NiconamaExtracter;
import net.sourceforge.zenvilin.extracter.UstreamExtracter;
import net.sourceforge.zenvilin.extracter.WmecastExtracter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The manager window: the targets of targets.cfg in a TargetTable, added by URL, deleted, and
 * crawled on schedule.
 */
public class Manager extends JPanel implements OnCrawlDoneListener, OnResolveLiveDoneListener, ListSelectionListener {
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(Manager.class);

	static String[] COLUMNS = { "サービス", "配信者", "来場者", "コメント", "番組名" };

	/**
	 * Crawler threads read this list while the Swing thread adds and removes entries, so main
	 * passes a CopyOnWriteArrayList that can be iterated without locking.
	 */
	List<Live> targets;
	AbstractTableModel model;
	TargetTable table;
	JTextField urlField = new JTextField(40);
	JButton addButton = new JButton("追加");
	JButton deleteButton = new JButton("削除");
	CrawlManager crawlManager = new CrawlManager();

	public Manager(List<Live> targets) {
		super(new BorderLayout());
		this.targets = targets;
		model = new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			public int getRowCount() {
				return Manager.this.targets.size();
			}

			public int getColumnCount() {
				return COLUMNS.length;
			}

			public String getColumnName(int column) {
				return COLUMNS[column];
			}

			// Column indexes follow COLUMNS, and index 4 and anything beyond it fall through
			// default to the title.
			public Object getValueAt(int row, int column) {
				Live live = Manager.this.targets.get(row);
				switch (column) {
				case 0: return live.getServiceName();
				case 1: return live.getDisplayIdentifier();
				case 2: return live.getListener();
				case 3: return live.getCommentCount();
				default: return live.getName();
				}
			}
		};
		table = new TargetTable(model, targets, this);

		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The text is trimmed first, so input made only of whitespace counts as empty
					// and gets the validation message.
					addTarget(urlField.getText().trim());
				} catch (ValidationException ex) {
					showMessage(ex.getMessage());
				} catch (UnsupportUrlException ex) {
					showMessage(ex.getMessage());
				}
			}
		});
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				if( row >= 0 ) {
					// The selected row is used directly as the list index. The file is rewritten
					// before the table is told to redraw.
					Manager.this.targets.remove(row);
					save();
					model.fireTableDataChanged();
				}
			}
		});

		JPanel addPanel = new JPanel();
		addPanel.add(urlField);
		addPanel.add(addButton);
		add(addPanel, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel deletePanel = new JPanel();
		deletePanel.add(deleteButton);
		add(deletePanel, BorderLayout.SOUTH);

		ExtracterBase[] extracters = { new LivetubeExtracter(), new CavetubeExtracter(), new NiconamaExtracter(),
				new NicocastExtracter(), new WmecastExtracter(), new UstreamExtracter() };
		// Each crawler gets a null start listener and this panel as its done listener.
		for( ExtracterBase extracter : extracters )
			crawlManager.register(new Crawler(targets, extracter, null, this));
	}

	/**
	 * Resolves the live page of the URL; onResolveLiveDone adds it.
	 */
	void addTarget(String url) throws ValidationException, UnsupportUrlException {
		if( url.length() == 0 )
			throw new ValidationException("URLを入力してください。");
		Live live = Live.fromUrl(url);
		if( live == null )
			throw new UnsupportUrlException();
		live.crawlLivepage(this);
	}

	void save() {
		try {
			TargetFile.save(targets);
		} catch (IOException e) {
			log.error("[targets] save failed", e);
			showMessage(TargetFile.FILENAME + " を保存できませんでした。");
		}
	}

	void showMessage(final String message) {
		// The dialog is deferred to the Swing thread because the resolve callbacks also call this
		// method, and they may run on other threads.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Manager.this, message);
			}
		});
	}

	@Override
	public void onResolveLiveDone(final Live live) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Add, save, redraw and crawl run in this order on the Swing thread, so the file
				// and the table already hold the new live when its first crawl begins.
				targets.add(live);
				save();
				model.fireTableDataChanged();
				crawlManager.startCrawl(live);
			}
		});
	}

	@Override
	public void onResolveLiveFailure(String message) {
		showMessage(message);
	}

	/**
	 * A target of the extracter's service is on air when a crawled live matches it, and then
	 * takes that live's counts.
	 */
	@Override
	public void onCrawlDone(ExtracterBase extracter, List<Live> lives) {
		// Only the targets returned by collectMatchLives are updated, so targets outside that
		// result keep their last state. Each target is reset to off air unless some crawled live
		// matches it, and when several lives match, the last one's counts are kept. A target that
		// goes off air keeps its old counts.
		for( Live target : extracter.collectMatchLives(targets) ) {
			boolean onair = false;
			for( Live live : lives ) {
				if( target.match(live) ) {
					onair = true;
					target.setListener(live.getListener());
					target.setCommentCount(live.getCommentCount());
				}
			}
			target.setOnair(onair);
		}
		// Queued to the Swing thread.
		table.repaint();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		deleteButton.setEnabled(table.getSelectedRow() >= 0);
	}

	public static void main(String[] args) {
		List<Live> targets = new CopyOnWriteArrayList<Live>();
		try {
			// A missing or unreadable file is not fatal: the window opens with an empty list.
			targets.addAll(TargetFile.load());
		} catch (IOException e) {
			log.info("[targets] " + TargetFile.FILENAME + " not read, starting empty: " + e);
		}
		Manager manager = new Manager(targets);
		JFrame frame = new JFrame("配信マネージャー");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(manager);
		frame.pack();
		frame.setVisible(true);
		// Crawling begins only after the frame is visible.
		manager.crawlManager.start();
		manager.crawlManager.startCrawl();
	}
}
