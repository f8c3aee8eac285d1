/*
 * Scrapes the Nicocast top page HTML with regular expressions instead of parsing XML. The section
 * after the new-broadcasts heading is cut out first. Each item block within that section yields a
 * channel link and a title, and these become NicocastLive objects marked on air.
 */
package net.sourceforge.zenvilin.extracter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.zenvilin.dto.Live;
import net.sourceforge.zenvilin.dto.NicocastLive;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * クロール結果からライブ情報を抽出します。
 *
 */
public class NicocastExtracter extends ExtracterBase{
	private static Log log = LogFactory.getLog(NicocastExtracter.class);

	static String CRAWL_URL = "http://live.nicocast.com/";
	
	/**
	 * Without DOTALL, '.' does not match line breaks, so the heading and the next h1 must sit on
	 * one line for this pattern to match. Otherwise extract returns an empty list.
	 */
	static Pattern LATEST_PATTERN =
		Pattern.compile("<h1 class=\"lineTitle\">新着配信</h1>(.+?)<h1");
	
	static Pattern LIVE_PATTERN =
		Pattern.compile("<div class=\"liveItemInfo\">(.+?)</div>[^<]+</div>[^<]+</div>");
	
	static Pattern TITLE_PATTERN =
		Pattern.compile("<h2 class=\"liveItemTitle\">([^<]+?)</h2>");
	
	static Pattern URL_PATTERN =
		Pattern.compile("<a href=\"(channel/[^/]+?)\"");
	
	static Pattern IDENTIFIER_PATTERN =
		Pattern.compile("channel/([^/]+)");

	@Override
	public List<Live> extract(String crawlUrl, String data) {
		List<Live> lives = new ArrayList<Live>();
		
		Matcher latestMatcher = LATEST_PATTERN.matcher(data);
		if (!latestMatcher.find()){
			return lives;
		}
		String latestPart = latestMatcher.group(1);
		
		Matcher liveMatcher = LIVE_PATTERN.matcher(latestPart);
		while(liveMatcher.find()){
			String livePart = liveMatcher.group(1);
			Matcher urlMatcher = URL_PATTERN.matcher(livePart);
			if (!urlMatcher.find()){continue;}
			// For href "channel/abc", the URL becomes BASE_URL + "channel/abc" and the name
			// becomes "abc". An item missing the link or the title is skipped without stopping the
			// scan.
			Matcher nameMatcher = IDENTIFIER_PATTERN.matcher(urlMatcher.group(1));
			if (!nameMatcher.find()){continue;}
			Matcher titleMatcher = TITLE_PATTERN.matcher(livePart);
			if (!titleMatcher.find()){continue;}

			String url = NicocastLive.BASE_URL + urlMatcher.group(1);
			String name = nameMatcher.group(1);
			String title = titleMatcher.group(1);

			Live live = new NicocastLive(url, name, title);
			live.setOnair(true);
			lives.add(live);
		}
		return lives;
	}

	@Override
	public String getCrawlUrl() {
		return CRAWL_URL;
	}

	@Override
	public Class getLiveClass() {
		return NicocastLive.class;
	}
}
