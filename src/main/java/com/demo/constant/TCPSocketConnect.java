/*
 * Runs one TCP connection on its own thread. run connects through TCPSocketFactory, starts
 * WriteRunnable on a second thread and then blocks in read until the link drops. After that it
 * waits on lock. disconnect clears isConnect and notifies lock, so run exits. resetConnect
 * notifies without clearing it, so run reconnects and then sends the stored login. setAddress must
 * be called before run starts, or run returns at once.
 */
package com.demo.constant;

import android.util.Log;

import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Socket连接方法（线程启动、链接、命令发送）
 * 
 */
public class TCPSocketConnect implements Runnable {

	private TCPSocketCallback		callback;
	/**
	 * Static, so one queue is shared by every instance; write empties it first, so at most the
	 * newest pending buffer waits.
	 */
	private static Vector<byte[]>	datas		= new Vector<byte[]>();

	private boolean					isConnect	= false;
	private boolean					isWrite		= false;
	private Object					lock		= new Object();
	private TCPSocketFactory		mSocket;	// 连接
	private String					ip			= null;
	private int						port		= -1;
	private WriteRunnable			writeRunnable;
	private boolean					isResetSend	= false;
	private String					resetSend	= "";

	public TCPSocketConnect(TCPSocketCallback callback) {
		this.callback = callback;
		mSocket = new TCPSocketFactory(callback);
		writeRunnable = new WriteRunnable();
	}

	@Override
	public void run() {
		if (ip == null || port == -1)
			return;

		// Set before the loop so that disconnect, by clearing it, ends the loop after the next
		// wake-up.
		isConnect = true;

		while (isConnect) {
			synchronized (lock) {
				try {
					Log.i("LogInfo", ">TCP连接服务器<");
					mSocket.connect(ip, port);
					Log.i("LogInfo", "ip------------>" + ip);
					Log.i("LogInfo", "port------------>" + port);
				} catch (SocketTimeoutException e) {
					mSocket.disconnect();
					// A connect timeout ends the thread for good, while other connect failures
					// wait below for a notify.
					return;
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Log.i("LogInfo", ">TCP连接服务器失败,断开链接<");
						mSocket.disconnect();
						// Waits until disconnect or resetConnect notifies; the loop then checks
						// isConnect to choose between reconnecting and exiting.
						lock.wait();
					} catch (Exception ie) {
					}
					continue;
				}
				Log.i("LogInfo", ">TCP连接服务器成功<");
				isWrite = true;
				new Thread(writeRunnable).start();

				if (isResetSend) {
					// After a reset, the login stored by resetConnect is queued once the new link
					// is up.
					write(resetSend.getBytes());
				}
				isResetSend = false;
				try {
					// Blocks until the stream ends or fails; the finally then cleans up and waits
					// for a notify to decide whether to reconnect.
					mSocket.read();
				} finally {
					Log.i("LogInfo", ">TCP连接中断<");
					mSocket.disconnect();
					// Pending data from the dropped link is discarded, so it is not sent on the
					// next connection.
					datas.clear();
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Log.i("LogInfo", ">=TCP结束连接线程=<");
	}

	public boolean getIsConnect() {
		// Reports the socket's own state, not the isConnect loop flag.
		return mSocket.isConnected();

	}

	/**
	 * 断开连接
	 */
	public void disconnect() {
		isConnect = false;
		if (mSocket.isConnected()) {
			mSocket.disconnect();
		} else {
			mSocket.disconnect();
		}
		writeRunnable.stop();
		// Wakes the connection thread from its wait, so that it ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					lock.notify();
				}
			}
		}).start();
	}

	public void resetConnect(String login) {
		Log.i("LogInfo", ">TCP重置连接<");
		writeRunnable.stop();
		mSocket.disconnect();
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					try {
						lock.notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		isResetSend = true;
		// isConnect stays true, so the woken loop reconnects and then sends this login.
		resetSend = login;
	}

	/**
	 * 写入数据
	 */
	public void write(byte[] buffer) {
		Log.i("LogInfo", "发送数据：" + buffer.length);
		writeRunnable.write(buffer);
	}

	// 设置IP和端口号
	public void setAddress(String host, int port) {
		ip = host;
		this.port = port;

	}

	public void setAddressIp(String host) {
		ip = host;
	}

	public void setAddressPort(int port) {
	}

	public boolean isAddressYuming(String yuming) {
		try {
			InetAddress x = InetAddress.getByName(yuming);
			// Replaces ip with the numeric address, and reports tcp_connect_fail when the name
			// cannot be resolved.
			this.ip = x.getHostAddress();
		} catch (UnknownHostException e) {
			callback.tcp_connect_fail();
			return false;
		}
		return true;
	}

	private boolean writes(byte[] buffer) {
		try {
			mSocket.write(buffer);
			Thread.sleep(1);
		} catch (Exception e) {
			// A failed write drops the connection, which makes the blocking read in run end.
			mSocket.disconnect();
			return false;
		}
		return true;
	}

	private class WriteRunnable implements Runnable {
		private Object	wlock	= new Object();

		@Override
		public void run() {
			Log.i("LogInfo", ">TCP发送线程开启<");
			while (isWrite) {
				synchronized (wlock) {
					// Sleeps on wlock while the queue is empty; write and stop both notify it.
					if (datas.size() <= 0) {
						try {
							wlock.wait();
						} catch (InterruptedException e) {
							continue;
						}
					}

					while (datas.size() > 0) {
						byte[] buffer = datas.remove(0);
						// Once stopped, the remaining buffers are taken off the queue without
						// being sent.
						if (isWrite) {
							writes(buffer);
						} else {
							wlock.notify();
						}
					}
				}
			}
			Log.i("LogInfo", ">TCP发送线程结束<");
		}

		public void write(byte[] buffer) {
			synchronized (wlock) {
				// Only one buffer is kept: write A then write B before the thread wakes, and only
				// B is sent.
				datas.clear();
				datas.add(buffer);
				wlock.notify();
			}

		}

		public void stop() {
			synchronized (wlock) {
				// Cleared under wlock so the loop sees it as soon as it wakes.
				isWrite = false;
				wlock.notify();
			}
		}
	}

}
