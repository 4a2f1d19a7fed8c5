// Stands in for the missing transport holder that the friend-list helper reads its listener from.
package com.tencent.qphone.base.util;

public final class ListenerHolder {
	public BaseActionListener listener;
}
