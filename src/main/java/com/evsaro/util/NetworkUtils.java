/*
 * Static helpers over Android system services that check connectivity, read device and phone
 * identifiers, and open a browser or the wireless settings screen. Each one returns false, an
 * empty string or does nothing when context is null.
 */
package com.evsaro.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class NetworkUtils {
	/**
	 * 该函数用于检查是否有可用的网络连接
	 * 
	 * @param context context environment
	 * @return true if network is available
	 */
	public static boolean isNetworkAvailable(final Context context) {
		boolean flag = false;
		if (context != null) {
			NetworkInfo curNet = null;
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				curNet = connectivity.getActiveNetworkInfo();
				// With no active network, every known network is scanned, and the first one that
				// is available and connected or connecting gives true.
				if (curNet == null) {
					final NetworkInfo[] info = connectivity
							.getAllNetworkInfo();
					final int len = info != null ? info.length : 0;
					for (int i = 0; i < len; i++) {
						NetworkInfo item = info[i];
						if (item == null) {
							continue;
						}
						if (item.isAvailable()
								&& item.isConnectedOrConnecting()) {
							return true;
						}
					}
					flag = false;
				} else {
					// With an active network, its availability alone decides, even if it is not
					// yet connected.
					flag = curNet.isAvailable();
				}
			}
		}
		return flag;
	}

	/**
	 * 该方法用于检查当前WIFI是否可用
	 * 
	 * @param context context environment
	 * @return true if the WIFI available
	 */
	public static boolean isWifiConnected(final Context context) {
		boolean flag = false;
		if (context != null) {
			final ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				final NetworkInfo info = manager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (info != null) {
					final NetworkInfo.State state = info.getState();
					// Only CONNECTED counts; a network that is still connecting gives false.
					flag = NetworkInfo.State.CONNECTED == state;
				} else {
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * 获取设备ID，优先使用ANDROID_ID
	 * 
	 * @param context context environment
	 * @return device id
	 */
	public static String getDeviceId(final Context context) {
		String id;
		if (context == null) {
			id = "";
		} else {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// Falls back to the telephony device id when ANDROID_ID is null or empty. Without a
			// telephony manager the value read is returned as it is.
			if (id == null || id.length() <= 0) {
				final TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (manager != null) {
					id = manager.getDeviceId();
				}
			}
		}
		return id;
	}

	/**
	 * 获取手机号
	 * 
	 * @param context context environment
	 * @return phone number
	 */
	public static String getPhoneNumber(final Context context) {
		String no = "";
		if (context == null) {
			no = "";
		} else {
			final TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager == null) {
				no = ""; // 如果为空，默认为空
			} else {
				// getLine1Number may return null or an empty string, and that is passed through
				// unchanged.
				no = manager.getLine1Number();
			}
		}
		return no;
	}

	/**
	 * 根据URL链接打开浏览器
	 * 
	 * @param context context environment
	 * @param url website
	 */
	public static boolean openUrl(final Context context, final String url) {
		boolean flag = true;
		if (context == null || url == null || url.length() <= 0) {
			flag = false;
		} else {
			// true only means startActivity was called; if no activity handles the URL,
			// startActivity throws and the exception propagates.
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
		return flag;
	}

	/**
	 * 打开系统无线连接设置窗口
	 * 
	 * @param context context environment
	 */
	public static void openWirelessSettings(final Context context) {
		// A null context makes this a no-op.
		if (context != null) {
			context.startActivity(new Intent(
					Settings.ACTION_WIRELESS_SETTINGS));
		}
	}
}
