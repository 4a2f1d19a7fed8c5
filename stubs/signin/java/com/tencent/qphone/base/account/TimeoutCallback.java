// Stands in for the missing timeout callback type of the sign-in service internals.
package com.tencent.qphone.base.account;

interface TimeoutCallback {
}
