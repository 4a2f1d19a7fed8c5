/*
 * Shows the bookshelf of cached novels in two modes: normal, where a tap opens a novel, and
 * delete, entered by a long press and left by a click or exitEditMode. LoadShelfTask reloads the
 * shelf on loadData and refresh. deleteBookmark removes selectedNovel locally at once, or first
 * asks the server with request 4369 when an account, a subscription and network are all present;
 * onData removes it locally only when that request succeeds.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.evsaro.network.NetworkRequest;
import com.evsaro.novel.R;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.login.LoginManager;
import com.evsaro.novel.stats.StatsCounters;
import com.tencent.qphone.base.remote.SimpleAccount;

public class MainShelfView extends MainPartView implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener,
		AbsListView.OnScrollListener {

	NovelShelfView shelfView;
	// edit mode
	final static int EDIT_MODE_NONE = 0;
	final static int EDIT_MODE_DELETE = 1;
	/**
	 * Holds EDIT_MODE_NONE or EDIT_MODE_DELETE; each change notifies the adapter so rows are
	 * rebuilt.
	 */
	int editMode;

	Animation fadeOutAnimation;
	NovelShelfAdapter shelfAdapter;
	/**
	 * Target of deleteBookmark and removeSelectedNovel; both do nothing while it is null.
	 */
	Novel selectedNovel;
	View pendingView;
	
	NovelCacheManager cache;
	
	public MainShelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cache = NovelCacheManager.getInstance(getContext());
	}

	@Override
	public final void loadData() {
		super.loadData();
		refreshShelf();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		shelfView = (NovelShelfView) findViewById(R.id.novel_shelf);
		shelfView.setOnItemClickListener(this);
		shelfView.setOnItemLongClickListener(this);
		shelfView.setOnScrollListener(this);
		// initialize animation
		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_out);

	}

	@Override
	public void onClick(View v) {
		// Only leaves delete mode; a click in normal mode does nothing.
		if (editMode == EDIT_MODE_DELETE) {
			editMode = EDIT_MODE_NONE;
			shelfAdapter.notifyDataSetChanged();
			sendToHandler(1287, null);
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position,
			long id) {
		// Taps are ignored in delete mode; without mounted external storage the host gets 1294 and
		// nothing opens.
		if (editMode == EDIT_MODE_NONE) {
			StatsCounters.incrementReadCount(3);
			String state = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(state)) {
				sendToHandler(1294, null);
                return;
            }
			
			final Novel novel = (Novel) shelfAdapter.getItem(position);

			if (novel != null) {
				sendToHandler(1282, novel);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView adapterView, View view, int position,
			long id) {
		// Returning true consumes the press so no item click follows; in delete mode the press is
		// not consumed.
		if (editMode == EDIT_MODE_NONE) {
			editMode = EDIT_MODE_DELETE;
			shelfAdapter.notifyDataSetChanged();
			sendToHandler(1286, null);
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public final void onData(byte[] data, int reqId, int error) {
		switch (reqId) {
		case 4369:
			// Ends the waiting state begun with 1284 in deleteBookmark, whether or not the request
			// succeeded.
			sendToHandler(1288, null);
			if (error == 0) {
				// A failed server delete keeps the novel on the shelf.
				removeSelectedNovel();
			}
			break;

		default:
			break;
		}
		super.onData(data, reqId, error);
	}

	public final int getEditMode() {
		return editMode;
	}

	public final void exitEditMode() {
		editMode = EDIT_MODE_NONE;
		shelfAdapter.notifyDataSetChanged();
		sendToHandler(1287, null);
	}

	public final void refresh() {
		refreshShelf();
	}

	final void refreshShelf() {
		// Does nothing without a cache.
		if (cache != null) {
			new LoadShelfTask(this).execute(new Object());
		}
	}

	@Override
	public final void onMessage(int what, int arg1) {
	}

	public final void deleteBookmark() {
		if (selectedNovel == null) {
			return;
		}

		final SimpleAccount account = LoginManager.getInstance()
				.getCurrentAccount();

		// A missing account, an unsubscribed novel or no network skips the server and removes the
		// novel locally.
		if (account == null || !selectedNovel.subscribed
				|| !AppConfig.isNetworkAvailable()) {
			removeSelectedNovel();
			return;
		}

		final NetworkRequest request = AppConfig.createRequest(
				"http://api.wap.example/novel/DeleteBookmarkServlet", 4369, this);
		if (request != null) {
			request.addParam("uin", account.a());
			request.addParam("md", selectedNovel.novelId);
			AppConfig.sendRequest(request);
			sendToHandler(1284, null);
		}
	}

	public final void removeSelectedNovel() {
		if (selectedNovel == null || cache == null) {
			return;
		}
		new RemoveNovelTask(this).execute(new Object());
	}
}
