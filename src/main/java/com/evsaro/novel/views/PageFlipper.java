/*
 * Renders one page of a book and animates turning to the next or previous page by compositing two
 * view-sized off-screen bitmaps: one holds the current page and the other holds the flip target.
 * Taps, drags and volume keys pick a direction; flipToNext or flipToPrevious then draws the target
 * page, or the first or last page of the neighbouring cached chapter, into the second bitmap. A
 * Scroller then moves flipPoint over 300 ms, and each onDraw reads flipPoint to draw the plain
 * page, a sliding pair, a corner curl or a vertical fold. When the scroll ends, computeScroll
 * makes the target pager current. Chapters are cached as TextPager objects in an ordered Vector of
 * at most 40 entries, where neighbouring entries are treated as neighbouring chapters.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.stats.StatsCounters;
import com.evsaro.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
* 翻页画布，用于显示当前页
*/
public class PageFlipper extends View {  	
	
	/** 触摸事件转发监听 */
	private OnTouchListener touchListener;
	/** 点击区域监听 */
	private AnimationListener flipListener;
	/** 页面切换回调 */
	private ReaderCallback pageCallback;
	
	/** 当前翻页canvas */
	private Canvas currentCanvas;
	/** 下一页翻页canvas */
	private Canvas nextCanvas;
	
	/**
	 * Page number of currentUnit that was last drawn into currentCanvas; syncPagerCanvas returns
	 * the pager to this page before redrawing it.
	 */
	private int savedIndex;
	/** 标记当前翻页状态 */
	private int flipState;
	/**
	 * Stored by setPageOffset, which also redraws the current page.
	 */
	int pageOffset;
	/**
	 * Created on first use by getFlipHelper and then reused for the life of the view.
	 */
	private FlipperAccessor flipHelper;
	/** 翻页状态监听 */
	private PageTurnListener flipCallback;
	
	/**
	 * Left and right x of the folded strip in the fold drawings; createBitmaps resets both to
	 * viewWidth.
	 */
	private int foldStartX;
	private int foldEndX;
	/**
	 * Applied to a pager each time it becomes current or becomes the flip target, so cached pagers
	 * pick up size changes when shown.
	 */
	private float textSize;
	
	/** 翻页动画是否在进行 */
	private boolean scrolling = false;
	/** 无内容时绘制的提示文字 */
	private String pageText = "";
	
	/** 触屏开始点 */
	private  PointF touchPoint = new PointF();
	/** 翻页效果点 */
	private  PointF flipPoint = new PointF();
	
	/** 标记当前翻页方向 true：下一页 false：上一页*/
	private boolean flipRight = true;
	/** 是否没有进行中的翻页 */
	private boolean settled = true;
	/** 翻页模式 0表示无动画，1表示平移，2表示卷页 */
	private int flipMode = 2;
	
	/** 卷页触点 */
	private PointF curlPoint = new PointF();
	/** 翻页路径 */
	private Path curlPath = new Path();
	/** 翻页画布宽 */
	private int viewWidth = 0;
	/** 翻页画布高 */
	private int viewHeight = 0;
	
	/**
	 * Both bitmaps match the view size and are drawn into only through currentCanvas and
	 * nextCanvas; either can be null after a failed allocation or clearBitmaps.
	 */
	private Bitmap currentBitmap = null;
	private Bitmap nextBitmap = null;
	
	/**
	 * Drawn, tinted by colorFilter, on the back of a page curled from a corner; skinPatch is set
	 * instead when the bitmap carries nine-patch data.
	 */
	Bitmap skinBitmap = null;
	NinePatch skinPatch = null;
	/** 翻页画布左边距 */
	float paddingLeft = 0;
	/** 翻页画布上边距 */
	float paddingTop = 0;
	/** 翻页画布右边距 */
	float paddingRight = 0;
	/** 翻页画布下边距  */
	float paddingBottom = 0;
	/** 取值0～100 */
	private int shadowAlpha = 100;
	
	/** 主动要求重画页面 */
	private boolean needsRedraw = false;
	
	/**
	 * preloadPage and registerPager ignore pagers whose key differs from this one.
	 */
	private String bookKey = "";
	
	/** 最近一次请求显示的页面 */
	private PageInfo pendingLoad = null;

	boolean headerShown = true;
	/**
	 * Set once updateBattery has supplied a level.
	 */
	boolean batteryKnown = false;
	/** 电量百分比 */
	private int batteryLevel = 100;
	private boolean keyFlipEnabled = true;
	/**
	 * True from the first move of a drag until the finger lifts; updateDrag picks the flip
	 * direction only on the false-to-true change.
	 */
	boolean dragging = false;
	/**
	 * Running sum of drag offsets; set back to 0 when the drag ends.
	 */
	private float dragOffset = 0;
	int skinId = 1;
	
	/**
	 * Starts as opaque white and is replaced in the constructor by the matrix-mixed colour.
	 */
	private int shadowColor = 0xffffffff;
	private Paint paint = new Paint();
	/**
	 * Scales each colour channel and alpha by one half and adds 100 to each colour channel;
	 * colorFilter applies it to the page back side and the mirrored strips.
	 */
	private ColorMatrix colorMatrix;
	private int defaultShadowColor;

	private ColorFilter colorFilter;

	/**
	 * Reused for every rectangular clip so onDraw does not allocate a new Path for each one.
	 */
	private Path clipPath;
	/** 翻页动画滚动器 */
	private Scroller scroller;

	/** 当前页面 */
	private TextPager currentUnit;
	/** 翻页目标页面 */
	private TextPager flipUnit;

	/**
	 * Chapter cache in reading order. flipToNext and flipToPrevious treat the entry after or
	 * before a pager as the next or previous chapter.
	 */
	private Vector pagerUnits;

	/**
	 * The listener receives this view so that detected gestures can call back into it.
	 */
	private FlipGestureListener gestureListener;

	private GestureDetector gestureDetector;

	public PageFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		
		// Row layout: each of R, G, B becomes half its value plus 100, and alpha becomes half its
		// value.
		colorMatrix = new ColorMatrix();
		
		float[] nums = {
	            0.5f, 0, 0, 0, 100,
	            0, 0.5f, 0, 0, 100,
	            0, 0, 0.5f, 0, 100,
	            0, 0, 0, 0.5f, 0
	        };
		colorMatrix.set(nums);
		
		// 计算与原来颜色的混合结果(当前使用alpha值50%的半透明)
		int r = Color.red(shadowColor);
		int b = Color.blue(shadowColor);
		int g = Color.green(shadowColor);
		int a = Color.alpha(shadowColor);
		
		// Worked example for opaque white (255,255,255,255): each colour channel is 0.5 × 255 +
		// 100 = 227.5, truncated to 227.
		int rc = clampChannel((int) (nums[0] * r + nums[1] * g + nums[2] * b + nums[3] * a + nums[4]));
		int gc = clampChannel((int) (nums[5] * r + nums[6] * g + nums[7] * b + nums[8] * a + nums[9]));
		int bc = clampChannel((int) (nums[10] * r + nums[11] * g + nums[12] * b + nums[13] * a + nums[14]));
		// Alpha row: only the alpha weight is non-zero, so for alpha 255 the sum is 127.5, and the
		// constant nums[19] is 0.
		float alphaSum = r * nums[15] + g * nums[16] + b * nums[17] + nums[18] * a;
		
		// White therefore becomes argb(127, 227, 227, 227), a half-transparent light grey.
		shadowColor = Color.argb(clampChannel((int) (nums[19] + alphaSum)), rc, gc, bc);
		
		defaultShadowColor = shadowColor;
		
		colorFilter = new ColorMatrixColorFilter(colorMatrix);
		
		clipPath = new Path();
		// The linear interpolator makes flipPoint move at a steady speed during the 300 ms settle
		// animation.
		scroller = new Scroller(getContext(), new LinearInterpolator());
		
		// 创建一个TextPager实例  用于显示当前页面
		currentUnit = new TextPager(this, getContext());
		currentUnit.chapter = new ChapterInfo(this);

	
		// Until a flip picks another pager, the flip target and the current page are the same
		// object.
		flipUnit = currentUnit;
		
		// 记录当前缓存的页面列表
		pagerUnits = new Vector();
		// The cache starts with the placeholder pager so the list is never empty before the first
		// showPage.
		pagerUnits.add(currentUnit);
		
		// 获取padding
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		paddingTop = getPaddingTop();
		paddingBottom = getPaddingBottom();

		gestureListener = new FlipGestureListener(this);
		gestureDetector = new GestureDetector(gestureListener);
	}

	/** 限制颜色分量在0～255之间 */
	private static int clampChannel(int c) {
		if (c < 0) {
			c = 0;
		} else if (c > 255) {
			c = 255;
		}
		return c;
	}
	
	/**
	 * Allocates the two page bitmaps and their canvases. With force false, existing bitmaps are
	 * kept and only the flip point and fold edges are reset.
	 */
	private void createBitmaps(boolean force) {
		// Before the first layout the size is 0 and nothing is allocated; showPage and
		// onSizeChanged call this again later.
		if (viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		
		// Puts the flip point at the top-right corner, which matches a page with no turn in
		// progress.
		flipPoint.x = viewWidth;
		flipPoint.y = 0;
		
		foldStartX = viewWidth;
		foldEndX = viewWidth;
		
		if (!force && currentBitmap != null && nextBitmap != null) {
			return;
		}
		
		// The old references are dropped before allocating, so a failed allocation leaves null
		// bitmaps rather than stale ones.
		currentBitmap = null;
		nextBitmap = null;
		
		try {
			// RGB_565 uses two bytes per pixel and has no alpha channel, so the page images are
			// opaque.
			currentBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
			nextBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
			
			currentCanvas = new Canvas(currentBitmap);
			nextCanvas = new Canvas(nextBitmap);
			
		} catch (Exception | OutOfMemoryError e) {
			System.gc();
			Logger.debug(e.toString());
			e.printStackTrace();
		}
		Log.d("PageFlipper", "update bitmaps.."+viewWidth+" "+viewHeight);
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		Log.d("PageFlipper", "onSizeChanged: "+w+" "+h);
		boolean createNewBitmap = false;
		
		// Bitmaps are rebuilt on the first real size (old size 0) or when the view grows past the
		// bitmap. Example: going from 1080x1920 to 1080x1000 rebuilds nothing, and viewWidth and
		// viewHeight keep the larger values.
		if (oldw == 0 || oldh == 0) {
			createNewBitmap = true;
		} else if (currentBitmap != null && (w > currentBitmap.getWidth() || h > currentBitmap.getHeight())) {
			createNewBitmap = true;
		}
		
		if (createNewBitmap) {
			viewWidth = w;
			viewHeight = h;
			// 更新位图
			createBitmaps(true);
			// showPage returns early while the size is 0, so the last request it recorded is
			// replayed here once bitmaps exist.
			if (pendingLoad != null) {
				showPage(pendingLoad.content, pendingLoad.offset, pendingLoad.chapterTitle, pendingLoad.chapterId);
			} else {
				resetPages();
			}
			if (pageCallback != null) {
				pageCallback.onChapterShown(bookKey, pendingLoad.chapterId, currentUnit.getText());
			}
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the scroller runs, its position becomes the flip point and another frame is
		// requested; onDraw then redraws the turn at that point.
		if (scroller.computeScrollOffset()) {
			flipPoint.x = scroller.getCurrX();
			flipPoint.y = scroller.getCurrY();
			postInvalidate();
		} else if (scrolling) {
			Log.d("PageFlipper", "scroller done.");			
			StatsCounters.incrementPageCount(1);
			
			scrolling = false;

			commitFlip();
			settled = true;

			// The marker state means flipToNext or flipToPrevious found no target. flipRight then
			// decides whether the listener hears about a missing next or previous page.
			if (flipState == -559038737) {
				
				if (flipRight) {
					if (settled&&(flipCallback!=null)) {
						flipCallback.onNoNextPage();
					}
				} else {
					if (settled && flipCallback != null) {
						flipCallback.onNoPreviousPage();
					}
				}
			}
		} else if (flipMode == 0) {
			commitFlip();
		}
	}
	
	public final void setFlipMode(int flipMode) {
		this.flipMode = flipMode;
	}
	
	/**
	 * Starts the 300 ms settle animation from the current flip point toward the final position for
	 * the direction.
	 */
	private void startScrollAnimation(boolean right) {
		scrolling = true;
		int startX = (int)flipPoint.x;
		int startY = (int)flipPoint.y;
		
		int deltaX = 0;
		int deltaY = 0;
		
		if (right) {
			// Moving forward, the point ends at x = -viewWidth. Example: viewWidth 1080 and start
			// 1079 give deltaX = -2159.
			deltaX = 0 - startX - viewWidth;
			
			// For touches in the lower half the point drifts halfway toward the bottom edge;
			// otherwise it drifts halfway toward y = 1.
			if (touchPoint.y >= viewHeight / 2) {
				deltaY = (int)(viewHeight - flipPoint.y) / 2;
			} else {
				deltaY = (int)(1 - flipPoint.y) / 2;
			}
		} else {
			// Moving back, the point ends at the right edge. For lower-half touches it also rises
			// to y = 1.
			deltaX = viewWidth - startX;
			if (touchPoint.y >= viewHeight / 2) {
				deltaY = (int)(1 - flipPoint.y);
			} else {
				deltaY = 0;
			}
		}
		
		int duration = 300;
		scroller.startScroll(startX, startY, deltaX, deltaY, duration);
		Log.d("PageFlipper", "startX: "+startX+" deltaX: "+deltaX);
		Log.d("PageFlipper", "startY: "+startY+" deltaY: "+deltaY);
	}
	
	public final void setTouchListener(OnTouchListener l) {
		this.touchListener = l;
	}
	
	public final void setFlipListener(AnimationListener l) {
		flipListener = l;
	}
	
	public final void setPageCallback(ReaderCallback callback) {
		pageCallback = callback;
	}
	/** 设置键盘翻页 */
	public final void setKeyFlipEnabled(boolean enabled) {
		keyFlipEnabled = enabled;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume key releases are consumed without calling super, matching onKeyDown, which
		// handles the presses.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * 只处理音量键翻页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret;
		Log.d("PageFlipper", "On key down");
		// A key press during an animation only aborts it. The scroller is then finished while
		// scrolling is still true, so the next computeScroll commits the flip.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
			postInvalidate();
			ret =  true;
		} else {
			if (keyFlipEnabled && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				// 音量下键：翻到下一页
				flipPoint.x = viewWidth-1;	
				flipPoint.y = viewHeight/2;			
				handleTouchPoint(new PointF(flipPoint.x, flipPoint.y));
				ret =  true;
			} else if (keyFlipEnabled && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// 音量上键：翻到上一页
				flipPoint.x = 1;
				flipPoint.y = (viewHeight-1);
				handleTouchPoint(new PointF(flipPoint.x, flipPoint.y));
				ret =  true;
			} else {
				
				ret = super.onKeyDown(keyCode, event);
			}
		}
		return ret;
	}
	
	/**
	 * Maps a tap to an action by thirds of the width. Example: with width 1080, x <= 360 turns
	 * back, x >= 720 turns forward, and anything between reports onAnimStart and marks the view
	 * settled.
	 */
	void handleTouchPoint(PointF p) {		
		touchPoint.x = p.x;
		touchPoint.y = p.y;
		// viewWidth/3 and viewWidth*2/3 use integer division, so the edges are whole pixels.
		if (p.x <= viewWidth/3) {
			if (flipListener!=null) {
				flipListener.onAnimEnd();
			}
			flipRight = false;
			flipToPrevious();
		} else if (p.x >= viewWidth*2/3) {
			if (flipListener!=null) {
				flipListener.onAnimEnd();
			}
			flipRight = true;
			flipToNext();
		} else if(p.x > viewWidth/3 && p.x < viewWidth*2/3){
			settled = true;
			if (flipListener!=null) {
				flipListener.onAnimStart();
			}
		}
		
		// In slide mode the flip point snaps to the edge on the chosen side, so the slide starts
		// from that edge whatever the tap's x.
		if (1 == flipMode) {
			if (flipRight) {
				flipPoint.y = p.y;
				flipPoint.x = viewWidth-1;
			} else {
				flipPoint.y = p.y;
				flipPoint.x = 1;
			}
			
			touchPoint.x = flipPoint.x;
			touchPoint.y = flipPoint.y;
		}
		
		postInvalidate();
		
		// In mode 0 no scroller runs; the mode-0 branch of computeScroll commits the flip instead.
		if (flipMode != 0) {
			startScrollAnimation(flipRight);
		}
		
		postInvalidate();
	}
	
	/**
	 * 拖拽翻页
	 */
	void updateDrag(boolean start, PointF p, float offset) {
		// During a drag this runs for every move. p is read only on the first call, while dragging
		// is still false, which is why later calls can pass null.
		if (start) {
			if (dragging != start) {
				dragging = start;
				
				touchPoint.x = p.x;
				touchPoint.y = p.y;
				
				// The sign of the first offset fixes the direction for the whole drag: negative
				// turns back, positive turns forward, and 0 turns neither way.
				if (offset < 0) {
					if (flipListener!=null) {
						flipListener.onAnimEnd();
					}
					flipRight = false;
					flipToPrevious();
				} else if (offset > 0) {
					if (flipListener!=null) {
						flipListener.onAnimEnd();
					}
					flipRight = true;
					flipToNext();
				}
			}
			
			dragOffset += offset;
			
			updateFlipPoint(dragOffset);
			
			postInvalidate();
		} else if (!start) {
			dragging = start;
			updateFlipPoint(dragOffset);
			
			if (flipMode != 0) {
				startScrollAnimation(flipRight);
			}
			
			dragOffset = 0;
			
			postInvalidate();
		}
	}
	
	/**
	 * Only slide mode derives the flip point from the drag total. Example for forward with
	 * viewWidth 1080 and offset 200: x = 879. For back with offset -300: x = 301.
	 */
	private void updateFlipPoint(float offset) {
		if (1 == flipMode) {
			if (flipRight) {
				flipPoint.y = flipPoint.y;
				flipPoint.x = viewWidth-1-offset;
			} else {
				flipPoint.y = flipPoint.y;
				flipPoint.x = 1-offset;
			}
			
			touchPoint.x = flipPoint.x;
			touchPoint.y = flipPoint.y;
		}
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			// The forward listener sees every event first, and its return value does not change
			// this method's handling.
			touchListener.onTouch(this, event);
		}
	
		// The flip point follows the finger and is clamped only on the right, to viewWidth - 1.
		flipPoint.x = event.getX();
		flipPoint.y = event.getY();
		
		if (flipPoint.x > viewWidth) {
			flipPoint.x = viewWidth - 1;
		}
		
		// Any touch stops a running animation. The aborted run is committed by the next
		// computeScroll, so a new gesture always starts from a settled page.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
			postInvalidate();
		} 
		
		gestureDetector.onTouchEvent(event);
		
		// With a zero offset, updateDrag only refreshes the flip point. In slide mode it snaps x
		// back to edge-minus-offset, while curl mode keeps the raw finger position.
		if (dragging) {
			updateDrag(true, null, 0);
		}
		
		// ACTION_UP ends the drag and starts the settle animation.
		if (dragging && MotionEvent.ACTION_UP == event.getAction()) {
			updateDrag(false, null, 0);
			
			Log.d("PageFlipper", "onUp, exit scroll");
		}
		
		// Every touch is consumed so the view keeps receiving the rest of the gesture.
		return true;
	}
	
	public final void setBookKey(String key) {
		bookKey = key;
	}
	
	
	/**
	 * 显示指定章节的页面
	 * @param offset 0表示第一页，-1表示最后一页
	 */
	public final void showPage(String content, int offset, String chapterTitle, String chapterId) {
		// The request is recorded before the size check so onSizeChanged can replay it after the
		// first layout.
		pendingLoad = new PageInfo(this, content, offset, chapterTitle, chapterId);
		if (viewWidth == 0 || viewHeight == 0) {
			return;
		}
		
		// Passing false allocates only when a bitmap is missing, for example after clearBitmaps.
		createBitmaps(false);
		
		// find pager in cache
		boolean found = false;
		int i = 0;
		// Searches the cache by chapter id. Pagers with no content are skipped and count as
		// missing.
		for (i=0; i<pagerUnits.size(); i++) {
			TextPager pager = (TextPager)pagerUnits.elementAt(i);
			
			if (pager.chapter.chapterId != null) {
				if (pager.chapter.chapterId.equals(chapterId)) {
					// found in cache
					if (!isInvalid(pager)) {
						found = true;
						break;
					}
				}
			}
		}
		
		// A cache hit switches to that pager and keeps the other entries. A miss empties the whole
		// cache, so neighbours must be preloaded or registered again.
		if (found) {
			currentUnit = (TextPager)pagerUnits.elementAt(i);
			Log.d("PageFlipper", "Pager exists");
		} else {
			pagerUnits.clear();
			currentUnit = createPagerUnit(content, offset, chapterTitle, chapterId);
			pagerUnits.add(currentUnit);
		}
 		// Size and text size are applied again because a cached pager may have been laid out with
 		// older values.
 		currentUnit.setDimension(viewWidth, viewHeight);
 		currentUnit.setTextSize(textSize);
 		
		// Only 0 and -1 move the pager; any other offset leaves it on the page that setText or
		// earlier navigation chose.
		if (offset == 0) {
			currentUnit.gotoPage(0);
		} else if (offset == -1) {
			currentUnit.gotoPage(-1);
		}
		// Both layers now show the same pager; refreshPages draws its page into both bitmaps.
		flipUnit = currentUnit;
		
		refreshPages();
		

		if (pageCallback != null) {
			pageCallback.onChapterShown(bookKey, chapterId, currentUnit.getText());
		}
	}

	public final boolean hasPage(String chapterId) {
		return hasPager(chapterId);
	}

	public final FlipperAccessor getFlipHelper() {
		if (flipHelper == null) {
			flipHelper = new FlipperAccessor(this);
		}
		
		return flipHelper;
	}
	
	/**
	 * Adds a pager built elsewhere to the end of the cache, if it belongs to this book and
	 * continues the last cached chapter.
	 */
	public final void registerPager(String key, Object pager) {
		if (!(pager instanceof TextPager)) {
			return;
		}
		
		TextPager unit = (TextPager)pager;
		
		if (!bookKey.equals(key)) {
			return;
		}
		
		// 是否已在缓存中
		boolean found = false;
		// A chapter id already in the cache is not added a second time.
		if (unit != null && unit.chapter != null) {
			for (int i=0; i<pagerUnits.size(); i++) {
				TextPager t = (TextPager)pagerUnits.elementAt(i);
				if (t != null && t.chapter != null && t.chapter.chapterId != null) {
					if (t.chapter.chapterId.equals(unit.chapter.chapterId)) {
						found = true;
						break;
					}
				}
			}
		}
		
		
		if (!found) {
			// New entries are only ever appended, never inserted, so the list stays in reading
			// order.
			TextPager lastUnit = (TextPager)pagerUnits.lastElement();
			
			
			// The marker number means no sequence number was assigned yet. Both are then derived
			// from their ids before being compared.
			if (lastUnit.chapter.number == -559038737
				|| unit.chapter.number == -559038737) {
				lastUnit.chapter.number = com.evsaro.novel.cache.ChapterInfo.toChapterIndex(lastUnit.chapter.chapterId);
				unit.chapter.number = com.evsaro.novel.cache.ChapterInfo.toChapterIndex(unit.chapter.chapterId);
			}
			
			// Only the direct successor of the last entry is kept. Example: if the last entry is
			// chapter 12, number 13 is appended and number 15 is dropped.
			if (unit.chapter.number == lastUnit.chapter.number + 1) {
				pagerUnits.add(unit);
			}
			
			// Each call adds at most one pager, so removing one entry at index 0, the oldest,
			// brings the size back to 40.
			if (pagerUnits.size() > 40) {	//cache size
				Log.d("PageFlipper", "too many pagers, remove one");
				pagerUnits.remove(0);
			}
		}
	}

	final TextPager createPagerUnit(String content, int offset, String chapterTitle, String chapterId) {
		
		// build initial content
		if (content == null || content.equals("")) {
			content = "     ";
		}
		
		TextPager pager = new TextPager(this, getContext());
		// Size is set before setText, so the text is laid out for the current view size.
		pager.setDimension(viewWidth, viewHeight);
		Log.d("PageFlipper", "generatePagerUnit");
		pager.setText(content, offset);
		ChapterInfo chapter = new ChapterInfo(this);
		chapter.title = chapterTitle;
		chapter.chapterId = chapterId;
		// New pagers get the marker number, and registerPager assigns the real sequence number
		// later.
		chapter.number = -559038737;
		pager.setChapter(chapter);	
		return pager;
	}
	
	public final int getPageStart() {
		// Position of the current page's first line in the current pager.
		return currentUnit.getCurrentLineStart();
	}
	

	/**
	 * Uses the same match rule as showPage: the id must match and the pager must not be empty, so
	 * an empty cached pager counts as missing.
	 */
	private boolean hasPager(String chapterId) {
		boolean found = false;
		for (int i=0; i<pagerUnits.size(); i++) {	
			TextPager pager = (TextPager)pagerUnits.elementAt(i);		
			if (pager.chapter.chapterId != null) {
				if (pager.chapter.chapterId.equals(chapterId)) {
					// found in cache
					if (!isInvalid(pager)) {
						found = true;
						break;
					}
				}
			}
		}
		return found;
	}

	
	/**
	 * Builds a pager for a chapter and appends it to the cache. Unlike registerPager, it does not
	 * check chapter numbers, so call order decides which chapters count as neighbours.
	 */
	public final void preloadPage(String key, String data, String chapterTitle, String chapterId) {
		// check if bookKey matches
		if (!bookKey.equals(key)) {
			return;
		}
		
		if (hasPager(chapterId)) {
			return;
		}
		
		TextPager pager = createPagerUnit(data, 0, chapterTitle, chapterId);
		pagerUnits.add(pager);
		// When the cap is exceeded, the oldest entry is evicted.
		if (pagerUnits.size() > 40) {	//cache size
			pagerUnits.remove(0);
		}
	}

	
	/**
	 * A pager counts as missing when it is null or holds no content.
	 */
	private static boolean isInvalid(TextPager pager) {
		return pager == null || pager.isEmpty();
	}

	/**
	 * Returns cache records for the current chapter and every cached chapter after it, in cache
	 * order, each carrying the text held by its pager.
	 */
	public final List getCachedPages() {
		final NovelCacheManager cacheManager = NovelCacheManager.getInstance(getContext());
		
		int i;
		
		// Finds the index of the current chapter; the second loop starts there.
		for (i = 0; i < pagerUnits.size(); i++) {
			TextPager p = (TextPager)pagerUnits.elementAt(i);
			
			if (p.chapter.chapterId.equals(currentUnit.chapter.chapterId)) {
				break;
			}
		}
		
		// 当前页面不在缓存中时 i 等于 size，返回空列表
		List chapters = new ArrayList();
		
		for (; i < pagerUnits.size(); i++) {
			TextPager p = (TextPager)pagerUnits.elementAt(i);
			
			com.evsaro.novel.cache.ChapterInfo data = cacheManager.getChapterInfo(bookKey, p.chapter.chapterId);
			// Chapters the cache manager has no record for are skipped, so the list can be shorter
			// than the number of pagers.
			if (data != null) {
				// Each returned record gets the pager's text.
				data.text = p.text;
				chapters.add(data);
			}
		}
		
		return chapters;
	}
	
	public final int getSkinId() {
		return skinId;
	}
	
	/**
	 * Stores the skin for the page back side and redraws both layers.
	 */
	public final void setSkin(int skinId, Bitmap skin) {
		this.skinId = skinId;
		skinBitmap = skin;
		
		// A bitmap with nine-patch data is drawn stretched through NinePatch; otherwise onDraw
		// scales the plain bitmap to the view size.
		if (skin != null && skin.getNinePatchChunk() != null) {
			skinPatch = new NinePatch(skin, skin.getNinePatchChunk(), null);
		} else {
			skinPatch = null;
		}
		
		refreshPages();
	}
	
	/**
	 * Clamps to 0..100. Example: 150 becomes 100 and -5 becomes 0. The stored value is followed by
	 * a full re-render on the next frame.
	 */
	public final void setShadowAlpha(int alpha) {
		if (alpha < 0) {
			alpha = 0;
		} else if (alpha > 100) {
			alpha = 100;
		}
		
		shadowAlpha = alpha;
		needsRedraw = true;
		postInvalidate();
	}
	
	public final void updateTime() {
		// needsRedraw makes the next onDraw call syncLayers, which draws both page bitmaps again
		// from the pagers.
		needsRedraw = true;
		postInvalidate();
	}
	
	/** 更新电量百分比，有电量后才绘制页脚 */
	public final void updateBattery(int level) {
		batteryLevel = level;
		batteryKnown = true;
		updateTime();
	}
	
	/** 在页脚右侧按电量绘制电量条 */
	final void drawBattery(Canvas canvas, Paint p) {
		float width = p.getTextSize() * 2;
		canvas.translate(viewWidth - paddingLeft - paddingRight - width, -p.getTextSize() / 3);
		canvas.drawLine(0, 0, width * batteryLevel / 100, 0, p);
	}
	
	public final void setPageOffset(int offset) {
		pageOffset = offset;
		syncPagerCanvas();
	}
	
	public final void setHeaderShown(boolean shown) {
		this.headerShown = shown;
		syncLayers();
	}
	
	/**
	 * Puts the current pager back on savedIndex before drawing, which undoes any page moves made
	 * on the pager since the last commit.
	 */
	private void syncPagerCanvas() {
		if (currentUnit != null) {
			currentUnit.gotoPage(savedIndex);
			currentUnit.drawPage(currentCanvas);
		}
	}
	
	/**
	 * Redraws both layers. A flip target in the marker state gets the background plus pageText;
	 * any other target is redrawn at page flipState.
	 */
	private void syncLayers() {
		syncPagerCanvas();
		
		if (flipUnit != null) {
			if (flipState == -559038737) {
				flipUnit.drawBackground(nextCanvas);
				flipUnit.drawMessage(nextCanvas, pageText);
			} else {
				flipUnit.gotoPage(flipState);
				flipUnit.drawPage(nextCanvas);
			}
		}
		
		postInvalidate();
	}
	
	/**
	 * Records the current page number, then draws the current page into both bitmaps' state:
	 * current into currentCanvas and target into nextCanvas.
	 */
	private void refreshPages() {
		saveCurrentIndex();
		updateNextPage();
		postInvalidate();
	}

	
	/**
	 * Prepares a backward turn by drawing the target page into nextBitmap. settled becomes false
	 * only when a target exists.
	 */
	private void flipToPrevious() {
		if (currentUnit == null) {
			return;
		}
		
		boolean ok = false;
		
		// find prev unit *from current unit*
		if (flipUnit.isFirstPage()) {
			TextPager target = null;
			TextPager fromUnit = flipUnit;
			for (int i=0; i<pagerUnits.size(); i++) {
				TextPager pager = (TextPager)pagerUnits.elementAt(i);
				if (pager.chapter.chapterId.equals(fromUnit.chapter.chapterId)) {
					target = i-1 >= 0 ? (TextPager)pagerUnits.elementAt(i-1) : null;
					break;
				}
			}
			
			boolean found = target == null ? false : true;
			
			if (found) {
				flipUnit = target;

				// -1 selects the last page of the previous chapter. flipState keeps -1 rather than
				// a real page number, which syncLayers resolves the same way.
				flipUnit.gotoPage(0);
				flipUnit.setTextSize(textSize);
				flipState = -1;
				flipUnit.gotoPage(flipState);

				flipUnit.drawPage(nextCanvas);
				
				// An empty previous chapter is reported with onChapterMissing(-1), and the flip shows
				// the marker state.
				if (isInvalid(flipUnit)) {
					flipState = -559038737;
					if (pageCallback != null) {
						
						pageCallback.onChapterMissing(-1);
					}
				} else {

					
					if (pageCallback != null) {
						pageCallback.onPreviousChapter(bookKey, flipUnit.chapter.chapterId, flipUnit.text);
					}
				}	
				ok = true;
			} else {
				// With no earlier chapter, the target stays the current pager, so the commit at
				// the end of the animation leaves the same page showing.
				flipState = -559038737;  //没有上一章
				flipUnit = currentUnit;
				flipUnit.drawPage(nextCanvas);
				
				if (pageCallback != null) {
					pageCallback.onChapterMissing(-1);
				}
			}
		} else {
			
			// Inside a chapter the same pager just steps back one page, and flipState records the
			// new page number.
			flipUnit.prevPage();
			flipState = flipUnit.getPageNumber();
			flipUnit.drawPage(nextCanvas);
			ok = true;		
		}
		
		if (ok) {
			settled = false;
		} else {
			settled = true;
		}
	}
	
	/**
	 * Mirror of flipToPrevious for forward turns. Past the last page it moves to the next cache
	 * entry and starts that chapter at page 0.
	 */
	private void flipToNext() {
		if (currentUnit != null) {
			boolean ok = false;
			if (flipUnit.isLastPage()) {
				TextPager target = null;
				TextPager fromUnit = flipUnit;
				for (int i=0; i<pagerUnits.size(); i++) {
					TextPager pager = (TextPager)pagerUnits.elementAt(i);
					if (pager.chapter.chapterId.equals(fromUnit.chapter.chapterId)) {
						// If the current chapter is the last cache entry there is no target, and
						// the else branch below takes over.
						target = i+1 >= pagerUnits.size() ? null : (TextPager)pagerUnits.elementAt(i+1);
						
						break;
					}
				}
				
				boolean found = target == null ? false : true;
				
				if (found) {
					// flip
						Log.d("PageFlipper", "can flip");	
						flipUnit = target;

						flipState = 0;
						// The next chapter's pager is resized as well as given the text size, so a
						// preloaded pager is laid out for the current view.
						flipUnit.setDimension(viewWidth, viewHeight);

						flipUnit.setTextSize(textSize);
						flipUnit.gotoPage(flipState);

						flipUnit.drawPage(nextCanvas);
						
						// An empty next chapter is reported with onChapterMissing(0).
						if (isInvalid(flipUnit)) {
							flipState = -559038737;
							
							if (pageCallback != null) {
								pageCallback.onChapterMissing(0);
							}
						} else {

							
							if (pageCallback != null) {
								pageCallback.onNextChapter(bookKey, flipUnit.chapter.chapterId, flipUnit.text);
							}
						}
					ok = true;	
				} else {
					flipState = -559038737;
					flipUnit = currentUnit;
					flipUnit.drawPage(nextCanvas);
					
					if (pageCallback != null) {
						pageCallback.onChapterMissing(0);
					}
				}
			} else {
				// Inside a chapter the pager steps forward one page; that page is drawn into
				// nextBitmap for the animation to reveal.
				flipUnit.nextPage();
				flipState = flipUnit.getPageNumber();
				flipUnit.drawPage(nextCanvas);
				ok = true;
			}
			
			if (ok) {
				settled = false;
			} else {
				settled = true;
			}
		}
	}
	
	
	/**
	 * Records the flip pager's page in flipState and draws it into nextBitmap.
	 */
	private void updateNextPage() {
		if (currentUnit != null) {
			flipState = flipUnit.getPageNumber();
			flipUnit.drawPage(nextCanvas);
		}
	}
	
	private void saveCurrentIndex() {
		if (currentUnit != null) {
			savedIndex = currentUnit.getPageNumber();
			currentUnit.drawPage(currentCanvas);
		}
	}
	
	/**
	 * 把flipUnit设为当前页面并绘制到当前画布
	 */
	private void commitFlip() {
		// Also runs in the marker state, where flipUnit is already the current pager, so the same
		// page is drawn again.
		if (flipUnit != null) {
			currentUnit = flipUnit;
			
			// savedIndex must follow the commit, or syncPagerCanvas would later send the new pager
			// back to a page from the old one.
			savedIndex = flipUnit.getPageNumber();
			flipUnit.drawPage(currentCanvas);
		}
	}

	
	public final void resetPages() {
	
		// settled is set first so that frames drawn before the new page loads show the plain
		// current bitmap.
		settled = true;
		if (currentUnit != null) {
			currentUnit.drawBackground(currentCanvas);
		}
		
		if (flipUnit != null) {
			flipUnit.drawBackground(nextCanvas);
		}
		
		// Loads a blank chapter. This usually empties the cache, because a blank pager never
		// passes the not-empty test in the cache search.
		showPage("", 0, "", "");
		
		postInvalidate();
	}
	/**
	 * Drops both bitmaps. The next showPage reallocates them, since createBitmaps(false) rebuilds
	 * when either one is null.
	 */
	public final void clearBitmaps() {
		currentBitmap = null;
		nextBitmap = null;
	}

	public final float getTextSize() {
		return textSize;
	}
	
	public final void setTextSize(float v) {
		// The size is stored even before pagers exist, and showPage applies it later.
		textSize = v;
		
		if (currentUnit == null || flipUnit == null) {
			return;
		}
		
		// Both pagers are laid out again before their page numbers are read, so savedIndex and
		// flipState match the new layout.
		currentUnit.setDimension(viewWidth, viewHeight);
		currentUnit.setTextSize(v);
		flipUnit.setDimension(viewWidth, viewHeight);
		flipUnit.setTextSize(v);
		
		saveCurrentIndex();
		updateNextPage();
		
		postInvalidate();
	}
	
	/**
	 * Looked up through reflection, so platforms without this method report false instead of
	 * failing.
	 */
	private boolean checkHardwareAccelerated() {
		boolean ret = false;
		
		Method m = null;
		
		try {
			m = View.class.getMethod("isHardwareAccelerated");
		} catch (NoSuchMethodException e) {
			m = null;
		}
		
		try {
			ret = m != null ? (Boolean)m.invoke(this) : false;
		} catch (Exception e) {
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Calls setLayerType(LAYER_TYPE_SOFTWARE, null). It returns false if the method is missing or
	 * fails.
	 */
	private boolean enableSoftwareLayer() {
		boolean ret = false;
		
		Method m = null;
		
		try {
			m = View.class.getMethod("setLayerType", int.class, Paint.class);
		} catch (NoSuchMethodException e) {
			m = null;
			ret = false;
		}
		
		if (m != null) {
			try {
				m.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
				ret = true;
			} catch (Exception e) {
				ret = false;
			}
		} else {
			ret = false;
		}
		
		return ret;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// needsRedraw is set by setShadowAlpha, updateTime and updateBattery; the re-render
		// happens at most once per frame.
		if (needsRedraw) {
			syncLayers();
			
			needsRedraw = false;
		}

		canvas.save();
		
		// Checked on every frame. If hardware acceleration is on and no software layer can be set,
		// the mode becomes 0 for good, until setFlipMode changes it.
		if (checkHardwareAccelerated() && !enableSoftwareLayer()) {
			// disable all effect in case of no software layer support
			Log.d("PageFlipper", "Hardware Acceleration do not support path clip, disable");

			flipMode = 0;
		}
		
		// Any exception while drawing is printed. The outer restore after the catch still runs, so
		// the canvas save count stays balanced.
		try {
		// A settled view, or mode 0, shows only the current page with no effect.
		if (settled || flipMode == 0) {
			canvas.save();

			// 显示当前页
			if (currentBitmap != null) {
				canvas.drawBitmap(currentBitmap, 0, 0, paint);
			}
			
			canvas.restore();
		}
		else
		{
			if (flipMode == 1) {
		
				// Slide forward. The current page moves left by viewWidth - flipPoint.x, and the
				// next page appears to the right of flipPoint.x. Example: width 1080 and x 700
				// shift the current page 380 px left, and the next page's columns 700..1080 show.
				if (flipRight) {
					canvas.save();
					
					canvas.translate(-(int)(viewWidth - flipPoint.x), 0);
					
					if (currentBitmap != null) {
						canvas.drawBitmap(currentBitmap, 0, 0, paint);
					}

					canvas.restore();
					
					clipPath.reset();
					
					clipPath.moveTo(flipPoint.x, 0);
					clipPath.lineTo(viewWidth, 0);
					clipPath.lineTo(viewWidth, viewHeight);
					clipPath.lineTo(flipPoint.x, viewHeight);
					clipPath.lineTo(flipPoint.x, 0);
					clipPath.close();
					
					canvas.save();
					canvas.clipPath(clipPath, Region.Op.INTERSECT);
					
					if (nextBitmap != null) {
						canvas.drawBitmap(nextBitmap, 0, 0, paint);
					}
					
					// Shadow 50 px wide starting at the boundary, darker next to the boundary.
					GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0x00111111, 0x80111111});
					grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
					grad.setBounds((int)flipPoint.x, 0, (int)flipPoint.x+50, viewHeight);
					grad.draw(canvas);
					
					canvas.restore();
					
					clipPath.reset();
					
					// This rectangle spans x from flipPoint.x - viewWidth to 0, which lies left of
					// the view for every flip point inside the view.
					clipPath.moveTo(0, 0);
					clipPath.lineTo(0, viewHeight);
					clipPath.lineTo(flipPoint.x-viewWidth, viewHeight);
					clipPath.lineTo(flipPoint.x-viewWidth, 0);
					clipPath.lineTo(0, 0);
					clipPath.close();
					
					canvas.save();
					canvas.clipPath(clipPath, Region.Op.INTERSECT);
					
					if (nextBitmap != null) {
						canvas.drawBitmap(nextBitmap, 0, 0, paint);
					}
					
					canvas.restore();
				} else {
					// Slide back. The roles swap: the target page slides in shifted left, and the
					// current page stays to the right of flipPoint.x.
					canvas.save();
					
					canvas.translate(-(int)(viewWidth - flipPoint.x), 0);
					
					if (nextBitmap != null) {
						canvas.drawBitmap(nextBitmap, 0, 0, paint);
					}
					
					canvas.restore();
					
					clipPath.reset();
					
					clipPath.moveTo(flipPoint.x, 0);
					clipPath.lineTo(viewWidth, 0);
					clipPath.lineTo(viewWidth, viewHeight);
					clipPath.lineTo(flipPoint.x, viewHeight);
					clipPath.lineTo(flipPoint.x, 0);
					clipPath.close();
					
					canvas.save();
					canvas.clipPath(clipPath, Region.Op.INTERSECT);
					
					if (currentBitmap != null) {
						canvas.drawBitmap(currentBitmap, 0, 0, paint);
					}
					
					GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0x00111111, 0x80111111});
					grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
					grad.setBounds((int)flipPoint.x, 0, (int)flipPoint.x+50, viewHeight);
					grad.draw(canvas);
					
					canvas.restore();
				}
			}			
			else if (flipMode == 2)
			{				
					if (flipRight) {
						// 从右下角卷起
						if (touchPoint.y >= viewHeight * 2 / 3) {
							curlPoint.x = flipPoint.x;
							curlPoint.y = flipPoint.y;
							
							int point4x = viewWidth;
							int point4y = viewHeight;
							
							PointF K = new PointF();
							// K is the midpoint between the touch and the bottom-right corner. The
							// fold line is the perpendicular bisector of that segment.
							K.x = (curlPoint.x + viewWidth) / 2.0f;
							K.y = (curlPoint.y + viewHeight) / 2.0f;
							
							Float by = viewHeight - K.y;
							Float bx = viewWidth - K.x;
							
							PointF B = new PointF();
							
							// B is where the fold line meets the bottom edge. Example: width 1080,
							// height 1920, touch (680,1720) give K (880,1820), bx 200, by 100 and
							// B.x = 1080 - 200 - 10000/200 = 830.
							B.x = viewWidth - bx - (by * by) / bx;
							B.y = viewHeight;
							
							PointF D = new PointF();
							
							// D lies half of B's distance from the right edge further left of B.
							// Example: 830 - 125 = 705. It is where the curl's curve starts on the
							// bottom edge.
							D.x = B.x - (viewWidth - B.x) / 2.0f;
							D.y = viewHeight;
							
							// If D would fall left of the view, the corner-to-touch vector is
							// scaled by viewWidth / (viewWidth - D.x), keeping its direction, and
							// K, B and D are computed again. This keeps the curl inside the page.
							if ((curlPoint.x > 0 && curlPoint.x < viewWidth && D.x < 0)) {
								D.x = viewWidth - D.x;
								
								float wt = Math.abs(point4x - curlPoint.x);
								
								float ft = viewWidth * wt / D.x;

								curlPoint.x = Math.abs(point4x - ft);
								
								float hy = Math.abs(point4x - curlPoint.x) * Math.abs(point4y - curlPoint.y) / wt; 
								
								curlPoint.y = Math.abs(point4y - hy);
								
								K.x = (curlPoint.x + point4x) / 2.0f;
								K.y = (curlPoint.y + point4y) / 2.0f;
								
								by = viewHeight - K.y;
								bx = viewWidth - K.x;
								
								B.x = viewWidth - bx - (by * by) / bx;
								B.y = viewHeight;
								
								D.x = B.x - (viewWidth - B.x) / 2.0f;
								D.y = viewHeight;
							}
							
							Float x = viewWidth - K.x;
							Float y = viewHeight - K.y; 
							// C is where the fold line meets the right edge. Example as above: x
							// 200, y 100, cy 400 give C.y = 1920 - 100 - 400 = 1420, and G.y =
							// 1420 - 250 = 1170.
							Float cy = (x * x) / y;
							
							PointF C = new PointF();
							C.x = viewWidth;
							C.y = viewHeight - y - cy;
							
							PointF G = new PointF();
							G.x = viewWidth;
							G.y = C.y - (viewHeight - C.y) / 2.0f;
							
							// Ipe1 and Ipe2 are where the lines touch–B and touch–C cross the line
							// D–G. They end the two curved sides of the lifted flap.
							PointF Ipe1 = getCross(curlPoint, B, G, D);
							PointF Ipe2 = getCross(curlPoint, C, G, D);
							
							PointF F = new PointF();
							PointF E = new PointF();
							
							// E is the midpoint of the quadratic curve from D with control B to
							// Ipe1, that is (D + 2B + Ipe1)/4; F is the same for the curve from
							// Ipe2 with control C to G.
							E.x = D.x / 4.0f + B.x / 2.0f + Ipe1.x / 4.0f;
							E.y = D.y / 4.0f + B.y / 2.0f + Ipe1.y / 4.0f;
							
							F.x = G.x / 4.0f + C.x / 2.0f + Ipe2.x / 4.0f;
							F.y = G.y / 4.0f + C.y / 2.0f + Ipe2.y / 4.0f;
							
							PointF I = new PointF();
							
							// Angle of the fold line, in degrees. Example: atan2(500, 250) is
							// about 63.4.
							float angle = (float) Math.toDegrees(Math.atan2(viewHeight - C.y, viewWidth - B.x));
							
							// Distance from the touch to the corner, used to size the shadows.
							// Example: hypot(400, 200) is about 447.
							float sl = (float) Math.hypot(curlPoint.x - point4x, curlPoint.y - point4y);
						
							float sk1 = slope(curlPoint, B);
							float sk2 = slope(curlPoint, C);

							I.x = (F.y - E.y + E.x * sk1
									    - F.x * sk2) / (sk1 - sk2);
							I.y = sk1 * (I.x - E.x) + E.y;

							curlPath.reset();
							
							// curlPath outlines the whole region lifted off the current page, from
							// D along both curves through the touch point to G and the corner.
							curlPath.moveTo(D.x, D.y);
							curlPath.quadTo(B.x, B.y, Ipe1.x, Ipe1.y);
							curlPath.lineTo(curlPoint.x, curlPoint.y);
							curlPath.lineTo(Ipe2.x, Ipe2.y);
							curlPath.quadTo(C.x, C.y, G.x, G.y);
							curlPath.lineTo(point4x, point4y);
							curlPath.close();
																
							canvas.save();
							
							// XOR with the full canvas clip leaves everything outside curlPath,
							// where the current page is still flat.
							canvas.clipPath(curlPath, Region.Op.XOR);
							
							if (currentBitmap != null) {
								canvas.drawBitmap(currentBitmap, 0, 0, paint);
							}
									
							canvas.restore();
							
							Path pathTmp = new Path();
							pathTmp.reset();
							
							pathTmp.moveTo(D.x, D.y);
							pathTmp.lineTo(E.x, E.y);
							pathTmp.lineTo(F.x, F.y);
							pathTmp.lineTo(G.x, G.y);
							pathTmp.lineTo(point4x, point4y);
							pathTmp.close();
		
							
							// Inside the lifted region but past the line D–E–F–G, the next page
							// shows through.
							canvas.save();
							canvas.clipPath(curlPath);
							canvas.clipPath(pathTmp, Region.Op.INTERSECT);

							if(nextBitmap != null) {
								canvas.drawBitmap(nextBitmap, 0, 0, paint);
							}
							
							float degree = -angle - 90;
							// The canvas is turned so the shadow along the fold line can be drawn
							// as a plain left-to-right gradient from D.
							canvas.rotate(degree, D.x, D.y);

							float section = (float) Math.hypot(D.x - G.x, D.y - G.y);
							
							int color[] = new int[] {0x00111111, 0xF0111111};
							GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);
							
							grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							grad.setBounds((int) (D.x - sl / 4), (int) D.y, (int) D.x, (int) (section + D.y));
							grad.draw(canvas);

							canvas.restore();
		
							Path backPath = new Path();
							backPath.reset();
							backPath.moveTo(F.x, F.y);
							backPath.lineTo(E.x, E.y);
							backPath.lineTo(Ipe1.x, Ipe1.y);
							backPath.lineTo(curlPoint.x, curlPoint.y);
							backPath.lineTo(Ipe2.x, Ipe2.y);
							backPath.close();
							
							// backPath is the flap itself, the folded-back part of the page seen
							// from behind.
							canvas.save();
							canvas.clipPath(curlPath);
							canvas.clipPath(backPath, Region.Op.INTERSECT);
							
							// 翻起部分的背面
							canvas.save();
							Path rs = new Path();
							rs.moveTo(C.x, C.y);
							rs.lineTo(curlPoint.x, curlPoint.y);
							rs.lineTo(B.x, B.y);
							rs.lineTo(B.x, B.y);
							rs.lineTo(point4x, point4y);
							rs.close();
							
							// The triangle C–touch–B–corner is cut out before the skin is painted,
							// so only the remaining flap area gets the tinted skin.
							canvas.clipPath(rs, Region.Op.DIFFERENCE);
							
							paint.setColorFilter(colorFilter);
							
							if (skinPatch == null) {
								Matrix m = new Matrix();
								
								// The skin is stretched to the full view size before the flap clip
								// applies.
								m.postScale((float)viewWidth / skinBitmap.getWidth(), (float)viewHeight / skinBitmap.getHeight());
								
								canvas.drawBitmap(skinBitmap, m, paint);
							} else {
								skinPatch.draw(canvas, new Rect(0, 0, viewWidth, viewHeight), paint);
							}

							canvas.restore();
		
							// 背面的镜像内容
							if (currentBitmap != null) {
								int w = viewWidth;
								int h = viewHeight;
								if (w > 0 && h > 0) {
									Matrix m = new Matrix();
									
									// Mirrors the page about its centre, then turns it 90 degrees
									// and re-centres it. The canvas moves to the touch point and
									// turns by 90 - 2 × angle degrees, so the mirrored text lies
									// on the flap.
									m.postTranslate(-w / 2, -h / 2);
									m.postScale(-1, 1);
									m.postTranslate(w / 2, h / 2);
									
									m.postTranslate(-w / 2, -h / 2);
									m.postRotate(90);
									m.postTranslate(h / 2, w / 2);
									
									paint.setColorFilter(colorFilter);
									canvas.translate(curlPoint.x, curlPoint.y);
									canvas.rotate(-(90 - (180 - 2 * angle)));
									canvas.drawBitmap(currentBitmap, m, paint);
									// The tint filter is removed here, because paint is shared and
									// later plain page draws must be untinted.
									paint.setColorFilter(null);
								}
							}
							
							canvas.restore();								
							
							canvas.save();
							
							canvas.clipPath(curlPath);
							canvas.clipPath(backPath, Region.Op.INTERSECT);
							
							// Shadow on the flap along its fold edge, drawn in a frame turned to
							// line up with B.
							canvas.rotate(-angle - 90, B.x, B.y);
		
							section = (float) Math.hypot(F.x - E.x, F.y - E.y);
							
							grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0x00111111, 0xF0111111});
							grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							grad.setBounds((int) B.x, (int) B.y, (int) (B.x + sl / 4), (int) (section + B.y));
							grad.draw(canvas);
							
							canvas.restore();
							
							// Shadow the flap casts on the flat current page along its edge from B
							// to the touch point, clipped to the outside of curlPath.
							canvas.save();
							Path shadowPath = new Path();
							shadowPath.reset();
							shadowPath.moveTo(I.x, I.y);
							shadowPath.lineTo(curlPoint.x, curlPoint.y);
							shadowPath.lineTo(B.x, B.y);
							shadowPath.lineTo(E.x, E.y);
							shadowPath.close();
							
							canvas.clipPath(curlPath, Region.Op.XOR);
							canvas.clipPath(shadowPath, Region.Op.INTERSECT);
							
							canvas.rotate(90 - 2 * angle, B.x, B.y);
		
							section = (float) Math.hypot(I.x - B.x, I.y - B.y);
							
							grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0x00111111, 0x80111111});
							grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							float section2 = pointToLineDistance(curlPoint, B, I);
							grad.setBounds((int) (B.x - section2), (int) (B.y - section), (int) B.x, (int) B.y);
							grad.draw(canvas);
							
							canvas.restore();
							
							// Same shadow along the flap's other edge, from the touch point to C.
							canvas.save();
							
							shadowPath.reset();
							shadowPath.moveTo(I.x, I.y);
							shadowPath.lineTo(curlPoint.x, curlPoint.y);
							shadowPath.lineTo(C.x, C.y);
							shadowPath.lineTo(F.x, F.y);
							shadowPath.close();
							
							canvas.clipPath(curlPath, Region.Op.XOR);
							canvas.clipPath(shadowPath, Region.Op.INTERSECT);
							
							canvas.rotate(-2 * angle, C.x, C.y);
		
							section = (float) Math.hypot(I.x - C.x, I.y - C.y);
							
							grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0x00111111, 0x80111111});
							grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							section2 = pointToLineDistance(curlPoint, C, I);
							grad.setBounds((int) C.x, (int) (C.y - section), (int) (section2 + C.x), (int) C.y);
							grad.draw(canvas);
							
							canvas.restore();
							
						}
						// 从右上角卷起
						else if (touchPoint.y <= viewHeight / 3) {
							curlPoint.x = flipPoint.x;
							curlPoint.y = flipPoint.y;
							
							int point1x = viewWidth;
							
							PointF k1 = new PointF();
							k1.x = (curlPoint.x + point1x) / 2.0f;
							k1.y = (curlPoint.y + 0) / 2.0f;
							
							Float by = k1.y;
							Float bx = viewWidth - k1.x;
							
							PointF b1 = new PointF();
							
							b1.x = viewWidth - bx - (by * by) / bx;
							b1.y = 0;
							
							PointF d1 = new PointF();
							
							d1.x = b1.x - (viewWidth - b1.x) / 2.0f;
							d1.y = 0;
							
							// Same pull-back as the bottom case: the corner-to-touch vector is
							// shortened until D stays inside the view.
							if ((curlPoint.x > 0 && curlPoint.x < viewWidth && d1.x < 0)) {

								d1.x = viewWidth - d1.x;

								float wt = Math.abs(point1x - curlPoint.x);
								
								float ft = viewWidth * wt / d1.x;

								curlPoint.x = Math.abs(point1x - ft);
								
								float hy = Math.abs(point1x - curlPoint.x) * Math.abs(0 - curlPoint.y) / wt; 

								curlPoint.y = Math.abs(0 - hy);

								k1.x = (curlPoint.x + point1x) / 2.0f;
								k1.y = (curlPoint.y + 0) / 2.0f;
								
								by = k1.y;
								bx = viewWidth - k1.x;
								
								b1.x = viewWidth - bx - (by * by) / bx;
								b1.y = 0;
								
								d1.x = b1.x - (viewWidth - b1.x) / 2.0f;
								d1.y = 0;
							}
							
							Float x = viewWidth - k1.x;
							Float y = k1.y; 
							Float cy = (x * x) / y;
							
							PointF c1 = new PointF();
							c1.x = viewWidth;
							c1.y = y + cy;
							
							PointF g1 = new PointF();
							g1.x = viewWidth;
							// G sits above... mirrored: G.y = 1.5 × C.y, so G lies as far beyond
							// C, away from the top edge, as half of C's distance from it.
							g1.y = c1.y - (0 - c1.y) / 2.0f;
							
							PointF Ipe1 = getCross(curlPoint, b1, g1, d1);
							PointF Ipe2 = getCross(curlPoint, c1, g1, d1);
							
							PointF f1 = new PointF();
							PointF e1 = new PointF();
							
							e1.x = d1.x / 4.0f + b1.x / 2.0f + Ipe1.x / 4.0f;
							e1.y = d1.y / 4.0f + b1.y / 2.0f + Ipe1.y / 4.0f;
							
							f1.x = g1.x / 4.0f + c1.x / 2.0f + Ipe2.x / 4.0f;
							f1.y = g1.y / 4.0f + c1.y / 2.0f + Ipe2.y / 4.0f;
							
							PointF ii = new PointF();
							
							// Fold angle measured from the top edge: atan2 of C's depth against
							// B's distance from the right edge.
							float angle = (float) Math.toDegrees(Math.atan2(c1.y, viewWidth - b1.x));
							
							float sl = (float) Math.hypot(curlPoint.x - point1x, curlPoint.y - 0);
							
							float sk1 = slope(curlPoint, b1);
							float sk2 = slope(curlPoint, c1);

							ii.x = (f1.y - e1.y + e1.x * sk1
									    - f1.x * sk2) / (sk1 - sk2);
							ii.y = sk1 * (ii.x - e1.x) + e1.y;	
							
							curlPath.reset();
							
							curlPath.moveTo(d1.x, d1.y);
							curlPath.quadTo(b1.x, b1.y, Ipe1.x, Ipe1.y);							
							curlPath.lineTo(curlPoint.x, curlPoint.y);
							curlPath.lineTo(Ipe2.x, Ipe2.y);
							curlPath.quadTo(c1.x, c1.y, g1.x, g1.y);
							curlPath.lineTo(point1x, 0);
							curlPath.close();
																
							canvas.save();
		
							canvas.clipPath(curlPath, Region.Op.XOR);
							
							if (currentBitmap != null) {
								canvas.drawBitmap(currentBitmap, 0, 0, paint);
							}
									
							canvas.restore();
							
							Path pathTmp = new Path();
							pathTmp.reset();
							
							pathTmp.moveTo(d1.x, d1.y);
							pathTmp.lineTo(e1.x, e1.y);
							pathTmp.lineTo(f1.x, f1.y);
							pathTmp.lineTo(g1.x, g1.y);
							pathTmp.lineTo(point1x, 0);
							pathTmp.close();

							
							canvas.save();
							canvas.clipPath(curlPath);
							canvas.clipPath(pathTmp, Region.Op.INTERSECT);

							if(nextBitmap != null) {
								canvas.drawBitmap(nextBitmap, 0, 0, paint);
							}
							
							float degree = 90 + angle;
							canvas.rotate(degree, d1.x, d1.y);

							float section = (float) Math.hypot(d1.x - g1.x, d1.y - g1.y);
							
							int color[] = new int[] {0x00111111, 0xF0111111};
							GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);
							
							grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							grad.setBounds((int) (d1.x - sl / 4), (int) (d1.y - section), (int) d1.x, (int) d1.y);
							grad.draw(canvas);
							
							canvas.restore();
		
							Path backPath = new Path();
							backPath.reset();
							backPath.moveTo(f1.x, f1.y);
							backPath.lineTo(e1.x, e1.y);
							backPath.lineTo(Ipe1.x, Ipe1.y);
							backPath.lineTo(curlPoint.x, curlPoint.y);
							backPath.lineTo(Ipe2.x, Ipe2.y);
							backPath.close();
							
							canvas.save();
							canvas.clipPath(curlPath);
							canvas.clipPath(backPath, Region.Op.INTERSECT);
							
							// 翻起部分的背面
							canvas.save();
							
							Path rs = new Path();
							rs.moveTo(c1.x, c1.y);
							rs.lineTo(curlPoint.x, curlPoint.y);
							rs.lineTo(b1.x, b1.y);
							rs.lineTo(b1.x, b1.y);
							rs.lineTo(point1x, 0);
							rs.close();
							canvas.clipPath(rs, Region.Op.DIFFERENCE);
							
							paint.setColorFilter(colorFilter);
							
							if (skinPatch == null) {
								Matrix m = new Matrix();
								
								m.postScale((float)viewWidth / skinBitmap.getWidth(), (float)viewHeight / skinBitmap.getHeight());
								
								canvas.drawBitmap(skinBitmap, m, paint);
							} else {
								skinPatch.draw(canvas, new Rect(0, 0, viewWidth, viewHeight), paint);
							}											

							canvas.restore();
		
							// 背面的镜像内容
							if (currentBitmap != null) {
								int w = viewWidth;
								int h = viewHeight;
								if (w > 0 && h > 0) {
									Matrix m = new Matrix();
									
									// Mirrors the page about its vertical centre line. The canvas
									// is then moved to the touch point and turned by 2 × angle -
									// 180 degrees.
									m.setScale(-1, 1);
									m.preTranslate(-w / 2, -h / 2);
									m.postTranslate(w / 2, h / 2);
									
									paint.setColorFilter(colorFilter);
									canvas.translate(curlPoint.x, curlPoint.y);
									canvas.rotate(-(180 - 2 * angle));
									canvas.drawBitmap(currentBitmap, m, paint);
									paint.setColorFilter(null);
								}
							}
							
							canvas.restore();								
							
							canvas.save();
		
							canvas.clipPath(curlPath);
							canvas.clipPath(backPath, Region.Op.INTERSECT);
							
							canvas.rotate(90 + angle, b1.x, b1.y);
		
							section = (float) Math.hypot(f1.x - e1.x, f1.y - e1.y);
							
							grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0x00111111, 0xF0111111});
							grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							grad.setBounds((int) b1.x, (int) (b1.y - section), (int) (b1.x + sl / 4), (int) b1.y);
							grad.draw(canvas);
							
							canvas.restore();
							
							canvas.save();
							Path shadowPath = new Path();
							shadowPath.reset();
							shadowPath.moveTo(ii.x, ii.y);
							shadowPath.lineTo(curlPoint.x, curlPoint.y);
							shadowPath.lineTo(b1.x, b1.y);
							shadowPath.lineTo(e1.x, e1.y);
							shadowPath.close();
							canvas.clipPath(curlPath, Region.Op.XOR);
							canvas.clipPath(shadowPath, Region.Op.INTERSECT);					
							// Shadow on the flat page along the flap's edge from b1 to the touch
							// point, faded in the reverse order from the bottom case.
							canvas.rotate(90 + 2 * angle, b1.x, b1.y);
		
							section = (float) Math.hypot(ii.x - b1.x, ii.y - b1.y);
							
							grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0x80111111, 0x00111111});
							grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							float section2 = pointToLineDistance(curlPoint, b1, ii);
							grad.setBounds((int) b1.x, (int) (b1.y - section), (int) (section2 + b1.x), (int) b1.y);
							grad.draw(canvas);
							
							canvas.restore();
							
							canvas.save();
							
							shadowPath.reset();
							shadowPath.moveTo(ii.x, ii.y);
							shadowPath.lineTo(curlPoint.x, curlPoint.y);
							shadowPath.lineTo(c1.x, c1.y);
							shadowPath.lineTo(f1.x, f1.y);
							shadowPath.close();
							canvas.clipPath(curlPath, Region.Op.XOR);
							canvas.clipPath(shadowPath, Region.Op.INTERSECT);
							
							canvas.rotate(2 * angle, c1.x, c1.y);
		
							section = (float) Math.hypot(ii.x - c1.x, ii.y - c1.y);
							
							grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0x00111111, 0x80111111});
							grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							section2 = pointToLineDistance(curlPoint, c1, ii);
							grad.setBounds((int) c1.x, (int) c1.y, (int) (section2 + c1.x), (int) (section + c1.y));
							grad.draw(canvas);
							
							canvas.restore();
	
						} else {
							
							// Middle-third fold. The strip from flipPoint.x to halfway toward the
							// right edge shows the back of the folded part. Example: width 1080
							// and x 600 give foldEndX 840.
							foldStartX = (int)flipPoint.x;
							
							foldEndX = (int)(foldStartX + (viewWidth-flipPoint.x)/2);
							
							clipPath.reset();
							
							clipPath.moveTo(foldStartX, 0);
							clipPath.lineTo(viewWidth, 0);
							clipPath.lineTo(viewWidth, viewHeight);
							clipPath.lineTo(foldStartX, viewHeight);
							clipPath.lineTo(foldStartX, 0);
							clipPath.close();
							
							canvas.save();
							
							canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
							
							if (currentBitmap != null) {
								canvas.drawBitmap(currentBitmap, 0, 0, paint);
							}
							
							GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0x00111111, 0x80111111});
							grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							// Shadow width shrinks as the fold nears the right edge. Example:
							// (1080 - 600) × 50 / 1080 = 22 px with integer division.
							int shadowWidth = (viewWidth-foldStartX)*50/viewWidth;
							grad.setBounds(foldStartX-shadowWidth, 0, foldStartX, viewHeight);
							grad.draw(canvas);
							
							canvas.restore();						

							clipPath.reset();
							
							clipPath.moveTo(foldEndX, 0);
							clipPath.lineTo(viewWidth, 0);
							clipPath.lineTo(viewWidth, viewHeight);
							clipPath.lineTo(foldEndX, viewHeight);
							clipPath.lineTo(foldEndX, 0);
							clipPath.close();
							
							canvas.save();
							
							// Right of foldEndX the next page is uncovered.
							canvas.clipPath(clipPath, Region.Op.INTERSECT);
							
							if (nextBitmap != null) {
								canvas.drawBitmap(nextBitmap, 0, 0, paint);
							}			
							
							grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0x00111111, 0x80111111});
							grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							shadowWidth = (viewWidth-foldStartX)*50/viewWidth;
							grad.setBounds(foldEndX, 0, foldEndX+shadowWidth, viewHeight);
							grad.draw(canvas);
							
							canvas.restore();								
							
							clipPath.reset();
							
							clipPath.moveTo(foldStartX, 0);
							clipPath.lineTo(foldEndX, 0);		
							clipPath.lineTo(foldEndX, viewHeight);
							clipPath.lineTo(foldStartX, viewHeight);
							clipPath.lineTo(foldStartX, 0);
							clipPath.close();
							
							canvas.save();
							
							canvas.clipPath(clipPath, Region.Op.INTERSECT);
							
							int w = viewWidth;
							int h = viewHeight;
							
							Matrix m = new Matrix();
							
							// The page is mirrored about its centre and then shifted by
							// foldStartX, so the strip shows the current page's columns
							// foldEndX..viewWidth in reverse. Example: x 600 shows source column
							// 1080, and x 840 shows column 840.
							m.setScale(-1, 1);	//to flip
							m.preTranslate(-w / 2, -h / 2);
							m.postTranslate(w / 2, h / 2);
							
							paint.setColorFilter(colorFilter);
							
							canvas.translate(foldStartX, 0);

							canvas.drawBitmap(currentBitmap, m, paint);
							
							canvas.restore();
							
							canvas.save();
							
							grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0x00111111, 0x80111111});
							grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							shadowWidth = (viewWidth-foldStartX)*50/viewWidth;
							grad.setBounds(foldEndX-shadowWidth, 0, foldEndX, viewHeight);
							grad.draw(canvas);
						
							paint.setColorFilter(null);
							canvas.restore();
							
						}
					}
			else{
				// Backward turns in curl mode always use the vertical fold, whatever the touch
				// height.
				drawCurlToPrevious(canvas);
			}
			}
		}
		} catch (Exception e) {
				e.printStackTrace();
		}			
		canvas.restore();		
	}
	
	/**
	 * 卷页模式下翻向上一页时的折页绘制
	 */
	private void drawCurlToPrevious(Canvas canvas){	
		 
		// The fold starts as far left of flipPoint.x as flipPoint.x is from the right edge.
		// Example: width 1080 and x 900 give foldStartX 720 and foldEndX 900. Both reach viewWidth
		// as the animation ends.
		foldStartX = (int) (flipPoint.x -(viewWidth-flipPoint.x));
		foldEndX = (int) ( flipPoint.x);
		
		clipPath.reset();
		clipPath.moveTo(foldStartX, 0);
		clipPath.lineTo(viewWidth, 0);
		clipPath.lineTo(viewWidth, viewHeight);
		clipPath.lineTo(foldStartX, viewHeight);
		clipPath.lineTo(foldStartX, 0);
		clipPath.close();
		
		canvas.save();
		
		canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
		
		if (nextBitmap != null) {
			canvas.drawBitmap(nextBitmap, 0, 0, paint);
		}
		
		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0x00111111, 0x80111111});
		grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// When foldStartX is negative early in the turn, the shadow is wider than 50 px. Example:
		// foldStartX -1078 gives 99 px.
		int shadowWidth = (viewWidth-foldStartX)*50/viewWidth;
		grad.setBounds(foldStartX-shadowWidth, 0, foldStartX, viewHeight);
		grad.draw(canvas);
		
		canvas.restore();						

		clipPath.reset();
		
		clipPath.moveTo(foldEndX, 0);
		clipPath.lineTo(viewWidth, 0);
		clipPath.lineTo(viewWidth, viewHeight);
		clipPath.lineTo(foldEndX, viewHeight);
		clipPath.lineTo(foldEndX, 0);
		clipPath.close();
		
		canvas.save();
		
		canvas.clipPath(clipPath, Region.Op.INTERSECT);
		
		if (currentBitmap != null) {
			canvas.drawBitmap(currentBitmap, 0, 0, paint);
		}			
		
		grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0x00111111, 0x80111111});
		grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		shadowWidth = (viewWidth-foldStartX)*50/viewWidth;
		grad.setBounds(foldEndX, 0, foldEndX+shadowWidth, viewHeight);
		grad.draw(canvas);
		
		canvas.restore();								
		
		clipPath.reset();
		
		clipPath.moveTo(foldStartX, 0);
		clipPath.lineTo(foldEndX, 0);		
		clipPath.lineTo(foldEndX, viewHeight);
		clipPath.lineTo(foldStartX, viewHeight);
		clipPath.lineTo(foldStartX, 0);
		clipPath.close();
		
		canvas.save();
		
		canvas.clipPath(clipPath, Region.Op.INTERSECT);
		
		int w = viewWidth;
		int h = viewHeight;
		
		Matrix m = new Matrix();
		
		// Same mirror as the forward fold, applied to nextBitmap: with start 720 the strip shows
		// the target page's columns 900..1080 in reverse.
		m.setScale(-1, 1);	//to flip
		m.preTranslate(-w / 2, -h / 2);
		m.postTranslate(w / 2, h / 2);
		
		paint.setColorFilter(colorFilter);
		
		canvas.translate(foldStartX, 0);

		canvas.drawBitmap(nextBitmap, m, paint);
		
		canvas.restore();
		
		canvas.save();
		
		grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0x00111111, 0x80111111});
		grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		shadowWidth = (viewWidth-foldStartX)*50/viewWidth;
		grad.setBounds(foldEndX-shadowWidth, 0, foldEndX, viewHeight);
		grad.draw(canvas);
	
		// The shared paint loses its tint so the next frame's plain page draws are untinted.
		paint.setColorFilter(null);
		canvas.restore();	
	}
	
	/** 直线ab与直线cd的交点 */
	private static PointF getCross(PointF a, PointF b, PointF c, PointF d) {
		PointF p = new PointF();
		float k1 = (b.y - a.y) / (b.x - a.x);
		float b1 = ((a.x * b.y - b.x * a.y) / (a.x - b.x));
		float k2 = (d.y - c.y) / (d.x - c.x);
		float b2 = ((c.x * d.y - d.x * c.y) / (c.x - d.x));
		p.x = (b2 - b1) / (k1 - k2);
		p.y = k1 * p.x + b1;
		return p;
	}
	
	/** 点c到直线ab的距离 */
	private static float pointToLineDistance(PointF a, PointF b, PointF c) {
		// Uses |k·c.x - c.y + b| / sqrt(k² + 1), with slope k and intercept b of line ab.
		float k1 = (b.y - a.y) / (b.x - a.x);
		float b1 = ((a.x * b.y - b.x * a.y) / (a.x - b.x));
		return (float) (Math.abs(b1 + c.x * k1 - c.y) / Math.hypot(k1, 1));
	}
	
	/** 直线ab的斜率 */
	private static float slope(PointF a, PointF b) {
		return (b.y - a.y) / (b.x - a.x);
	}
	 /**
	  * The listener is told about missing next or previous pages once a settle animation ends in
	  * the marker state.
	  */
	 public final void setFlipCallback(PageTurnListener l) {
			flipCallback = l;
	    }
}
