// Stands in for the missing server entry of the config service (protocol 0 http, 1 socket).
package com.tencent.qphone.base.account;

final class ServerInfo {
	int protocol;

	String host;

	int port;

	byte weight;
}
