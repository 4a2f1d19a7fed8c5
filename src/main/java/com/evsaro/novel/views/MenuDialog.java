/*
 * Bottom menu dialog. Callers add items before the dialog is created, and onCreate copies them
 * once into the MenuView of the menu_dialog layout, so items added later are not shown. The window
 * spans the full display width. onStart hands the selection listener to the MenuView, and the menu
 * key closes the dialog while it is showing.
 */
package com.evsaro.novel.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.evsaro.novel.R;

import java.util.ArrayList;
import java.util.List;

public final class MenuDialog extends Dialog
{
	private MenuSelectListener listener;
	private List items;
	private MenuView menuView;

	public MenuDialog(Context context)
	{
		super(context, R.style.Dialog);
		this.items = new ArrayList(4);
	}

    public final void setListener(MenuSelectListener listener)
	{
		this.listener = listener;
    }
	
	/**
	 * Items keep their call order; the id and the two resource ids pass unchanged to MenuView in
	 * onCreate.
	 */
	public final void addItem(int id, int labelResId, int iconResId)
	{
		if(this.items != null)
		{
			final MenuItem item = new MenuItem(this, id, labelResId, iconResId);
			this.items.add(item);
		}
	}
	
	public final boolean hasItems()
	{
		return this.items != null && this.items.size() > 0;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_dialog);
		this.menuView = (MenuView)findViewById(R.id.menu_options);

		Window dialogWindow = this.getWindow();
		if (dialogWindow != null)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = dialogWindow.getWindowManager();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.y = metrics.heightPixels - this.menuView.getHeight();
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.width = metrics.widthPixels;
			dialogWindow.setAttributes(lp);
			// Adds each stored item in list order, with its row (always 0), id, label and icon
			// resource ids.
			if (this.menuView != null)
			{
				int size = (this.items != null) ? this.items.size() : 0;
				for(int i=0; i<size; i++)
				{
					final MenuItem item = (MenuItem)this.items.get(i);
					this.menuView.addItem(item.row, item.id, item.labelResId, item.iconResId);
				}
			}
		}
	}

	@Override
	protected final void onStart()
	{
		super.onStart();
		if (this.menuView != null)
		{
			// The listener is handed over at each start, so a setListener call made before show
			// takes effect, and a later call applies at the next start.
			this.menuView.setListener(this.listener);
		}
	}

	@Override
	public final boolean onKeyDown(int key, KeyEvent event)
	{
		boolean handled = false;
		// The menu key closes a showing dialog and consumes the event; every other key gets the
		// default Dialog handling.
		switch(key)
		{
		case KeyEvent.KEYCODE_MENU:
			if (this.isShowing()) 
			{
				this.dismiss();
				handled = true;
			}
			break;
		}
		return (!handled) ? super.onKeyDown(key, event) : true;
	}
}
