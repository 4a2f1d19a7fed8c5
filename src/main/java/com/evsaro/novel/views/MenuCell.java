package com.evsaro.novel.views;

/**
 * Row of a MenuView; span starts at 1 and entryWidth and iconHeight at 0.
 */
final class MenuCell
{
	final MenuView menuView;
	int index;
	int span;
	int entryWidth;
	int iconHeight;

	MenuCell(MenuView owner, int index)
	{
		super();
		this.menuView = owner;
		this.index = index;
		this.span = 1;
		this.entryWidth = 0;
		this.iconHeight = 0;
	}
}
