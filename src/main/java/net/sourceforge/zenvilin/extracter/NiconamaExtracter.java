/*
 * Crawls the paged Niconama recent-lives RSS and turns each item into a NiconamaLive marked on
 * air, with listener and comment counts. The first page is fetched directly, and its total_count
 * decides how many further pages are queued. Those pages come back through onRequestDone, which
 * parses them into the same list. The fields rssLives, pageIndex and totalItemCount carry this
 * state across extract and the callbacks, and crawl resets them before each run.
 */
package net.sourceforge.zenvilin.extracter;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sourceforge.zenvilin.crawler.CrawlException;
import net.sourceforge.zenvilin.crawler.OnCrawlDoneListener;
import net.sourceforge.zenvilin.crawler.RequestRunner;
import net.sourceforge.zenvilin.crawler.RequestRunnerQueue;
import net.sourceforge.zenvilin.dto.Live;
import net.sourceforge.zenvilin.dto.NiconamaLive;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * クロール結果からライブ情報を抽出します。
 *
 */
public class NiconamaExtracter extends ExtracterBase implements RequestRunner.OnRequestDoneListener{
	private static Log log = LogFactory.getLog(NiconamaExtracter.class);

	static String CRAWL_URL = "http://live.nicovideo.jp/recent/rss?p=";

	/**
	 * Items per RSS page, used with total_count to decide when to stop queuing pages.
	 */
	static int ITEMS_PER_PAGE = 18;

	List<Live> rssLives = new ArrayList<Live>();
	int pageIndex = 0;
	int totalItemCount = 0;

	@Override
	public List<Live> extract(String crawlUrl, String data) {
		List<Live> lives = new ArrayList<Live>();
		try {
			SAXReader reader = new SAXReader(false);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = reader.read(new ByteArrayInputStream(data.getBytes("UTF-8")));
			// Only the first page parsed in a crawl reads total_count. A non-numeric value throws
			// NumberFormatException, which is caught below, so extract returns no lives and
			// totalItemCount stays 0.
			if (totalItemCount==0){
				String totalItemCountStr = document.getRootElement().element("channel").element("total_count").getText();
				totalItemCount = Integer.valueOf(totalItemCountStr);
				log.info("[niconama rss] totalItemCount found: " + totalItemCount);
			}
			List<Element> entries = document.getRootElement().element("channel").elements("item");
			for (Element entry : entries) {
				Element url = entry.element("link");
				Element title = entry.element("title");
				Element name = entry.element("creator");
				Element listener = entry.element("view");
				Element comment = entry.element("num_res");

				Live live = new NiconamaLive(url.getText(), name.getText(), title.getText());
				live.setOnair(true);
				
				// A non-numeric view value also skips the comment count, since that is set second.
				try {
					live.setListener(Integer.valueOf(listener.getText()));
					live.setCommentCount(Integer.valueOf(comment.getText()));
				} catch (NumberFormatException e) {
					//数値でない場合は設定しない
				}
				lives.add(live);
			
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NumberFormatException e){
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return lives;
	}

	@Override
	public String getCrawlUrl() {
		return CRAWL_URL;
	}

	@Override
	public Class getLiveClass() {
		return NiconamaLive.class;
	}

	@Override
	public void crawl(List<Live> targetLives, OnCrawlDoneListener crawlDoneListener) {
		if (!this.isRequireCrawl(targetLives)){
			if (crawlDoneListener!=null){
				crawlDoneListener.onCrawlDone(this, new ArrayList<Live>());
			}
			return;
		}
		try {
			// The reset is needed because a totalItemCount left from an earlier crawl would stop
			// the first page from reading total_count. The copy-on-write list receives additions
			// from onRequestDone while the queue runs.
			rssLives = new CopyOnWriteArrayList<Live>();
			pageIndex = 0;
			totalItemCount = 0;
			String crawlUrl = this.getCrawlUrl() + pageIndex;
			RequestRunner runner = new RequestRunner(crawlUrl);
			String data = runner.getSimplePage();
			rssLives.addAll(this.extract(crawlUrl, data));
			pageIndex++;

			RequestRunnerQueue runnerQueue = new RequestRunnerQueue(20);
			// For total_count 40, pageIndex is 1 after page 0. Then 40 > 18 queues page 1, 40 > 36
			// queues page 2, and 40 > 54 stops the loop, so pages 0 to 2 are fetched.
			while(pageIndex==0 || totalItemCount > pageIndex * ITEMS_PER_PAGE){
				runner = new RequestRunner(this.getCrawlUrl() + pageIndex, this);
				runnerQueue.schedule(runner);
				pageIndex++;
			}
			runnerQueue.waitAll();
			
			if (crawlDoneListener!=null){
				crawlDoneListener.onCrawlDone(this, rssLives);
			}

		} catch (CrawlException e) {
			e.printStackTrace();
			if (crawlDoneListener!=null){
				crawlDoneListener.onCrawlDone(this, new CopyOnWriteArrayList<Live>());
			}
		}
	}

	@Override
	public void onRequestDone(RequestRunner runner, String data) {
		rssLives.addAll(extract(runner.getUrl(), data));
	}
}
