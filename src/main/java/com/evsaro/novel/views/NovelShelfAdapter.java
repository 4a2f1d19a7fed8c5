/*
 * List adapter for the novel shelf. Each row shows a cover, an optional badge for new chapters
 * with a relative update time, and a delete button in delete mode. Covers already in the shelf
 * cache are set at once. Other covers are loaded by CoverLoadTask on a LooperThread that the
 * constructor starts and finalize quits, and CoverApplyRunnable applies them back. Row views are
 * recycled through a NovelViewHolder stored as the view tag, so each branch of getView must reset
 * every view that an earlier use of the row may have changed.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.Novel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

final class NovelShelfAdapter extends BaseAdapter
{
	final MainShelfView shelfView;
	private Context context;
	private List novels;
	private Bitmap defaultCover;
	/**
	 * One background thread per adapter, shared by all cover loads; its Handler runs the posted
	 * tasks one at a time in posting order.
	 */
	private LooperThread loader;

	public NovelShelfAdapter(MainShelfView shelfView, Context context, List novels)
	{
		super();
		this.shelfView = shelfView;
		this.context = context;
		this.novels = novels;
		// Decoded once and reused for every row without a cover, and passed to each CoverLoadTask
		// as the fallback for a null load.
		defaultCover = BitmapFactory.decodeResource(shelfView.getResources(), R.drawable.default_novel_cover);
		loader = new LooperThread();
		loader.start();
	}

	/**
	 * Keeps the given list reference and redraws; null shows an empty shelf.
	 */
	public void setNovels(List novels)
	{
		this.novels = novels;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return (novels == null) ? 0 : novels.size();
	}

	@Override
	public Object getItem(int index)
	{
		// An index out of range gives null, which getView turns into a null row.
		return (index < 0 || index >= getCount()) ? null : novels.get(index);
	}

	@Override
	public long getItemId(int index)
	{
		return index;
	}

	public View getView(int index, View convertView, ViewGroup group)
	{
		final Novel novel = (Novel)getItem(index);
		if (novel == null || context == null)
		{
			return null;
		}

		View view = convertView;
		NovelViewHolder viewHolder = null;
		// Only a newly inflated row builds its holder and widens the delete button's touch area; a
		// recycled row takes its holder from the tag.
		if (view == null)
		{
			view = View.inflate(context, R.layout.novel_shelf_item, null);
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			viewHolder = new NovelViewHolder(shelfView);
			viewHolder.coverView = (ImageView)view.findViewById(R.id.novel_cover);
			viewHolder.nameView = (TextView)view.findViewById(R.id.novel_name);
			viewHolder.authorView = (TextView)view.findViewById(R.id.novel_author);
			viewHolder.updateTimeView = (TextView)view.findViewById(R.id.novel_update_time);
			viewHolder.updateCountView = (TextView)view.findViewById(R.id.novel_update_count);
			viewHolder.deleteButton = (Button)view.findViewById(R.id.novel_delete_button);
			viewHolder.updateTimeBg = (ImageView)view.findViewById(R.id.novel_update_time_bg);

			// Shifts the button's hit rect: top and left move in by 10, and right and bottom move
			// out by 30. For example, (0,0,40,40) becomes (10,10,70,70).
			Rect bounds = new Rect();
			viewHolder.deleteButton.getHitRect(bounds);
			bounds.top += 10;
			bounds.left += 10;
			bounds.right += 30;
			bounds.bottom += 30;
			view.setTouchDelegate(new TouchDelegate(bounds, viewHolder.deleteButton));
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (NovelViewHolder)view.getTag();
		}

		// Set before any cover load starts, so CoverApplyRunnable can compare it with the task's
		// novel and ignore a result for a row reused since.
		viewHolder.novel = novel;
		if (novel.hasCover)
		{
			// Cached covers are decoded right here on the UI thread. For uncached ones the row
			// keeps its current image and name visibility until the loader's result is applied.
			if (shelfView.cache.isCoverCached(novel))
			{
				viewHolder.coverView.setImageBitmap(shelfView.cache.loadCover(novel));
				viewHolder.nameView.setVisibility(View.GONE);
				viewHolder.authorView.setVisibility(View.GONE);
			}
			else
			{
				loader.post(new CoverLoadTask(shelfView, novel, viewHolder, defaultCover));
			}
		}
		else
		{
			viewHolder.coverView.setImageBitmap(defaultCover);
			viewHolder.nameView.setText(novel.name);
			viewHolder.authorView.setText(novel.author);
			viewHolder.nameView.setVisibility(View.VISIBLE);
			viewHolder.authorView.setVisibility(View.VISIBLE);
		}

		if (novel.subscribed && novel.newChapterCount > 0)
		{
			// Counts of 10 or more show the "more" text with 9, e.g. 12 new chapters; counts from
			// 1 to 9 show the exact number.
			if(novel.newChapterCount >= 10)
			{
				viewHolder.updateCountView.setText(context.getResources().getString(R.string.novel_update_count_more, 9));
			}
			else
			{
				viewHolder.updateCountView.setText(context.getResources().getString(R.string.novel_update_count, novel.newChapterCount));
			}
			// The time shows only when there is one to show.
			viewHolder.updateTimeView.setVisibility(View.GONE);
			viewHolder.updateTimeBg.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(novel.lastUpdateTime))
			{
				// formatRelativeTime returns null when the time does not parse, and the time then
				// stays hidden.
				String relativeTime = formatRelativeTime(novel.lastUpdateTime);
				if (relativeTime != null)
				{
					viewHolder.updateTimeView.setText(relativeTime);
					viewHolder.updateTimeView.setVisibility(View.VISIBLE);
					viewHolder.updateTimeBg.setVisibility(View.VISIBLE);
				}
			}
			viewHolder.updateCountView.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.updateTimeView.setVisibility(View.GONE);
			viewHolder.updateTimeBg.setVisibility(View.GONE);
			viewHolder.updateCountView.setVisibility(View.GONE);
		}

		// Any editMode other than these two leaves the delete button as the recycled row had it.
		switch (shelfView.editMode)
		{
		case MainShelfView.EDIT_MODE_NONE: // normal mode
			view.clearAnimation();
			viewHolder.deleteButton.setVisibility(View.GONE);
			break;
		case MainShelfView.EDIT_MODE_DELETE: // edit mode
			viewHolder.deleteButton.setVisibility(View.VISIBLE);
			// A new listener is set each time, so it always refers to this row's novel.
			// convertView is null for a row inflated in this call; the listener then records no
			// row view, and RemoveNovelTask refreshes the whole shelf instead of animating.
			viewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, convertView, novel));
			break;
		}
		return view;
	}

	/**
	 * Quits the loader's looper when the adapter is garbage collected; nothing else here stops
	 * that thread.
	 */
	@Override
	protected final void finalize() throws Throwable
	{
		super.finalize();
		loader.quitLooper();
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" time and picks a text by age: under 60 s in seconds, under
	 * 3600 in minutes, under 86400 in hours, under 604800 in days. Older times show month and day
	 * within the current year, the invalid text for year 1970, or else the full date. For example,
	 * 5400 s ago gives 5400/60/60 = 1 hour. Returns null when parsing fails.
	 */
	private String formatRelativeTime(String utcTime)
	{
		long utcTimestamp = 0;
		// The server's times are in UTC; the date shown is the server's, as other pages show it.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try
		{
			utcTimestamp = format.parse(utcTime).getTime();
		}
		catch (ParseException ex)
		{
			return null;
		}
		long now = System.currentTimeMillis();
		// A time in the future gives a negative interval, which lands in the seconds branch, e.g.
		// -30 seconds.
		long intervalInSecond = (now - utcTimestamp)/1000;

		// The Calendar uses the parser's UTC zone, so year, month and day are the UTC date; MONTH
		// counts from 0, hence the +1.
		Calendar calendar = Calendar.getInstance(format.getTimeZone());
		calendar.setTimeInMillis(utcTimestamp);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		calendar.setTimeInMillis(now);
		int currentYear = calendar.get(Calendar.YEAR);

		Resources resources = context.getResources();
		String relativeTime = null;
		if(intervalInSecond < 60)
		{
			relativeTime = resources.getString(R.string.relative_time_second, intervalInSecond);
		}
		else if(intervalInSecond < 3600)
		{
			relativeTime = resources.getString(R.string.relative_time_minute, intervalInSecond/60);
		}
		else if(intervalInSecond < 86400)
		{
			relativeTime = resources.getString(R.string.relative_time_hour, (intervalInSecond/60)/60);
		}
		else if(intervalInSecond < 604800)
		{
			relativeTime = resources.getString(R.string.relative_time_day, ((intervalInSecond/60)/60)/24);
		}
		else if(year == currentYear)
		{
			relativeTime = resources.getString(R.string.relative_time_month, month, day);
		}
		else if(year == 1970)
		{
			relativeTime = resources.getString(R.string.relative_time_invalid);
		}
		else
		{
			relativeTime = resources.getString(R.string.relative_time_year, year, month, day);
		}
		return relativeTime;
	}
}
