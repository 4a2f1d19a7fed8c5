/*
 * A singleton registered with ModuleRegistry that holds recent search queries, newest first,
 * capped at maxSize. Building it loads a newline-separated file from the app's files directory.
 * release writes the list back to that file and drops it, while clear empties the list and deletes
 * the file.
 */
package com.evsaro.novel.cache;

import com.evsaro.novel.framework.ModuleRegistry;
import com.evsaro.novel.framework.Releasable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class SearchHistory implements Releasable {
	public static synchronized SearchHistory getInstance() {
		Releasable r = ModuleRegistry.findModule(SearchHistory.class);
		SearchHistory history;
		
		if (null == r) {
			history = new SearchHistory();
			ModuleRegistry.registerModule(history);
		} else {
			history = (SearchHistory)r;
		}
		
		return history;
	}
	
	@Override
	public final void release() {
		// With an empty list nothing is written, so an existing file is left as it is.
		if (null != items && items.size() > 0) {
			String path = this.getFilePath();
			try {
				if (null == file) {this.file = new File(path);}
				// Deleting and recreating makes the file hold only the current list.
				if (file.exists()) {file.delete();}
				file.createNewFile();
					
				StringBuffer buf = new StringBuffer();
				for (int i = 0, c = items.size(); i < c; ++i) {
					buf.append((String)items.get(i));
					buf.append("\n");
				}
				
				if (null == writer) {writer = new OutputStreamWriter(new FileOutputStream(file));}
				writer.write(buf.toString());
				writer.close();
				writer = null;
			} catch (Exception e) {
				e.printStackTrace();
				writer = null;
			}
		}
		if (null != items) {items.clear(); items = null;}
		file = null;
	}
	
	/**
	 * Trims the query and rejects null or blank ones with false. A repeat moves to the front
	 * without growing the list. Otherwise, at the cap, the last item is dropped: 10 items with
	 * maxSize 10 become 9, then the new query goes to index 0.
	 */
	public final boolean addQuery(final String query) {
		if (null == query) {return false;}
		
		lastQuery = query.trim();
		if (lastQuery.length() <= 0) {return false;}
				
		for (int i = 0, c = items.size(); i < c; ++i) {
			String item = (String)items.get(i);
			if (null != item && item.equals(lastQuery)) {
				items.remove(i);
				items.add(0, lastQuery);
				
				return true;
			}
		}
		
		// Only one item is removed here per call.
		if (items.size() >= maxSize) {items.remove(items.size() - 1);}
		items.add(0, lastQuery);
		
		return true;
	}
	
	/**
	 * Returns the held list itself, so a caller's changes alter the saved history.
	 */
	public final List getItems() {return items;}
	
	public final void clear() {
		if (null != items) {items.clear();}
		
		String path = this.getFilePath();
		try {
			if (null == file) {this.file = new File(path);}
			if (file.exists()) {file.delete();}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void load() {
		String path = getFilePath();
		
		StringBuffer buf = null;
		try {
			if (null == file) {file = new File(path);}
			if (!file.exists()) {return;}
			
			InputStreamReader reader = new InputStreamReader(new FileInputStream(file));
			char[] cbuf = new char[1024];
			buf = new StringBuffer();
			
			// Reads in 1024-character chunks using the platform default charset.
			int readCount = reader.read(cbuf, 0, cbuf.length);
			while (readCount > 0) {
				buf.append(cbuf, 0, readCount);
				readCount = reader.read(cbuf, 0, cbuf.length);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			buf = null;
		}
		if (null != buf && buf.length() > 0) {
			String str = buf.toString();
			
			int offset = 0;
			// Each "\n" ends one item, so "a\nb\n" gives a then b, and text after the last newline
			// is ignored.
			while (offset < str.length()) {
				int separatorPose = str.indexOf("\n", offset);
				if (separatorPose <= 0) {break;}
				
				String item = str.substring(offset, separatorPose);
				items.add(item);
				
				offset = separatorPose + 1;
			}
		}
	}
	
	private String getFilePath() {return new StringBuffer().append(directory).append(fileName).toString();}
	
	private String lastQuery;
	private List items;
	private final String fileName = "history.dat"; 
	private File file;
	private OutputStreamWriter writer;
	private String directory;
	private SearchHistory() {
		items = new ArrayList();
		// Without an app context, a fixed files path is used instead.
		if (null != ModuleRegistry.getAppContext()) {
			this.directory = ModuleRegistry.getAppContext().getFilesDir().getAbsolutePath() + "/";
		} else {
			this.directory = "/data/data/com.evsaro.novel/files/";
		}
		
		// Loading here means the first getInstance call reads the file.
		load();
	}
	public final int size() {return (null != items ? items.size() : 0);}

	private int maxSize = 10;
	public final void reduceMaxSize() {this.maxSize = 5;}
}
