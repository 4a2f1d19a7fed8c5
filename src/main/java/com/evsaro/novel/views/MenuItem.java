package com.evsaro.novel.views;

/**
 * Menu item description; id is always 0 and the last argument is kept as colorRes.
 */
final class MenuItem
{
    final MenuDialog dialog;
    int id;
    int titleResId;
    int iconResId;
    int colorRes;

    MenuItem(MenuDialog dialog, int titleResId, int iconResId, int colorRes)
    {
		super();
		this.dialog = dialog;
		this.id = 0;
		this.titleResId = titleResId;
		this.iconResId = iconResId;
		this.colorRes = colorRes;
    }
}
