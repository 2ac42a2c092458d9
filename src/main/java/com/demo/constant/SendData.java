/*
 * Builds each command sent to the device or server as one string. Each string joins a prefix
 * constant from Constant, usually a code and a device ID, the payload and a trailing CRLF.
 * Variable fields carry length prefixes made by Constant.StrLength or Constant.ParLength, or by
 * ByteLength here, which pads to three digits. Net and SocketConnect write these strings out
 * unchanged.
 */
package com.demo.constant;

import java.util.Locale;

/**
 * 指令类
 * 
 */
public class SendData {

	// 获取外网代理ip地址
	public static String GetMainIP(String DeviceID) {
		// Only the prefix, the device ID and the line ending; no length fields.
		String Complete = Constant.MianGet + DeviceID + "\r\n";
		return Complete;
	}

	// 获取百度推送ID
	public static String GetID(String DeviceID) {
		// Takes the first 8 characters of DeviceID, which throws if it is shorter. The number
		// after the local time is the sum of the parsed ShowLength of the channel's length field,
		// 6, the same for the user, and the language length; a language of "en" adds 2. Then come
		// channel, user and language, each behind its own StrLength prefix, the MAC address, "00",
		// "$", the token and the fixed permission string.
		String Complete = Constant.ServerRegister + DeviceID.substring(0, 8) + "1" + Constant.GetLocalTime() + (Integer.parseInt(Constant.ShowLength(Constant.StrLength(Constant.getBaiduChannel()))) + 6 + Integer.parseInt(Constant.ShowLength(Constant.StrLength(Constant.getBaiduUser())))
				+ getLocalLanguage().length()) + Constant.StrLength(Constant.getBaiduChannel()) + Constant.getBaiduChannel() + Constant.StrLength(Constant.getBaiduUser()) + Constant.getBaiduUser() + Constant.StrLength(getLocalLanguage()) + getLocalLanguage() + Constant.getLocalMacAddress() + "00" + "$" + DeviceToken() + getpurchMsg() + "\r\n";
		return Complete;
	}

	// 客户端要连接的绑定的wifi密码
	public static String PassWordPart() {
		// Password preceded by its StrLength prefix.
		String Complete = Constant.StrLength(Constant.getWifipassword()) + Constant.getWifipassword();
		return Complete;
	}

	// 客户端广播命令
	public static String ClientUdp(String SSID, String Key) {
		// Fields are separated by '#' with a trailing '#', so a '#' inside SSID or Key shifts the
		// later fields.
		String Complete = "CGW100CSUDPGETID#" + SSID + "#" + Key + "#";
		return Complete;
	}

	// 客户端登陆命令
	public static String ClientLogin(String Code, String DeviceID) {
		// Same body as GetID but with the code and the full DeviceID, and without the time and
		// "00".
		String Complete = Constant.InsideLogin + Code + DeviceID + "1" + (Integer.parseInt(Constant.ShowLength(Constant.StrLength(Constant.getBaiduChannel()))) + 6 + Integer.parseInt(Constant.ShowLength(Constant.StrLength(Constant.getBaiduUser()))) + getLocalLanguage().length()) + Constant.StrLength(Constant.getBaiduChannel()) + Constant.getBaiduChannel() + Constant.StrLength(Constant.getBaiduUser()) + Constant.getBaiduUser() + Constant.StrLength(getLocalLanguage()) + getLocalLanguage() + Constant.getLocalMacAddress() + "$" + DeviceToken() + getpurchMsg() + "\r\n";
		return Complete;
	}

	// 固定的权限信息
	public static String getpurchMsg() {
		// Fixed literal appended at the end of both registration and login.
		return "070002100";
	}

	// 解除报警器
	public static String DisAlarm(String Code, String DeviceID, String FitID) {
		String Complete = Constant.RemoveAlarm + Code + DeviceID + FitID + "\r\n";
		return Complete;
	}

	// 配置主机布撤防状态
	public static String SetMode(String Code, String DeviceID, String JionMode) {
		String Complete = Constant.SetMode + Code + DeviceID + JionMode + "\r\n";
		return Complete;
	}

	// 查询主机布撤防模式
	public static String QueryJionMode(String Code, String DeviceID) {
		String Complete = Constant.QueryJion + Code + DeviceID + "\r\n";
		return Complete;
	}

	// 配置/查询 主机参数指令
	public static String QueryHostMessage(String Code, String DeviceID, String MessageType, String MessageData) {
		// The ParLength prefix covers type and data together, and it comes before them.
		String Complete = Constant.Parameter + Code + DeviceID + Constant.ParLength(MessageType + MessageData) + MessageType + MessageData + "\r\n";
		return Complete;
	}

	// 查询配件信息
	public static String QueryFitData(String Code, String DeviceID, String MessageType, String FitCode, String FitType) {
		// Length is taken over the three fields joined, in the order they follow.
		String Complete = Constant.Parameter + Code + DeviceID + Constant.ParLength(MessageType + FitCode + FitType) + MessageType + FitCode + FitType + "\r\n";
		return Complete;
	}

	// 配置主机数据
	public static String SetHostData(String Code, String DeviceID, String MianMessage) {
		String Complete = Constant.Parameter + Code + DeviceID + Constant.ParLength(MianMessage) + MianMessage + "\r\n";
		return Complete;
	}

	// 配件的新增 / 编辑 / 删除
	public static String FitAction(String Code, String DeviceID, String MessageType, String FitCode, String ActionType) {
		// Same layout as QueryFitData, with the action in place of the fitting type.
		String Complete = Constant.Parameter + Code + DeviceID + Constant.ParLength(MessageType + FitCode + ActionType) + MessageType + FitCode + ActionType + "\r\n";
		return Complete;
	}

	// 清空连接者
	public static String ClearUser(String DeviceID, String Password) {
		// The password carries its own StrLength prefix; the device ID does not.
		String Complete = Constant.ClearUser + DeviceID + Constant.StrLength(Password) + Password + "\r\n";
		return Complete;
	}

	// 同步时间
	public static String SysnTime(String DeviceID) {
		// The code is always "0000" here.
		String Complete = Constant.SysnTime + "0000" + DeviceID + Constant.GetLocalTime() + "\r\n";
		return Complete;
	}

	public static String DeviceToken() {
		// Three-digit length then the registration ID; an ID of 42 characters gives "042" followed
		// by the ID.
		String Complete = ByteLength(Constant.getRegId().length()) + Constant.getRegId();
		return Complete;
	}

	// 判断是多少字节长度的数据
	public static String ByteLength(int i) {
		String BytePart;
		// Pads to three digits: 7 becomes "007", 42 becomes "042", 123 stays "123"; values above
		// 999 give more digits, and a negative value such as -5 takes the first branch and becomes
		// "00-5".
		if (i < 10) {
			BytePart = "00" + i;
		} else if (i >= 10 && i < 100) {
			BytePart = "0" + i;
		} else if (i >= 100) {
			BytePart = "" + i;
		} else {
			BytePart = "000";
		}
		return BytePart;
	}

	// 判断语言长度
	public static String languageLength(int i) {
		String LanguagePart;
		if (i < 10) {
			// Two-digit form: 5 becomes "05", 12 stays "12".
			LanguagePart = "0" + i;
		} else if (i >= 10) {
			LanguagePart = "" + i;
		} else {
			LanguagePart = "00";
		}
		return LanguagePart;
	}

	// 获取本地语言种类
	public static String getLocalLanguage() {
		// Language code of the default locale, such as "en"; its length counts into the totals in
		// GetID and ClientLogin.
		return Locale.getDefault().getLanguage();
	}
}
