/*
 * Holds a chapter's text and whether it is image content, false by default.
 */
package com.evsaro.novel.cache;

public final class ChapterContent {
	public String text;
	public boolean isImage;

	public ChapterContent() {
	}

	public ChapterContent(String text) {
		this(text, false);
	}

	public ChapterContent(String text, boolean isImage) {
		this.text = text;
		this.isImage = isImage;
	}
}
