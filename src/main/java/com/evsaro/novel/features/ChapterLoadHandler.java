package com.evsaro.novel.features;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.evsaro.novel.R;

import java.util.List;

/**
 * Runs on the thread whose looper it was created on and applies load results to the reader's
 * views; message codes arrive in "what", with a sub-type in arg1 for some.
 */
final class ChapterLoadHandler extends Handler
{
	final NovelCoverActivity reader;
	
	ChapterLoadHandler(NovelCoverActivity paramNovelCoverActivity)
	{
		super();
		this.reader = paramNovelCoverActivity;
	}

	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		default:
			return;			
		// Content load failed: the progress dialog is closed before the error toast.
		case 2056:
			this.reader.cancelProgressDialog();
			this.reader.showToast(R.string.error_load_content);
			return;			
		case 2053:
			int loadType = msg.arg1;
			int currentTab = this.reader.optionsTab.getSelectedIndex();
			// The network error is only surfaced when the failed load matches the tab now shown,
			// so a late failure from another tab leaves the visible list alone.
			if(currentTab == 1 && loadType ==4362){
				this.reader.catalogLoadingLayout.setVisibility(View.GONE);
				this.reader.noRecomTip.setVisibility(View.GONE);
				this.reader.showToast(R.string.network_error);
			}else if(currentTab == 2 && loadType ==4363){
				this.reader.recommendList.removeFooterView(this.reader.recommendLoadingLayout);
				this.reader.noRecomTip.setText(R.string.no_recomm);
				this.reader.noRecomTip.setVisibility(View.VISIBLE);
				this.reader.pickChapterLayout.setVisibility(View.GONE);
			}
			return;
		case 2057:
			// The bitmap is set first; title and author are hidden only when the cover URL is
			// non-empty and the cache reports it cached, so a placeholder cover keeps its text.
			this.reader.detailHolder.cover.setImageBitmap((Bitmap)msg.obj);
			com.evsaro.novel.cache.CacheStatus status = com.evsaro.novel.cache.BitmapCache.getInstance().getStatus(this.reader.novel.novelId);
			if ((!TextUtils.isEmpty(this.reader.novel.coverPath)) && (status == com.evsaro.novel.cache.CacheStatus.ECached))
			{
				this.reader.detailHolder.title.setVisibility(4);
				this.reader.detailHolder.author.setVisibility(4);
			}
			return;			
		case 2051:
			// Type 4359 means items were appended to the list the adapter already holds, so a
			// refresh is enough; any other type swaps in the full list and drops the loading
			// footer.
			if (msg.arg1 == 4359)
			{
				this.reader.recommendAdapter.notifyDataSetChanged();
				return;
			}
			this.reader.recommendList.removeFooterView(this.reader.recommendLoadingLayout);
			this.reader.recommendAdapter.setNovels(this.reader.recommendBooks);
			this.reader.recommendList.setAdapter(this.reader.recommendAdapter);
			return;
		case 2054: 
			// With chapters already loaded only flag 8 is cleared; otherwise flag 4 is set and
			// chapters are fetched again.
			if (this.reader.hasFlag(NovelCoverActivity.FLAG_MASK_DETECTED_NOVEL))
			{
				this.reader.clearFlags(8);
				return;
			}
			this.reader.addFlags(4);
			this.reader.setupAnimations();
	    break;
	    case 2055: 
	    	this.reader.catalogLoadingLayout.setVisibility(View.GONE);
	    	String cmd = reader.resolveReadCommand();
			if (!TextUtils.isEmpty(cmd))
				reader.readChapter(reader.novel.novelId, cmd);
			break;

		case 2050:
			this.reader.noRecomTip.setVisibility(8);
			this.reader.chapterAdapter.setItems(this.reader.getCurrentChapterList());
			this.reader.catalogLoadingLayout.setVisibility(View.GONE);
			this.reader.catalogList.setAdapter(this.reader.chapterAdapter);
			this.reader.chapterAdapter.notifyDataSetChanged();
			// Sections hold 100 chapters each, so selected index 250 maps to section 2.
			this.reader.pickSection.setText((CharSequence)this.reader.chapterSections.get(this.reader.chapterList.shownBatchId / 100));
			break;
		case 2049:
			// Section arg1 covers chapters arg1*100 to arg1*100+99, clamped to the last chapter:
			// section 3 of 320 chapters gives 300..319. Despite the names, "max" is the lower
			// bound and "min" the upper.
			int min = msg.arg1 * 100 + 100-1;
			if (min >= reader.novel.totalChapterCount) {
				min = reader.novel.totalChapterCount - 1;
			}
			int max = msg.arg1 * 100;
			List currentChapterList = reader.getChapterList(reader.novel.novelId, max, min);
			// The dialog is dismissed before the result is checked, so an empty or null list still
			// clears it and leaves the adapter as it was.
			if ((reader.jumpDialog != null) && (reader.jumpDialog.isShowing()))
				reader.jumpDialog.dismiss();
				if ((null != currentChapterList) && (0 < currentChapterList.size())) {
					reader.noRecomTip.setVisibility(View.GONE);
					reader.chapterAdapter.setItems(currentChapterList);
					reader.catalogList.setAdapter(reader.chapterAdapter);
					reader.chapterAdapter.notifyDataSetChanged();
					reader.pickSection.setText((CharSequence)reader.chapterSections.get(reader.chapterList.shownBatchId / 100));
					break;
				}else
					break;
		case 2052:
			reader.showToast(R.string.network_error);
			break;
		}
		
	}
}
