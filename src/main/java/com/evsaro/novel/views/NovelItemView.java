/*
 * Draws one novel tile: a cover bitmap, an update badge with the novel's new-chapter count when
 * that count is above zero, then the novel's name and author as text. The default cover and the
 * badge are decoded once and shared by every instance through static fields, and onMeasure sizes
 * the view from those shared bitmaps alone, so the measured size does not depend on the bound
 * novel or its own cover.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;

public class NovelItemView extends View
{
	private static Bitmap defaultCover;
	
	private static Bitmap updateBadge;
	
	private static boolean resourcesLoaded = false;
	
	private static final Object lock = new Object();
		
	/// ------------------------------------------------------
	/// Represents this view bound to the follow novel.
		
	private Novel novel;
	
	private Bitmap cover;
	
	/// ------------------------------------------------------
	
	private NovelCacheManager cache;
	
	/// ------------------------------------------------------
	
	private Paint paint;
	
	/** Ctor.*/
	public NovelItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// The lock and the flag let only the first constructor decode the two shared bitmaps;
		// every later instance reuses them.
		synchronized (lock)
		{
			if (!resourcesLoaded)
			{
				defaultCover = BitmapFactory.decodeResource(getResources(), R.drawable.default_novel_cover);
				updateBadge = BitmapFactory.decodeResource(getResources(), R.drawable.novel_update_count_bg);
			
				resourcesLoaded = true;
			}
		}
	
		cache = NovelCacheManager.getInstance(getContext());

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
		paint.setColor(0xFF000000);
		paint.setTextSize(20);
	}

	/**
	 * Override 
	 * 
	 * Draws the cover, the update badge with its count, the name and the author.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	
		if (novel != null)
		{
			int top = 0, left = 0;
			int coverHeight = 0;
			
			Bitmap bitmap = null;
			if (defaultCover != null)
			{
				bitmap = defaultCover;
				// coverHeight is always taken from the default cover, even when a novel's own
				// cover replaces it below, so the badge is placed under the default cover's
				// height.
				coverHeight = bitmap.getHeight();
			}
			
			if (cover != null)
			{
				bitmap = cover;
			}
			
			if (bitmap != null)
			{
				canvas.drawBitmap(bitmap, left, top, paint);
			}
			
			/// ---------------------------------------------
			/// Below the cover, draw the update count bg;
			if (novel.newChapterCount > 0 && updateBadge != null)
			{
				// With a default cover 200 px tall, the badge is drawn at y 200 and the count text
				// at baseline 230, x 70.
				canvas.drawBitmap(updateBadge, left, coverHeight, paint);
				
				/// ----------------------------------------------
				/// And draws the number on the ribbon.
				top = coverHeight + 30;
				left = 50 + 20;
				canvas.drawText(novel.newChapterCount + "更", left, top, paint);
			}
			
			/// ----------------------------------------------------
			/// Draws the name of novel.
			if (!TextUtils.isEmpty(novel.name))
			{
				// The name and author baselines are fixed at 50 and 100 from the top and do not
				// move with the cover or badge.
				canvas.drawText(novel.name, 0, 50, paint);
			}

			if (!TextUtils.isEmpty(novel.author))
			{
				canvas.drawText(novel.author, 0, 100, paint);
			}
		}
	}

	/** Override */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		int width = specSize;
		// EXACTLY takes the spec width; AT_MOST takes the smaller of the cover width and the spec,
		// so a 120 px cover in a 100 px limit gives 100; UNSPECIFIED takes the cover width, or 0
		// with no default cover.
		if (specMode != MeasureSpec.EXACTLY)
		{
			int coverWidth = 0;
			if (defaultCover != null)
			{
				coverWidth += defaultCover.getWidth();
			}
			if (specMode == MeasureSpec.AT_MOST)
			{
				width = Math.min(coverWidth, specSize);
			}
			else
			{
				width = coverWidth;
			}
		}
		
		specMode = MeasureSpec.getMode(heightMeasureSpec);
		specSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int height = 0;
		// Outside EXACTLY the height is the cover plus the badge, counted even when there are no
		// new chapters; 160 plus 40 under an AT_MOST of 180 gives 180.
		if (specMode == MeasureSpec.EXACTLY)
		{
			height = specSize;
		}
		else 
		{
			if (defaultCover != null)
			{
				height += defaultCover.getHeight();
			}
			
			if (updateBadge != null)
			{
				height += updateBadge.getHeight();
			}
			
			if (specMode == MeasureSpec.AT_MOST)
			{
				height = Math.min(height, specSize);
			}
		}
		setMeasuredDimension(width, height);
	}

}
