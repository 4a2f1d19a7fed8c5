/*
 * Keeps a local library of novel records, their chapter directories, encoded chapter text and
 * cover images on device storage, with each public method synchronized on the instance. The novel
 * list is read lazily from a newline-separated JSON index in internal storage into novelList, and
 * is rewritten whole through a swap file after each change. Each novel's cover, chapter index and
 * chapter data live in a directory named by its novelId under external storage. Chapter entries
 * are held for one novel at a time in chapterList, and saveChapterIndex writes that list for
 * whichever novel currentNovel names. Chapter text passes through cipher on the way in and out,
 * and is placed in one data file located by each ChapterInfo's offset and length.
 */
package com.evsaro.novel.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NovelCache {
	
	/**
	 * Created on first use by getCachedCover or cacheCover. Keys are novelId and values are
	 * SoftReference wrappers around a cover bitmap, so the collector may reclaim a bitmap and a
	 * later lookup then yields null.
	 */
	private Map coverCache;
	
	// 内部存储路径, 用于存储小说记录索引.
	private File cacheDir;
	
	// 外部存储路径, 用于存储小说内容.
	private File externalDir;
	
	/**
	 * Set in the constructor and used only when decoding cover.png in loadCover.
	 */
	private BitmapFactory.Options decodeOptions;
	
	/**
	 * 小说记录列表.
	 */
	private List novelList;
	
	/**
	 * Chapter entries of currentNovel only, one slot per chapter index from
	 * ChapterInfo.toChapterIndex, sized to totalChapterCount. Slots without a real entry hold the
	 * emptyChapter instance. The list is cleared and dropped whenever currentNovel changes or is
	 * reset.
	 */
	private List chapterList;
	
	/**
	 * Owner of chapterList. saveChapterIndex writes into this novel's directory, so getChapterList
	 * must have been called for the intended novel before any save.
	 */
	private Novel currentNovel;
	
	/**
	 * Shared placeholder compared through isSameChapter to tell unfilled slots from real ones.
	 * saveChapterIndex skips placeholders, and getChapterRange stops at the first one.
	 */
	private ChapterInfo emptyChapter;
	
	/**
	 * Scratch buffer of 32768 chars shared by readJsonLines and writeJsonLines. Both are reached
	 * only from synchronized methods.
	 */
	private char[] charBuffer;
	
	/**
	 * Turns chapter text into the bytes stored in chapter.data, and turns those bytes back into
	 * text.
	 */
	private SwapCodec cipher;
	
	/**
	 * Counts through getNovels, so a load failure, which yields null there, reports 0.
	 */
	public final synchronized int size() {
		List temp = this.getNovels();
		return temp == null ? 0 : temp.size();
	}
	
	/**
	 * Returns a new ArrayList holding the same Novel objects, so callers can reorder or trim it
	 * without touching novelList. Returns null when reading or parsing the index throws.
	 */
	public final synchronized List getNovels() {
		List result = null;
		try {
			List temp = loadNovelList(); // 加载小说记录列表.
			if (temp != null) {
				result = new ArrayList(temp);
			}
		} catch(IOException e) {
		} catch(JSONException e) {
		}
		return result;
	}
	
	
	/**
	 * Keeps only records with subscribed set, in index order. Returns an empty list when none
	 * match, and null on a load failure.
	 */
	public final synchronized List getFavoriteNovels() {
		List result = null;
		try {
			List temp = loadNovelList();
			if (temp != null) { // 加载小说记录列表.
				result = new ArrayList(10);
				Iterator it = temp.iterator();
				while (it.hasNext()) {
					Novel novel = (Novel)it.next();
					if (novel.subscribed) {
						result.add(novel);
					}
				}
			}
		} catch(IOException e) {
		} catch(JSONException e) {
		}
		return result;
	}
	
	/**
	 * 查找小说记录信息.
	 * @param novelId - 小说 ID.
	 * @return Novel 小说信息, 如果不存在则返回 null.
	 */
	public final synchronized Novel findNovel(String novelId) {
		// The loop resets result to null after each record that does not match. Falling off the
		// end of the list therefore returns null rather than the last record.
		Novel result = null;
		if (!TextUtils.isEmpty(novelId)) {
			try {
				List novels = this.loadNovelList(); // 加载小说记录列表.
				if (novels != null) {
					Iterator iterator = novels.iterator();
					while (iterator.hasNext()) {
						result = (Novel)iterator.next();
						if (TextUtils.equals(novelId, result.novelId)) {
							break;
						}
						result = null;
					}
				}
			} catch(IOException e) {
				result = null;
			} catch(JSONException e) {
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Matches on either key. TextUtils.equals treats two nulls as equal, so a null groupId matches
	 * the first record whose groupId is also null.
	 */
	public final synchronized Novel findNovelByAnyKey(String novelId, String groupId) {
		Novel result = null;
		if (!TextUtils.isEmpty(novelId)) {
			try {
				List novels = this.loadNovelList(); // 加载小说记录列表.
				if (novels != null) {
					Iterator iterator = novels.iterator();
					while (iterator.hasNext()) {
						result = (Novel)iterator.next();
						if (TextUtils.equals(novelId, result.novelId) || TextUtils.equals(groupId, result.groupId)) {
							break;
						}
						result = null;
					}
				}
			} catch(IOException e) {
				result = null;
			} catch(JSONException e) {
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * 获取小说封面图片.
	 * @param novelId - 小说编号.
	 * @return Bitmap 封面图片, 如果不存在则返回 null.
	 */
	public final synchronized Bitmap getCover(String novelId) {
		// Looks up the record first; an unknown id passes null to loadCover, which returns null.
		return TextUtils.isEmpty(novelId) ? null : loadCover(findNovel(novelId));
	}
	
	/**
	 * 加载指定小说的封面图片.
	 * @param novel - Novel 小说记录的数据结构.
	 * @return Bitmap 封面图片, 如果不存在则返回 null.
	 */
	public final synchronized Bitmap loadCover(Novel novel) {
		// Checks the in-memory cache before touching the file. A decoded bitmap is cached, while a
		// null decode result is not cached because cacheCover ignores null.
		Bitmap result = null;
		if ((novel != null) && novel.hasCover) {
			result = getCachedCover(novel);
			if (result == null) {
				File cover = getNovelFile(novel, "cover.png");
				if (cover != null) {
					result = BitmapFactory.decodeFile(cover.getPath(), this.decodeOptions);
					this.cacheCover(novel, result);
				}
			}
		}
		return result;
	}
	
	/**
	 * Consults only the in-memory cache. A cover saved on disk but not yet loaded, or one already
	 * reclaimed, reports false.
	 */
	public final synchronized boolean hasCover(Novel novel) {
		return (novel != null) && (getCachedCover(novel) != null);
	}
	
	/**
	 * 增加小说信息记录, 并保存封面.
	 * @param novel - Novel 小说记录的数据结构.
	 * @param cover - 要保存的封面图片.
	 * @return boolean - 增加成功返回 true, 其它情况返回 false.
	 */
	public final synchronized boolean addNovel(Novel novel, Bitmap cover) {
		// Puts the record at the head of the list, the same most-recent-first order that
		// updateNovel keeps. The index is saved before the cover. If the cover write throws, the
		// record is already persisted but false is returned. A null cover is skipped and still
		// counts as success.
		boolean result = false;
		if ((novel != null) && !TextUtils.isEmpty(novel.novelId)) {
			try {
				List novels = this.loadNovelList(); // 加载小说记录列表.
				if (novels != null) {
					novels.add(0, novel); // 保存到数据缓存中.
					this.saveNovelIndex(); // 保存记录索引.
					this.saveCoverFile(novel, cover); // 保存封面图片.
					result = true; // 增加成功.
				}
			} catch(IOException e) {
			} catch(JSONException e) {
			}
		}
		return result;
	}
	
	/**
	 * 删除指定的小说记录.
	 * @param novel - Novel 小说记录的数据结构.
	 * @return boolean - 删除成功返回 true, 其它情况返回 false.
	 */
	public final synchronized boolean removeNovel(Novel novel) {
		// Matches by novelId, then removes the record, rewrites the index and deletes the novel's
		// directory. If the removed novel owns the loaded chapter list, that list is dropped so a
		// later saveChapterIndex cannot write it back.
		boolean result = false;
		if ((novel != null) && !TextUtils.isEmpty(novel.novelId)) {
			try {
				List novels = this.loadNovelList(); // 加载小说记录列表.
				if (novels != null) {
					int index = -1;
					for (int i = 0; i < novels.size(); ++i) {
						Novel current = (Novel)novels.get(i);
						if (TextUtils.equals(current.novelId, novel.novelId)) {
							index = i;
							break;
						}
					}
					if (index != -1) {
						novels.remove(index);
						this.saveNovelIndex(); // 保存记录索引.
						this.deleteNovelDir(novel); // 删除信息目录.
						if ((currentNovel != null) && currentNovel.isSameNovel(novel)) {
							this.currentNovel = null;
							if (chapterList != null) {
								this.chapterList.clear();
								this.chapterList = null;
							}
						}
						result = true;
					}
				}
			} catch(IOException e) {
			} catch(JSONException e) {
			}
		}
		return result;
	}
	
	/**
	 * 清空所有小说记录信息, 删除 <i style="color:red;">所有数据</i>, 请务必谨慎使用该方法.
	 * @return boolean - 清空成功返回 true, 其它情况返回 false.
	 */
	public final synchronized boolean clearAll() {
		// Directories are found through the loaded index, so they must be deleted before
		// clearCache drops novelList. Once the index file is gone, the next loadNovelList starts
		// from an empty list.
		boolean result = false;
		try {
			// 根据文件索引列表, 找到并删除所有小说目录(包括封面文件与内容文件).
			List novels = this.loadNovelList(); // 加载小说记录列表.
			if (novels != null) {
				Iterator iterator = novels.iterator();
				while (iterator.hasNext()) {
					Novel novel = (Novel)iterator.next();
					this.deleteNovelDir(novel); // 删除信息目录.
				}
			}
			this.clearCache(); // 清除缓存信息.
			File index = getInternalFile("novel.index"); // 删除索引文件.
			if (index != null) {
				index.delete();
			}
			result = true;
		} catch(IOException e) {
		} catch(JSONException e) {
		}
		return result;
	}
	
	/**
	 * 更新小说记录.
	 * @param novel - 更新的小说信息.
	 * @return boolean - 更新成功返回 true, 其它情况返回 false.
	 */
	public final synchronized boolean updateNovel(Novel novel) {
		// Replaces the stored record with the passed instance and moves it to the head of the
		// list. A novelId not already present returns false and adds nothing.
		boolean result = false;
		if ((novel != null) && !TextUtils.isEmpty(novel.novelId)) {
			try {
				List novels = this.loadNovelList(); // 加载小说记录列表.
				if (novels != null) {
					int index = -1;
					for (int i = 0; i < novels.size(); ++i) {
						Novel current = (Novel)novels.get(i);
						if (current.novelId.equals(novel.novelId)) {
							index = i;
							break;
						}
					}
					if (index != -1) {
						novels.remove(index); // 先从原来的位置删除.
						novels.add(0, novel); // 然后再添加到列表顶部.
						this.saveNovelIndex(); // 保存记录索引.
						result = true; // 更新成功.
					}
				}
			} catch(IOException e) {
			} catch(JSONException e) {
			}
		}
		return result;
	}
	
	/**
	 * 保存小说封面, 保存到 PNG 文件.
	 * @param novel - Novel 小说记录的数据结构.
	 * @param cover - 要保存的封面图片.
	 * @return boolean - 保存成功或不存在指定图片返回 true, 其它情况返回 false.
	 */
	public final synchronized boolean saveCover(Novel novel, Bitmap cover) {
		// saveCoverFile does nothing for a null cover, so that case also returns true.
		boolean result = false;
		if (novel != null) {
			try {
				this.saveCoverFile(novel, cover);
				result = true;
			} catch(IOException e) {
			}
		}
		return result;
	}
	
	/**
	 * 判断小说记录是否已经存在.
	 * @param novelId - 小说 ID.
	 * @return boolean - 存在返回 true, 否则返回 false.
	 */
	public final synchronized boolean containsNovel(String novelId, String groupId) {
		// Same matching rule as findNovelByAnyKey, including a null groupId matching a record with
		// a null groupId.
		boolean result = false;
		if (!TextUtils.isEmpty(novelId)) {
			try {
				List novels = this.loadNovelList(); // 加载小说记录列表.
				if (novels != null) {
					int index = -1;
					for (int i = 0; i < novels.size(); ++i) {
						Novel current = (Novel)novels.get(i);
						if (TextUtils.equals(novelId, current.novelId) || TextUtils.equals(groupId, current.groupId)) {
							index = i;
							break;
						}
					}
					if (index != -1) {
						result = true;
					}
				}
			} catch(IOException e) {
			} catch(JSONException e) {
			}
		}
		return result;
	}
	
	/**
	 * 判断是否已缓存指定小说的信息.
	 * @param novelId - 小说 ID.
	 * @return boolean 如果已经缓存, 则返回 true, 其它情况返回 false.
	 */
	public final synchronized boolean hasNovel(String novelId) {
		return !TextUtils.isEmpty(novelId) && (this.findNovel(novelId) != null);
	}
	
	/**
	 * 获取指定章节的目录信息.
	 * @param novelId - Novel 小说 ID.
	 * @param chapterId - String 章节 ID.
	 * @return ChapterInfo 章节信息, 这件只提供目录信息, 不提供内容. 如果该章节信息不存在则返回 null.
	 */
	public final synchronized ChapterInfo getChapter(String novelId, String chapterId) {
		// The index must fall within 0 to totalChapterCount - 1. A slot still holding the
		// placeholder is reported as null, the same as a missing chapter.
		ChapterInfo result = null;
		if (!TextUtils.isEmpty(novelId) && !TextUtils.isEmpty(chapterId)) {
			Novel novel = findNovel(novelId);
			int index = ChapterInfo.toChapterIndex(chapterId);
			if ((novel != null) && (index != -1) && (index >= 0) && (index < novel.totalChapterCount)) {
				try {
					List chapterList = this.getChapterList(novel);
					if (chapterList != null) {
						result = (ChapterInfo)chapterList.get(index);
						if (this.emptyChapter.isSameChapter(result)) {
							result = null;
						}
					}
				} catch(IOException e) {
				} catch(JSONException e) {
				}
			}
		}
		return result;
	}
	
	/**
	 * 获取指定小说从指定序号开始的章节列表(最多 1 项).
	 * @param novelId - Novel 小说 ID.
	 * @param index - 开始章节的序号, 即返回结果中第一章.
	 * @return List 章节信息列表, 这件只提供目录信息, 不提供内容. 如果章节信息不存在则返回 null.
	 */
	public final synchronized List getChapters(String novelId, int index) {
		// Asks getChapterRange for a single entry. The result is an empty list when that slot is
		// still a placeholder.
		return TextUtils.isEmpty(novelId) ? null : getChapterRange(this.findNovel(novelId), index, 1);
	}
	
	/**
	 * Clamps the window to the chapter count. For example, with 50 chapters, offset 45 and length
	 * 20 become free 5, length 5 and end 50. An offset of -3 becomes 0. With 0 chapters, offset
	 * becomes -1, length becomes 0 and end becomes -1, so an empty list comes back. The scan stops
	 * at the first placeholder, so the result is always a run of consecutive real entries.
	 */
	private synchronized List getChapterRange(Novel novel, int offset, int length) {
		List temp = null;
		if ((novel != null) && (length > 0)) {
			if (offset < 0) {
				offset = 0;
			}
			if (offset >= novel.totalChapterCount) {
				offset = novel.totalChapterCount - 1;
			}
			if (length > novel.totalChapterCount) {
				length = novel.totalChapterCount;
			}
			int free = novel.totalChapterCount - offset;
			if (length > free) {
				length = free;
			}
			int end = offset + length;
			temp = new ArrayList(length);
			try {
				List chapters = this.getChapterList(novel);
				if (chapters != null) {
					for (int i = offset; i < end; ++i) {
						ChapterInfo item = (ChapterInfo)chapters.get(i);
						if (this.emptyChapter.isSameChapter(item)) { // 注意, 这里必须跳出, 此前章节信息必须完整.
							break;
						}
						temp.add(item);
					}
				}
			} catch(IOException e) {
				temp = null;
			} catch(JSONException e) {
				temp = null;
			}
		}
		return temp;
	}
	
	/**
	 * Returns the cached chapterList itself, placeholders included, not a copy. Changes made by
	 * the caller reach the cache and the next saveChapterIndex.
	 */
	public final synchronized List getAllChapters(Novel novel) {
		List result = null;
		if (novel != null) {
			try {
				result = this.getChapterList(novel);
			} catch(IOException e) {
			} catch(JSONException e) {
			}
		}
		return result;
	}
	
	/**
	 * Wraps the single entry so it goes through the same storing, saving and reading-position
	 * logic as a batch.
	 */
	public final synchronized boolean addChapter(Novel novel, ChapterInfo info) {
		boolean result = false;
		if ((novel != null) && (info != null)) {
			List list = new ArrayList();
			list.add(info);
			result = this.addChapters(novel, list);
		}
		return result;
	}
	
	/**
	 * 添加章节信息, 该方法会为章节信息创建索引, 并尝试自动设置开始阅读的章节.
	 * @param novel - Novel 小说记录的数据结构.
	 * @param list - List 要添加的章节信息.
	 * @return boolean 添加成功返回 true, 否则 false.
	 */
	public final synchronized boolean addChapters(Novel novel, List list) {
		// Each entry overwrites its slot, since force is true. Entries whose index lies outside
		// the chapter count are dropped by storeChapter. The index file is written once after the
		// whole batch. When no reading position exists yet, the first entry of the list, not the
		// lowest index, becomes the position, and updateNovel also moves the novel to the head of
		// the list.
		boolean result = false;
		if ((novel != null) && (list != null) && !list.isEmpty()) {
			try {
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					ChapterInfo chapter = (ChapterInfo)iterator.next();
					this.storeChapter(novel, chapter, true);
				}
				this.saveChapterIndex(); // 保存章节信息的变更.
				result = true;
				if (TextUtils.isEmpty(novel.lastReadChapter)) { // 自动更新阅读位置.
					ChapterInfo chapter = (ChapterInfo)list.get(0);
					novel.lastReadChapter = chapter.chapterId; // 初始化章节编号.
					novel.lastReadChapterTitle = chapter.title; // 备份目录标题.
					novel.lastReadChapterSource = chapter.sourceUrl;
					this.updateNovel(novel); // 更新小说记录.
				}
			} catch(IOException e) {
			} catch(JSONException e) {
			}
		}
		return result;
	}
	
	/**
	 * Overwrites one slot and rewrites the whole chapter index of the novel now loaded by
	 * storeChapter.
	 */
	public final synchronized boolean updateChapter(Novel novel, ChapterInfo chapter) {
		boolean result = false;
		if ((novel != null) && (chapter != null) && !TextUtils.isEmpty(chapter.chapterId)) {
			try {
				this.storeChapter(novel, chapter, true);
				this.saveChapterIndex(); // 保存章节信息的变更.
				result = true;
			} catch(IOException e) {
			} catch(JSONException e) {
			}
		}
		return result;
	}
	
	/**
	 * An unknown id gives null, which the private overload ignores.
	 */
	public final synchronized void deleteNovelFiles(String novelId) {
		this.deleteNovelFiles(this.findNovel(novelId));
	}
	
	/**
	 * Removes the chapter index and the chapter data, but keeps the cover and the directory. The
	 * in-memory chapter list is dropped if it belongs to this novel.
	 */
	private synchronized void deleteNovelFiles(Novel novel) {
		if (novel != null) {
			File chapterIndex = this.getNovelFile(novel, "chapter.index"); // 章节索引信息.
			File chapterData = this.getNovelFile(novel, "chapter.data"); // 章节内容数据文件.
			
			if (chapterIndex != null) {
				chapterIndex.delete(); // 清空章节索引文件信息.
			}
			if (chapterData != null) {
				chapterData.delete(); // 清空数据内容数据文件.
			}
			
			if ((currentNovel != null) && currentNovel.isSameNovel(novel)) {
				this.currentNovel = null;
				if (chapterList != null) {
					chapterList.clear();
					chapterList = null;
				}
			}
		}
	}
	
	public final synchronized void refreshReadingPosition(String novelId) {
		this.refreshReadingPosition(this.findNovel(novelId));
	}
	
	/**
	 * Searches the 20 slots around the saved index, from savedIndex - 10 up to savedIndex + 10
	 * exclusive, clamped to the chapter count. For example, savedIndex 5 with 12 chapters scans 0
	 * to 11. The first entry whose title or source URL matches the saved values becomes the new
	 * position, and updateNovel persists it and moves the novel to the head of the list.
	 */
	private synchronized void refreshReadingPosition(Novel novel) {
		if ((novel != null) && !TextUtils.isEmpty(novel.lastReadChapter)) {
			try {
				int savedIndex = ChapterInfo.toChapterIndex(novel.lastReadChapter);
				List chapterList = this.getChapterList(novel);
				if (chapterList != null) {
					int i = 0, n = 0;
					
					i = savedIndex - 10;
					if (i < 0) {
						i = 0;
					}
					n = savedIndex + 10;
					if (n > novel.totalChapterCount) {
						n = novel.totalChapterCount;
					}
					
					while (i < n) {
						ChapterInfo chapter = (ChapterInfo)chapterList.get(i);
						if (!TextUtils.equals(novel.lastReadChapterTitle, chapter.title) && 
								!TextUtils.equals(novel.lastReadChapterSource, chapter.sourceUrl)) {
							++i;
							continue;
						}
						novel.lastReadChapter = chapter.chapterId;
						novel.lastReadChapterTitle = chapter.title;
						novel.lastReadChapterSource = chapter.sourceUrl;
						this.updateNovel(novel);
						break;
					}
				}
			} catch (IOException e) {
			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * Empty or null text stores nothing and returns false.
	 */
	public final synchronized boolean addChapterText(Novel novel, ChapterInfo chapter, String content) {
		if (TextUtils.isEmpty(content)) {
			return false;
		} else {
			byte[] bytes = this.cipher.encode(content);
			return this.writeChapterBytes(novel, chapter, bytes);
		}
	}
	
	/**
	 * storeChapter runs with force false, so a slot that already holds an entry keeps it. The
	 * bytes are appended to the data file, and the start offset and byte count are recorded on
	 * chapter before the index is saved.
	 */
	private synchronized boolean writeChapterBytes(Novel novel, ChapterInfo chapter, byte[] bytes) {
		boolean result = false;
		if ((novel != null) && (chapter != null) && (bytes != null) && (bytes.length > 0)) {
			try {
				this.storeChapter(novel, chapter, false); // 保存章节信息.
				// 追加到章节内容数据文件
				long offset = this.updateNovelData(novel, bytes);
				if (offset != -1) {
					chapter.offset = offset; // 更新存储偏移量.
					chapter.length = bytes.length; // 存储数据长度.
					this.saveChapterIndex(); // 保存章节信息的变更.
					result = true;
				}
			} catch (IOException e) {
			} catch (JSONException e) {
			}
		}
		return result;
	}
	
	/**
	 * The file length before the write is where the new bytes begin, so it is returned as their
	 * offset. For example, a 4096-byte file receiving 300 bytes stores them at 4096 to 4395 and
	 * returns 4096. It returns -1 when the storage directory is unavailable.
	 */
	private long updateNovelData(Novel novel, byte[] chunk) throws IOException {
		long result = -1L;
		if ((novel != null) && (chunk != null) && (chunk.length > 0)) {
			File chapterData = this.getNovelFile(novel, "chapter.data"); // 章节内容数据文件.
			if (chapterData != null) {
				RandomAccessFile stream = new RandomAccessFile(chapterData, "rw");
				result = stream.length();
				stream.seek(result);
				stream.write(chunk);
				stream.close();
			}
		}
		return result;
	}
	
	/**
	 * Rebuilds the data file from scratch, because FileOutputStream truncates it. Every real entry
	 * in the cached list first has offset and length set to 0, since its old bytes are about to
	 * vanish. Then each chapter's encoded text is written back to back. For example, texts
	 * encoding to 100 and 250 bytes get offsets 0 and 100. getChapterList runs before saving, so
	 * currentNovel is this novel when saveChapterIndex writes.
	 */
	public final synchronized boolean writeChapterContents(Novel novel, List chapters) {
		boolean result = false;
		if ((novel != null) && (chapters != null) && !chapters.isEmpty()) {
			OutputStream stream = null;
			int offset = 0;
			try {
				if (novel != null) {
					List chapterList = this.getChapterList(novel);
					if (chapterList != null) {
						Iterator it = chapterList.iterator();
						while (it.hasNext()) {
							ChapterInfo chapter = (ChapterInfo)it.next();
							if (!this.emptyChapter.isSameChapter(chapter)) {
								chapter.offset = 0;
								chapter.length = 0;
							}
						}
					}
				}
				
				File chapterData = this.getNovelFile(novel, "chapter.data"); // 章节内容数据文件.
				if (chapterData != null) {
					result = true;
					stream = new FileOutputStream(chapterData);
					ChapterInfo chapter;
					byte[] bytes;
					Iterator iterator = chapters.iterator();
					while (iterator.hasNext()) {
						chapter = (ChapterInfo)iterator.next();
						this.storeChapter(novel, chapter, false);
						if (!TextUtils.isEmpty(chapter.text)) {
							bytes = this.cipher.encode(chapter.text);
							if (bytes != null) {
								stream.write(bytes);
								chapter.offset = offset;
								chapter.length = bytes.length;
								offset += bytes.length;
							}
						}
					}
					this.saveChapterIndex(); // 保存章节信息的变更.
				}
			} catch (IOException e) {
				result = false;
			} catch (JSONException e) {
				result = false;
			} finally {
				if (stream != null) {
					try {
						stream.flush();
						stream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * A length of 0 marks a chapter with no stored text. The read must return exactly length bytes
	 * from offset; a short read yields null rather than partial text.
	 */
	public final synchronized String readChapterContent(Novel novel, ChapterInfo chapter) {
		String result = null;
		if ((novel != null) && (chapter != null) && (chapter.length != 0)) {
			File file = this.getNovelFile(novel, "chapter.data");
			if ((file != null) && file.exists() && file.canRead()) {
				RandomAccessFile stream = null;
				try {
					stream = new RandomAccessFile(file, "r");
					stream.seek(chapter.offset);
					byte[] bytes = new byte[chapter.length];
					if (stream.read(bytes) == chapter.length) {
						result = this.cipher.decode(bytes);
					}
				} catch(IOException e) {
					result = null;
				} finally {
					try {
						if (stream != null) {
							stream.close();
						}
					} catch(IOException e) {
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Drops only in-memory state, so the next call reloads the novel list and chapter list from
	 * disk. Covers held in coverCache are left as they are.
	 */
	public final synchronized void clearCache() {
		if (currentNovel != null) {
			currentNovel = null;
		}
		if (novelList != null) {
			novelList.clear();
			novelList = null;
		}
		if (chapterList != null) {
			chapterList.clear();
			chapterList = null;
		}
	}
	
	public final synchronized void deleteExpiredChapters() {
		try {
			List novels = this.loadNovelList();
			// Novels not read for 7 days lose their chapter content. The index and the cover are
			// kept, each chapter's stored length set to 0, as content fetched later starts a new
			// file at offset 0.
			long timepoint = System.currentTimeMillis();
			if (novels != null) {
				Iterator it = novels.iterator();
				while (it.hasNext()) {
					Novel novel = (Novel)it.next();
					File chapter = this.getNovelFile(novel, "chapter.data"); // 章节内容数据文件.
					// lastReadTime is compared against the current time in milliseconds. 1000 * 60
					// * 60 * 24 * 7 is 604,800,000, which fits in an int.
					if ((chapter != null) && ((timepoint - novel.lastReadTime) > (1000 * 60 * 60 * 24 * 7))) {
						if (chapter.delete()) { // 删除超过一周没阅读过的小说内容.
							// getChapterList switches currentNovel to this novel, so the following
							// saveChapterIndex rewrites this novel's index.
							Iterator chapters = this.getChapterList(novel).iterator();
							while (chapters.hasNext()) {
								((ChapterInfo)chapters.next()).length = 0; // 长度为 0 即没有已存内容.
							}
							this.saveChapterIndex(); // 保存章节信息的变更.
						}
					}
				}
			}
		} catch(IOException e) {
		} catch(JSONException e) {
		}
	}
	
	/**
	 * Merges records from the index on external storage into the internal list, skipping ids
	 * already known. The external index is then deleted and the internal one is saved. For each
	 * novel with a reading position, up to 20 chapters starting there are read back and the data
	 * file is rebuilt holding only those. Every other chapter of that novel is left with offset
	 * and length 0.
	 */
	public final synchronized void restoreCache() {
		try {
			// novelList must exist before the merge loop below, because that loop adds to the
			// field directly.
			if (novelList == null) {
				this.loadNovelList(); // 先加载内部索引中的记录.
			}
			
			JSONArray oldIndex = this.readJsonLines(getExternalFile("novel.index"));
			if (oldIndex != null) {
				for (int i = 0; i < oldIndex.length(); ++i) {
					Novel novel = Novel.fromJson(oldIndex.getJSONObject(i));
					if ((novel != null) && (this.findNovel(novel.novelId) == null)) { // 已有的记录不重复加入.
						this.novelList.add(novel);
					}
				}
			}
			
			if ((this.novelList != null) && !this.novelList.isEmpty()) {
				File externalIndex = getExternalFile("novel.index");
				if (externalIndex != null && externalIndex.exists()) {
					externalIndex.delete();
				}
				
				this.saveNovelIndex(); // 保存小说列表索引.
				Iterator iterator = this.novelList.iterator();
				while (iterator.hasNext()) {
					Novel novel = (Novel)iterator.next();
					if (TextUtils.isEmpty(novel.lastReadChapter)) {
						continue;
					}
					
					// For example, a reading position at index 30 of 100 chapters yields chapters
					// 30 to 49, or fewer if a placeholder comes first.
					List result = this.getChapterRange(novel, 
							ChapterInfo.toChapterIndex(novel.lastReadChapter), 20);
					if ((result != null) && !result.isEmpty()) {
						File file = this.getNovelFile(novel, "chapter.data");
						if ((file != null) && file.exists() && file.canRead()) {
							// All reads happen and the stream is closed before
							// writeChapterContents truncates the same file.
							RandomAccessFile stream = new RandomAccessFile(file, "r");
							Iterator it = result.iterator();
							while (it.hasNext()) {
								ChapterInfo chapter = (ChapterInfo)it.next();
								stream.seek(chapter.offset);
								byte[] bytes = new byte[chapter.length];
								if (stream.read(bytes) == chapter.length) {
									// The stored bytes are decoded into text, and
									// writeChapterContents encodes that field again before
									// writing.
									chapter.text = this.cipher.decode(bytes);
								}
							}
							stream.close();
							this.writeChapterContents(novel, result);
						}
					}
				}
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Package-private, so instances come from within this package. With a null context no field is
	 * set.
	 */
	NovelCache(Context context) {
		if (context != null) {
			// 此处可以设置小说的保存路径, 最好设置到大容量的可用存储空间中.
			this.cacheDir = new File(context.getFilesDir(), ".SOSONovel");
			this.externalDir = new File(Environment.getExternalStorageDirectory(), ".SOSONovel");
			this.charBuffer = new char[32 * 1024];
			this.currentNovel = null;
			this.emptyChapter = new ChapterInfo();
			
			this.decodeOptions = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of 4, halving cover memory at the cost of
			// alpha.
			this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			this.decodeOptions.inPurgeable = true;
			
			this.cipher = new SwapCodec("SECRET_KEY_PLACEHOLDER");
		}
	}
	
	/**
	 * Returns null when external storage is not mounted. Otherwise it creates the shared root on
	 * demand. The name is either a novelId directory or the external index file.
	 */
	private File getExternalFile(String fileName) {
		File result = null;
		if (!TextUtils.isEmpty(fileName)) {
			File root = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				root = this.externalDir;
			}
			if (root != null) {
				if (!root.exists()) {
					root.mkdirs();
				}
				if (root.exists()) {
					result = new File(root, fileName);
				}
			}
		}
		return result;
	}
	
	/**
	 * Creates the internal directory on demand, and returns null if it still does not exist
	 * afterwards.
	 */
	private File getInternalFile(String fileName) {
		File result = null;
		if (!TextUtils.isEmpty(fileName) && (this.cacheDir != null)) {
			if (!this.cacheDir.exists()) {
				this.cacheDir.mkdirs();
			}
			if (this.cacheDir.exists()) {
				result = new File(this.cacheDir, fileName);
			}
		}
		return result;
	}
	
	/**
	 * Parses one JSON object per line. charBuffer is filled in chunks, and a line split across two
	 * reads is carried over in builder. Only text followed by a newline becomes an entry. It
	 * returns null for a missing or unreadable file, which callers distinguish from an empty
	 * array.
	 */
	private JSONArray readJsonLines(File file) throws IOException, JSONException {
		if ((file != null) && file.exists() && file.canRead()) {
			JSONArray result = new JSONArray();
			FileReader reader = new FileReader(file);
			StringBuilder builder = new StringBuilder(1024);
			int start = 0, i = 0, n = 0;
			while (true) {
				i = reader.read(this.charBuffer);
				if (i == -1) {
					break;
				}
				start = 0;
				for (n = 0; n < i; ++n) {
					if (this.charBuffer[n] == '\n') {
						builder.append(this.charBuffer, start, n - start);
						result.put(new JSONObject(builder.toString()));
						builder.setLength(0);
						start = n + 1;
					}
				}
				if (start < i) {
					builder.append(charBuffer, start, i - start);
				}
			}
			reader.close();
			return result;
		}
		return null;
	}
	
	/**
	 * Opens the file in append mode, so repeated calls extend one file; saveNovelIndex and
	 * saveChapterIndex rely on this to write in batches. Lines are packed into charBuffer and
	 * written whenever it fills. For example, with 32700 chars buffered, a 100-char line copies 68
	 * chars, writes the full buffer, then copies the remaining 32.
	 */
	private void writeJsonLines(File file, JSONArray array) throws IOException, JSONException {
		if ((file != null) && (array != null)) {
			FileWriter writer = new FileWriter(file, true);
			String data;
			int length, start, room, buffered = 0;
			int i, n, capacity = this.charBuffer.length;
			for (i = 0, n = array.length(); i < n; ++i) {
				data = array.getJSONObject(i).toString() + '\n';
				start = 0;
				length = data.length();
				while (start < length) {
					if ((length - start) > (capacity - buffered)) { // 分段
						room = capacity - buffered; // 剩余空间长度
						data.getChars(start, (start + room), this.charBuffer, buffered);
						start += room; // 已剩余的数据数据偏移量.
						buffered = capacity;
					} else {
						data.getChars(start, length, this.charBuffer, buffered); // 直接取数据
						buffered += (length - start);
						start = length;
					}
					if (buffered >= capacity) {
						writer.write(this.charBuffer);
						buffered = 0;
					}
				}
			}
			if (buffered > 0) {
				writer.write(this.charBuffer, 0, buffered); // 将剩余的数据写入
			}
			writer.flush();
			writer.close();
		}
	}
	
	/**
	 * Deletes the three known files before the directory, since File.delete removes only an empty
	 * directory. Returns true whenever external storage is available, whatever the individual
	 * deletes did.
	 */
	private boolean deleteNovelDir(Novel novel) {
		boolean result = false;
		File dir = getExternalFile(novel.novelId);
		if (dir != null) {
			File cover = new File(dir, "cover.png"); // 封面缓存文件.
			File chapterIndex = new File(dir, "chapter.index"); // 章节索引信息.
			File chapterData = new File(dir, "chapter.data"); // 章节内容数据文件.
			cover.delete(); // 删除封面图片
			chapterIndex.delete(); // 删除章节索引文件
			chapterData.delete(); // 删除数据内容数据文件
			dir.delete(); // 最后删除小说目录
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Creates the novel's directory on first use. Returns null when external storage is
	 * unavailable, which callers treat as having nowhere to read or write.
	 */
	private File getNovelFile(Novel novel, String name) {
		File result = null;
		if (novel != null) {
			File dir = this.getExternalFile(novel.novelId);
			if (dir != null) {
				if (!dir.exists()) {
					dir.mkdirs();
				}
				if (dir.exists()) {
					result = new File(dir, name);
				}
			}
		}
		return result;
	}
	
	/**
	 * 加载小说记录列表, 由于加载较慢, 只在首次调用的时候才真正加载数据.
	 * @return java.util.List 列表中每一项为 Novel 类型.
	 */
	private List loadNovelList() throws IOException, JSONException {
		// Reads the internal index once and keeps the result in novelList. Later calls return that
		// same list object, so changes made by callers persist in memory until saveNovelIndex or
		// clearCache.
		List result = null;
		if (this.novelList != null) {
			result = this.novelList;
		} else {
			this.novelList = new LinkedList(); // 新建链表.
			JSONArray oldIndex = this.readJsonLines(this.getInternalFile("novel.index"));
			if (oldIndex != null) {
				for (int i = 0; i < oldIndex.length(); ++i) {
					Novel novel = Novel.fromJson(oldIndex.getJSONObject(i));
					if (novel != null) {
						this.novelList.add(novel);
					}
				}
			}
			result = this.novelList;
		}
		return result;
	}
	
	/**
	 * 保存小说记录索引.
	 */
	private void saveNovelIndex() throws IOException, JSONException {
		// Writes the list to a swap file in batches, a batch being flushed once it passes 500
		// entries, i.e. at 501. Only after the last batch is the old index deleted and the swap
		// renamed over it. An empty list still produces an empty index file.
		if (this.novelList != null) {
			final File oldIndex = this.getInternalFile("novel.index");
			final File newIndex = this.getInternalFile("novel.index.swap");
			if ((oldIndex != null) && (newIndex != null)) {
				JSONArray array = new JSONArray();
				Iterator iterator = this.novelList.iterator();
				while (iterator.hasNext()) {
					array.put(((Novel)iterator.next()).toJson());
					if (array.length() > 500) {
						this.writeJsonLines(newIndex, array);
						array = new JSONArray();
					}
				}
				this.writeJsonLines(newIndex, array);
				oldIndex.delete();
				newIndex.renameTo(oldIndex);
			}
		}
	}
	
	/**
	 * 根据目录编号获取已缓存的图片.
	 * @param novel - Novel 小说记录的数据结构.
	 * @return Bitmap 已缓存的封面图片, 如果没有对应缓存图片则返回 null.
	 */
	private Bitmap getCachedCover(Novel novel) {
		// When the map is first created there is nothing to look up, so null is returned.
		Bitmap result = null;
		if (novel != null) {
			if (this.coverCache == null) {
				this.coverCache = new LruEntryMap(); // 创建 LRU 缓存. 
			} else {
				SoftReference reference = (SoftReference)this.coverCache.get(novel.novelId);
				result = (reference != null) ? (Bitmap)reference.get() : null;
			}
		}
		return result;
	}
	
	/**
	 * 缓存小说封面信息.
	 * @param novel - Novel 小说记录的数据结构.
	 * @param cover - 需要缓存的封面图片.
	 */
	private void cacheCover(Novel novel, Bitmap cover) {
		// A null cover is ignored, so a failed decode does not hide a later successful one.
		if ((novel != null) && (cover != null)) {
			if (this.coverCache == null) {
				this.coverCache = new LruEntryMap(); // 创建 LRU 缓存. 
			}
			this.coverCache.put(novel.novelId, new SoftReference(cover));
		}
	}
	
	/**
	 * 保存小说封面信息 到 PNG 文件, 并缓存.
	 * @param novel - Novel 小说记录的数据结构.
	 * @param cover - 需要保存缓存的封面图片.
	 */
	private Bitmap saveCoverFile(Novel novel, Bitmap cover) throws IOException {
		// Scales to 112 by 140 without filtering and writes a PNG, which ignores the quality
		// argument of 100. The scaled bitmap, not the original, is cached and returned.
		Bitmap result = null;
		if ((novel != null) && (cover != null)) {
			result = Bitmap.createScaledBitmap(cover, 112, 140, false);
			File file = this.getNovelFile(novel, "cover.png");
			if ((result != null) && (file != null)) {
				FileOutputStream stream = new FileOutputStream(file);
				result.compress(Bitmap.CompressFormat.PNG, 100, stream);
				stream.flush();
				stream.close();
				this.cacheCover(novel, result);
			}
		}
		return result;
	}
	
	/**
	 * 获取指定小说的章节信息列表. 由于加载较慢, 只在首次调用的时候才真正加载数据.
	 * @param novel - Novel 小说记录的数据结构.
	 * @return java.util.List<ChapterInfo> 章节信息列表.
	 */
	private List getChapterList(Novel novel) throws IOException, JSONException {
		// Rebuilds the list only when the requested novelId differs from currentNovel's. The list
		// starts filled with placeholders, then each index line is placed at its own chapter
		// index. Lines out of range are skipped, and a later line for the same index replaces an
		// earlier one. If the directory is unavailable, currentNovel is still switched and the
		// list stays all placeholders.
		List result = null;
		if (novel != null) {
			if ((this.currentNovel == null) || !this.currentNovel.novelId.equals(novel.novelId)) {
				this.currentNovel = novel;
				if (this.chapterList != null) {
					this.chapterList.clear(); // 切换小说, 必须清空章节信息.
					this.chapterList = null;
				}
				this.chapterList = new ArrayList(this.currentNovel.totalChapterCount); // 新建链表.
				for (int i = 0; i < this.currentNovel.totalChapterCount; ++i) {
					this.chapterList.add(emptyChapter);
				}
				
				File index = getNovelFile(novel, "chapter.index"); // 章节索引信息.
				if (index == null) {
					return this.chapterList;
				}
				
				JSONArray oldIndex = this.readJsonLines(index); // 读取已缓存的章节索引.
				if (oldIndex != null) {
					ChapterInfo chapter = null;
					int i, position;
					for (i = 0; i < oldIndex.length(); ++i) {
						chapter = ChapterInfo.fromJson(oldIndex.getJSONObject(i));
						if (chapter == null) {
							continue;
						}
						position = ChapterInfo.toChapterIndex(chapter.chapterId);
						if ((position < 0) || (position >= this.currentNovel.totalChapterCount)) {
							continue;
						}
						this.chapterList.set(position, chapter);
					}
				}
			}
			// 章节总数增加后, 新增的章节先占空位.
			while (this.chapterList.size() < novel.totalChapterCount) {
				this.chapterList.add(emptyChapter);
			}
			result = this.chapterList;
		}
		return result;
	}
	
	/**
	 * 保存单条章节信息到内存列表中.
	 * @param novel - 小说信息.
	 * @param chapter - 章节信息.
	 * @param force - true 则一定保存, 如果已存在则用新数据覆盖掉.
	 * @throws IOException 磁盘写入、读取出错则会抛出异常.
	 * @throws JSONException JSON 数据解析出错则会抛出异常.
	 */
	private void storeChapter(Novel novel, ChapterInfo chapter, boolean force) throws IOException, JSONException {
		// Entries outside 0 to totalChapterCount - 1 are dropped silently. Without force, only an
		// empty slot is filled and an existing entry wins.
		if ((novel != null) && (chapter != null)) {
			int index = ChapterInfo.toChapterIndex(chapter.chapterId); // 获取目录索引值.
			if ((index >= 0) && (index < novel.totalChapterCount)) {
				List chapterList = this.getChapterList(novel); // 获取章节索引.
				if (chapterList != null) {
					ChapterInfo local = (ChapterInfo)chapterList.get(index);
					if (this.emptyChapter.isSameChapter(local) || force) { // 注意 force 参数的含义.
						chapterList.set(index, chapter);
					}
				}
			}
		}
	}
	
	/**
	 * 保存章节信息.
	 */
	private void saveChapterIndex() throws IOException, JSONException {
		// Placeholders are left out, so the file holds only real entries, each carrying its own
		// chapterId for getChapterList to place it back.
		if ((this.currentNovel != null) && (this.chapterList != null)) {
			final File oldIndex = this.getNovelFile(this.currentNovel, "chapter.index");
			final File newIndex = this.getNovelFile(this.currentNovel, "chapter.index.swap");
			if ((oldIndex != null) && (newIndex != null)) {
				JSONArray array = new JSONArray();
				Iterator iterator = this.chapterList.iterator();
				while (iterator.hasNext()) {
					ChapterInfo current = (ChapterInfo)iterator.next();
					if (!this.emptyChapter.isSameChapter(current)) {
						array.put(current.toJson());
					}
					if (array.length() > 500) {
						this.writeJsonLines(newIndex, array);
						array = new JSONArray();
					}
				}
				this.writeJsonLines(newIndex, array);
				oldIndex.delete();
				newIndex.renameTo(oldIndex);
			}
		}
	}
}
