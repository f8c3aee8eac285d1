/*
 * Shared base for per-service extracters. A subclass names its feed URL, its Live subclass and how
 * to parse a fetched page. crawl ties these together by fetching the page once and handing the
 * parsed lives to a listener. The target list is consulted only to decide whether this service
 * needs crawling at all.
 */
package net.sourceforge.zenvilin.extracter;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zenvilin.crawler.CrawlException;
import net.sourceforge.zenvilin.crawler.OnCrawlDoneListener;
import net.sourceforge.zenvilin.crawler.RequestRunner;
import net.sourceforge.zenvilin.dto.Live;

/**
 * クロール結果からライブ情報を抽出します。
 * サービスごとに準備された実装クラスのベースです。
 *
 */
public abstract class ExtracterBase {
	public abstract List<Live> extract(String crawlUrl , String data);

	public abstract String getCrawlUrl();

	public abstract Class getLiveClass();
	
	/**
	 * A non-null listener is called exactly once with a fresh list. The list is empty when no
	 * target belongs to this service or when the fetch throws CrawlException.
	 */
	public void crawl(List<Live> targetLives, OnCrawlDoneListener crawlDoneListener) {
		if (!this.isRequireCrawl(targetLives)){
			if (crawlDoneListener!=null){
				crawlDoneListener.onCrawlDone(this, new ArrayList<Live>());
			}
			return;
		}
		try {
			RequestRunner runner = new RequestRunner(this.getCrawlUrl());
			String data = runner.getSimplePage();
			
			List<Live> lives = new ArrayList<Live>();
			lives.addAll(this.extract(this.getCrawlUrl(), data));
			
			if (crawlDoneListener!=null){
				crawlDoneListener.onCrawlDone(this, lives);
			}
		} catch (CrawlException e) {
			e.printStackTrace();
			if (crawlDoneListener!=null){
				crawlDoneListener.onCrawlDone(this, new ArrayList<Live>());
			}
		}
	}

	/**
	 * targetLivesに、自分と同じサービスのライブ情報（サブクラス）が
	 * 含まれている場合は、trueを返します。
	 */
	public boolean isRequireCrawl(List<Live> targetLives){
		boolean found = false;
		for (Live target : targetLives) {
			// Uses exact class equality, so an object of a subclass of the live class does not
			// count as a match.
			if (target.getClass().equals(this.getLiveClass())){
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * targetLivesの中で、自分自身（サブクラス）だけを抽出して
	 * 返します。
	 */
	public List<Live> collectMatchLives(List<Live> targetLives){
		List<Live> matchLives = new ArrayList<Live>();
		for (Live live : targetLives) {
			if (live.getClass().equals(this.getLiveClass())){
				matchLives.add(live);
			}
		}
		return matchLives;
	}

}
