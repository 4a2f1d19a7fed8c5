package com.evsaro.novel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evsaro.network.DataListener;
import com.evsaro.novel.cache.BitmapCache;
import com.evsaro.novel.cache.BitmapListener;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.views.adapter.NovelClickListener;

/**
 * Base view for the parts of the main screen; forwards messages to the screen's handler.
 */
public class MainPartView extends RelativeLayout implements DataListener, BitmapListener, NovelClickListener {
    /** UI handler for UI thread */
    protected Handler uiHandler = new PartHandler(this, this);
    /**
     * Set by the owning screen; while it is null, sendToHandler drops the message.
     */
    public Handler handler;

    /**
     * Constructor with both context and attrs.
     * @param context
     * @param attrs
     */
    public MainPartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Load data
     */
    public void loadData() {
        // The bitmap cache holds a single listener, so the part that loaded data last gets the
        // cover notifications.
        BitmapCache.getInstance().setListener(this);
    }

    /**
     * Set the handler that receives the messages of this view.
     * @param handler
     */
    public final void setHandler(final Handler handler) {
        this.handler = handler;
    }

    /**
     * Send message to handler.
     * @param what
     * @param object
     */
    public final void sendToHandler(final int what, final Object object) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = object;
            handler.sendMessage(msg);
        }
    }

    /**
     * Handle a message posted to the UI handler.
     * @param what
     * @param arg1
     */
    public void onMessage(final int what, final int arg1) {
    }

    /* (non-Javadoc)
     * @see com.evsaro.network.DataListener#onData(byte[], int, int)
     */
    @Override
    public void onData(byte[] data, int id, int status) {
    }

    /* (non-Javadoc)
     * @see com.evsaro.novel.views.adapter.NovelClickListener#onNovelClick(com.evsaro.novel.cache.Novel)
     */
    @Override
    public void onNovelClick(final Novel novel) {
    }

    /* (non-Javadoc)
     * @see com.evsaro.novel.cache.BitmapListener#onBitmapLoaded(java.lang.String, android.graphics.Bitmap)
     */
    @Override
    public final void onBitmapLoaded(String id, Bitmap bitmap) {
        // Posts 1295 with arg1 4359 so the part only redraws its rows; the loaded bitmap itself is
        // not passed on.
        Message msg = Message.obtain();
        msg.what = 1295;
        msg.arg1 = 4359;
        uiHandler.sendMessage(msg);
    }
}
