/*
 * Parses the Wmecast RSS feed into WmecastLive objects marked on air, with the inherited crawl
 * fetching CRAWL_URL. The one extra step is cleaning each item title with TITLE_PATTERN before the
 * live is built.
 */
package net.sourceforge.zenvilin.extracter;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.zenvilin.dto.Live;
import net.sourceforge.zenvilin.dto.WmecastLive;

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
public class WmecastExtracter extends ExtracterBase{
	private static Log log = LogFactory.getLog(WmecastExtracter.class);

	static String CRAWL_URL = "http://wmecast.net/rss2.php";
	
	static Pattern TITLE_PATTERN =
		Pattern.compile("[^\\]+?]\\](.*?)\\(配信中\\)");

	@Override
	public List<Live> extract(String crawlUrl, String data) {
		List<Live> lives = new ArrayList<Live>();
		try {
			SAXReader reader = new SAXReader(false);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// External entities are disabled so the feed cannot pull in outside content while it
			// is parsed.
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = reader.read(new ByteArrayInputStream(data.getBytes("UTF-8")));
			// A missing channel, or a missing link, title or author in an item, throws
			// NullPointerException. It is caught below, and the lives parsed so far are returned.
			List<Element> entries = document.getRootElement().element("channel").elements("item");
			for (Element entry : entries) {
				Element url = entry.element("link");
				Element titleElement = entry.element("title");
				Element name = entry.element("author");
				
				String title = titleElement.getText();
				Matcher titleMatcher = TITLE_PATTERN.matcher(titleElement.getText());
				// For "[abc]Talk(配信中)", group 1 is "Talk". When the pattern does not match, the
				// full title text is kept.
				if (titleMatcher.find()){
					title = titleMatcher.group(1);
				}
				Live live = new WmecastLive(url.getText(), name.getText(), title);
				live.setOnair(true);
				lives.add(live);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();		
		} catch (UnsupportedEncodingException e) {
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
		return WmecastLive.class;
	}
}
