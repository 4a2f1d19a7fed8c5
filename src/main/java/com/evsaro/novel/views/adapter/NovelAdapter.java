/*
 * Binds a list of Novel records to list rows and reports taps on them. The context is held weakly,
 * so getView gives up once it has been collected. Rows are recycled through a NovelViewHolder tag:
 * getView fills its text fields and cover bitmap from BitmapCache, and onItemClick reads the same
 * tag back to pass the row's novel to the NovelClickListener after hiding the soft keyboard.
 */
package com.evsaro.novel.views.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.BitmapCache;
import com.evsaro.novel.cache.CacheStatus;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.views.MainMarketView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class NovelAdapter extends BaseAdapter 
implements AdapterView.OnItemClickListener
{
	private WeakReference contextRef;
	
	private List novels;
	
    private NovelClickListener listener;

    public final void setOnNovelClickListener(NovelClickListener listener)
    {
       this.listener = listener;
    }

    public NovelAdapter(Context context)
    {
    	if(context != null)
    	{
	        contextRef = new WeakReference(context);
	        novels = new ArrayList();
    	}
    }

    public final void setNovels(List list)
    {
        // Clears first, so a null list empties the adapter; observers are not notified here.
        novels.clear();
        if(list != null)
            novels.addAll(list);
    }

    @Override
    public final int getCount()
    {
        return novels.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return novels.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        Context ctx = (Context)contextRef.get();
        // Once the context is gone, the given view, which may be null, is returned unchanged.
        if(ctx == null)
            return view;
        
        NovelViewHolder viewHolder;
        if(view == null)
        {
            view = MainMarketView.inflate(ctx, R.layout.novelitem, null);
            viewHolder = new NovelViewHolder(this);
            viewHolder.cover = ((ImageView)view.findViewById(R.id.cover));
            viewHolder.coverName = (TextView)view.findViewById(R.id.cover_novel_name);
            viewHolder.coverAuthor = (TextView)view.findViewById(R.id.cover_novel_author);
            viewHolder.novelName = (TextView)view.findViewById(R.id.novelname);
            viewHolder.author = (TextView)view.findViewById(R.id.author);
            viewHolder.typeLabel = (TextView)view.findViewById(R.id.type_label);
            viewHolder.type = (TextView)view.findViewById(R.id.type);
            viewHolder.source = (TextView)view.findViewById(R.id.source);
            viewHolder.updateStatus = (TextView)view.findViewById(R.id.update_status);
            viewHolder.lastUpdate = (TextView)view.findViewById(R.id.lastupdate);
            view.setTag(viewHolder);
        } else
        {
            viewHolder = (NovelViewHolder)view.getTag();
        }
        final Novel novel = (Novel)novels.get(position);
        viewHolder.coverName.setText(novel.name);
        // Visibilities are set on every bind because a recycled row keeps whatever the previous
        // novel left.
        viewHolder.coverName.setVisibility(View.VISIBLE);
        viewHolder.coverAuthor.setText(novel.author);
        viewHolder.coverAuthor.setVisibility(View.VISIBLE);
        // The novel_name string is used as a template whose V0 token is replaced by the name.
        viewHolder.novelName.setText(ctx.getString(R.string.novel_name).replace("V0", novel.name));
        viewHolder.author.setText(novel.author);
        if(novel.category != null && novel.category.length() > 0)
        {
            viewHolder.typeLabel.setVisibility(View.VISIBLE);
            viewHolder.type.setVisibility(View.VISIBLE);
            viewHolder.type.setText(novel.category);
        } else
        {
            viewHolder.typeLabel.setVisibility(View.GONE);
            viewHolder.type.setVisibility(View.GONE);
        }
        viewHolder.source.setText(novel.preferSourceName);
        // A status of 1 shows the finished label; any other value shows the last-update label.
        if(novel.status == 1)
            viewHolder.updateStatus.setText(R.string.update_finished);
        else
            viewHolder.updateStatus.setText(R.string.lastupdate);
        String updateTime = novel.lastUpdateTime;
        int spaceIndex = 0;
        if(updateTime != null)
            spaceIndex = updateTime.indexOf(" ");
        // Only the date part is shown, and not for an unset (epoch) time
        if(updateTime == null || updateTime.contains("1970-01-01"))
            spaceIndex = 0;
        String datePrefix;
        StringBuilder stringBuilder = new StringBuilder();
        // Only a positive index keeps a prefix: with a space at index 10 the first 10 characters
        // plus a space are kept, while -1 (no space) or 0 drops it.
        if(spaceIndex > 0)
        	datePrefix = updateTime.substring(0, spaceIndex) + " ";
        else
            datePrefix = "";
        
        Context currentCtx = (Context)contextRef.get();
        // The chapter count is formatted into the update_num string and appended after the date
        // prefix.
        String lastUpdate = currentCtx.getString(R.string.update_num, novel.totalChapterCount);
        datePrefix = stringBuilder.append(datePrefix).append(lastUpdate).toString();
        viewHolder.lastUpdate.setText(datePrefix);
        viewHolder.novel = novel;
        // The cover bitmap is requested from the shared BitmapCache by novel id and cover path.
        Bitmap bitmap = BitmapCache.getInstance().loadBitmapCached(novel.novelId, novel.coverPath);
        viewHolder.cover.setImageBitmap(bitmap);
        CacheStatus cacheStatus = BitmapCache.getInstance().getStatus(novel.novelId);
        // The name and author printed over the cover are hidden only when a cover path exists and
        // the cache reports it as ECached; otherwise they stay visible over whatever bitmap was
        // set.
        if(!TextUtils.isEmpty(novel.coverPath) && cacheStatus == CacheStatus.ECached)
        {
            viewHolder.coverName.setVisibility(View.INVISIBLE);
            viewHolder.coverAuthor.setVisibility(View.INVISIBLE);
        }
        return view;
    }

	/**
	 * Returns null for an empty array without calling the decoder; BitmapFactory also returns null
	 * for bytes it cannot decode, and a null array throws NullPointerException.
	 */
	public static Bitmap decodeBitmap(byte data[]) {
		Bitmap bitmap = null;
		if (data.length != 0)
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap;
	}

    @Override
	public final void onItemClick(AdapterView adapterView, View v, int position, long id)
    {
        // Taps are ignored while no listener is set or when the row has no NovelViewHolder tag.
        if(listener == null)
            return;
        Object tag = v.getTag();
        if(tag == null || !(tag instanceof NovelViewHolder))
        	return;
        
    	// The soft keyboard is hidden before the novel is handed on, using the tapped row's window
    	// token.
    	InputMethodManager imm = (InputMethodManager)((Context)contextRef.get()).getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	
    	final NovelViewHolder viewHolder = (NovelViewHolder)tag;
        if(viewHolder != null)
            listener.onNovelClick(viewHolder.novel);
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer)
    {
        // A null observer is skipped rather than passed to the base adapter.
        if(observer != null)
            super.unregisterDataSetObserver(observer);
    }


}
