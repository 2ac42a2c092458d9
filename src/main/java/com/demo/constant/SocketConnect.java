/*
 * Activity that holds a Wi-Fi multicast lock, plus static helpers for the UDP device search and
 * for TCP sending. UdpConnect binds the shared udpSocket and starts a receive thread. UdpSend must
 * come after it, because it sends through that socket. The receive thread stops at the first
 * 23-character reply and passes it to CwReListener.HandlerData. TCP sends and closing are handed
 * to Net.
 */
package com.demo.constant;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.meltazo.cw100.WBaseActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 对外内网接口封装
 * 
 */
public class SocketConnect extends WBaseActivity {

	WifiManager						wifi;
	static WifiManager.MulticastLock	ml;
	public static DatagramSocket	udpSocket;
	static DatagramPacket			Dp1;
	/**
	 * Keeps the receive loop running; cleared after the first 23-character reply, and set again by
	 * UdpSend without restarting the thread.
	 */
	public static boolean			udpflag	= true;
	static Thread					udpthread	= null;						// udpsocket线程

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		ml = wifi.createMulticastLock("just some tag text");
		// Held so the Wi-Fi stack delivers broadcast replies to this app.
		ml.acquire();
	}
	// ----------------------------UDP相关方法----------------------------

	// 发送UDP数据指令
	public static void UdpSend(String SendArray) {
		// UDP线程开启
		udpflag = true;
		InetAddress serverAddress = null;
		try {
			serverAddress = InetAddress.getByName(Constant.ChangeIpAddress());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		DatagramPacket packetS = null;
		try {
			// Bytes and length both come from the GBK encoding, so the packet length counts
			// encoded bytes; the log line below prints the character count instead.
			packetS = new DatagramPacket(SendArray.getBytes("GBK"), SendArray.getBytes("GBK").length, serverAddress, Constant.UdpBroadPort);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			udpflag = true;
			udpSocket.send(packetS);
			System.out.println("SendArray=======" + SendArray.length());
		} catch (IOException e) {
			System.out.println("catch...");
			e.printStackTrace();
		}
	}

	// UDP连接方法(开启接收线程)
	public static void UdpConnect() {
		try {
			// Binds the fixed local port; if binding fails and an earlier socket exists, the
			// thread below still starts and receives on that earlier socket.
			udpSocket = new DatagramSocket(Constant.UdpLocalPort);
		} catch (SocketException e) {
			e.printStackTrace();
			// With no socket to receive on, no receive thread is started.
			if (udpSocket == null) {
				return;
			}
		}
		udpthread = new Thread(revMsg);
		udpthread.start();
	}

	private static Runnable	revMsg	= new Runnable() {
										@Override
										public void run() {
											System.out.println("udpflag========" + udpflag);
											// receive blocks until a datagram arrives;
											// IOExceptions are ignored and the loop waits again.
											while (udpflag) {
												// 数据缓冲区：
												byte[] data = new byte[1024];
												// 定义数据报，用于从服务器端接收数据：
												DatagramPacket packetR = new DatagramPacket(data, data.length);
												try {
													udpSocket.receive(packetR);
													// 解析服务器端返回的数据：
													String revData = new String(packetR.getData(), packetR.getOffset(), packetR.getLength());
													System.out.println("revData========" + revData);
													// Replies of any other length are ignored and the
													// loop keeps listening.
													if (revData.length() == 23) {
														udpflag = false;
														CwReListener.HandlerData(revData);
													}
												} catch (IOException e) {
												}
											}
										}
									};

	// 关闭整个连接
	public static void Close() {
		// Closes only the TCP side through Net; the UDP socket is left as it is.
		Net.getClose();
	}

	//	----------------------------TCP相关方法-----------------------------
	// TCP发送
	public static void TcpSend(String SendData) {
		System.out.println("SendData --- > " + (SendData == null ? 0 : SendData.length()));
		// Goes through getSendNeiwai, which opens a login connection to the saved server when none
		// is live.
		Net.getSendNeiwai(SendData);
	}

}
