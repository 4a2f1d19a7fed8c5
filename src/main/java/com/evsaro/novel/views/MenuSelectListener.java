/*
 * Callback that receives the id of the chosen menu entry.
 */
package com.evsaro.novel.views;

public interface MenuSelectListener
{
	void onSelected(int id);
}
