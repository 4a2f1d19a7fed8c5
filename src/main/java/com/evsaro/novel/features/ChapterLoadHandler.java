/*
 * Applies background load results to the cover page's catalog, recommendation list and cover
 * image. Each case reads and changes NovelCoverActivity fields directly, so those views must exist
 * before messages arrive. Error codes become toasts. Load-finished codes swap adapters, hide
 * loading layouts and update the section picker label.
 */
package com.evsaro.novel.features;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.evsaro.novel.R;

import java.util.List;

/**
 * Runs on the thread whose looper it was created on and applies load results to the cover page's
 * views; message codes arrive in "what", with a sub-type in arg1 for some.
 */
final class ChapterLoadHandler extends Handler
{
	final NovelCoverActivity coverPage;
	
	ChapterLoadHandler(NovelCoverActivity coverPage)
	{
		super();
		this.coverPage = coverPage;
	}

	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		default:
			return;			
		case 2056:
			this.coverPage.cancelProgressDialog();
			this.coverPage.showToast(R.string.error_load_content);
			return;			
		case 2053:
			int loadType = msg.arg1;
			// A failure is shown only if the tab that matches it is still selected: arg1 4362 goes
			// with the catalog tab and 4363 with the recommend tab. Any other pairing changes
			// nothing.
			int currentTab = this.coverPage.optionsTab.getSelectedIndex();
			if(currentTab == NovelCoverActivity.OPTION_CATALOG && loadType ==4362){
				this.coverPage.catalogLoadingLayout.setVisibility(View.GONE);
				this.coverPage.noRecomTip.setVisibility(View.GONE);
				this.coverPage.showToast(R.string.network_error);
			}else if(currentTab == NovelCoverActivity.OPTION_RECOMMEND && loadType ==4363){
				this.coverPage.recommendList.removeFooterView(this.coverPage.recommendLoadingLayout);
				this.coverPage.noRecomTip.setText(R.string.no_recomm);
				this.coverPage.noRecomTip.setVisibility(View.VISIBLE);
				this.coverPage.pickChapterLayout.setVisibility(View.GONE);
			}
			return;
		case 2057:
			// The bitmap in obj is always shown. Title and author are hidden only when the novel
			// has a cover path and the bitmap cache reports ECached for its id.
			this.coverPage.detailHolder.cover.setImageBitmap((Bitmap)msg.obj);
			com.evsaro.novel.cache.CacheStatus status = com.evsaro.novel.cache.BitmapCache.getInstance().getStatus(this.coverPage.novel.novelId);
			if ((!TextUtils.isEmpty(this.coverPage.novel.coverPath)) && (status == com.evsaro.novel.cache.CacheStatus.ECached))
			{
				this.coverPage.detailHolder.title.setVisibility(View.INVISIBLE);
				this.coverPage.detailHolder.author.setVisibility(View.INVISIBLE);
			}
			return;			
		case 2051:
			// arg1 4359 only refreshes the adapter already attached. Any other arg1 drops the
			// loading footer and attaches the adapter filled from recommendBooks.
			if (msg.arg1 == 4359)
			{
				this.coverPage.recommendAdapter.notifyDataSetChanged();
				return;
			}
			this.coverPage.recommendList.removeFooterView(this.coverPage.recommendLoadingLayout);
			this.coverPage.recommendAdapter.setNovels(this.coverPage.recommendBooks);
			this.coverPage.recommendList.setAdapter(this.coverPage.recommendAdapter);
			return;
		case 2054: 
			// If the detected-novel flag is set, this message only clears it. Otherwise flag 4 is
			// added and openReaderIfReady is called.
			if (this.coverPage.hasFlag(NovelCoverActivity.FLAG_MASK_DETECTED_NOVEL))
			{
				this.coverPage.clearFlags(NovelCoverActivity.FLAG_MASK_DETECTED_NOVEL);
				return;
			}
			this.coverPage.addFlags(4);
			this.coverPage.openReaderIfReady();
	    break;
	    case 2055: 
	    	this.coverPage.catalogLoadingLayout.setVisibility(View.GONE);
	    	// An empty command from resolveReadCommand means no chapter is read.
	    	String cmd = coverPage.resolveReadCommand();
			if (!TextUtils.isEmpty(cmd))
				coverPage.readChapter(coverPage.novel.novelId, cmd);
			break;

		case 2050:
			this.coverPage.noRecomTip.setVisibility(View.GONE);
			this.coverPage.chapterAdapter.setItems(this.coverPage.getCurrentChapterList());
			this.coverPage.catalogLoadingLayout.setVisibility(View.GONE);
			this.coverPage.catalogList.setAdapter(this.coverPage.chapterAdapter);
			this.coverPage.chapterAdapter.notifyDataSetChanged();
			// The label index is shownBatchId / 100, so shownBatchId 300 picks entry 3 of
			// chapterSections.
			this.coverPage.pickSection.setText((CharSequence)this.coverPage.chapterSections.get(this.coverPage.chapterList.shownBatchId / 100));
			break;
		case 2049:
			// Section arg1 covers chapters arg1*100 to arg1*100+99, clamped to the last chapter:
			// section 3 of 320 chapters gives 300..319.
			int end = msg.arg1 * 100 + 100-1;
			if (end >= coverPage.novel.totalChapterCount) {
				end = coverPage.novel.totalChapterCount - 1;
			}
			int start = msg.arg1 * 100;
			List currentChapterList = coverPage.getChapterList(coverPage.novel.novelId, start, end);
			// The jump dialog is dismissed whether or not the range loaded. A null or empty list
			// leaves the shown catalog unchanged.
			if ((coverPage.jumpDialog != null) && (coverPage.jumpDialog.isShowing()))
				coverPage.jumpDialog.dismiss();
				if ((null != currentChapterList) && (0 < currentChapterList.size())) {
					coverPage.noRecomTip.setVisibility(View.GONE);
					coverPage.chapterAdapter.setItems(currentChapterList);
					coverPage.catalogList.setAdapter(coverPage.chapterAdapter);
					coverPage.chapterAdapter.notifyDataSetChanged();
					coverPage.pickSection.setText((CharSequence)coverPage.chapterSections.get(coverPage.chapterList.shownBatchId / 100));
					break;
				}else
					break;
		case 2052:
			coverPage.showToast(R.string.network_error);
			break;
		}
		
	}
}
