/*
 * Rebuilds a Novel from a Parcel by reading its fields one after another. Parcel reads are
 * positional, so the writing side must write the same fields with the same types in exactly this
 * order, or every later field is misread.
 */
package com.evsaro.novel.cache;

import android.os.Parcel;
import android.os.Parcelable;

final class NovelCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(final Parcel in) {
		Novel n = new Novel();
		n.novelId = in.readString();
		n.groupId = in.readString();
		
		n.name = in.readString();
		n.author = in.readString();
		
		n.status = in.readInt();
		n.totalChapterCount = in.readInt();
		n.newChapterCount = in.readInt();
		
		n.lastUpdateTime = in.readString();
		n.lastReadChapter = in.readString();
		n.lastReadChapterTitle = in.readString();
		n.lastReadChapterSource = in.readString();
		n.lastReadOffset = in.readLong();
		n.lastReadTime = in.readLong();
		
		n.preferSourceName = in.readString();
		n.preferSourceUrl = in.readString();
		
		n.coverPath = in.readString();
		// Booleans travel as ints: any non-zero value reads as true, zero as false.
		n.hasCover = (in.readInt() != 0);
		n.lastUpdateDesc = in.readString();
		
		n.category = in.readString();
		n.desc = in.readString();
		n.readerCount = in.readLong();
		
		n.score = in.readInt();
		n.subscribed = (in.readInt() != 0);
		
		return n;
	}
	
	@Override
	public final Object[] newArray(int size) {return null;}
}
