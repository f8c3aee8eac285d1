/*
 * Callback that receives the extracter that finished a crawl and the lives it produced.
 */
package net.sourceforge.zenvilin.crawler;

import java.util.List;

import net.sourceforge.zenvilin.dto.Live;
import net.sourceforge.zenvilin.extracter.ExtracterBase;

public interface OnCrawlDoneListener {
	public void onCrawlDone(ExtracterBase extracter, List<Live> liveList);
}
