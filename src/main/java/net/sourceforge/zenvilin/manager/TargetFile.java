/*
 * Saves the list of watched lives to targets.cfg, a tab-separated UTF-8 file in the working
 * directory, and reads it back. save writes one line per Live with URL, identifier and name in
 * that order. load splits each line on the same tab to rebuild the objects, so both methods must
 * agree on field order and delimiter.
 */
package net.sourceforge.zenvilin.manager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zenvilin.dto.Live;
import net.sourceforge.zenvilin.dto.LivetubeLive;

public class TargetFile {
	
	public static String FILENAME = "targets.cfg";
	public static String CR = System.getProperty("line.separator");
	public static String DELIMITER = "\t";

    public static void save(List<Live> targets) throws IOException {
		StringBuffer buf = new StringBuffer();
		for (Live target : targets) {
			buf.append(target.getUrl());
			buf.append(DELIMITER);
			buf.append(target.getIdentifier());
			buf.append(DELIMITER);
			buf.append(target.getName());
			buf.append(DELIMITER);
			// Every field, the last one too, ends in a tab, and String.split in load drops the
			// trailing empty token, so a full line gives three tokens.
			buf.append(CR);
		}
		File file = new File(FILENAME);
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			writer.write(buf.toString());
			writer.flush();
			writer.close();
		} finally {
			// Errors on close are swallowed so they do not hide an exception from the write.
			try {if (writer != null) {writer.close();}}catch (IOException e) {}
		}
    }
    
	public static List<Live> load() throws IOException {
		List<Live> targets = new ArrayList<Live>();
		File f = new File(FILENAME);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] token = line.split(DELIMITER);
				// A line with no tab holds only a URL and is parsed as a Livetube live; a null
				// result means the URL was rejected, and the line is skipped.
				if (token.length == 1) {
					Live live = LivetubeLive.fromUrl(token[0]);
					if (live == null) {
						continue;
					}
					targets.add(live);
				} else {
					// Two tokens occur when the name is empty, e.g. "u\tid\t\t" splits to
					// ["u","id"] and the name becomes "". Lines with four or more tokens are
					// ignored.
					if (token.length >= 2 && token.length <= 3) {
						Live live = Live.fromUrl(token[0]);
						if (live == null) {
							continue;
						}
						live.setIdentifier(token[1]);
						live.setName(token.length > 2 ? token[2] : "");
						targets.add(live);
					}
				}
			}
			return targets;
		} finally {
			try {if (reader != null) {reader.close();}}catch (IOException e) {}
		}
	}
}
