/*
 * Keeps one static SendData callback and forwards each HandlerData string to it, ignoring input
 * while unset.
 */
package com.demo.constant;

public class CwReListener {
	public static SendData data;

	public static void setListener(SendData data){
		CwReListener.data = data;
	}

	public static void HandlerData(String buffer){
		if(data!=null){
			data.senddata(buffer);
		}
	}

	public interface SendData
	{
		public void senddata(String data);
	}

}
