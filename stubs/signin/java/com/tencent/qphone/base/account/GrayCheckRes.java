// Stands in for the missing gray list reply of the config service.
package com.tencent.qphone.base.account;

final class GrayCheckRes {
	int status;
}
