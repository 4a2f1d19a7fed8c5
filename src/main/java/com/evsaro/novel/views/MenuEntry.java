package com.evsaro.novel.views;

import android.graphics.Bitmap;

/**
 * Entry as drawn by MenuView, holding an id, a type, a label and an icon.
 */
final class MenuEntry
{
	final MenuView menuView;
	int id;
	int type;
	String label;
	Bitmap icon;

	MenuEntry(MenuView owner, int id, int type, String label, Bitmap icon)
	{
		super();
		this.menuView = owner;
		this.id = id;
		this.type = type;
		this.label = label;
		this.icon = null;
		this.icon = icon;
	}
}
