/*
 * Holds a table of integer triples and maps page ids to new page instances. The third entry of
 * every KStateTable row but one is an id that getPage handles; for example 8451 appears in the row
 * ending in 4356, which getPage turns into NovelContentPage.
 */
package com.evsaro.novel.features;

import com.evsaro.novel.framework.UiPage;

/**
 * 配置对象。
 * 
 */
public final class AppConfig
{
	/** 阅读器页面的UI跳转 */
	public final static int[][] KStateTable =
		{
			{ 4097, 8193, 4353 }, 
			{ 4098, 8449, 4354 },
			{ 4354, 8194, 4354 }, 
			{ 4098, 8194, 4099 }, 
			{ 4098, 8453, 4358 }, 
			{ 4098, 8450, 4355 },
			{ 4098, 8451, 4356 },
			{ 4098, 8452, 4357 },
			{ 4098, 8454, 4359 },
			{ 4098, 8455, 4354 },
			{ 4098, 8456, 1073746184 },
			{ 4098, 8457, 4361 }
		};

	/** 页面ID->页面类的映射。 */
	public static UiPage getPage(int id)
	{
		// Ids without a case return null; 4099, the last entry of one table row, is such an id.
		BasePage ret = null;
		switch (id)
		{
		case 4354:
			ret = new MainActivity();
			break;
		case 4353:
			ret = new WelcomeActivity();
			break;
		case 4358:
			ret = new LoginActivity();
			break;
		case 4361:
			ret = new AppSquareActivity();
			break;
		case 4357:
			ret = new CategoryPage();
			break;
		case 4355:
			ret = new NovelCoverActivity();
			break;
		case 4356:
			ret = new NovelContentPage();
			break;
		case 4359:
			ret = new SettingsFragment();
			break;
		case 1073746184:
			ret = new GuideActivity();
			break;
		default:
			break;
		}
		return ret;
	}
}
