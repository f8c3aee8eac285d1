/*
 * Parses the Cavetube live feed into CavetubeLive objects marked on air, with listener, viewer and
 * comment counts. The feed is XML whose root holds entry elements. The inherited crawl fetches
 * CRAWL_URL and passes the body to extract. A parse error or a missing element ends parsing, and
 * the lives collected so far are returned.
 */
package net.sourceforge.zenvilin.extracter;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zenvilin.dto.CavetubeLive;
import net.sourceforge.zenvilin.dto.Live;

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
public class CavetubeExtracter extends ExtracterBase{
	private static Log log = LogFactory.getLog(CavetubeExtracter.class);

	static String CRAWL_URL = "http://gae.cavelis.net/index_live.xml";
	
	@Override
	public List<Live> extract(String crawlUrl, String data) {
		List<Live> lives = new ArrayList<Live>();
		try {
			SAXReader reader = new SAXReader(false);
			// External general and parameter entities are turned off so the parser does not fetch
			// or include outside content that the feed refers to.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = reader.read(new ByteArrayInputStream(data.getBytes("UTF-8")));
			List<Element> entries = document.getRootElement().elements("entry");
			for (Element entry : entries) {
				Element url = entry.element("id");
				Element title = entry.element("title");
				// A missing author, or any child read below that is missing, throws
				// NullPointerException on getText. It is caught at the end, so this entry and all
				// later entries are dropped.
				Element name = entry.element("author").element("name");
				Element viewer = entry.element("viewer");
				Element listener = entry.element("listener");
				Element comment = entry.element("comment_num");
				
				Live live = new CavetubeLive(url.getText(), name.getText(), title.getText());
				live.setOnair(true);
				
				// The three setters run in order, so a non-numeric listener value also leaves the
				// viewer and comment counts unset, while the live is still added.
				try {
					live.setListener(Integer.valueOf(listener.getText()));
					live.setViewer(Integer.valueOf(viewer.getText()));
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
		return CavetubeLive.class;
	}
}
