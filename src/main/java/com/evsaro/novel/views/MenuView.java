package com.evsaro.novel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.evsaro.novel.AttrIds;

import java.util.Vector;

/**
 * Grid of entries laid out in rows; each entry names its row. Selection is one index into the
 * items vector, -1 meaning none, and rows take up entries in insertion order.
 */
public class MenuView extends View
{
	private MenuSelectListener listener;
	
	private Vector items;
	private Vector rows;
	
	private int selectedIndex;
	private boolean touching;
	
	private Bitmap background;
	private Bitmap selectionBitmap;
	
	private Rect bounds;
	private Rect cellRect;
	private Rect iconRect;
	
	private Paint textPaint;
	private Paint dividerPaint;
	
	private int textHeight;
	
	/** Ctor. */
	public MenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();		
		loadAttributes(attrs);
	}
	
	/** Ctor. */
	public MenuView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		init();		
		loadAttributes(attrs);
	}

	/** Installs the selection listener. */
	public final void setListener(MenuSelectListener listener)
	{
		this.listener = listener;
	}
	
	/** 
	 * Adds a menu item.
	 * @param row 		The index of the row the entry belongs to.
	 * @param id		The entry's identity, reported to the listener when selected.
	 * @param strResId	The string resource of the label.
	 * @param iconResId	The drawable resource of the icon.
	 * @return True if added to the collection.
	 */
	public final boolean addItem(int row, int id, int strResId, int iconResId)
	{
		// A negative row id is rejected and nothing is added. An entry whose id already exists
		// is also refused, so the id is unique across the whole menu.
		boolean added = false;
		if (row >= 0)
		{
			int count = items != null ? items.size() : 0;
			for (int i = 0; i < count; ++i)
			{
				MenuEntry entry = (MenuEntry)items.elementAt(i);
				// Ensure that will not add duplicate entry.
				if (entry.id == id) return added;
			}
			
			// A resource id of 0 or below yields an empty label or a null icon, and the entry is
			// still added.
			String label = strResId > 0 ? getContext().getString(strResId) : ""; 
			Bitmap icon = iconResId > 0 ? BitmapFactory.decodeResource(getResources(), iconResId) : null;
			
			MenuEntry entry = new MenuEntry(this, row, id, label, icon);
			added = items.add(entry);
		}
		return added;
	}
	
	/** Override */
	@Override
	public void setVisibility(int visibility)
	{
		// Hiding the menu drops the selection so it reopens with nothing highlighted.
		if (View.INVISIBLE == visibility || View.GONE == visibility)
		{
			selectedIndex = -1;	
		}
		super.setVisibility(visibility);
	}
	
	/** Override */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		boolean changed = false;
		
		int count = items != null ? items.size() : 0;
		switch (keyCode)
		{
		/// ------------------------------------------------------------------- ///
		case KeyEvent.KEYCODE_DPAD_CENTER:
		/// ------------------------------------------------------------------- ///
			if (listener != null && selectedIndex >= 0)
			{
				MenuEntry entry = (MenuEntry)items.elementAt(selectedIndex);
				listener.onSelected(entry.id);
			}
			handled = true;
			selectedIndex = -1;
			changed = true;
			break;
		
		/// ------------------------------------------------------------------- ///
		case KeyEvent.KEYCODE_DPAD_LEFT:
		/// ------------------------------------------------------------------- ///
			if (selectedIndex >= 0)
			{
				selectedIndex--;
				if (selectedIndex < 0)
				{
					selectedIndex = count - 1;
				}
				handled = true;
				changed = true;
			}
			break;
		
		/// ------------------------------------------------------------------- ///
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		/// ------------------------------------------------------------------- ///
			if (count > 0)
			{
				// Right from -1 lands on 0, and past the last entry it wraps to 0.
				selectedIndex = (selectedIndex + 1) % count;
				handled = true;
				changed = true;
			}
			break;
			
		/// ------------------------------------------------------------------- ///
		case KeyEvent.KEYCODE_DPAD_UP:
		/// ------------------------------------------------------------------- ///
		{
			if (selectedIndex >= 0 && selectedIndex < count)
			{
				MenuEntry entry = (MenuEntry)items.elementAt(selectedIndex);
				// Row 0 has nothing above it, so up is consumed without moving the selection.
				if (entry != null && entry.row > 0)
				{
					int size = rows != null ? rows.size() : 0;
					if (entry.row >= 0 && entry.row < size)
					{
						MenuCell cell = (MenuCell)rows.elementAt(entry.row);
						if (cell != null)
						{
							int previous = selectedIndex;
							// Steps back by the current row's span, not the previous row's, then
							// clamps at 0. With rows of spans 3 and 2, index 4 moves to 2.
							selectedIndex -= cell.span;
							
							if (selectedIndex < 0)
							{
								selectedIndex = 0;							
							}
							if (previous != selectedIndex)
							{
								changed = true;
							}
						}
					}
				}
				handled = true;
			}
			break;
		}
		
		/// ------------------------------------------------------------------- ///
		case KeyEvent.KEYCODE_DPAD_DOWN:
		/// ------------------------------------------------------------------- ///
		{
			if (selectedIndex < 0)
			{
				selectedIndex = 0;
				changed = true;
				handled = true;
			}
			else if (count > 0 && selectedIndex < count)
			{
				MenuEntry entry = (MenuEntry)items.elementAt(selectedIndex);
				// Down from the last row is consumed without moving; rows must already be built
				// by onMeasure or this dereferences null.
				if (entry != null && entry.row < (rows.size() - 1))
				{
					MenuCell cell = (MenuCell)rows.elementAt(entry.row);
					if (cell != null)
					{
						int previous = selectedIndex;
						// Steps forward by the current row's span and clamps at count - 1. With
						// spans 2 and 3, index 1 moves to 3.
						selectedIndex += cell.span;
						if (selectedIndex >= count)
						{
							selectedIndex = count - 1;
						}
						if (previous != selectedIndex)
						{
							changed = true;
						}
					}
				}
				handled = true;
			}
			break;
		}
		
		/// --------------------------------------------
		/// default
		/// ------------------------------------
		default:
			handled = false;
			break;
		}
		
		if (handled)
		{
			// Demands update our view
			if (changed)
			{
				invalidate();
			}
		}
		else 
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/** Override */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean handled = false;
		switch (event.getAction())
		{
		/// ------------------------------------------------------------------- ///
		case MotionEvent.ACTION_DOWN:
		/// ------------------------------------------------------------------- ///
		{
			// First, determine whether the (x, y) in the bounding rectangle.
			int x = (int)event.getX();
			int y = (int)event.getY();
			// getX/getY are view-local, so the bounds are 0 to the view's width and height.
			if (!(x < 0 || x > getWidth() || y < 0 || y > getHeight()))
			{
				int size = rows.size();
				if (size > 0)
				{
					touching = true;
			
					// Rows are treated as equal height here, which matches onDraw's split of the
					// height. If the view has fewer pixels than rows this is 0 and the division
					// below throws.
					int cellHeight = getHeight() / size;
					
					int cellX = (int)event.getX();
					int cellY = ((int)event.getY()) / cellHeight;		// The row that was touched.
					if (cellY >= size)
					{
						cellY = size - 1;
					}

					int selectIndex = 0;	// The first selection in this row.
					// Sums the spans of all rows above the touched one to get the index of that
					// row's first entry. This assumes items are stored row by row in order.
					for (int i = 0; i < cellY; ++i)
					{
						MenuCell cell = (MenuCell)rows.elementAt(i);
						selectIndex += cell.span;
					}
					MenuCell cell = (MenuCell)rows.elementAt(cellY);
					// cell.entryWidth is the column width from onMeasure. A touch past the last column
					// is clamped into it.
					int offset = cellX / cell.entryWidth;
					if (offset >= cell.span)
					{
						offset = cell.span - 1;
					}
					selectIndex += offset;
					
					selectedIndex = selectIndex;
					invalidate();
					handled = true;
				}
			}
			break;
		}
		
		/// ------------------------------------------------------------------- ///
		case MotionEvent.ACTION_MOVE:
		/// ------------------------------------------------------------------- ///
			handled = true;
			break;
			
		/// ------------------------------------------------------------------- ///
		case MotionEvent.ACTION_CANCEL:
		/// ------------------------------------------------------------------- ///
			handled = true;
			break;
		
		/// ------------------------------------------------------------------- ///
		case MotionEvent.ACTION_UP:
		/// ------------------------------------------------------------------- ///
			if (touching)
			{
				touching = false;
				if (listener != null && selectedIndex >= 0)
				{
					MenuEntry entry = (MenuEntry)items.elementAt(selectedIndex);
					listener.onSelected(entry.id);
				}
				selectedIndex = -1;
				invalidate();
			}
			break;
		
		/// ------------------------------------------------------------------- ///
		default:
		/// ------------------------------------------------------------------- ///
			handled = super.onTouchEvent(event);
			break;
		}
		return handled;
	}

	/** Override */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		/// ------------------------------------------------------------ ///
		/// First compute the matrix of the entries in all rows.
		/// ------------------------------------------------------------ ///
		if (rows != null)
		{
			// Rows are rebuilt from the items on every measure, so items added later appear after
			// the next layout pass.
			rows.clear();
		}
		int count = items.size();
		for (int i = 0; i < count; ++i)
		{
			MenuEntry entry = (MenuEntry)items.elementAt(i);
			
			int row = entry.row;
			int iconHeight = entry.icon != null ? entry.icon.getHeight() : 0;
			
			if (rows == null)
				rows = new Vector();
			
			boolean skip = false;			
			int knownRows = rows.size();
			for (int j = 0; j < knownRows; ++j)
			{
				MenuCell cell = (MenuCell)rows.elementAt(j);
				// For a known row, the entry widens the span, and cell.iconHeight keeps the tallest
				// icon height in that row.
				if (cell.index == row)
				{
					cell.span++;
					if (iconHeight >= cell.iconHeight)
					{
						cell.iconHeight = iconHeight;
					}
					skip = true;
					break;
				}
			}
			
			if (skip) continue;
			
			MenuCell cell = new MenuCell(this, row);
			cell.iconHeight = iconHeight;
			// Inserting at row requires row ids to be contiguous from 0 and first met in
			// ascending order. Otherwise this throws or puts rows out of place.
			rows.insertElementAt(cell, row);
		}
		
		/// -------------------------------------------------- ///
		/// Compute the positions of all entries.
		int rowCount = rows != null ? rows.size() : 0;
		if (rowCount > 0)
		{
			for (int i = 0; i < rowCount; ++i)
			{
				MenuCell cell = (MenuCell)rows.elementAt(i);
				if (cell.span > 0)
				{
					// Each entry in a row gets an equal share of the width, for example 480 / 3 =
					// 160 px.
					cell.entryWidth = viewWidth / cell.span;
				}
			}
		}
		
		/// ----------------------------------------------------------- ///
		/// Now make sure of the height.
		int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		// With no rows, the height comes from the background alone. Otherwise each row adds the
		// text height, its tallest icon and a half-text margin. With textHeight 24 and icons 48,
		// two rows give 12 + 2 × (24 + 48 + 12) = 180.
		if (rowCount <= 0 && background != null)
		{
			viewHeight = background.getHeight();
		}
		else 
		{
			// The top and bottom have margins.
			int topHeight = textHeight >> 1;
			int btmHeight  = topHeight;
			
			viewHeight = topHeight;
			for (int i = 0; i < rowCount; ++i)
			{
				MenuCell cell = (MenuCell)rows.elementAt(i);
				viewHeight += textHeight + cell.iconHeight;
				viewHeight += btmHeight;
			}
		}
		
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	/** Override */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		int rowCount = rows != null ? rows.size() : 0;
		if (rowCount > 0)
		{
			int viewWidth = getWidth();
			int viewHeight = getHeight();
			
			bounds.top = 0;
			bounds.left = 0;
			bounds.right = viewWidth;
			bounds.bottom = viewHeight;
			
			if (background != null)
			{
				canvas.drawBitmap(background, null, bounds, null);
			}
			
			// Rows are drawn with equal height from the actual view height, regardless of the
			// per-row heights used in measuring.
			int y = viewHeight / rowCount;
			for (int i = 0; i < rowCount; ++i)
			{
				MenuCell cell = (MenuCell)rows.elementAt(i);
				bounds.bottom = bounds.top + y;
				
				Rect area = bounds;				// The unit area.
				
				if (cell != null)
				{
					int sz = items.size();
					// Collects the item indexes of this row so the selection, which is an item
					// index, can be matched per cell.
					int[] matches = new int[cell.span];
					int n = 0;
					for (int m = 0; m < sz; ++m)
					{
						MenuEntry entry = (MenuEntry)items.elementAt(m);
						if (entry.row == cell.index)
						{
							matches[n++] = m;
						}
					}
					
					/// ------------------------------------------------------ ///
					/// Draw the horizontal areas.
					/// ------------------------------------------------------ ///
					int h = area.bottom - area.top;
					
					cellRect.left = area.left;
					cellRect.right = cellRect.left + cell.entryWidth;
					cellRect.top = area.top;
					cellRect.bottom = cellRect.top + h;
					
					for (int m = 0; m < cell.span; ++m)
					{
						if (m > 0)	// Demands draw the divider line.
						{
							canvas.drawLine(cellRect.left, cellRect.top, cellRect.left, cellRect.bottom, dividerPaint);
						}
						
						int index = matches[m];
						MenuEntry entry = (MenuEntry)items.elementAt(index);
						Rect r = cellRect;
						boolean selected = (selectedIndex == index);
						
						/// ---------------------------------------------
						/// Render the entry now.
						
						if (entry != null)
						{
							if (selected && selectionBitmap != null)
							{
								canvas.drawBitmap(selectionBitmap, null, r, null);
							}
							
							if (entry.icon != null)
							{
								int w = Math.min(entry.icon.getWidth(), (r.right - r.left));
								int ih = Math.min(entry.icon.getHeight(), (r.bottom - r.top));
								
								/// -----------------------------------------------------------------
								/// Leaves room for the label below the icon.
								int left = r.left + (((r.right - r.left) - w) >> 1);
								// Centres the icon and label block vertically inside the cell; top
								// is relative to the cell and is clamped at 0.
								int top = (((r.bottom - r.top) - ih) - textHeight) >> 1;
								if (top < 0) top = 0;
								
								iconRect.left = left;
								iconRect.right = left + w;
								iconRect.top = r.top + top;
								iconRect.bottom = iconRect.top + ih;
								
								canvas.drawBitmap(entry.icon, null, iconRect, null);
								
								/// ----------------------------------------------------------------
								/// Render the entry's label
								
								// Do nothing while the paint is null or the label is empty.
								if (textPaint != null 
									&& entry.label != null 
									&& entry.label.length() > 0)
								{
									// The label is only drawn when an icon exists. It is centred
									// horizontally, since textPaint aligns to the centre.
									iconRect.top = iconRect.bottom + ((r.bottom - iconRect.bottom) >> 1);
									iconRect.bottom = r.bottom;
									iconRect.right = r.right;
									iconRect.left = r.left + ((r.right - r.left) >> 1);
									
									Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
									canvas.drawText(entry.label, iconRect.left, iconRect.top + metrics.descent, textPaint);
								}
							}
						}
						
						cellRect.left += cell.entryWidth;
						cellRect.right += cell.entryWidth;
					}
				}
				
				/// ------------------------------------------------------ ///
				/// Draw the divider line.
				if (dividerPaint != null && i > 0)
				{
					canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, dividerPaint);
				}
				
				bounds.top += y;
			}
		}
	}
	
	/** Load the instances from the specific attribute set. */
	private void loadAttributes(AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray attributes = 
				getContext().obtainStyledAttributes(attrs, AttrIds.menuViewAttrs);
			if (attributes != null)
			{
				// The attribute indexes follow the order of AttrIds.menuViewAttrs. A missing
				// colour keeps the defaults that init() sets.
				int backgroundRes = attributes.getResourceId(0, 0);
				int selectionRes = attributes.getResourceId(1, 0);
				
				int textColor = attributes.getColor(4, 0xFFFFFFFF);
				int dividerColor = attributes.getColor(3, 0xFF888888);
				
				if (backgroundRes > 0)
				{
					background = BitmapFactory.decodeResource(getResources(), backgroundRes);
				}
				if (selectionRes > 0)
				{
					selectionBitmap = BitmapFactory.decodeResource(getResources(), selectionRes);
				}
				
				if (textPaint != null)
				{
					textPaint.setColor(textColor);	
				}
				if (dividerPaint != null)
				{
					dividerPaint.setColor(dividerColor);
				}
			}
		}
	}
	
	/** Initializes intermediate. */
	private void init()
	{
		listener = null;
		
		// items is never null after this. rows stays null until the first measure.
		items = new Vector();			// Not null all time. 
		rows = null;
		selectedIndex = -1;
		
		touching = false;
		
		background = null;
		selectionBitmap = null;
		
		bounds = new Rect(0, 0, 0, 0);
		cellRect = new Rect(0, 0, 0, 0);
		iconRect = new Rect(0, 0, 0, 0);
		
		/// -----------------------------------------------------------------------
		/// Initializes the paint that renders the string on the icon's bottom side.
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xFFFFFFFF);
		float scale = getContext().getResources().getDisplayMetrics().density;
		textPaint.setTextSize(scale * 18);
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Full line height of the 18dp label, which is used for row margins and label placement.
		textHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		
		dividerPaint = new Paint();
		dividerPaint.setColor(0xFF888888);
		
		/// ---------------------------------------------------------------------------------------
		/// Sets focusable to true so that we can be changed.
		setFocusable(true);
	}
}
