// Stands in for the missing settings of the sign-in service internals.
package com.tencent.qphone.base;

public final class BaseSettings {
	/** Milliseconds between two tries to send. */
	public static long retryInterval = 1000L;
}
