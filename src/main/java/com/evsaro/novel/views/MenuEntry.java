package com.evsaro.novel.views;

import android.graphics.Bitmap;

/**
 * Entry as drawn by MenuView, holding its row, an id, a label and an icon.
 */
final class MenuEntry
{
	final MenuView menuView;
	int row;
	int id;
	String label;
	Bitmap icon;

	MenuEntry(MenuView owner, int row, int id, String label, Bitmap icon)
	{
		super();
		this.menuView = owner;
		this.row = row;
		this.id = id;
		this.label = label;
		this.icon = null;
		this.icon = icon;
	}
}
