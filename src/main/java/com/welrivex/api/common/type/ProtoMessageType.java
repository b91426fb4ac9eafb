/*
 * Names two message kinds, socket and custom, with no data attached.
 */
package com.welrivex.api.common.type;

public enum ProtoMessageType {
	SOCKET_MESSAGE,
	CUSTOM_MESSAGE
}
