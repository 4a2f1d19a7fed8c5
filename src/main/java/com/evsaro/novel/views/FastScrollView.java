/*
 * Wraps a ListView added as its child and draws a draggable thumb on its right edge, with a
 * section label while dragging. The hierarchy listener captures the child list and registers this
 * view as its scroll listener. onScroll moves the thumb in proportion to the first visible item
 * and resets the fade timer, and draw renders the thumb and the label and drives the fade-out. A
 * touch on the thumb starts a drag, and each move maps the thumb position to a fraction that
 * scrollToFraction turns into a list row, using section starts from an ItemProvider adapter when
 * there are at least two sections. The scroller works only when the list held 50 or more rows at
 * the last size change.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evsaro.novel.AttrIds;
import com.evsaro.novel.R;

/**
 * A View that fakes out its track for fast scrolling. This is a wrapper around
 * a ListView that the user can scroll with a fast scroll bar
 */
public class FastScrollView extends FrameLayout

implements ViewGroup.OnHierarchyChangeListener, AbsListView.OnScrollListener {

    private ListView listView;

    private BaseAdapter sectionAdapter;

    private Object[] sections;

    /**
     * Number of header views ahead of the wrapped adapter's rows; it is added to every row passed
     * to setSelectionFromTop.
     */
    private int headerCount;

    /**
     * First visible item from the last onScroll; the thumb is shown and the fade timer restarted
     * only when this changes.
     */
    private int lastFirstVisible;

    /**
     * Cleared when scrollToFraction starts and set again by the next onScroll, so drag moves don't
     * request a new row before the list has reported the previous scroll.
     */
    private boolean updateNeeded;

    /**
     * Label of the section chosen by the last scrollToFraction, drawn centred in textRect while
     * dragging.
     */
    private String sectionText;

    private Drawable thumb, background;

    private float textSize;

    private Paint textPaint;

    private RectF textRect;

    /**
     * Set when a thumb drawable is applied; onScroll then re-pins the thumb bounds to the right
     * edge for the current width.
     */
    private boolean thumbDirty;

    private boolean dragging;

    /**
     * True only when the list had at least 50 rows at the last onSizeChanged; it gates both
     * drawing and touch handling.
     */
    private boolean enabled;

    /** Delay before the thumb starts fading out */
    private static final long TIME_OUT = 1500;

    /**
     * thumbY is the top of the thumb in view pixels, clamped to 0 through height minus thumbHeight
     * during a drag; width and height come from the drawable's intrinsic size.
     */
    int thumbY, thumbWidth, thumbHeight;

    private boolean autoHide;

    /**
     * Posted after TIME_OUT to fade the thumb; draw reads its active flag and getAlpha.
     */
    private ScrollbarFader hideRunnable;

    private boolean showText;

    /**
     * Whether the thumb is shown; set when the list moves and cleared by hideThumb.
     */
    private boolean visible;

    /**
     * Size of the section label box in pixels, read from attributes; onSizeChanged centres it
     * horizontally with its top at mid height.
     */
    private int indicatorWidth, indicatorHeight;

    private PageEventListener listener;

    /**
     * Posts and cancels hideRunnable on the thread that created the view.
     */
    private Handler handler = new Handler();

    public FastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public FastScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    /**
     * Caches the drawable's intrinsic size, which placement, hit tests and clamping all use;
     * bounds are set later by onSizeChanged or onScroll.
     */
    private void applyThumb (Drawable drawable) {
        thumb = drawable;
        thumbWidth = thumb.getIntrinsicWidth();
        thumbHeight = thumb.getIntrinsicHeight();
        thumbDirty = true;
    }

    /**
     * Set the drawable used as thumb.
     *
     * @param drawable
     *            - The drawable to be thumb
     */
    public final void setThumb(Drawable drawable) {
        applyThumb(drawable);

    }

    /**
     * Set the properties of a FastScroller based on its attributes
     *
     * @param context
     *            The context
     * @param attrs
     *            The attributes
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        // Reload properties
        if (attrs != null) {
            // Index 0 is read as the label width, 1 as its height and 2 as the text size, each
            // defaulting to 0 when absent.
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.fastScrollViewAttrs);
            indicatorHeight = a.getDimensionPixelSize(1, 0);
            indicatorWidth = a.getDimensionPixelSize(0, 0);
            textSize = a.getDimensionPixelSize(2, 0);
            a.recycle();

        }

        // Reload resource properties
        Resources res = context.getResources();
        // Thumb and background load even without attributes, so draw and onSizeChanged can use
        // them.
        applyThumb(res.getDrawable(R.drawable.content_catalog_seek_thumb));
        background = res.getDrawable(android.R.drawable.toast_frame);
        updateNeeded = true;

        // Without this a FrameLayout skips draw, and the thumb would never be painted over the
        // child.
        setWillNotDraw(false);
        // Lets onChildViewAdded catch the ListView when it is added from layout.
        setOnHierarchyChangeListener(this);
        // Create the clipping rect and text paint
        textRect = new RectF();
        hideRunnable = new ScrollbarFader(this);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Stays hidden and disabled until the first scroll and size change.
        visible = false;
        enabled = false;
        autoHide = false;
    }

    /**
     * Hide the thumb and the text when the user isn't using them
     */
    final void hideThumb() {
        // Called from draw once the fade reaches alpha 0; invalidate repaints without the thumb.
        visible = false;
        invalidate();
    }

    public final void setListener(PageEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first, so the thumb and label paint on top of the list.
        super.draw(canvas);
        if (enabled && visible) {
            // Draw the thumb
            int y = thumbY;

            int width = getWidth();

            // Handle fading out of the thumb
            ScrollbarFader fader = hideRunnable;
            int alpha = 255;
            // While the fader runs, its alpha replaces full opacity; otherwise the thumb keeps the
            // alpha last set, which onScroll resets to 255.
            if (fader.active) {
                alpha = fader.getAlpha();
                thumb.setAlpha(alpha);
            }

            // The thumb's bounds start at y 0, so translating by thumbY places it, and the reverse
            // translate restores the canvas.
            canvas.translate(0, y);
            thumb.draw(canvas);
            canvas.translate(0, -y);

            // Draw the text, if appropriate
            if (dragging && showText) {
                // Draw the background
                background.draw(canvas);
                // Draw the text
                Paint p = textPaint;
                // Centred horizontally in textRect; the baseline is the rect's vertical middle
                // plus the descent, so a rect from 400 to 500 puts it at 450 plus descent.
                canvas.drawText(sectionText, (int)(textRect.left + textRect.right) / 2,
                        p.descent() + (int)(textRect.top + textRect.bottom) / 2, p);
            } else if (alpha == 0) {
                // If the thumb is fully transparent, hide the thumb
                fader.active = false;
                // On the frame where the alpha reaches 0, stopping the fader and hiding ends the
                // redraw loop.
                hideThumb();
            } else {
                // Otherwise, continue making it transparent
                invalidate(width - thumbWidth, y, width, y + thumbHeight);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (thumb != null) {
            // Pins the thumb to the right edge at y 0; draw shifts it down by thumbY.
            thumb.setBounds(w - thumbWidth, 0, w, thumbHeight);
        }
        RectF rect = textRect;
        // Example: width 480, indicatorWidth 200 and height 800 give a box from x 140 to 340,
        // starting at y 400.
        rect.left = (w - indicatorWidth) / 2;
        rect.right = rect.left + indicatorWidth;
        rect.top = h / 2;
        rect.bottom = rect.top + indicatorHeight;
        background.setBounds((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);

        if (listView != null) {
            // enabled changes only here, so a list whose count crosses 50 takes effect at the next
            // size change.
            int count = listView.getCount();
            if (count >= 50) {
                enabled = true;
            } else {
                enabled = false;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Tells the listener each time scrolling comes to rest.
        if (listener != null && scrollState == SCROLL_STATE_IDLE) {
            listener.onScrollStop();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        Log.d("FastScroll", "onScroll firstVisible: " + firstVisibleItem);
        // Skipped while dragging so the finger sets the thumb, and skipped when every row fits,
        // which avoids a zero divisor. Example: height 800, thumbHeight 60, 200 rows, 10 visible
        // and first visible 95 give 740 * 95 / 190 = 370.
        if (totalItemCount - visibleItemCount > 0 && !dragging) {
            thumbY = ((getHeight() - thumbHeight) * firstVisibleItem)
                    / (totalItemCount - visibleItemCount);
            if (thumbDirty) {
                int width = getWidth();
                thumb.setBounds(width - thumbWidth, 0, width, thumbHeight);
                thumbDirty = false;
            }
        }
        // Marks the list as caught up, so the next drag move may scroll again.
        updateNeeded = true;
        if (firstVisibleItem != lastFirstVisible) {
            lastFirstVisible = firstVisibleItem;
            // Makes the thumb opaque again if it was hidden or mid-fade.
            if (!visible || hideRunnable.active) {
                visible = true;
                thumb.setAlpha(255);
            }
            // Any pending fade is cancelled and only reposted when autoHide is set and no drag is
            // running, so the thumb fades TIME_OUT ms after the last movement.
            handler.removeCallbacks(hideRunnable);
            hideRunnable.active = false;
            if (autoHide && !dragging) {
                handler.postDelayed(hideRunnable, TIME_OUT);
            }
        }
    }

    private void updateAdapter() {

        // Unwraps a HeaderViewListAdapter to count headers and reach the real adapter; section
        // data is taken only from an ItemProvider, which is also cast to BaseAdapter.
        ListAdapter realAdapter = listView.getAdapter();
        if (realAdapter instanceof HeaderViewListAdapter) {
            headerCount = ((HeaderViewListAdapter)realAdapter).getHeadersCount();
            realAdapter = ((HeaderViewListAdapter)realAdapter).getWrappedAdapter();
        }

        if (realAdapter instanceof ItemProvider) {
            sectionAdapter = (BaseAdapter)realAdapter;
            sections = ((ItemProvider)sectionAdapter).getItems();
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (child instanceof ListView) {
            listView = (ListView)child;
            // Replaces any scroll listener already set on the list with this view.
            listView.setOnScrollListener(this);
            updateAdapter();
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Drops the list and its section data when the wrapped list is removed.
        if (child == listView) {
            listView = null;
            sectionAdapter = null;
            sections = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enabled) {
            if (visible && ev.getAction() == MotionEvent.ACTION_DOWN) {
                // A down inside the thumb strip at the right edge is taken from the list, so the
                // rest of the gesture comes to onTouchEvent.
                if (ev.getX() > getWidth() - thumbWidth && ev.getY() >= thumbY
                        && ev.getY() <= thumbY + thumbHeight) {
                    dragging = true;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps a fraction from 0 to 1 onto a list row. With fewer than two sections the row is total
     * times fraction. Otherwise the fraction picks a section, the row is interpolated between that
     * section's start and the next distinct start, and the chosen section's label becomes
     * sectionText.
     */
    public final void scrollToFraction(float fraction) {
        int total = listView.getCount();
        int position;
        int cnt = -1;
        // Blocks further drag scrolling until onScroll reports this move.
        updateNeeded = false;

        if (sections == null || sections.length <= 1) // Sections handles this
        // differently
        {
            // Example: 300 rows at fraction 0.5 give row 150, which is then offset by headerCount.
            position = (int)(total * fraction);
            listView.setSelectionFromTop(position + headerCount, 0);
        } else {
            int nSections = sections.length;
            // Example: 4 sections at fraction 0.6 pick section 2; fraction 1.0 gives 4, which is
            // clamped to 3.
            cnt = (int)(nSections * fraction);
            if (cnt >= nSections) {
                cnt = nSections - 1;
            }
            ItemProvider myAdapter = (ItemProvider)sectionAdapter;
            // getItemSpan is used as a section's first row; the last section ends at total.
            int secPosition = myAdapter.getItemSpan(cnt);
            int nextCnt = cnt + 1;
            int nextSecPos = total;
            if (cnt < nSections - 1) {
                nextSecPos = myAdapter.getItemSpan(nextCnt);
            }
            // the section doesn't contain any entries
            if (nextSecPos == secPosition) {
                // The section is empty, so walk back to the nearest earlier section whose start
                // differs, taking its start and index for the label.
                for (int i = cnt; i > 0; i--) {
                    int tmpNextSecPos = secPosition;
                    secPosition = myAdapter.getItemSpan(i - 1);
                    if (secPosition != tmpNextSecPos) {
                        cnt = i - 1;
                        break;
                    }
                }
            }
            // Skip following sections that start at the same position
            int nextNextCnt = nextCnt + 1;
            // Moves nextCnt past later sections that share the next start, widening the fraction
            // range the interpolation divides by.
            while (nextNextCnt < nSections && myAdapter.getItemSpan(nextNextCnt) == nextSecPos) {
                nextNextCnt++;
                nextCnt++;
            }
            // Example: 4 sections, fraction 0.6, section 2 starting at row 100 and the next at 140
            // give 100 + 40 * 0.1 / 0.25 = 116.
            position = secPosition
                    + (int)((nextSecPos - secPosition) * (fraction - (float)cnt / nSections) / ((float)nextCnt / nSections - (float)cnt
                            / nSections));
            // Clamped to the last row.
            if (position > total - 1) {
                position = total - 1;
            }
            listView.setSelectionFromTop(position + headerCount, 0);
        }
        if (cnt >= 0) {
            sectionText = sections[cnt].toString();
            // A label that is a single space is not drawn.
            showText = !(sectionText.length() == 1 && sectionText.charAt(0) == ' ')
                    && cnt < sections.length;
        } else {
            showText = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            // Same hit test as the intercept, but the thumb does not need to be visible here.
            if (enabled && me.getX() > getWidth() - thumbWidth && me.getY() >= thumbY
                    && me.getY() <= thumbY + thumbHeight) {
                dragging = true;
                if (listener != null) {
                    listener.onDragStart();
                }
                if (listView != null) {
                    updateAdapter();
                }
                // A synthetic cancel makes the list stop tracking its own gesture while the thumb
                // is dragged.
                MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                listView.onTouchEvent(ev);
                ev.recycle();
                return true;
            }
        } else if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL) {
            // The label hides on every up or cancel, dragging or not, and postInvalidate redraws.
            showText = false;
            this.postInvalidate();
            if (dragging) {
                dragging = false;
                if (listener != null) {
                    listener.onDragStop();
                }

                // After a drag, the fade restarts TIME_OUT ms after release when autoHide is set.
                if (autoHide) {
                    // Make the thumb fadeout
                    Handler handler = this.handler;
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, TIME_OUT);
                }
                return true;
            }
        } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                int viewHeight = getHeight();
                // Jitter
                thumbY = (int)me.getY() - thumbHeight + 10;
                if (thumbY < 0) {
                    thumbY = 0;
                } else if (thumbY + thumbHeight > viewHeight) {
                    thumbY = viewHeight - thumbHeight;
                }
                // If the previous scrolling is finished
                if (updateNeeded) {
                    // Update the list accordingly
                    scrollToFraction((float)thumbY / (viewHeight - thumbHeight));
                }
                return true;
            }
        }

        // Other events fall through to the FrameLayout's default handling.
        return super.onTouchEvent(me);
    }
}
