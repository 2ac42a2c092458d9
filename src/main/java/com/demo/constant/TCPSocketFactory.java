/*
 * Wraps one socket for a TCPSocketConnect. connect opens it with a 10-second timeout, creates the
 * data streams and reports tcp_connected. write flushes each buffer at once. read hands each
 * received chunk to the callback as a fresh array. disconnect shuts down and closes everything,
 * always reports tcp_disconnect and clears the fields, so isConnected is false afterwards.
 */
package com.demo.constant;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Socket连接
 * 
 */
public class TCPSocketFactory {

	private TCPSocketCallback	callback;
	private Socket				mSocket;
	private DataOutputStream	out;
	private DataInputStream		in;
	/**
	 * Reused for every read, so each chunk passed to the callback is at most 1024 bytes.
	 */
	private byte[]				buffer		= new byte[1024];
	private byte[]				tmpBuffer;
	/**
	 * Connect timeout in milliseconds; setTimeOut affects only the next connect.
	 */
	private int					timeOut		= 10 * 1000;

	@SuppressWarnings("unused")
	private TCPSocketFactory() {

	}

	public TCPSocketFactory(TCPSocketCallback callback) {
		this.callback = callback;

	}

	public void connect(String ip, int port) throws IOException {
		mSocket = new Socket();
		SocketAddress address = new InetSocketAddress(ip, port);
		// Throws SocketTimeoutException when the timeout passes, which TCPSocketConnect treats as
		// final.
		mSocket.connect(address, timeOut);

		if (isConnected()) {
			out = new DataOutputStream(mSocket.getOutputStream());
			in = new DataInputStream(mSocket.getInputStream());
			callback.tcp_connected();
		} else {
			callback.tcp_connect_fail();
			Log.i("LogInfo", "tcp_connect_fail");
		}
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public boolean isConnected() {
		return (mSocket == null || mSocket.isClosed()) ? false : mSocket.isConnected();
	}

	public void write(byte[] buffer) throws IOException {
		if (out == null) {
			// Before connect or after disconnect, writes are dropped without error.
			return;
		}

		out.write(buffer);
		out.flush();
	}

	/**
	 * 取消socket读取数据的超时（0表示不超时）
	 */
	public void setUnOutTime() {
		try {
			// A timeout of 0 makes reads block with no limit.
			mSocket.setSoTimeout(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置socket读取数据的超时时间为5秒
	 */
	public void setReadOutTime() {
		try {
			mSocket.setSoTimeout(5000);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void disconnect() {

		try {
			if (mSocket != null) {
				if (!mSocket.isInputShutdown()) {
					mSocket.shutdownInput();
				}

				if (!mSocket.isOutputShutdown()) {
					mSocket.shutdownOutput();
				}
			}

			if (out != null) {
				out.close();
			}

			if (in != null) {
				in.close();
			}

			if (mSocket != null) {
				if (!mSocket.isClosed())
					mSocket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A socket not (or no longer) connected refuses the shutdowns: it is closed still.
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch (IOException ce) {
				}
			}
		} finally {
			// Runs even if the socket was never opened, so every disconnect call reports
			// tcp_disconnect once.
			this.callback.tcp_disconnect();
			this.out = null;
			this.in = null;
			this.mSocket = null;
		}
	}

	public void read() {
		try {
			if (in == null)
				return;
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(this.buffer)) > 0) {
				this.tmpBuffer = new byte[len];
				System.arraycopy(this.buffer, 0, this.tmpBuffer, 0, len);
				callback.tcp_receive(this.tmpBuffer);
				tmpBuffer = null;
			}

		} catch (IOException e) {
			// Disconnects here on a read error; the caller's finally then disconnects a second
			// time.
			disconnect();
		}
	}
}
