/*
 * Plain holder for one category's key and shown label, kept with its market view.
 */
package com.evsaro.novel.views;

public final class Category {
	
	@SuppressWarnings("unused")
	final MainMarketView owner;
	
    public Category(MainMarketView owner)
    {
        this.owner = owner;
    }
	public String key;
	public String label;
}
