/*
 * Runs the app's main screen: a three-tab bar (shelf at index 0, market at 1, search at 2) swaps
 * one content view at a time into a single container. The opening tab is the shelf when recent
 * novels exist and the market otherwise. On restore, it requests a new session id when the stored
 * one is empty or old, and onData stores the parsed reply. Command 5 imports bookmarked books into
 * the shelf, capped at 120 novels, and queues missing covers with BitmapCache. onCommand and
 * onBitmapLoaded share the counters and the newNovels queue, and the final callback sends handler
 * message 1289.
 */
package com.evsaro.novel.features;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsaro.network.DataListener;
import com.evsaro.network.NetworkRequest;
import com.evsaro.novel.R;
import com.evsaro.novel.cache.BitmapCache;
import com.evsaro.novel.cache.BitmapListener;
import com.evsaro.novel.cache.CacheStatus;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.features.utils.ReaderSettings;
import com.evsaro.novel.framework.AppInfo;
import com.evsaro.novel.login.LoginManager;
import com.evsaro.novel.notification.BannerCache;
import com.evsaro.novel.notification.ExAppCache;
import com.evsaro.novel.stats.StatsCounters;
import com.evsaro.novel.views.MainMarketView;
import com.evsaro.novel.views.MainSearchView;
import com.evsaro.novel.views.MainShelfView;
import com.evsaro.novel.views.TabSelectListener;
import com.evsaro.novel.views.TabView;
import com.evsaro.util.Logger;
import com.evsaro.util.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 主界面
 */
public final class MainActivity extends BasePage implements DataListener, BitmapListener, TabSelectListener {

	public MainActivity() {
		// BasePage receives the layout resource for this page.
		super(R.layout.main);
	}

	@Override
	protected final void onFirstInit() {
		super.onFirstInit();
		// Builds the tab bar, the top buttons and all three content views once. Only one content
		// view is attached to mainLayout at any moment.
		novelDatabase = NovelCacheManager.getInstance(getContext());
		tabView = (TabView) findView(R.id.main_options);
		tabView.setOnTabSelectedListener(this);
		tabView.setBitmaps(R.drawable.download_tab_background, R.drawable.tab_pressdown, R.drawable.tab_pressdown);
		tabView.setSelectedTextColor(themeColor);
		tabView.setImageSegments();

		topLayout = findView(R.id.top_layout);
		// Cleared so that the next import reports its result; showSyncResult shows a toast only
		// while this is false.
		syncDone = false;
		
		if (tabView != null) {
			if (tabView.getTabCount() >= 0) {
				// Tabs are added in the order shelf, market, search, which fixes the indexes 0, 1
				// and 2 used by onTabSelected, restoreState and goBack.
				Bitmap shelfSelectedBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.novel_shelf_tab_pressdown);
				Bitmap shelfNormalBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.novel_shelf_tab_normal);
				tabView.addTab(shelfSelectedBitmap, shelfNormalBitmap, shelfSelectedBitmap);

				Bitmap marketSelectedBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.novel_market_tab_pressdown);
				Bitmap marketNormalBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.novel_market_tab_normal);
				tabView.addTab(marketSelectedBitmap, marketNormalBitmap, marketSelectedBitmap);

				Bitmap searchSelectedBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.novel_search_tab_pressdown);
				Bitmap searchNormalBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.novel_search_tab_normal);
				tabView.addTab(searchSelectedBitmap, searchNormalBitmap, searchSelectedBitmap);
			}
			tabView.invalidate();
		}

		settingView = (TextView) findView(R.id.top_setting);
		settingView.setOnClickListener(new SettingClickListener(this));
		refreshView = (TextView) findView(R.id.top_refresh_shelf);
		refreshView.setOnClickListener(new RefreshShelfClickListener(this));

		inflater = LayoutInflater.from(getContext());
		mainLayout = (RelativeLayout) findView(R.id.mainpart_layout);
		// attachToRoot is false, so the views stay detached until a tab puts one of them into
		// mainLayout with addView.
		shelfView = (MainShelfView) inflater.inflate(R.layout.novel_shelf, mainLayout, false);
		shelfView.setHandler(handler);
		marketView = (MainMarketView) inflater.inflate(R.layout.novel_market, mainLayout, false);
		marketView.setHandler(handler);
		DisplayMetrics metrics = new DisplayMetrics();
		fillDisplayMetrics(metrics);
		marketView.setDisplayMetrics(metrics);
		searchView = (MainSearchView) inflater.inflate(R.layout.novel_search, mainLayout, false);
		searchView.setHandler(handler);

		// The opening tab is the shelf (0) when recent novels exist, and the refresh button
		// appears only for a logged-in account. Otherwise it is the market (1), with the setting
		// and refresh buttons hidden.
		List novels = novelDatabase.getRecentNovels();
		if (novels != null && novels.size() > 0) {
			this.mainLayout.addView(this.shelfView);
			this.settingView.setVisibility(View.VISIBLE);
			if (LoginManager.getInstance().getCurrentAccount() != null) {
				this.refreshView.setVisibility(View.VISIBLE);
			}
			this.tabView.setSelectedIndex(0);
			this.currentTab = 0;
		} else {
			this.mainLayout.addView(this.marketView);
			this.settingView.setVisibility(View.GONE);
			this.refreshView.setVisibility(View.GONE);
			this.tabView.setSelectedIndex(1);
			this.currentTab = 1;
		}
		initMenu();
	}

	@Override
	protected final void onRestoreState(Bundle savedState) {
		String sid = ReaderSettings.getInstance().getSid();
		// The sid counts as expired when it is empty, or when its stored time is non-negative and
		// at least 1,296,000,000 ms (15 days) old. A negative stored time never expires a
		// non-empty sid.
		boolean sidExpired = TextUtils.isEmpty(sid);
		if (!sidExpired) {
			long sidTime = ReaderSettings.getInstance().getSidTime();
			sidExpired = sidTime >= 0L && (System.currentTimeMillis() - sidTime) >= 1296000000L;
		}
		if (sidExpired) {
			// Request code 4364 routes the reply to the sid branch of onData. No request is sent
			// when creation returns null.
			NetworkRequest request = AppConfig.createRequest( "http://api.wap.novel.example/novel/TouchSidServlet", 4364, this);
			if (request != null) {
				AppConfig.sendRequest(request);
			}
		}

		// A welcome or back-to-shelf start skips the shortcut prompt.
		boolean shouldCheckStatus = true;
		if (savedState != null) {
			// Each recognised key is removed once handled, so restoring with the same Bundle later
			// does not repeat the action. A welcome start hands the whole Bundle to the handler as
			// message 1291 after 60 ms.
			if (savedState.containsKey("welcome")) {
				savedState.remove("welcome");
				Message message = handler.obtainMessage(1291);
				message.obj = savedState;
				handler.sendMessageDelayed(message, 60L);
				shouldCheckStatus = false;
			} else if (savedState.containsKey("bookmark")) {
				// onTabSelected switches the content only when the current tab is not already 0.
				// The shelf index is then set on the bar as well.
				onTabSelected(tabView, 0);
				this.tabView.setSelectedIndex(0);
				if (savedState.getBoolean("bookmark")) {
					// Codes 5 and 6 are passed to the dialog. onCommand handles 5 as the bookmark
					// import.
					createAlertDialog(R.string.load_bookmark, R.string.load_bookmark_msg, 5, 6);
				}
				savedState.remove("bookmark");
			} else if (savedState.containsKey("backshelf")) {
				savedState.remove("backshelf");
				onTabSelected(tabView, 0);
				this.tabView.setSelectedIndex(0);
				shouldCheckStatus = false;
			}
		}

		ReaderSettings settings = ReaderSettings.getInstance();
		if (settings != null) {
			// The shortcut prompt appears at most once, because the flag is set right after the
			// dialog is created. onCommand handles code 3 by creating the shortcut.
			if (shouldCheckStatus && !settings.isShortcutCreated()) {
				createAlertDialog(R.string.shortcut_caption, R.string.shortcut_message, 3, 4);
				settings.setShortcutCreated();
			}
			int oldVersionCode = settings.getVersionCode();
			int newVersionCode = AppInfo.getVersionCode();
			// Only a higher version code is stored, and it resets the upgrade state to 0. An equal
			// or lower code leaves both settings as they are.
			if (newVersionCode > oldVersionCode) {
				settings.setVersionCode(newVersionCode);
				settings.setUpgradeState(0);
			}
		}
		super.onRestoreState(savedState);
	}

	@Override
	protected final void dismissDialogs() {
		// Shelf edit mode is left before the dialogs are dismissed.
		if (currentTab == 0 && shelfView != null && shelfView.getEditMode() == 1) {
			shelfView.exitEditMode();
		}
		super.dismissDialogs();
	}

	@Override
	public final void onLeave() {
		super.onLeave();
		syncDone = false;
		// Market loading is cancelled whenever the page is left, whichever tab is showing.
		cancelMarketLoading();
		AppConfig.getInstance().resume();
	}

	@Override
	protected final void onSettingChanged(int settingsMask) {
		super.onSettingChanged(settingsMask);
		if (currentTab == 0 && shelfView != null) {
			shelfView.refresh();
		}
	}

	@Override
	public final void onTabSelected(TabView tabView, int selectedIndex) {
		// Selecting the tab that is already current does nothing, and the nav counter is not
		// incremented.
		if (currentTab != selectedIndex) {
			if (currentTab == 0 && shelfView != null && shelfView.getEditMode() == 1) {
				shelfView.exitEditMode();
			}

			currentTab = selectedIndex;
			// The top bar is hidden only on the search tab.
			topLayout.setVisibility(2 == selectedIndex ? View.GONE : View.VISIBLE);
			// Content is swapped only for events from this page's own tab bar. The nav counter
			// still counts events from any bar.
			if (this.tabView == tabView) {
				if (selectedIndex == 0) {
					this.settingView.setVisibility(View.VISIBLE);
					if (LoginManager.getInstance().getCurrentAccount() != null) {
						this.refreshView.setVisibility(View.VISIBLE);
					}
					// removeAllViews before addView keeps exactly one content view attached.
					this.mainLayout.removeAllViews();
					this.mainLayout.addView(this.shelfView);
					shelfView.loadData();
					// Switching to the shelf or to search cancels any market loading still
					// running.
					cancelMarketLoading();
				} else if (selectedIndex == 1) {
					this.settingView.setVisibility(View.GONE);
					this.refreshView.setVisibility(View.GONE);
					this.mainLayout.removeAllViews();
					this.mainLayout.addView(this.marketView);
					marketView.loadData();
				} else if (selectedIndex == 2) {
					this.settingView.setVisibility(View.GONE);
					this.refreshView.setVisibility(View.GONE);
					this.mainLayout.removeAllViews();
					this.mainLayout.addView(this.searchView);
					searchView.loadData();
					cancelMarketLoading();
				}
			}
			// The counters take a 1-based tab number: shelf 1, market 2, search 3.
			StatsCounters.incrementNavCount(selectedIndex + 1);
		}
	}

	private void cancelMarketLoading() {
		if (marketView != null) { 
			marketView.cancelLoading();
		}
	}

	@Override
	protected final void restoreState() {
		// Reloads whichever view the bar shows. On the shelf, the refresh button's visibility is
		// worked out again from the current login.
		if (this.tabView != null) {
			switch (this.tabView.getSelectedIndex()) {
			case 0:
				if (LoginManager.getInstance().getCurrentAccount() != null) {
					refreshView.setVisibility(View.VISIBLE);
				} else {
					refreshView.setVisibility(View.GONE);
				}
				shelfView.loadData();
				break;
			case 1:
				marketView.loadData();
				break;
			case 2:
				searchView.loadData();
				break;
			default:
				break;
			}
		} 
		super.restoreState();
	}

	@Override
	protected final void clearContentView() {
		super.clearContentView();
		
		// Releases AppConfig and marks the banner and external-app caches stale, so both are
		// treated as stale after this page is cleared.
		AppConfig config = AppConfig.getInstance();
		if (config != null) {
			config.release();
		}
		
		BannerCache.getInstance(getContext()).markAllStale();
		ExAppCache.getInstance(getContext()).markStale();
	}

	@Override
	protected final boolean goBack() {
		// Returns true when the back press was consumed; a dismissed menu also counts as consumed.
		// On search, each press closes, in order, the suggestion list, the result suggestion list,
		// then result mode. Only when nothing is left to close does moveToBackground give the
		// result.
		boolean returnValue = true;
		if (!dismissMenu()) {
			int selectedIndex = 0;
			if (tabView != null) {
				selectedIndex = tabView.getSelectedIndex();
			}
			if (selectedIndex == 2 && searchView != null) {
				if (this.searchView.smartboxList.getVisibility() == View.VISIBLE) {
					this.searchView.smartboxList.setVisibility(View.GONE);
					return returnValue;
				}
				if (this.searchView.resultSmartboxList.getVisibility() == View.VISIBLE) {
					this.searchView.resultSmartboxList.setVisibility(View.GONE);
					return returnValue;
				}
				if (this.searchView.mode == 1) {
					this.searchView.resetSearch();
					return returnValue;
				}
			} else if (selectedIndex == 0 && shelfView != null && this.shelfView.getEditMode() == 1) {
				shelfView.exitEditMode();
				return returnValue;
			} else if (1 == selectedIndex) {
				// The market tab cancels its loading before the page moves to the background.
				cancelMarketLoading();
			}
			returnValue = super.moveToBackground();
		}
		return returnValue;
	}

	// Rejects DOCTYPE declarations so no external entities are resolved; parsers without the feature keep their defaults.
	private static void disableDoctypes(DocumentBuilderFactory factory) {
		try {
			// Parsers that lack this feature throw, and the empty catch keeps their default
			// behaviour.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
	}

	@Override
	public final void onData(byte[] data, int requestCode, int errorCode) {
		// Handle the touchId retrieval and storage
		if (4364 == requestCode) {
			if (errorCode == 0) {
				String xml = StringUtils.bytesToString(data, "utf-8");
				if (!TextUtils.isEmpty(xml)) {
					InputSource responseData = new InputSource(new StringReader(xml));
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						disableDoctypes(factory);
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(responseData);
						// The text of the first sid element's first child becomes the new sid, and
						// the current time is saved as its sid time. If no sid element exists, or
						// it is empty, the old sid and time are kept.
						NodeList nodeList = document.getElementsByTagName("sid");
						if (nodeList != null && nodeList.getLength() > 0) {
							Node node = nodeList.item(0);
							if (node.hasChildNodes()) {
								Node sidNode = node.getFirstChild();
								String newSidValue = sidNode.getNodeValue();
								// Save the newSid to cache
								ReaderSettings.getInstance().setSid(newSidValue);
								ReaderSettings.getInstance().setSidTime(System.currentTimeMillis());
							}
						}
					} catch (Exception e) {
						Logger.error(e.toString());
						e.printStackTrace();
					}
				}
			}
		} else if (4377 == requestCode) {
			if (errorCode == 0) {
				String xml = StringUtils.bytesToString(data, "utf-8");
				if (!TextUtils.isEmpty(xml)) {
					InputSource responseData = new InputSource(new StringReader(xml));
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						disableDoctypes(factory);
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(responseData);
						NodeList bookList = document.getElementsByTagName("book");
						if (bookList != null && bookList.getLength() > 0) {
							Novel novel = null;
							Node book = bookList.item(0);
							if (Node.ELEMENT_NODE == book.getNodeType()) {
								novel = MainMarketView.parseNovel((Element) book);
							}
							if (novel != null) {
								NovelCacheManager novelManager = NovelCacheManager.getInstance(getContext());
								Novel localNovel = novelManager.getNovel(novel.novelId);
								if (localNovel.totalChapterCount < novel.totalChapterCount) {
									NovelCacheManager manager = NovelCacheManager.getInstance(getContext());
									if (manager != null) {
										localNovel.totalChapterCount = novel.totalChapterCount;
										manager.updateNovel(localNovel);
										manager.deleteNovelFiles(localNovel.novelId);
									}
								}
							}
						}
					} catch (Exception e) {
						Logger.error(e.toString());
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected final void onCommand(int command) {
		// Codes handled here: 1 search, 2 remove the selected novel, 3 create the shortcut, 5
		// import bookmarks, 7 dispatch action 8453. Every code is also passed on to super.
		switch (command) {
		case 1:
			showSearch();
			break;
		case 2:
			shelfView.removeSelectedNovel();
			break;
		case 3:
			AppConfig.createShortcut();
			break;
		case 5:
			// Without an SD card the import stops with a toast before any counter or queue is
			// touched.
			if (!AppConfig.getInstance().isSdCardAvailable()) {
				showToast(R.string.addbookmark_sdcard_exception);
				break;
			} else {
				int incomplete = 1;
				int index;
				Element bookElement;
				NodeList nodeList;
				StringBuilder sb = null;
				
				// Resets the state that onBitmapLoaded reads, then registers this page with
				// BitmapCache so that cover loads call back here.
				showProgress(0);
				if (newNovels != null) {
					newNovels.clear();
				}
				this.addedCount = 0;
				this.checkedCount = 0;
				this.bookNodes = NovelCacheManager.getInstance(getContext()).getNodeList();
				BitmapCache.getInstance().setListener(this);

				// cachedCount is a snapshot taken before the loop, and added plus cached may not
				// reach 120. For example, with 118 cached novels, two are added and every later
				// book node is skipped.
				cachedCount = NovelCacheManager.getInstance(getContext()).getNovelCount();
				for (index = 0; index < bookNodes.getLength(); index++) {
					Node node = bookNodes.item(index);
					if (Node.ELEMENT_NODE == node.getNodeType()) {
						bookElement = (Element) node;

						if (addedCount + cachedCount >= 120) {
							continue;
						}

						// Get novel uuid
						sb = new StringBuilder("");
						// Each book starts out incomplete. Only a novelMd value clears the flag,
						// and a missing chapterNumbers, isFinish, chapterMd or chapterUrl value
						// sets it again.
						incomplete = 1;
						nodeList = bookElement.getElementsByTagName("novelMd");
						if (nodeList != null && nodeList.getLength() > 0) {
							Node subNode = nodeList.item(0);
							if (subNode.hasChildNodes()) {
								Node md = subNode.getFirstChild();
								incomplete = 0;
								sb.append(md.getNodeValue());
							}
						}
						// Missing elements leave empty strings, not null, for the uuid, group id
						// and name.
						String novelUuid = sb.toString();

						// Get group id
						sb = new StringBuilder("");
						nodeList = bookElement.getElementsByTagName("novelId");
						if (nodeList != null && nodeList.getLength() > 0) {
							Node subNode = nodeList.item(0);
							if (subNode.hasChildNodes()) {
								Node gid = subNode.getFirstChild();
								sb.append(gid.getNodeValue());
							}
						}
						String novelGid = sb.toString();

						// Get novel name
						sb = new StringBuilder("");
						nodeList = bookElement.getElementsByTagName("novelName");
						if (nodeList != null && nodeList.getLength() > 0) {
							Node subNode = nodeList.item(0);
							if (subNode.hasChildNodes()) {
								Node name = subNode.getFirstChild();
								sb.append(name.getNodeValue());
							}
						}
						String novelName = sb.toString();

						// Books already stored under this uuid and group id pair are skipped
						// before any further parsing.
						if (this.novelDatabase.containsNovel(novelUuid, novelGid)) {
							continue;
						}

						// Obtain the new novel
						Novel novel = new Novel();
						novel.novelId = novelUuid;
						novel.groupId = novelGid;
						novel.name = novelName;

						// Get author
						nodeList = bookElement.getElementsByTagName("author");
						if (nodeList != null && nodeList.getLength() > 0) {
							Node subNode = nodeList.item(0);
							if (subNode.hasChildNodes()) {
								Node author = subNode.getFirstChild();
								novel.author = author.getNodeValue();
							}
						}

						// Get cover url
						nodeList = bookElement.getElementsByTagName("imageURL");
						if (nodeList != null && nodeList.getLength() > 0) {
							Node subNode = nodeList.item(0);
							if (subNode.hasChildNodes()) {
								Node imageUrl = subNode.getFirstChild();
								novel.coverPath = imageUrl.getNodeValue();
							}
						}
						// Reset here; it becomes true only when a cached cover bitmap is stored.
						novel.hasCover = false;

						// Get chapter number
						sb = new StringBuilder("");
						nodeList = bookElement.getElementsByTagName("chapterNumbers");

						if (nodeList != null && nodeList.getLength() > 0 && nodeList.item(0).hasChildNodes()) {
							Node cn = nodeList.item(0).getFirstChild();
							sb.append(cn.getNodeValue());
							novel.totalChapterCount = Integer.valueOf(sb.toString());
						} else {
							incomplete = 1;
						}

						// Get update time
						nodeList = bookElement.getElementsByTagName("updateTime");
						if (nodeList != null && nodeList.getLength() > 0) {
							Node subNode = nodeList.item(0);
							if (subNode.hasChildNodes()) {
								Node ut = subNode.getFirstChild();
								novel.lastUpdateTime = ut.getNodeValue();
							}
						}

						// Get book status
						sb = new StringBuilder("");
						nodeList = bookElement.getElementsByTagName("isFinish");
						if (nodeList != null && nodeList.getLength() > 0 && nodeList.item(0).hasChildNodes()) {
							Node statusValue = nodeList.item(0).getFirstChild();
							sb.append(statusValue.getNodeValue());
							novel.status = Integer.valueOf(sb.toString());
						} else {
							incomplete = 1;
						}

						// Get chapter uuid, name and url
						ChapterInfo chapter = new ChapterInfo();
						nodeList = bookElement.getElementsByTagName("chapterMd");
						if (nodeList != null && nodeList.getLength() > 0 && nodeList.item(0).hasChildNodes()) {
							Node chapterUuid = nodeList.item(0).getFirstChild();
							chapter.chapterId = chapterUuid.getNodeValue();
						} else {
							incomplete = 1;
						}
						nodeList = bookElement.getElementsByTagName("chapterName");
						if (nodeList != null && nodeList.getLength() > 0) {
							Node subNode = nodeList.item(0);
							if (subNode.hasChildNodes()) {
								Node chapterName = subNode.getFirstChild();
								chapter.title = chapterName.getNodeValue();
							}
						}
						nodeList = bookElement.getElementsByTagName("chapterUrl");
						if (nodeList != null && nodeList.getLength() > 0 && nodeList.item(0).hasChildNodes()) {
							Node chapterSrcId = nodeList.item(0).getFirstChild();
							chapter.sourceUrl = chapterSrcId.getNodeValue();
						} else {
							incomplete = 1;
						}
						novel.lastReadChapter = chapter.chapterId;
						novel.lastReadChapterTitle = chapter.title;
						novel.lastReadChapterSource = chapter.sourceUrl;
						// The new-chapter count is the total minus the chapters up to and
						// including the last one read. With a total of 50, index 46 gives 3, so
						// the novel is not subscribed; index 47 gives 2, so it is subscribed.
						int lastReadChapter = ChapterInfo.toChapterIndex(chapter.chapterId);
						novel.newChapterCount = novel.totalChapterCount - (lastReadChapter + 1);
						if (novel.newChapterCount < 3) {
							novel.subscribed = true;
						}

						// Only save complete novels with a novelId, a chapterId and a chapter count
						if ((incomplete != 0) || TextUtils.isEmpty(novel.novelId)
								|| TextUtils.isEmpty(chapter.chapterId)
								|| novel.totalChapterCount <= 0 || !AppConfig.getInstance().isSdCardAvailable()) {
							continue;
						}

						// Created on first use. It holds only novels whose cover still has to be
						// loaded.
						if (this.newNovels == null) {
							this.newNovels = new ArrayList();
						}
						BitmapCache bitmapCache = BitmapCache.getInstance();
						CacheStatus status = bitmapCache.getStatus(novel.novelId);
						// No card or no free space: the novel is not added and a toast is shown.
						// Default status or no cover URL: added without a cover. Cached: added
						// with the bitmap. Any other status: added without a cover and queued for
						// loading.
						if (!AppConfig.getInstance().isSdCardAvailable()) {
							showToast(R.string.no_sdcard_message);
						} else if (!AppConfig.getInstance().hasFreeSpace()) {
							showToast(R.string.no_sdcard_free_space_message);
						} else if (CacheStatus.EDefault == status || TextUtils.isEmpty(novel.coverPath)) {
							addNovel(novel, chapter, null);
						} else if (CacheStatus.ECached == status) {
							Bitmap cover = bitmapCache.getBitmap(novel.novelId);
							novel.hasCover = true;
							addNovel(novel, chapter, cover);
						} else {
							addNovel(novel, chapter, null);
							this.newNovels.add(novel);
						}
					}
				}
				
				// Load all covers
				if (newNovels != null && newNovels.size() > 0) {
					BitmapCache bitmapCache = BitmapCache.getInstance();
					Iterator iterator = this.newNovels.iterator();
					while (iterator.hasNext()) {
						Novel novel = (Novel) iterator.next();
						bitmapCache.loadBitmap(novel.novelId, novel.coverPath, false);
					}
				} else {
					showSyncResult();
				}
				break;
			}
		case 7:
			dispatchAction(8453, null);
			break;
		default:
			break;
		}
		super.onCommand(command);
	}

	/**
	 * Stores the novel with its cover, or with null, saves its chapter and refreshes the shelf.
	 * The added count feeds the 120 cap.
	 */
	private void addNovel(Novel novel, ChapterInfo chapter, Bitmap bm) {
		this.novelDatabase.addNovel(novel, bm);
		this.novelDatabase.saveChapter(novel.novelId, chapter);
		this.shelfView.refresh();
		this.addedCount++;
	}

	@Override
	public final void onBitmapLoaded(String novelId, Bitmap bm) {
		
		int i = 0;
		// Linear search by novelId. Ids that are not in the queue are ignored and not counted.
		while ((i < newNovels.size()) && !((Novel) newNovels.get(i)).novelId.equals(novelId)) {
			i++;
		}
		
		if (i < newNovels.size()) {
			Novel novel = (Novel) newNovels.get(i);
			checkedCount++;
			
			// A cover is stored only while under the cap with an SD card, and only if BitmapCache
			// reports it cached. Either way, message 1289 is sent once checkedCount reaches the
			// queue size; for example, with 3 queued, the third callback sends it.
			if (this.addedCount + this.cachedCount < 120 && AppConfig.getInstance().isSdCardAvailable()) {
				BitmapCache bitmapCache = BitmapCache.getInstance();
				CacheStatus status = bitmapCache.getStatus(novel.novelId);
				if (!AppConfig.getInstance().isSdCardAvailable()) {
	                showToast(R.string.no_sdcard_message);
	            } else if (!AppConfig.getInstance().hasFreeSpace()) {
	            	showToast(R.string.no_sdcard_free_space_message);
	            } else {
	    			if (CacheStatus.ECached == status) {
	    				novel.hasCover = true;
	    				novelDatabase.updateCover(novel, bm);
	    				this.shelfView.refresh();
	    			}
				}
				if (checkedCount >= newNovels.size()) {
					handler.sendEmptyMessage(1289);
				}
			} else if (checkedCount >= newNovels.size()) {
				handler.sendEmptyMessage(1289);
			}
		}
	}

	final void showSyncResult() {
		// The progress dialog always closes. The result toast appears once per syncDone cycle and
		// gets a shelf-full suffix when 120 or more novels are stored.
		cancelProgressDialog();
		String shelfFullMessage = "";
		if (!AppConfig.getInstance().isSdCardAvailable()) {
			showToast(R.string.addbookmark_sdcard_exception);
		} else {
			if (this.novelDatabase.getNovelCount() >= 120) {
				shelfFullMessage = "," + getString(R.string.shelf_full);
			}
			if (!syncDone) {
				syncDone = true;
				if (this.addedCount > 0) {
					showToast(getFormattedString(R.string.sync_succ, new Object[] { Integer.valueOf(this.addedCount) })
							+ shelfFullMessage);
				} else {
					showToast(getString(R.string.sync_fail) + shelfFullMessage);
				}
			}
		}
	}

	/**
	 * Text colour of the selected tab.
	 */
	private static final int themeColor = Color.rgb(32, 115, 184);
	/**
	 * Given to the three content views in onFirstInit, and used by SyncProgressListener to post
	 * message 1302.
	 */
	Handler handler = new HomeHandler(this);

	/**
	 * Package-visible, so the click and progress listeners can reach the database and the shelf.
	 */
	NovelCacheManager novelDatabase;
	MainShelfView shelfView;
	TextView settingView;

	private boolean syncDone;

	private LayoutInflater inflater;
	private RelativeLayout mainLayout;
	private TextView refreshView;
	private MainSearchView searchView;
	private MainMarketView marketView;
	private TabView tabView;
	/**
	 * Last tab index handled by onTabSelected or onFirstInit.
	 */
	private int currentTab;

	private View topLayout;

	/**
	 * Import state shared by onCommand and onBitmapLoaded: covers checked so far, novels added,
	 * and the novel count taken at the start.
	 */
	private int checkedCount;
	private int addedCount;
	private int cachedCount;
	private NodeList bookNodes;
	private List newNovels;
}
