/*
 * Checks individual Ustream channel pages instead of a shared feed. crawl takes the UstreamLive
 * entries from the target list and queues a request for each one's URL. Each finished request
 * reaches onRequestDone, which runs extract on the page and appends the result to activeLives.
 * Only lives whose pages are not offline are collected.
 */
package net.sourceforge.zenvilin.extracter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.zenvilin.crawler.OnCrawlDoneListener;
import net.sourceforge.zenvilin.crawler.RequestRunner;
import net.sourceforge.zenvilin.crawler.RequestRunnerQueue;
import net.sourceforge.zenvilin.dto.Live;
import net.sourceforge.zenvilin.dto.UstreamLive;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * クロール結果からライブ情報を抽出します。
 *
 */
public class UstreamExtracter extends ExtracterBase implements RequestRunner.OnRequestDoneListener{
	private static Log log = LogFactory.getLog(UstreamExtracter.class);

	List<Live> activeLives = new ArrayList<Live>();

	static Pattern OFFLINE_PATTERN =
		Pattern.compile("現在、番組はオフラインです");

	/**
	 * Matches an h2 that contains one link whose href may start with channel/. Group 2, the link
	 * text, is used as the title.
	 */
	static Pattern LIVENAME_PATTERN =
		Pattern.compile("<h2>[^<]+?<a href=\"/(channel/)?[^\"]+?\">([^<]+?)</a>[^<]+?</h2>");

	@Override
	public List<Live> extract(String crawlUrl, String data) {
		List<Live> lives = new ArrayList<Live>();
		
		Matcher offlineMatcher = OFFLINE_PATTERN.matcher(data);
		// A page showing the offline notice yields no live, so that channel drops out of the crawl
		// result.
		if (offlineMatcher.find()){
			return lives;
		}
		Matcher livenameMatcher = LIVENAME_PATTERN.matcher(data);
		if (livenameMatcher.find()){
			UstreamLive live = new UstreamLive(crawlUrl, UstreamLive.getIdentifierFromUrl(crawlUrl), livenameMatcher.group(2));
			lives.add(live);
		}
		return lives;
	}

	@Override
	public String getCrawlUrl() {
		// There is no fixed crawl URL, since crawl requests the URLs held by the target lives.
		return null;
	}

	@Override
	public Class getLiveClass() {
		return UstreamLive.class;
	}

	@Override
	public void crawl(List<Live> targetLives, OnCrawlDoneListener crawlDoneListener) {
		List<Live> matchLives = this.collectMatchLives(targetLives);
		if (matchLives.isEmpty()){
			if (crawlDoneListener!=null){
				crawlDoneListener.onCrawlDone(this, new ArrayList<Live>());
			}
			return;
		}
		// The runners add from their own threads.
		activeLives = new CopyOnWriteArrayList<Live>();
		RequestRunnerQueue runnerQueue = new RequestRunnerQueue(20);
		for (Live matchLive : matchLives) {
			log.info("[ustream crawl] url: " + matchLive.getUrl());
			RequestRunner runner = new RequestRunner(matchLive.getUrl(), this);
			runnerQueue.schedule(runner);
		}
		// Waiting for every queued request means the listener sees all results in activeLives.
		runnerQueue.waitAll();
		
		if (crawlDoneListener!=null){
			crawlDoneListener.onCrawlDone(this, activeLives);
		}
	}

	@Override
	public void onRequestDone(RequestRunner runner, String data) {
		activeLives.addAll(extract(runner.getUrl(), data));
	}
}
