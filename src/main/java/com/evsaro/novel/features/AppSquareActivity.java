/*
 * Lists external apps from the ExAppCache singleton and opens a tapped app's link through an
 * android.intent.action.VIEW intent. onFirstInit binds the back button and the list once.
 * onRestoreState then fills AppListAdapter from the cache, and onItemClick reads the BannerItem at
 * the tapped position.
 */
package com.evsaro.novel.features;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.evsaro.novel.R;
import com.evsaro.novel.notification.BannerItem;
import com.evsaro.novel.notification.ExAppCache;

import java.util.List;

public final class AppSquareActivity extends BasePage implements OnItemClickListener {
    Context context;
    private TextView backButton;
    private ListView appList;
    private AppListAdapter appAdapter;
    private List apps;
    private ExAppCache appCache;

    public AppSquareActivity() {
        super(R.layout.app_square);
    }

    @Override
    protected final void onFirstInit() {
        super.onFirstInit();
        this.backButton = (TextView) this.findView(R.id.app_square_back);
        this.backButton.setOnClickListener(this);
        this.appList = (ListView) this.findView(R.id.app_list);
        this.appAdapter = new AppListAdapter(this);
        this.appList.setOnItemClickListener(this);
        // onRestoreState passes this field to ExAppCache.getInstance, so it must be set before the
        // first restore.
        context = this.getContext();
        this.initMenu();
    }

    @Override
    protected final void onRestoreState(Bundle args) {
        super.onRestoreState(args);
        if (appCache == null) {
            appCache = ExAppCache.getInstance(context);
        }
        // Reloads only when the adapter is empty or the cache's isStale() is true. Otherwise the
        // rows already shown are kept across restores.
        if (appAdapter.getCount() <= 0 || appCache.isStale()) {
            synchronized (appCache) {
                // The list is fetched again through getInstance(context) while the lock on
                // appCache is held, and the adapter is reattached on every reload.
                this.apps = ExAppCache.getInstance(context).getApps();
                appAdapter.setItems(apps);
                this.appList.setAdapter(appAdapter);
            }
        }
    }

    @Override
    public final void onClick(View view) {
        if (view == backButton) {
            goBack();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long rowId) {
        BannerItem app = (BannerItem) appAdapter.getItem(position);
        // A null item gives an empty link, and the isEmpty check below then skips the intent, so a
        // row without a link does nothing when tapped.
        String url = app != null ? app.getLink() : "";
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            AppSquareActivity.this.getContext().startActivity(intent);
        }
    }

}
