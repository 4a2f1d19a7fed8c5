/*
 * Holds a category's id, name and URL and converts it to and from a JSONObject. toJson and
 * fromJson use the same keys, "mId", "mName" and "mUrl", so output of one can be read by the
 * other.
 */
package com.evsaro.novel.cache;

import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryInfo {
	public String catId;
	public String catName;
	public String catUrl;

	public CategoryInfo()
	{}

	/**
	 * Copies all three fields; a null source leaves every field null.
	 */
	public CategoryInfo(CategoryInfo src) {
		if (src != null) {
			catId = src.catId;
			catName = src.catName;
			catUrl = src.catUrl;
		}
	}

	// Convert to json object.
	public final JSONObject toJson() {
		// In org.json, put with a null value removes the key, so a null catId yields JSON without
		// "mId", which fromJson then rejects.
		JSONObject json = new JSONObject();
		try {
			json.put("mId", catId);
			json.put("mName", catName);
			json.put("mUrl", catUrl);
		} catch (JSONException e) {
		}
		return json;
	}

	/** 从json构造。*/
	public static CategoryInfo fromJson(JSONObject json) {
		CategoryInfo ret = null;
		if (json != null) {
			try {
				ret = new CategoryInfo();
				// "mId" is required: getString throws when it is missing and the method returns
				// null; the optional keys become "" when absent.
				ret.catId = json.getString("mId");
				ret.catName = json.optString("mName");
				ret.catUrl = json.optString("mUrl");
			} catch (JSONException e) {
				ret = null;
			}
		}
		return ret;
	}
}
