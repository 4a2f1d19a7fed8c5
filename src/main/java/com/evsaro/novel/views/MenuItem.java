/*
 * Holds one MenuDialog entry's id and its label and icon resource ids until onCreate passes them
 * to MenuView.
 */
package com.evsaro.novel.views;

/**
 * Menu item description; row is always 0.
 */
final class MenuItem
{
    final MenuDialog dialog;
    int row;
    int id;
    int labelResId;
    int iconResId;

    MenuItem(MenuDialog dialog, int id, int labelResId, int iconResId)
    {
		super();
		this.dialog = dialog;
		this.row = 0;
		this.id = id;
		this.labelResId = labelResId;
		this.iconResId = iconResId;
    }
}
