/*
 * A custom-drawn tab bar. Each tab is a TabState holding icons, drawn over a shared background
 * with a per-tab state bitmap, an optional title and an optional footer indicator under the
 * selected tab. onMeasure sizes the bar from the background bitmap and splits the width into equal
 * slots, or in autoWidth mode lays the tabs out centered at their selected icons' widths; tabAt
 * maps a touch x back to a tab using the same layout. onTouchEvent presses a tab on down through
 * updateTabState, and on release selects it and reports it to the TabSelectListener. setBitmaps
 * and the mode setters request neither layout nor redraw, so they take effect at the next measure
 * or draw.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.evsaro.util.Logger;

import java.util.Vector;

public class TabView extends View {

	/*
	 * Data fields
	 */
	private Bitmap backgroundBitmap;

	private Bitmap selectedBitmap;

	private Bitmap normalBitmap;

	private Bitmap focusedBitmap;

	private Bitmap footerBitmap;

	/**
	 * TabState entries in display order; stays null until the first successful addTab.
	 */
	private Vector tabs;

	/**
	 * Index of the highlighted tab, 0 at start and -1 after a tap when keepSelection is false.
	 */
	private int selectedIndex;

	/**
	 * Tab held down in the current gesture, or -1; while set, that tab is drawn with
	 * focusedBitmap.
	 */
	private int pressedIndex;

	/**
	 * Equal slot width, the view width divided by the tab count; 0 until measured with tabs, and
	 * touches are ignored while it is 0.
	 */
	private int tabWidth;

	/**
	 * Left margin that centers the tabs in autoWidth mode; 0 otherwise.
	 */
	private int horizontalOffset;

	/**
	 * When above 1, icons are drawn lower by their height divided by this; setImageSegments sets
	 * it to 8.
	 */
	private int imageSegments;

	/**
	 * Extra downward shift of the title text, one and a half times the font descent.
	 */
	private int textBaseline;

	/**
	 * Pixels left undrawn at the bottom of the view; setBitmaps resets it to 0.
	 */
	private int bottomOffset;

	/**
	 * Gap between the bottom of the tab bitmaps and the footer indicator: the background height
	 * minus the taller of the selected and normal bitmaps, never below 0.
	 */
	private int indicatorOffset;

	private boolean pressed;

	/**
	 * When false, the selection is cleared after each completed tap; init sets it to true.
	 */
	private boolean keepSelection;

	/**
	 * Set by the first up or cancel, so a second end event for the same gesture is ignored.
	 */
	private boolean touchFinished;

	/**
	 * When set, each tab is as wide as its selected icon instead of an equal share of the width.
	 */
	private boolean autoWidth;

	private TabSelectListener tabSelectedListener;

	private Paint textPaint;

	private int normalTextColor;

	private int selectedTextColor;

	/**
	 * Title anchor inside a tab: x is half the slot width, plus the centering offset in autoWidth
	 * mode, and y is half the tab bitmap height.
	 */
	private Point textCenter;

	private Rect boundsRect;

	/**
	 * Reused across draws; created at the first draw that has tabs.
	 */
	private Rect tabRect;

	private Rect drawRect;

	private Context context;

	/*
	 * Methods
	 */
	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public final void setOnTabSelectedListener(TabSelectListener listener) {
		this.tabSelectedListener = listener;
	}

	/**
	 * Both the selected and the normal icon are required; otherwise nothing is added and false is
	 * returned.
	 */
	public final boolean addTab(Bitmap selectedIcon, Bitmap normalIcon,
			Bitmap focusedIcon) {
		boolean result = false;
		if (selectedIcon != null && normalIcon != null) {
			TabState state = new TabState(this);
			state.setBitmaps(selectedIcon, normalIcon, focusedIcon);
			if (tabs == null) {
				// Created lazily, so a bar with no tabs keeps tabs null.
				tabs = new Vector();
			}
			result = tabs.add(state);
			invalidate();
		}
		return result;
	}

	public final void setSelectedIndex(int index) {
		int size = tabs == null ? 0 : tabs.size();
		// Out-of-range indexes are ignored, as is any index when there are no tabs.
		if (index >= 0 && index < size) {
			selectedIndex = index;
			invalidate();
		}
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final int getTabCount() {
		return tabs == null ? 0 : tabs.size();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		boolean valid = false;
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchFinished = false;
			pressed = true;
			int x = (int) event.getX();
			// Before the first measure tabWidth is 0, so no tab can be hit.
			int tabIndex = tabWidth > 0 ? tabAt(x) : -1;
			// updateTabState returns false for -1, so a touch outside every tab changes nothing,
			// yet the event is still consumed.
			valid = updateTabState(tabIndex, true);
			if (valid) {
				pressedIndex = tabIndex;
				selectedIndex = tabIndex;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (!touchFinished) {
				touchFinished = true;
				if (pressed && tabWidth > 0) {
					x = (int) event.getX();
					int y = (int) event.getY();
					boolean inside = tabAt(x) >= 0;
					Logger.debug("Offset X = " + x + ", Offset Y = " + y
							+ ", inside =" + inside);
					tabIndex = tabAt(x);
					// A release outside the tabs, or on a different tab than the one pressed,
					// clears the press. Inside, the tab under the finger is still selected and
					// reported.
					if (!inside || pressedIndex >= 0 && pressedIndex != tabIndex) {
						valid = updateTabState(pressedIndex, false);
						pressedIndex = -1;
						pressed = false;
						if (inside) {
							selectedIndex = tabIndex;
							if (tabSelectedListener != null) {
								tabSelectedListener.onTabSelected(this,
										selectedIndex);
							}
						}
						invalidate();
					} else {
						// Release on the tab that was pressed: it leaves the pressed state, is
						// selected and reported, then cleared again when keepSelection is false;
						// if updateTabState refuses, the event is reported as not handled.
						valid = updateTabState(tabIndex, false);
						if (valid) {
							selectedIndex = tabIndex;
							pressedIndex = -1;
							if (tabSelectedListener != null) {
								tabSelectedListener.onTabSelected(this,
										selectedIndex);
							}
							pressed = false;
							if (!keepSelection) {
								selectedIndex = -1;
							}
							invalidate();
						} else {
							result = false;
						}
					}
				} else {
					// Reached when no press is in progress or the bar has not been measured.
					result = false;
				}
			} else {
				result = false;
			}
			break;
		// Moves are consumed with no effect; the tab is decided only at down and at release.
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			// Any other action goes to View's default handling.
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = 0;
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The height comes from the background bitmap when one is set, otherwise from the spec,
		// plus the footer height.
		if (backgroundBitmap != null) {
			height = backgroundBitmap.getHeight();
		}
		if (footerBitmap != null) {
			height += footerBitmap.getHeight();
		}

		width = MeasureSpec.getSize(widthMeasureSpec);
		int tabCount = getTabCount();
		if (tabCount > 0) {
			// For example, 480 pixels and 4 tabs give 120-pixel slots; any remainder is left
			// unused.
			tabWidth = width / tabCount;
			textCenter.x = (tabWidth >> 1);
			// Text is centered on the tab bitmap's height, falling back to the background's.
			Bitmap tabBitmap = selectedBitmap != null ? selectedBitmap : normalBitmap;
			if (tabBitmap != null) {
				textCenter.y = tabBitmap.getHeight() >> 1;
			} else if (backgroundBitmap != null) {
				textCenter.y = backgroundBitmap.getHeight() >> 1;
			}

			int bitmapsCount = tabs != null ? tabs.size() : 0;
			// In autoWidth mode each tab is as wide as its selected icon, and the group is centered.
			// For example, width 480 with icons totaling 400 gives an offset of 40.
			if (autoWidth && bitmapsCount > 0) {
				int actualWidth = 0;
				TabState state = null;
				for (int idx = 0; idx < bitmapsCount; ++idx) {
					state = (TabState) tabs.elementAt(idx);
					actualWidth += state.selectedIcon.getWidth();
				}
				// If the icons are wider than the view, the offset is 0 and the last tabs extend
				// past the right edge.
				horizontalOffset = width > actualWidth ? (width - actualWidth) >> 1
						: 0;
				textCenter.x += horizontalOffset;
			}
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// The bottom bottomOffset pixels are left undrawn.
		int height = getHeight() - bottomOffset;
		if (boundsRect != null) {
			boundsRect.top = 0;
			boundsRect.left = 0;
			boundsRect.right = width;
			boundsRect.bottom = height;

			if (backgroundBitmap != null) {
				canvas.drawBitmap(backgroundBitmap, null, boundsRect, null);
			}

			int tabCount = getTabCount();
			if (tabCount > 0) {

				if (tabRect == null) {
					// Tab bitmaps stop indicatorOffset above the bottom, leaving room for the
					// footer indicator.
					tabRect = new Rect(boundsRect.left, boundsRect.top,
							boundsRect.left + tabWidth, boundsRect.bottom
									- indicatorOffset);
				} else {
					tabRect.left = boundsRect.left;
					tabRect.top = boundsRect.top;
					tabRect.right = boundsRect.left + tabWidth;
					tabRect.bottom = boundsRect.bottom - indicatorOffset;
				}
				// A local copy lets autoWidth change the width per tab without touching the field
				// that tabAt and the footer use.
				int tabWidth = this.tabWidth;
				int tabLeft = boundsRect.left + horizontalOffset;
				TabState state = null;
				for (int idx = 0; idx < tabCount; ++idx) {
					if (autoWidth) {

						state = (TabState) tabs.elementAt(idx);
						tabWidth = state.selectedIcon.getWidth();
					}
					// Each tab starts where the one before it ends.
					tabRect.left = tabLeft;
					tabRect.right = tabRect.left + tabWidth;
					tabLeft = tabRect.right;
					Rect rect = tabRect;

					boolean selected = idx == selectedIndex;
					boolean pressed = pressedIndex >= 0 && pressedIndex == idx;

					Bitmap bg = pressed ? focusedBitmap
							: selected ? selectedBitmap : normalBitmap;
					if (bg != null) {
						int dw = bg.getWidth();
						// A bitmap narrower than the slot is centered in it, so a 100-pixel bitmap
						// in a 120-pixel slot gets 10 pixels on each side, while a wider one is
						// scaled into the slot. tabLeft was saved first, so narrowing the rect
						// does not shift the next tab.
						int horz = rect.right - rect.left - dw;

						if (horz > 0) {
							rect.left += horz >> 1;
							rect.right -= horz >> 1;
						}

						canvas.drawBitmap(bg, null, rect, null);
					}
					state = (TabState) tabs.elementAt(idx);

					if (state != null) {
						String title = null;
						Bitmap icon = state.getBitmap(selected);
						if (icon != null) {
							int dw = icon.getWidth();
							int dh = icon.getHeight();
							int dy = 0;
							// With 8 segments, a 64-pixel-high icon is drawn 8 pixels below
							// center.
							if (imageSegments > 1) {
								dy = dh / imageSegments;
							}
							if (drawRect == null) {
								drawRect = new Rect();
							}
							// The icon is centered in the rect at its own size.
							drawRect.left = rect.left
									+ ((rect.width() - dw) >> 1);
							drawRect.top = rect.top
									+ ((rect.height() - dh) >> 1) + dy;
							drawRect.right = drawRect.left + dw;
							drawRect.bottom = drawRect.top + dh;
							canvas.drawBitmap(icon, null, drawRect, null);
						}

						if (textPaint != null) {
							title = state.getTitle();
							if (title != null && title.length() > 0) {
								// Pressed or selected titles use the selected color.
								textPaint.setColor(selected || pressed ? selectedTextColor
										: normalTextColor);
								canvas.drawText(title, rect.left + textCenter.x,
										rect.top + textCenter.y + textBaseline,
										textPaint);
							}
						}
					}

				}
				if (footerBitmap != null) {
					// The footer is placed by equal slots from selectedIndex, in the band just
					// below the background area and as tall as the footer bitmap. A footer
					// narrower than the slot is centered in it, and a wider one is scaled to the
					// slot width.
					tabRect.left = boundsRect.left + selectedIndex * this.tabWidth;
					tabRect.right = tabRect.left + this.tabWidth;
					tabRect.bottom += indicatorOffset;
					tabRect.top = tabRect.bottom;
					tabRect.bottom += footerBitmap.getHeight();

					int fdw = footerBitmap.getWidth();
					int horz = (tabRect.width() - fdw) >> 1;
					if (horz < 0) {
						horz = 0;
					}
					tabRect.left += horz;
					tabRect.right -= horz;
					canvas.drawBitmap(footerBitmap, null, tabRect, null);
				}
			}
		}
	}

	public final void setBitmaps(int backgroundResId, int selectedResId,
			int focusedId) {
		Resources res = getResources();
		backgroundBitmap = BitmapFactory.decodeResource(res, backgroundResId);
		// A resource id of 0 or less keeps the previous selected or focused bitmap.
		if (selectedResId > 0) {
			selectedBitmap = BitmapFactory.decodeResource(res, selectedResId);
		}
		if (focusedId > 0) {
			focusedBitmap = BitmapFactory.decodeResource(res, focusedId);
		}
		if (selectedBitmap != null && normalBitmap != null) {
			// For example, a 60-pixel background with 48-pixel tab bitmaps leaves a 12-pixel gap
			// for the indicator.
			indicatorOffset = backgroundBitmap.getHeight()
					- Math.max(selectedBitmap.getHeight(),
							normalBitmap.getHeight());
			if (indicatorOffset < 0) {
				indicatorOffset = 0;
			}
		}
		// The footer is dropped here, so no indicator is drawn afterwards.
		footerBitmap = null;
		bottomOffset = 0;
	}

	public final void setSelectedTextColor(int selectedColor) {
		selectedTextColor = selectedColor;
		// The normal color is reset to black on each call.
		normalTextColor = Color.BLACK;
	}

	public final void enableAutoWidth() {
		autoWidth = true;
	}

	public final void setImageSegments() {
		imageSegments = 8;
	}

	/**
	 * The tab under x: equal slots from 0, or in autoWidth mode the centred icons; -1 for none.
	 */
	private int tabAt(int x) {
		int left = horizontalOffset;
		// The loop stops once x is left of the current edge, so x before horizontalOffset returns
		// -1. With 120-pixel slots and no offset, x = 250 passes edges 120 and 240 and lands in
		// tab 2.
		for (int idx = 0; x >= left && idx < getTabCount(); ++idx) {
			left += autoWidth ? ((TabState) tabs.elementAt(idx)).selectedIcon.getWidth() : tabWidth;
			if (x < left) {
				return idx;
			}
		}
		return -1;
	}

	private boolean updateTabState(int index, boolean pressed) {
		boolean result = false;
		Object item = null;
		TabState state = null;
		int size = tabs == null ? 0 : tabs.size();
		if (index >= 0 && index < size) {
			item = tabs.elementAt(index);
			if (item == null) {
				return false;
			}
			state = (TabState) item;
			int curState = state.getState();
			// A tab whose getState returns 1 is left unchanged and false is returned; otherwise it
			// is pressed or restored and true is returned. An index with no tab also gives false.
			result = 1 != curState;
			if (result) {
				if (pressed) {
					state.pressState();
				} else {
					state.restoreState();
				}
			}
		}

		return result;
	}

	private void init(Context context) {
		this.context = context;
		backgroundBitmap = selectedBitmap = normalBitmap = focusedBitmap = footerBitmap = null;
		tabs = null;
		selectedIndex = 0;
		pressedIndex = -1;
		pressed = false;
		tabWidth = 0;
		horizontalOffset = 0;
		imageSegments = 0;
		bottomOffset = 0;
		indicatorOffset = 0;
		tabSelectedListener = null;
		keepSelection = true;
		autoWidth = false;

		normalTextColor = Color.BLACK;
		selectedTextColor = Color.WHITE;
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// 18 pixels per density unit, for example 36 pixels at density 2.
		textPaint.setTextSize(18 * dm.density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textCenter = new Point(0, 0);
		boundsRect = new Rect(0, 0, 0, 0);
		tabRect = null;
		drawRect = null;

		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		// For example, a descent of 6 gives a baseline shift of 9.
		textBaseline = fontMetrics.descent + (fontMetrics.descent >> 1);

		setFocusable(true);
	}

}
