/*
 * Keeps one shared TCP connection and routes outgoing text commands to it. When no connection is
 * live, it starts a new one on a background thread. Two callback objects decide what goes out
 * first once the socket connects. The plain callback writes lastSendData. The login callback
 * writes a login command built by SendData.ClientLogin. Both decode each received chunk, trim it
 * and pass it to CwReListener.HandlerData. getStartLogin disconnects any previous connection
 * before replacing it, and getClose drops both the connection and the pending command.
 */
package com.demo.constant;

import android.util.Log;

/**
 * 网络层
 * 
 */
public class Net {

	/**
	 * The live connection, replaced by getStart and getStartLogin and cleared by getClose; the
	 * callbacks write to whatever this holds when they run.
	 */
	private static TCPSocketConnect	connect;
	/**
	 * Most recent outgoing command, set by every send path even when nothing is written, so a
	 * later plain connect still sends it.
	 */
	public static String				lastSendData	= null;

	// 判断是否为外网连接
	public static boolean				boolNeiwai		= false;

	public static boolean				DialogIsEisxt	= false;
	public static boolean				isResetLogin	= false;

	private static TCPSocketCallback	tcpSocketCallback	= new TCPSocketCallback() {

																@Override
																public void tcp_connected() {
																	System.out.println("链接成功，发送数据。。。");
																	if (lastSendData != null) {
																		// tcp_connected runs on the connection thread before
																		// that connection's write thread starts, so the
																		// bytes wait in the queue until the write thread
																		// starts right after connect returns.
																		connect.write(lastSendData.getBytes());
																	}
																}

																@Override
																public void tcp_receive(byte[] data) {
																	// Decoded with the platform default charset; each
																	// read chunk of up to 1024 bytes is handled alone,
																	// so one reply split across reads reaches
																	// HandlerData in pieces.
																	String get = new String(data);
																	Log.i("LogInfo", "返回的数据:" + get);
																	CwReListener.HandlerData(get.trim());
																}

																@Override
																public void tcp_disconnect() {
																	Log.i("LogInfo", "断开链接");
																}

																@Override
																public void tcp_connect_fail() {
																	Log.i("LogInfo", "链接失败11");
																}

																@Override
																public void tcp_out_time() {
																	Log.i("LogInfo", "读取数据超时");

																}
															};

	private static TCPSocketCallback	tcpLoginCallback	= new TCPSocketCallback() {

																@Override
																public void tcp_connected() {
																	if (lastSendData != null) {
																		String login;
																		// Only the presence of lastSendData matters here:
																		// the login uses code "0000" and the value stored
																		// under Constant.Keyvalue, not the pending command
																		// itself.
																		login = SendData.ClientLogin("0000", Constant.GetSpData(Constant.preferences, Constant.Keyvalue));
																		connect.write(login.getBytes());
																	}
																}

																@Override
																public void tcp_receive(byte[] data) {
																	String get = new String(data);
																	Log.i("LogInfo", "返回的数据:" + get);
																	CwReListener.HandlerData(get.trim());
																}

																@Override
																public void tcp_disconnect() {
																	Log.i("LogInfo", "断开链接");
																}

																@Override
																public void tcp_connect_fail() {
																	Log.i("LogInfo", "链接失败");
																}

																@Override
																public void tcp_out_time() {
																	Log.i("LogInfo", "读取数据超时");
																}
															};

	/**
	 * 连接
	 */
	public static void getStart(final String ip, final int port, final String sendData) {
		// Assigned before the thread starts, because the callback writes through the static
		// connect field.
		final TCPSocketConnect connection = connect = new TCPSocketConnect(tcpSocketCallback);
		lastSendData = sendData;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("LogInfo", "iP：" + ip + ";端口号：" + port);
				connection.setAddress(ip, port);
				// The connection loop runs on its own thread, because run blocks in read for as
				// long as the link lasts.
				new Thread(connection).start();

			}
		}).start();

	}

	/**
	 * 发送数据
	 */
	public static void getSend(String sendData) {
		lastSendData = sendData;
		if (connect != null && connect.getIsConnect()) {
			connect.write(sendData.getBytes());
		}
	}

	/**
	 * 发送数据，未连接时先连接已保存的服务器
	 */
	public static void getSendNeiwai(String sendData) {
		Auto = false;
		String DIP = "";
		int DPort = 0;
		// With no saved server IP, DIP stays "" and DPort 0 are used; parseInt throws if the saved
		// port is not numeric, and this happens outside the try below.
		if (Constant.GetSpData(Constant.preferences, Constant.KeyServerIp).length() > 0) {
			DIP = Constant.GetSpData(Constant.preferences, Constant.KeyServerIp);
			DPort=Integer.parseInt(Constant.GetSpData(Constant.preferences, Constant.KeyServerPort));
			boolNeiwai = false;
		}
		if (Constant.isNetworkAvailable()) {
			try {
				if (connect == null) {
					// A missing or dead connection is replaced by a login connection; sendData is
					// only stored in lastSendData, and the login command is what the callback
					// writes on connect.
					getStartLogin(DIP, DPort, sendData);
				} else {
					if (connect.getIsConnect()) {
						connect.write(sendData.getBytes());
					} else {
						getStartLogin(DIP, DPort, sendData);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Without network nothing is sent, and the handler receives the literal "AAAA"
			// instead.
			CwReListener.HandlerData("AAAA");
		}
	}

	static boolean	Auto	= false;									// 是否为自动连接登录

	/**
	 * 连接
	 */
	public static void getStartLogin(final String ip, final int port, final String sendData) {

		if (connect != null) {
			// The old connection is disconnected first, so its threads stop before the field is
			// overwritten.
			connect.disconnect();
		}
		final TCPSocketConnect connection = connect = new TCPSocketConnect(tcpLoginCallback);
		lastSendData = sendData;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("LogInfo", "iP：" + ip + ";端口号：" + port);
				connection.setAddress(ip, port);
				new Thread(connection).start();
			}
		}).start();
	}

	public static void getClose() {
		Auto = true;
		if (connect != null) {
			connect.disconnect();
		}
		// Clearing the field makes the next getSendNeiwai open a new login connection.
		connect = null;
		lastSendData = null;
		Log.i("LogInfo", "关闭整个网络通信");
	}
}
