package com.evsaro.novel.views;

/**
 * Grid cell in a MenuView; span starts at 1 and offset and selected at 0.
 */
final class MenuCell
{
	final MenuView menuView;
	int index;
	int span;
	int offset;
	int selected;

	MenuCell(MenuView owner, int index)
	{
		super();
		this.menuView = owner;
		this.index = index;
		this.span = 1;
		this.offset = 0;
		this.selected = 0;
	}
}
