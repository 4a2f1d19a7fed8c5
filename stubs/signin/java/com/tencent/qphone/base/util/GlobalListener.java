// Stands in for the missing listener type that GlobalManager.init takes.
package com.tencent.qphone.base.util;

public interface GlobalListener {
}
