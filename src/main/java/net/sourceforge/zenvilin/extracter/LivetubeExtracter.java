/*
 * Parses the Livetube live feed, XML with entry elements under the root, into LivetubeLive objects
 * marked on air. The inherited crawl fetches CRAWL_URL. Only the URL, author name and title are
 * read, and no counts are set.
 */
package net.sourceforge.zenvilin.extracter;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zenvilin.dto.Live;
import net.sourceforge.zenvilin.dto.LivetubeLive;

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
public class LivetubeExtracter extends ExtracterBase{
	private static Log log = LogFactory.getLog(LivetubeExtracter.class);

	static String CRAWL_URL = "http://h.livetube.cc/index.live.xml";
	
	@Override
	public List<Live> extract(String crawlUrl, String data) {
		List<Live> lives = new ArrayList<Live>();
		try {
			SAXReader reader = new SAXReader(false);
			// External general and parameter entities are disabled so the parser does not resolve
			// outside content named in the feed.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = reader.read(new ByteArrayInputStream(data.getBytes("UTF-8")));
			List<Element> entries = document.getRootElement().elements("entry");
			for (Element entry : entries) {
				Element url = entry.element("id");
				Element title = entry.element("title");
				// If an entry lacks author, name, id or title, the resulting NullPointerException
				// is caught below. Only the lives added before that entry are then returned.
				Element name = entry.element("author").element("name");
				
				Live live = new LivetubeLive(url.getText(), name.getText(), title.getText());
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
		return LivetubeLive.class;
	}
}
