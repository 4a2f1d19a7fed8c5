/*
 * A singleton registered with ModuleRegistry that keeps up to CacheEntry.CACHE_SIZE cover bitmaps,
 * each tracked by a CacheEntry with a load state. loadBitmap first looks in NovelCacheManager,
 * then in the entry list, which is kept in least-recently-used order. A new key with a URL gets a
 * fresh or recycled entry, and the caller gets the default bitmap until the real one arrives.
 * requestNextLoad keeps at most one network request in flight. onData decodes the reply, sets the
 * entry state, stores real covers in NovelCacheManager, notifies the listener and starts the next
 * load.
 */
package com.evsaro.novel.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evsaro.network.DataListener;
import com.evsaro.novel.R;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.framework.ModuleRegistry;
import com.evsaro.novel.framework.Releasable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

public class BitmapCache implements DataListener, Releasable {
	/**
	 * The first call creates and registers the instance, then decodes the bundled default cover.
	 * Later calls return the registered one.
	 */
	public static synchronized BitmapCache getInstance() {
		Releasable r = ModuleRegistry.findModule(BitmapCache.class);
		BitmapCache cache;
		
		if (null == r) {
			cache = new BitmapCache();
			ModuleRegistry.registerModule(cache);
			
			cache.defaultBitmap = BitmapFactory.decodeResource(ModuleRegistry.getAppContext().getResources(), R.drawable.defaultcover);
			if (null != cache.defaultBitmap) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				cache.defaultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				// The hash of the default cover re-encoded as JPEG at quality 100 lets onData
				// recognise a downloaded copy of it without decoding.
				cache.defaultCoverHash = md5Hex(os.toByteArray());
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			cache = (BitmapCache)r;
		}
		
		return cache;
	}
	
	@Override
	public final void release() {
		// Cancels any request that is still pending, using the same task id that requestNextLoad
		// sends.
		AppConfig.cancelRequest(4359);
		
		defaultBitmap = null;
		if (null != entries) {
			for (int i = 0, c = entries.size(); i < c; ++i) {
				CacheEntry entry = (CacheEntry)entries.elementAt(i);
				entry.bitmap = null;
			}
			entries.clear();
		}
	}
	
	public final void setListener(final BitmapListener listener) {this.listener = listener;}
	
	/**
	 * A novel with a stored cover counts as cached. Otherwise the entry state decides. FAILED has
	 * no case, so it stays ENotExists, as do unknown keys. No load is queued.
	 */
	public final CacheStatus getStatus(final String key) {
		CacheStatus status = CacheStatus.ENotExists;
		
		if (null != key && key.length() > 0) {
			NovelCacheManager ncm = NovelCacheManager.getInstance(ModuleRegistry.getAppContext());
			if (null != ncm && ncm.containsNovel(key) && null != ncm.getCover(key)) {return CacheStatus.ECached;}
			
			int state = CacheEntry.IDLE, i, c = (null != entries ? entries.size() : 0);
			for (i = 0; i < c; ++i) {
				CacheEntry entry = (CacheEntry)entries.elementAt(i);
				if (null != entry && entry.key.equals(key)) {
					state = entry.state;
					break;
				}
			}
			
			switch (state) {
			case CacheEntry.IDLE: case CacheEntry.LOADING: status = CacheStatus.ENotExists; break;
			case CacheEntry.LOADED: status = CacheStatus.ECached; break;
			case CacheEntry.DEFAULT: status = CacheStatus.EDefault; break;
			}
		}
		
		return status;
	}
	
	/**
	 * The empty URL means a miss adds no entry, so this only returns what is already known.
	 */
	public final Bitmap getBitmap(final String key) {return loadBitmap(key, "", true);}
	
	public final Bitmap loadBitmap(final String key, final String url, boolean checkNovelCache) {
		Bitmap bitmap = null;
		
		if (null != key && key.length() > 0) {
			if (checkNovelCache) {
				NovelCacheManager ncm = NovelCacheManager.getInstance(ModuleRegistry.getAppContext());
				// A novel in the novel cache is answered from there, or with the default when it
				// has no cover, and no load is queued.
				if (null != ncm && ncm.containsNovel(key)) {
					if (null == (bitmap = ncm.getCover(key))) {bitmap = defaultBitmap;}
					return bitmap;
				}
			} 
			
			CacheEntry entry = null;
			int i, c = (null != entries ? entries.size() : 0);
			for (i = 0; i < c; ++i) {
				CacheEntry candidate = (CacheEntry)entries.elementAt(i);
				if (null != candidate && candidate.key.equals(key)) {
					// move the hit to the end so it is evicted last
					if (i > 0) {
						entries.remove(i);
						entries.add(candidate);
					}
					entry = candidate;
					break;
				}
			}
			
			if (null != entry) {
				switch (entry.state) {
				case CacheEntry.IDLE: case CacheEntry.FAILED:
					// Resetting FAILED to IDLE makes requestNextLoad retry it on this call.
					entry.state = CacheEntry.IDLE;
					bitmap = defaultBitmap;
					break;
				case CacheEntry.LOADING: 
					bitmap = defaultBitmap; 
					break;
				case CacheEntry.LOADED: 
					bitmap = entry.bitmap; 
					break;
				case CacheEntry.DEFAULT: 
					bitmap = defaultBitmap; 
					break;
				}
			} else {
				if (null != url && url.length() > 0) {
					if (null == this.entries) {this.entries = new Vector(CacheEntry.CACHE_SIZE);}
					
					CacheEntry reuseEntry = null;
					// At 32 entries the oldest, at index 0, is reused for the new key and moved to
					// the end. If it was loading, its request is cancelled and pendingEntry is
					// cleared so another load can start.
					if (this.entries.size() >= CacheEntry.CACHE_SIZE) {
						reuseEntry = (CacheEntry)this.entries.remove(0);
						this.entries.add(reuseEntry);
						
						if (CacheEntry.LOADING == reuseEntry.state) {AppConfig.cancelRequest(4359); pendingEntry = null;}
						
						reuseEntry.key = key;
						reuseEntry.url = url;
					} else {
						reuseEntry = new CacheEntry(this, key, url);
						this.entries.add(reuseEntry);
					}
					
					reuseEntry.state = CacheEntry.IDLE;
					reuseEntry.bitmap = null;
				}
				bitmap = defaultBitmap;
			}
			
			// Runs on every non-empty key, even hits, but does nothing while a load is pending.
			requestNextLoad();
		}
		
		return bitmap;
	}
	
	public final Bitmap loadBitmapCached(final String key, final String url) {
		return loadBitmap(key, url, true);	
	}
	
	@Override
	public final void onData(final byte[] data, int taskID, int errorCode) {
		if (4359 == taskID && null != pendingEntry) {
			boolean success = false;
			boolean defaultCover = false;
			
			synchronized (pendingEntry) {
				if (0 == errorCode) {
					String dataHash = md5Hex(data);
					// A download matching the default cover becomes DEFAULT, keeps no bitmap, and
					// the listener receives defaultBitmap.
					defaultCover = (dataHash.equals("94") || dataHash.equals(defaultCoverHash));
					CacheEntry entry = pendingEntry;
					
					if (defaultCover) {
						entry.state = CacheEntry.DEFAULT;
						success = true;
					} else {
						if (null != data && data.length > 0) {
							entry.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
							// A failed decode leaves FAILED, which the next loadBitmap for this
							// key resets to IDLE for a retry.
							entry.state =  (null != entry.bitmap ? CacheEntry.LOADED : CacheEntry.FAILED);
						} else {
							entry.state = CacheEntry.FAILED;
						}
						success = (CacheEntry.LOADED == entry.state);
					}
					
					if (success) {
						if (!defaultCover) {
							NovelCacheManager ncm = NovelCacheManager.getInstance(ModuleRegistry.getAppContext());
							if (null != ncm && null != ncm.getNovel(pendingEntry.key)) {
								ncm.updateCover(ncm.getNovel(pendingEntry.key), pendingEntry.bitmap);
							}
						}
						if (null != listener) {listener.onBitmapLoaded(pendingEntry.key, (defaultCover ? defaultBitmap : pendingEntry.bitmap));}
					}
				} else {
					// A network error marks FAILED and the listener is not called.
					pendingEntry.state = CacheEntry.FAILED;
				}
				
				// It must be cleared first, because requestNextLoad does nothing while an entry is
				// pending.
				pendingEntry = null;
				requestNextLoad();
			}
		}
	}
	
	/**
	 * Scans from the end, the most recently requested entry, so the cover asked for last is
	 * fetched first. It sends one request at most.
	 */
	private synchronized void requestNextLoad() {
		if (null == pendingEntry) {
			int i = (null != this.entries ? this.entries.size() : 0);
			for (--i; i >= 0; --i) {
				CacheEntry entry = (CacheEntry)this.entries.elementAt(i);
				if (null != entry && CacheEntry.IDLE == entry.state) {
					pendingEntry = entry;
					pendingEntry.state = CacheEntry.LOADING;
					break;
				}
			}

			if (null != pendingEntry) {
				AppConfig.sendRequest(AppConfig.createRequest(pendingEntry.url, 4359, this));
			}
		}
	}
	
	private BitmapCache() {
		decodeOptions = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4, halving cover memory at the cost of
		// alpha.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inPurgeable = true;
	}
	
	// the hex of every digest byte, two digits each
	private static String md5Hex(final byte[] data) {
		String str = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(data);
			str = "";
			// A 16-byte MD5 digest yields 32 characters.
			for (int n = 0; n < digest.length; n++) {
				String hex = Integer.toHexString(digest[n] & 0xFF);
				str += (1 == hex.length() ? "0" : "") + hex;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	/**
	 * Shared by every decode in onData and set when the instance is built.
	 */
	public static BitmapFactory.Options decodeOptions = null;
	
	private Bitmap defaultBitmap = null;
	private String defaultCoverHash;
	/**
	 * Holds CacheEntry objects: index 0 is the least recently used, the end the most recent.
	 */
	private Vector entries = null;
	private BitmapListener listener = null;
	/**
	 * The single entry whose request is in flight; null when none is.
	 */
	private CacheEntry pendingEntry = null;
}
