// Stands in for the missing config store of the sign-in service internals; it keeps the configs
// in memory.
package com.tencent.msf.boot.config;

import com.tencent.qphone.base.util.BaseApplication;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NativeConfigStore {
	private final ConcurrentHashMap<String, String> configs = new ConcurrentHashMap<>();

	public NativeConfigStore(BaseApplication app) {
	}

	public final void setSaveRootPath(String path) {
	}

	public final void loadConfig(BaseApplication app, boolean reload) {
	}

	public final String getConfig(String key) {
		return configs.get(key);
	}

	public final void setConfig(String key, String value) {
		configs.put(key, value);
	}

	public final void removeConfig(String key) {
		configs.remove(key);
	}

	/** The values of every key that starts with prefix. */
	public final String[] getConfigList(String prefix) {
		ArrayList<String> list = new ArrayList<>();
		for (Map.Entry<String, String> config : configs.entrySet()) {
			if (config.getKey().startsWith(prefix)) {
				list.add(config.getValue());
			}
		}
		return list.toArray(new String[0]);
	}
}
