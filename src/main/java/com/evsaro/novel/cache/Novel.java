/*
 * Carries one novel's identity, metadata and reading progress, such as the last chapter read with
 * its title, source, offset and time, plus the preferred source. Copies are made field by field
 * and two novels are compared by id alone. The same fields are written to JSON under m-prefixed
 * keys, read back from it, and written as Parcel data in a fixed order.
 */
package com.evsaro.novel.cache;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Novel implements Parcelable {
	/**
	 * Android looks up this static CREATOR field to unparcel a Novel; whatever NovelCreator reads
	 * must follow the order and types that writeToParcel writes.
	 */
	public static final Parcelable.Creator CREATOR =
			new NovelCreator();

	public String novelId;
	public String groupId;
	public String name;
	public String author;
	public int status;
	public int totalChapterCount;
	public int newChapterCount;
	public String lastUpdateTime;
	public String lastReadChapter;
	public String lastReadChapterTitle;
	public String lastReadChapterSource;
	public long lastReadOffset;
	public long lastReadTime;
	public String preferSourceName;
	public String preferSourceUrl;
	public String coverPath;
	public boolean hasCover = false;
	public String lastUpdateDesc;
	public String category;
	public String desc;
	public long readerCount;
	public int score;
	public boolean subscribed = false;

	public Novel() {
	}

	/**
	 * Copies each field, including reading progress and the subscription flag; a null argument
	 * leaves the defaults, with hasCover and subscribed false.
	 */
	public Novel(Novel another) {
		if (another != null) {
			this.novelId = another.novelId;
			this.groupId = another.groupId;
			this.name = another.name;
			this.author = another.author;
			this.status = another.status;
			this.totalChapterCount = another.totalChapterCount;
			this.newChapterCount = another.newChapterCount;
			this.lastUpdateTime = another.lastUpdateTime;
			this.lastReadChapter = another.lastReadChapter;
			this.lastReadChapterTitle = another.lastReadChapterTitle;
			this.lastReadChapterSource = another.lastReadChapterSource;
			this.lastReadOffset = another.lastReadOffset;
			this.lastReadTime = another.lastReadTime;
			this.preferSourceName = another.preferSourceName;
			this.preferSourceUrl = another.preferSourceUrl;
			this.coverPath = another.coverPath;
			this.hasCover = another.hasCover;
			this.lastUpdateDesc = another.lastUpdateDesc;
			this.category = another.category;
			this.desc = another.desc;
			this.readerCount = another.readerCount;
			this.score = another.score;
			this.subscribed = another.subscribed;
		}
	}

	/**
	 * Matches by id with the null-tolerant TextUtils.equals: a null argument never matches, while
	 * two novels whose ids are both null do.
	 */
	public final boolean isSameNovel(Novel another) {
		return another != null
			&& TextUtils.equals(this.novelId, another.novelId);
	}

	/**
	 * Writes every field under its m-prefixed key. org.json removes a key put with a null value,
	 * so null strings are simply absent, and a JSONException is swallowed, returning the fields
	 * set so far.
	 */
	public final JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mId", this.novelId);
			jsonObject.put("mGroupId", this.groupId);
			jsonObject.put("mName", this.name);
			jsonObject.put("mAuthor", this.author);
			jsonObject.put("mStatus", this.status);
			jsonObject.put("mTotalChapterCount", this.totalChapterCount);
			jsonObject.put("mNewChapterCount", this.newChapterCount);
			jsonObject.put("mLastUpdateTime", this.lastUpdateTime);
			jsonObject.put("mLastReadChapter", this.lastReadChapter);
			jsonObject.put("mLastReadChapterTitle", this.lastReadChapterTitle);
			jsonObject.put("mLastReadChapterSource", this.lastReadChapterSource);
			jsonObject.put("mLastReadOffset", this.lastReadOffset);
			jsonObject.put("mLastReadTime", this.lastReadTime);
			jsonObject.put("mPreferSourceName", this.preferSourceName);
			jsonObject.put("mPreferSourceUrl", this.preferSourceUrl);
			jsonObject.put("mCoverPath", this.coverPath);
			jsonObject.put("mHasCover", this.hasCover);
			jsonObject.put("mLastUpdateDesc", this.lastUpdateDesc);
			jsonObject.put("mCategory", this.category);
			jsonObject.put("mDesc", this.desc);
			jsonObject.put("mReaderCount", this.readerCount);
			jsonObject.put("mScore", this.score);
			jsonObject.put("mSubscribed", this.subscribed);
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	/**
	 * mId is required: when it is missing, getString throws and the result is null, so a novel
	 * whose id was null when written cannot be read back. Absent string keys come back as empty
	 * strings rather than null, numbers as 0 and flags as false. A null JSONObject also gives
	 * null.
	 */
	public static Novel fromJson(JSONObject jsonObject) {
		Novel novel = null;
		if (jsonObject != null) {
			novel = new Novel();
			try {
				novel.novelId = jsonObject.getString("mId");
				novel.groupId = jsonObject.optString("mGroupId");
				novel.name = jsonObject.optString("mName");
				novel.author = jsonObject.optString("mAuthor");
				novel.status = jsonObject.optInt("mStatus");
				novel.totalChapterCount = jsonObject.optInt("mTotalChapterCount");
				novel.newChapterCount = jsonObject.optInt("mNewChapterCount");
				novel.lastUpdateTime = jsonObject.optString("mLastUpdateTime");
				novel.lastReadChapter = jsonObject.optString("mLastReadChapter");
				novel.lastReadChapterTitle = jsonObject.optString("mLastReadChapterTitle");
				novel.lastReadChapterSource = jsonObject.optString("mLastReadChapterSource");
				novel.lastReadOffset = jsonObject.optLong("mLastReadOffset");
				novel.lastReadTime = jsonObject.optLong("mLastReadTime");
				novel.preferSourceName = jsonObject.optString("mPreferSourceName");
				novel.preferSourceUrl = jsonObject.optString("mPreferSourceUrl");
				novel.coverPath = jsonObject.optString("mCoverPath");
				novel.hasCover = jsonObject.optBoolean("mHasCover");
				novel.lastUpdateDesc = jsonObject.optString("mLastUpdateDesc");
				novel.category = jsonObject.optString("mCategory");
				novel.desc = jsonObject.optString("mDesc");
				novel.readerCount = jsonObject.optLong("mReaderCount");
				novel.score = jsonObject.optInt("mScore");
				novel.subscribed = jsonObject.optBoolean("mSubscribed");
			} catch (JSONException e) {
				novel = null;
			}
		}
		return novel;
	}

	/**
	 * No special objects such as file descriptors are written, so the bitmask is 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes every field in a fixed order with matching types; a reader has to consume them in
	 * exactly this order. The flags argument is ignored.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.novelId);
		dest.writeString(this.groupId);
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeInt(this.status);
		dest.writeInt(this.totalChapterCount);
		dest.writeInt(this.newChapterCount);
		dest.writeString(this.lastUpdateTime);
		dest.writeString(this.lastReadChapter);
		dest.writeString(this.lastReadChapterTitle);
		dest.writeString(this.lastReadChapterSource);
		dest.writeLong(this.lastReadOffset);
		dest.writeLong(this.lastReadTime);
		dest.writeString(this.preferSourceName);
		dest.writeString(this.preferSourceUrl);
		dest.writeString(this.coverPath);
		// Flags are written as int 1 for true and 0 for false.
		dest.writeInt(this.hasCover ? 1 : 0);
		dest.writeString(this.lastUpdateDesc);
		dest.writeString(this.category);
		dest.writeString(this.desc);
		dest.writeLong(this.readerCount);
		dest.writeInt(this.score);
		dest.writeInt(this.subscribed ? 1 : 0);
	}
}
