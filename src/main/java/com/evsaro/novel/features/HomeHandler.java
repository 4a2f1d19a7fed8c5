/*
 * Runs on the main page's handler and turns message codes into page actions such as opening a
 * novel, its cover or a category, showing progress or toasts, and switching the setting button
 * between edit and setting mode. Codes without a branch are ignored.
 */
package com.evsaro.novel.features;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.features.utils.AppState;
import com.evsaro.novel.views.Category;

final class HomeHandler extends Handler {
    final MainActivity page;

    HomeHandler(MainActivity page)
    {
        this.page = page;
    }

    @Override
    public final void handleMessage(Message message)
    {
        if (message.what == 1281)
        {
            // 1281 opens the novel's cover page; action 8450 is in the KStateTable row ending in
            // 4355, NovelCoverActivity.
            Novel novel = (Novel) message.obj;
            Bundle args = new Bundle();
            args.putParcelable("novel", novel);
            page.dispatchAction(8450, args);
        }
        else if (message.what == 1282)
        {
            // 1282 resumes reading: novel id, last read chapter and current brightness are passed
            // as "md", "cmd" and "brightness".
            Bundle args = new Bundle();
            Novel novel = (Novel) message.obj;
            args.putString("md", novel.novelId);
            args.putString("cmd", novel.lastReadChapter);
            args.putFloat("brightness", AppState.getInstance().getBrightness());
            page.openNovelPage(args);
        }
        else if (message.what == 1283)
        {
            Bundle params = new Bundle();
            Category category = (Category) message.obj;
            // 1283 opens a category page with its key and label via action 8452.
            params.putString("cateID", category.key);
            params.putString("cateName", category.label);
            page.dispatchAction(8452, params);
        }
        else if (message.what == 1284)
        {
            // 1284 and 1288 show and cancel the progress dialog.
            page.showProgress(0);
        }
        else if (message.what == 1288)
        {
            page.cancelProgressDialog();
        }
        else if (message.what == 1285)
        {
            page.showToast(R.string.network_error);
        }
        else if (message.what == 1290)
        {
            page.showToast(R.string.no_avail_network);
        }
        else if (message.what == 1286)
        {            
            // Both views must exist; the shelf view then also serves as the click listener of the
            // setting button.
            if (null != page.settingView && null != page.shelfView)
            {
                page.settingView.setText(R.string.finished);
                page.settingView.setOnClickListener(page.shelfView);
            }
        }
        else if (message.what == 1287)
        {
            if (null != page.settingView)
            {
                // 1287 restores the setting text, and the new listener opens the settings page
                // with action 8454.
                page.settingView.setText(R.string.setting);
                // After edit mode the button is a setting button again and opens the settings.
                page.settingView.setOnClickListener(new HandlerSettingClickListener(this));
            }
        }
        else if (message.what == 1289)
        {
            page.showSyncResult();
        }
        else if (message.what == 1291)
        {
            // The caller's bundle is changed in place by adding the brightness.
            Bundle args = (Bundle) message.obj;
            args.putFloat("brightness", AppState.getInstance().getBrightness());
            page.openNovelPage(args);
        }
        else if (message.what == 1294) // SD卡不存在
        {
            page.showToast(R.string.no_sdcard_message);
        }
        else if (1292 == message.what)
        {
            page.showToast(R.string.no_guess_message);
        }
        else if (1302 == message.what)
        {
            page.cancelProgressDialog();
            // The count is only read for the toast; a positive count just closes the progress
            // dialog.
            int count = (Integer) message.obj;
            if (count <= 0)
            {
                page.showToast(R.string.no_subscribed_novel_updated);
            }
        }
    }
}
