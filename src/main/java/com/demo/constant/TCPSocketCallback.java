/*
 * Callbacks a TCP connection invokes on connect, received data, disconnect, connect failure and
 * read timeout.
 */
package com.demo.constant;

/**
 * 链接Socket回复结果
 * 
 */
public interface TCPSocketCallback {

	int TCP_DISCONNECTED = 0;
	int TCP_CONNECTED = 1;
	int TCP_DATA = 2;

	void tcp_connected();
	void tcp_receive(byte[] data);
	void tcp_disconnect();
	void tcp_connect_fail();
	void tcp_out_time();
}
