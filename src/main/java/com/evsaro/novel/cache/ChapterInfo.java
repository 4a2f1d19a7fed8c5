/*
 * Describes one chapter: its id, title, source name and links, update time, offset, length, image
 * flag, in-memory text and a list of alternative sources held as CategoryInfo entries. Chapters
 * are copied with a fresh source list, compared by id, and round-tripped through JSON under
 * m-prefixed keys, which leave the text field out.
 */
package com.evsaro.novel.cache;

import android.text.TextUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChapterInfo {
	public String chapterId;
	public String title;
	public String sourceName;
	public String sourceUrl;
	public String dataUrl;
	public long updateTime;
	public long offset;
	public int length;
	public boolean isImageContent;
	public String text;
	public List sourceList;

	public ChapterInfo() {
	}

	/**
	 * A null argument leaves every field at its default. The source list gets a new CategoryInfo
	 * built from each entry, and stays null when the other list is null or empty.
	 */
	public ChapterInfo(ChapterInfo another) {
		if (another != null) {
			this.chapterId = another.chapterId;
			this.title = another.title;
			this.sourceName = another.sourceName;
			this.sourceUrl = another.sourceUrl;
			this.dataUrl = another.dataUrl;
			this.updateTime = another.updateTime;
			this.offset = another.offset;
			this.length = another.length;
			this.isImageContent = another.isImageContent;
			this.text = another.text;
			if (another.sourceList != null && !another.sourceList.isEmpty()) {
				this.sourceList = new ArrayList(another.sourceList.size());
				Iterator it = another.sourceList.iterator();
				CategoryInfo another_category = null;
				while (it.hasNext()) {
					another_category = (CategoryInfo) it.next();
					this.sourceList.add(new CategoryInfo(another_category));
				}
			}
		}
	}

	/**
	 * Compares ids with the null-tolerant TextUtils.equals, so two null ids match; a null chapter
	 * never does.
	 */
	public final boolean isSameChapter(ChapterInfo chapter) {
		return (chapter != null) && TextUtils.equals(this.chapterId, chapter.chapterId);
	}

	/**
	 * Reads the id as a decimal BigInteger and keeps its low 14 bits, giving 0..16383: "16385"
	 * gives 1 and "100" gives 100. An empty, null or non-numeric id gives -1.
	 */
	public static int toChapterIndex(String chapterId) {
		int index = -1;
		if (!TextUtils.isEmpty(chapterId)) {
			BigInteger number = null;
			try {
				number = new BigInteger(chapterId).and(BigInteger.valueOf(16383L));
			} catch (NumberFormatException e) {
			}
			if (number != null) {
				index = number.intValue();
			}
		}
		return index;
	}

	/**
	 * org.json drops a key whose value is null, so null strings leave their keys out; an empty
	 * source list is left out too, and a JSONException is swallowed, returning the fields set so
	 * far.
	 */
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("mId", this.chapterId);
			json.put("mTitle", this.title);
			json.put("mSourceName", this.sourceName);
			json.put("mSourceUrl", this.sourceUrl);
			json.put("mDataUrl", this.dataUrl);
			json.put("mUpdateTime", this.updateTime);
			json.put("mOffset", this.offset);
			json.put("mLength", this.length);
			json.put("mIsImageContent", this.isImageContent);
			if (this.sourceList != null && !this.sourceList.isEmpty()) {
				JSONArray array = new JSONArray();
				Iterator it = this.sourceList.iterator();
				CategoryInfo category = null;
				while (it.hasNext()) {
					category = (CategoryInfo) it.next();
					array.put(category.toJson());
				}
				json.put("mSourceList", array);
			}
		} catch (JSONException e) {
		}
		return json;
	}

	/**
	 * mId is required: if it is missing, or a source-list entry is not a JSON object, the result
	 * is null. Other keys fall back to empty string, 0 or false, and entries for which
	 * CategoryInfo.fromJson returns null are skipped.
	 */
	public static ChapterInfo fromJson(JSONObject jsonObject) {
		ChapterInfo chapter = null;
		if (jsonObject != null) {
			chapter = new ChapterInfo();
			try {
				chapter.chapterId = jsonObject.getString("mId");
				chapter.title = jsonObject.optString("mTitle");
				chapter.sourceName = jsonObject.optString("mSourceName");
				chapter.sourceUrl = jsonObject.optString("mSourceUrl");
				chapter.dataUrl = jsonObject.optString("mDataUrl");
				chapter.updateTime = jsonObject.optLong("mUpdateTime");
				chapter.offset = jsonObject.optLong("mOffset");
				chapter.length = jsonObject.optInt("mLength");
				chapter.isImageContent = jsonObject.optBoolean("mIsImageContent");
				JSONArray jsonArray = jsonObject.optJSONArray("mSourceList");
				if (jsonArray != null) {
					chapter.sourceList = new ArrayList(4);
					int count = jsonArray.length();
					for (int i = 0; i < count; i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						CategoryInfo category = CategoryInfo.fromJson(object);
						if (category != null) {
							chapter.sourceList.add(category);
						}
					}
				}
			} catch (JSONException e) {
				chapter = null;
			}
		}
		return chapter;
	}
}
