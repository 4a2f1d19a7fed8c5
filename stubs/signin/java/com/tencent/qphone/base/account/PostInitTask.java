// Stands in for the missing task run after GlobalManager.init; it has nothing to do.
package com.tencent.qphone.base.account;

final class PostInitTask {
	static void run() {
	}
}
