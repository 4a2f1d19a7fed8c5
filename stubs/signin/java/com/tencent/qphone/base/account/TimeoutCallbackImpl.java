// Stands in for the missing timeout callback of GlobalManager.
package com.tencent.qphone.base.account;

final class TimeoutCallbackImpl implements TimeoutCallback {
}
