/*
 * Holds the app's shared static settings: server and device endpoints, command prefixes and
 * runtime flags, some of which a system property can replace. Its helpers build fixed-width text
 * fields such as length prefixes, padded names and timestamps, and map device result codes and
 * alarm codes to localized strings. It also looks up local network facts (MAC, IPv4, broadcast
 * address, SSID) and runs push registration in the background. Values are kept in several
 * SharedPreferences files. Most helpers read GC.context, and StoreSpData/GetSpData read the static
 * preferences field, so these must be assigned before the helpers are called.
 */
package com.demo.constant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.meltazo.cw100.GC;
import com.meltazo.cw100.MainActivity;
import com.meltazo.cw100.R;
import com.meltazo.ip6.Meltazo;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

public class Constant {
	
	/**
	 * Backing store for StoreSpData and GetSpData; it must be assigned before either is called,
	 * since neither reads its own sp argument.
	 */
	public static SharedPreferences preferences;
	
	public static String MianGet = "CGC";
	public static String InsideAddress = "InsideAddress";
	public static int InsidePort = 60003;
	/**
	 * Uses the system property when it is set and the literal default otherwise; ChangeIpAddress
	 * checks the same property to decide whether to skip its own calculation.
	 */
	public static String UdpBroadAdress = System.getProperty("cw100.UdpBroadAdress", "172.16.1.255");
	public static int UdpBroadPort = 20009;
	public static int UdpLocalPort = 20010;
	/**
	 * Same override scheme as the broadcast address: the system property, when present, replaces
	 * the default server host.
	 */
	public static String TcpServerIp = System.getProperty("cw100.TcpServerIp", "203.0.113.10");
	public static int TcpServerPort = 30008;
	public static int TcpServerPort1 = 30010;
	
	/**
	 * Default device endpoint, likewise replaceable through a system property.
	 */
	public static String DeviceIp = System.getProperty("cw100.DeviceIp", "192.168.1.105");
	public static int DevicePort = 60003;
	public static String SetWiFi = "CGWPCS48";
	public static String ServerRegister = "CGWPCS49";
	public static String UdpData = "CGWPCSUDP";
	public static String InsideLogin = "CGWPCS50";
	public static String Parameter = "CGWPCS51";
	public static String RemoveAlarm = "CGWPCS52";
	public static String SetMode = "CGWPCS53";
	public static String QueryJion = "CGWPCS54";
	public static String ClearUser = "CGWPCS550000";
	public static String NewVersion = "CGWPCS56";
	public static String SysnTime = "CGWPCS58";
	public static String FileName = "CW99";
	
	public static boolean Flag=false;
	public static String Keyvalue="deviceid";
	public static String FitName ="fitname";
	public static String KeyServerIp="KeyServerIp";
	public static String KeyServerPort="KeyServerPort";
	public static String YuMing = "www.alarm-server.example";
	
	public static boolean IsConnectOk = false;
	public static boolean AppIsOpen = false;
	
	public static int[] AlarmType = { R.string.menci, R.string.hongwai, R.string.alldayfit, R.string.alldayfit,R.string.alldayfit,
			R.string.alldayfit, R.string.alldayfit, R.string.alldayfit,R.string.alldayfit, R.string.alldayfit, };
	
	public static boolean InsideIsSuccess = false;
	public static boolean OutIsSuccess = false;
	public static String Complete = "";
	public static int IsBeDelete = 0;
	public static boolean SCFlag = false;
	public static boolean SCFlag2 = false;
	public static boolean IsShowPassword =false;
	public static boolean flag = false;
	/**
	 * The index of each entry equals its digit value, which is how Ar_Date turns a matched
	 * character into a digit.
	 */
	public static String[] AR_Number = new String[] { "٠", "١", "٢", "٣", "٤",
			"٥", "٦", "٧", "٨", "٩" };

	/**
	 * Writes through the static preferences field and commits synchronously; the sp parameter is
	 * not used, and the method returns true whatever commit reports.
	 */
	public static boolean StoreSpData(SharedPreferences sp, String keyvalue,String Data) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString(keyvalue, Data);
		ed.commit();

		return true;
	}

	/**
	 * Returns "" for a missing key, so callers cannot tell an absent value from a stored empty
	 * one.
	 */
	public static String GetSpData(SharedPreferences sp, String keyvalue) {
		return preferences.getString(keyvalue, "");
	}
	
	/**
	 * Stored in the "W100" file, separate from the static preferences field, so the two never
	 * share keys.
	 */
	public static void setPage(int page){
		SharedPreferences sp = GC.context.getSharedPreferences("W100", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("page", page);
		editor.commit();
	}
	public static int getPage(){
		SharedPreferences sp = GC.context.getSharedPreferences("W100", Context.MODE_PRIVATE);
		return sp.getInt("page", 0);
	}


	/**
	 * Maps a two-character device result code to a message resource id; any other code, including
	 * null-free unknown ones, yields 0, which is not a valid resource.
	 */
	public static int FalseNotices(String words) {
		int id = 0;
		if (words.equals("00")) {
				id = R.string.devicenoexit;
		} else if (words.equals("03")) {
				id = R.string.deviceoffline;
			} else if (words.equals("99")) {
				id = R.string.parameterwrong;
			}
		return id;
	}
	// Converts Arabic-Indic digits to ASCII digits; other characters are dropped
	public static String Ar_Date(String old) {
		String AR = "";
		// The character at index i-1 is compared against all ten digits and each match appends j;
		// for example an input of "١٢" becomes "12".
		for (int i = 1; i <= old.length(); i++) {
			for (int j = 0; j < Constant.AR_Number.length; j++) {
				if (old.substring(i - 1, i).equals(AR_Number[j]))
					AR += j;
			}
		}

		return AR;
	}
	
	
	public static String GetLocalTime() {
		// Gives 14 digits; the weekday digit appended below makes the result 15 characters.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = df.format(new Date());
		System.out.println(df.format(new Date()));
		Calendar cd = Calendar.getInstance();
		int day = 0;
		day = cd.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday as 1, so subtracting 1 and mapping 0 to 7 gives Monday=1 through
		// Sunday=7.
		day = day - 1;
		if (day == 0) {
			day = 7;
		}
		Locale ln = Locale.getDefault();
		// Under an Arabic locale the formatter can emit Arabic-Indic digits, so a first character
		// other than "2" triggers conversion to ASCII digits; ASCII output already starts with "2"
		// and is left alone.
		if ((ln.getLanguage().equals("ar"))&&(!time.substring(0, 1).equals("2"))) {
			time = Ar_Date(time);
		}
		time = time + String.valueOf(day);
		return time;
	}


	/**
	 * Two-digit length field: "abc" gives "03", a 12-character string gives "12", and 100 or more
	 * characters gives three digits.
	 */
	public static String StrLength(String str){
		String info = "" + str.length();

		if (str.length() < 10) {
			info = "0" + str.length();
		}
		return info;
	}
	
	/**
	 * Counts UTF-8 bytes rather than characters, so a non-ASCII character adds more than one;
	 * "café" is 5 bytes and gives "05".
	 */
	public static String WifiStrLength(String str){
		byte wf[] = null;
		try {
			wf = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String info = "" + wf.length;
		if (wf.length < 10) {
			info = "0" + wf.length;
		}
		return info;
	}
	
	/**
	 * Only "00" is changed, to "02"; every other value passes through.
	 */
	public static String ShowLength(String Str){
		String len;
		if (Str.equals("00")) {
			len = "02";
		} else {
			len = Str;
		}
		return len;
	}
	/**
	 * Pads the name with '*' to 20 characters: a 15-character name gets 5 stars and a 20-character
	 * name gets none. A name longer than 20 makes b negative, and new String[b] then throws
	 * NegativeArraySizeException.
	 */
	public static String FitName(String name){
		
		String stars="";
		
		int length = name.length();
		int b = 20 - length;
		String[] array = new String[b];
		for (int i = 0; i < b; i++) {
			array[i] = "*";
			stars += array[i];
		}
			
		return name + stars;
		
	}

	/**
	 * Four-digit zero-padded length: 5 gives "0005", 42 gives "0042", 123 gives "0123"; 10000 or
	 * more gives five digits unpadded.
	 */
	public static String ParLength(String str) {
		String s;
		int len = str.length();
		if (len < 10) {
			s = "000" + len;
		} else if ((len < 100) && (len >= 10)) {
			s = "00" + len;
		} else if ((len < 1000) && (len >= 100)) {
			s = "0" + len;
		} else {
			s = "" + len;
		}
		return s;
	}
	
	/**
	 * Values below 10 get two leading zeros, so 7 gives "007", while 10 and above are not padded,
	 * so 42 gives "42".
	 */
	public static String getErFormat_reg(int ix) { 
		return (ix < 10) ? "00" + ix : ix + ""; 
	}
	
	
	/**
	 * Resolves the host name with a lookup that can block; returns null when resolution fails with
	 * UnknownHostException.
	 */
	public static String GetIPAdress(String name){
		String ip=null;
		try {  
            InetAddress x = InetAddress.getByName(name);  
            ip=x.getHostAddress();  
        } catch (UnknownHostException e) {  
            e.printStackTrace();  
        }  
		return ip;
	}

	/**
	 * Pads the original string, not the parsed number, so "7" gives "07" but "07" gives "007";
	 * non-numeric input throws NumberFormatException.
	 */
	public static String JundgeLength(String Hour) {
		String str = "";
		int hour = Integer.parseInt(Hour);
		if (hour < 10) {
			str = "0" + Hour;
		} else {
			str = Hour;
		}
		return str;
	}

	/**
	 * Fixed codes "00" and "F0" to "FE" map to their own messages. Any other code is parsed as
	 * decimal, and 1 to 99 gives the generic alarm text. A value outside that range returns "",
	 * and a non-decimal code such as "FF" throws NumberFormatException.
	 */
	public static String AlarmType(Context context, String type) {
		String str = "";
		if (type.equals("00")) {
			str = context.getString(R.string.jinjibaojing);
		} else if (type.equals("F0")) {
			str = context.getString(R.string.hostdisarm);
		} else if (type.equals("F1")) {
			str = context.getString(R.string.hostarm);
		} else if (type.equals("F2")) {
			str = context.getString(R.string.hostathome);
		} else if (type.equals("F3")) {
			str = context.getString(R.string.handdisarm);
		} else if (type.equals("F4")) {
			str = context.getString(R.string.handarm);
		} else if (type.equals("F5")) {
			str = context.getString(R.string.handathome);
		} else if (type.equals("F6")) {
			str = context.getString(R.string.apparm);
		} else if (type.equals("F7")) {
			str = context.getString(R.string.appdisarm);
		} else if (type.equals("F8")){
			str=context.getString(R.string.tempalarm);
		}else if (type.equals("F9")){
			str=context.getString(R.string.hostfangchaialarm);
		}else if (type.equals("FA")){
			str=context.getString(R.string.fitfangchaialarm);
		}else if (type.equals("FB")){
			str=context.getString(R.string.fitlowpoweralarm);
		}else if (type.equals("FC")){
			str=context.getString(R.string.phonelinedisconnectalarm);
		}else if (type.equals("FD")){
			str=context.getString(R.string.duressalarm);
		}else if (type.equals("FE")){
			str=context.getString(R.string.appathome);
		}else if (Integer.parseInt(type) > 0 && Integer.parseInt(type) < 100) {
			str = context.getString(R.string.normalalarm);
		}
		return str;
	}

	/**
	 * Same code table as AlarmType, but tamper, low-power and numeric alarms are labelled with a
	 * zone. A name saved in sp under the zone key wins. Otherwise zones "00" to "03" display as
	 * "01" to "04" and any other zone is prefixed as it stands.
	 */
	public static String AlarmTypes(SharedPreferences sp,String zone,Context context, String type) {
		String str = "";
		if (type.equals("00")) {
			str = context.getString(R.string.jinjibaojing);
		} else if (type.equals("F0")) {
			str = context.getString(R.string.hostdisarm);
		} else if (type.equals("F1")) {
			str = context.getString(R.string.hostarm);
		} else if (type.equals("F2")) {
			str = context.getString(R.string.hostathome);
		} else if (type.equals("F3")) {
			str = context.getString(R.string.handdisarm);
		} else if (type.equals("F4")) {
			str = context.getString(R.string.handarm);
		} else if (type.equals("F5")) {
			str = context.getString(R.string.handathome);
		} else if (type.equals("F6")) {
			str = context.getString(R.string.apparm);
		} else if (type.equals("F7")) {
			str = context.getString(R.string.appdisarm);
		} else if (type.equals("F8")){
			str=context.getString(R.string.tempalarm);
		}else if (type.equals("F9")){
			str=context.getString(R.string.hostfangchaialarm);
		}else if (type.equals("FA")){
			// An empty saved name means the user never named this zone, so the numbered fallback
			// is used.
			if (sp.getString(zone, "").equals("")) {
				if (zone.equals("00")) {
					str = "01 "+ context.getString(R.string.fitfangchaialarm);
				} else if (zone.equals("01")) {
					str = "02 "+ context.getString(R.string.fitfangchaialarm);
				} else if (zone.equals("02")) {
					str = "03 "+ context.getString(R.string.fitfangchaialarm);
				} else if (zone.equals("03")) {
					str = "04 "+ context.getString(R.string.fitfangchaialarm);
				} else {
					str =zone+ context.getString(R.string.fitfangchaialarm);
				}
			}else{
				str =sp.getString(zone, "")+" "+context.getString(R.string.fitfangchaialarm);
			}
		}else if (type.equals("FB")){
			if (sp.getString(zone, "").equals("")) {
				if (zone.equals("00")) {
					str = "01 "+ context.getString(R.string.fitlowpoweralarm);
				} else if (zone.equals("01")) {
					str = "02 "+ context.getString(R.string.fitlowpoweralarm);
				} else if (zone.equals("02")) {
					str = "03 "+ context.getString(R.string.fitlowpoweralarm);
				} else if (zone.equals("03")) {
					str = "04 "+ context.getString(R.string.fitlowpoweralarm);
				} else {
					str =zone+" "+ context.getString(R.string.fitlowpoweralarm);
				}
			}else{
				str =sp.getString(zone, "")+" "+context.getString(R.string.fitlowpoweralarm);
			}  
		}else if (type.equals("FC")){
			str=context.getString(R.string.phonelinedisconnectalarm);
		}else if (type.equals("FD")){
			str=context.getString(R.string.duressalarm);
		}else if (type.equals("FE")){
			str=context.getString(R.string.appathome);
		}else if (Integer.parseInt(type) > 0 && Integer.parseInt(type) < 100) {
				if(sp.getString(zone, "").equals("")){
					if (zone.equals("00")) {
						str = "01 "+context.getString(R.string.alarm);
					} else if (zone.equals("01")) {
						str = "02 "+context.getString(R.string.alarm);
					} else if (zone.equals("02")) {
						str = "03 "+context.getString(R.string.alarm);
					} else if (zone.equals("03")) {
						str = "04 "+context.getString(R.string.alarm);
					} else {
						str = zone+ context.getString(R.string.alarm);
					}
				}else{
					str =sp.getString(zone, "")+" "+context.getString(R.string.alarms);
				}
			
		}
		return str;
	}

	/**
	 * Expects at least 14 characters laid out as yyyyMMddHHmmss and returns "yyyy.MM.dd  HH:mm:ss"
	 * with two spaces; shorter input throws StringIndexOutOfBoundsException.
	 */
	public static String ShowTime(String time) {
		return time.substring(0, 4) + "." + time.substring(4, 6)
				+ "." + time.substring(6, 8) + "  " + time.substring(8, 10)
				+ ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
	}
	/**
	 * Returns the saved name for zoneid when one exists. Otherwise ids "00" to "09" are shown one
	 * higher ("00" becomes "01", "09" becomes "10") and the fitalarm text is appended with no
	 * space. Other ids are used unchanged.
	 */
	public static String ZoneName(String zoneid,SharedPreferences sp,Context context) {
		
		String zones=zoneid;
		String anhao=sp.getString(zoneid, "");
		if(!anhao.equals("")){
			zones=anhao;
		}
		System.out.println("value===="+zones);
		
		String Value="";
		
		String fitAlarm=context.getString(R.string.fitalarm);
		
		if(!anhao.equals("")){
			Value=anhao;
		}else{
			if (zoneid.equals("00")) {
				zoneid = "01";
			} else if (zoneid.equals("01")) {
				zoneid = "02";
			} else if (zoneid.equals("02")) {
				zoneid = "03";
			} else if (zoneid.equals("03")) {
				zoneid = "04";
			} else if (zoneid.equals("04")) {
				zoneid = "05";
			} else if (zoneid.equals("05")) {
				zoneid = "06";
			} else if (zoneid.equals("06")) {
				zoneid = "07";
			} else if (zoneid.equals("07")) {
				zoneid = "08";
			} else if (zoneid.equals("08")) {
				zoneid = "09";
			} else if (zoneid.equals("09")) {
				zoneid = "10";
			}
			Value=zoneid+fitAlarm;
			

		}
		
		return Value;
		
	}

	private static final String SAVED_MACADDRESS = "SAVED_MACADDRESS";

	// Reads the Wi-Fi MAC address (cached in prefs), trying sysfs, WifiManager and NetworkInterface in turn
	public static String getLocalMacAddress() {	    
	    // The cached value in the "CACHE" file is returned directly; the lookups below run only
	    // when nothing non-empty is cached.
	    String macSerial  = getValue(GC.context,SAVED_MACADDRESS, null);
	    	    
	    if(macSerial==null||"".equals(macSerial)) {	        
	        macSerial  = "";  	  
	        try {
	            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
	            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
	            LineNumberReader input = new LineNumberReader(ir);	 
	            String line;
	            while (true) {
	                line = input.readLine();
	            	if (line == null) {
	                	break;
	            	}
	            	// Lines are concatenated trimmed, then colons are stripped, so
	            	// "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
	            	macSerial += line.trim();	 
	            }	 
	            input.close();	        
	            macSerial = macSerial.replaceAll(":", "");        
	        } catch (IOException e) {
	            e.printStackTrace();
	        }	
	        if(macSerial==null || macSerial.equals("")){
	        	WifiManager wifi = (WifiManager) GC.context.getSystemService(Context.WIFI_SERVICE);
	        	WifiInfo info = wifi.getConnectionInfo();
	        	macSerial = info.getMacAddress().replace(":", "");
	        }
	        // When the result equals the fixed value tested here or is still empty, the interface
	        // hardware address is tried as a last source.
	        if(macSerial.equals("020000000000")||macSerial==null||"".equals(macSerial) ) {
	            try {
	                NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
	                // No wlan0, or no address to be had from it, leaves the value as it is.
	                if (networkInterface != null && networkInterface.getHardwareAddress() != null) {
	                    macSerial = bytesToString(networkInterface.getHardwareAddress()).replace(":", "");
	                }
	            } catch (SocketException e){e.printStackTrace();}  
	        }
	        // Only a non-empty result is cached, so a failed lookup is retried on the next call.
	        if(macSerial!=null && !"".equals(macSerial)) {
	            setValue(GC.context,SAVED_MACADDRESS,macSerial);
	            System.out.println("msg2-----"+macSerial);
	        } 
	    }            
	    return macSerial;
	}	
	private static String getValue(Context context,String key, String defaultValue) {
	    SharedPreferences pref = context.getSharedPreferences("CACHE", Context.MODE_PRIVATE);
	    return pref.getString(key, defaultValue);
	}	
	/**
	 * A failed commit is turned into a NullPointerException carrying the key and value, so callers
	 * see the failure rather than a silent miss.
	 */
	private static void setValue(Context context,String key, String value) {
	    SharedPreferences.Editor editor = context.getSharedPreferences("CACHE", Context.MODE_PRIVATE).edit();
	    editor.putString(key, value);
	    if(!editor.commit()) {
	        throw new NullPointerException("MainApplication.setValue() Failed to set key["+key+"] "
	        		+ "with value["+value+"]");
	    }
	}	
	// Lower-case hex string of the bytes, two digits per byte
	private static String bytesToString(byte[] bytes) {
	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < bytes.length; i++) { 
	        if(i!=0) sb.append("");
	        // Masking with 0xFF stops negative bytes from sign-extending: the byte 0xFF gives
	        // "ff", not "ffffffff", and 0x0A gives "a" before padding to "0a".
	        String s = Integer.toHexString(bytes[i] & 0xFF);
	        if (s.length() == 1) {
	            s = 0 + s;
	        }
	        sb.append(s);
	    }
	    return sb.toString().toLowerCase();
	}
		
		/**
		 * Returns only the language part of the default locale, for example "ar" for any Arabic
		 * locale.
		 */
		public static String GetLocalLanguage(){
			Locale ln = Locale.getDefault();
			return ln.getLanguage();
		}
		
		/**
		 * Returns the first non-loopback IPv4 address in interface enumeration order; null when
		 * there is none or when listing interfaces throws SocketException.
		 */
		public static String getLocalIpAddress() {
		    try {
		        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		            NetworkInterface intf = en.nextElement();
		            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		                InetAddress inetAddress = enumIpAddr.nextElement();
		                if (!inetAddress.isLoopbackAddress()) {
		                    if (inetAddress instanceof Inet4Address) {
		                        return inetAddress.getHostAddress().toString(); 
		                    }       
		                }
		            }
		        }
		    } catch (SocketException ex){
		    
		    }
		    return null;
		}
		

	 // Broadcast address (x.y.z.255) of the local IPv4 network
	 public static String ChangeIpAddress(){
		 // A cw100.UdpBroadAdress setting sends the search to that address instead
		 if (System.getProperty("cw100.UdpBroadAdress") != null) return UdpBroadAdress;
		 // Stays "" when no local IPv4 is found: splitting a null address throws, and the
		 // exception is swallowed.
		 String LastIp="";
		 try{
		 String Ip=getLocalIpAddress();
						String [] array=Ip.split("\\.");
						
						// Keeps the first three octets and replaces the last with 255, so a.b.c.d
						// becomes a.b.c.255, which assumes a /24 network.
						LastIp=array[0]+"."+array[1]+"."+array[2]+".255";
						System.out.println("LastIp========"+LastIp);
		 }catch (Exception e) {
			}
		 return LastIp;
			
	 }
	
	/**
	 * Asks for confirmation before quitting; only the positive button acts, and the negative
	 * button just lets the dialog close.
	 */
	public static void Dialog(final Context context){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.wenxinnotice));
		builder.setMessage(context.getResources().getString(R.string.exitapp));
		builder.setPositiveButton(
				context.getResources().getString(R.string.queding),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Logging is stopped, "outin" is stored as "0" and the socket is closed
						// before the activity is finished and System.exit ends the process,
						// because nothing after exit runs.
						LogcatFileManager.getInstance(context).stop();
						StoreSpData(preferences, "outin", "0");
						SocketConnect.Close();

						Meltazo.getInstance().finishActivity();
						System.exit(0);
						

					}
				});
		builder.setNegativeButton(
				context.getResources().getString(com.selnevik.p70.R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {


					}

				});
		builder.create().show();
		
	}

	
	public static String GetCurrentWifi(Context context) {
        String ssid = "";
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
            	// The platform returns the SSID in double quotes when it is valid UTF-8; the check
            	// strips them, so "\"Home\"" becomes Home, while unquoted values are kept.
            	ssid = wi.getSSID();
            	if (ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }

        return ssid;
    }
	
	/**
	 * Shared with the background task: regId is overwritten on each successful registration, and
	 * gcm is created lazily if RegisterGCM did not set it.
	 */
	static String regId;
	static GoogleCloudMessaging gcm;
	/**
	 * Returns immediately; the network registration runs on an AsyncTask thread.
	 */
	public static void RegisterGCM(){
		gcm = GoogleCloudMessaging.getInstance(GC.context);
		registerInBackground();
	}
	
	private static void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(GC.context);
					}
					regId = gcm.register("YOUR_GCM_SENDER_ID");
					Log.e("registerInBackground", "regid -- > " + regId);
					// getRegId returns "" after an app update, so a fresh id is stored together
					// with the current version even when the id string is unchanged.
					if(!regId.equals(getRegId()))
						storeRegId(regId);
				} catch (IOException ex) {
					// Failures are only logged; the message travels to onPostExecute, which prints
					// it, and nothing is retried.
					msg = "Error :" + ex.getMessage();
					Log.e("RegisterActivity", "Error: " + msg);
				}
				return msg;
			}
			@Override
			protected void onPostExecute(String msg) {
				System.out.println("Registered with GCM Server." + msg);
			}
		}.execute(null, null, null);
	}
	// Stored registration id, or "" when missing or saved by another app version
	public static String getRegId() {
		final SharedPreferences prefs = GC.context.getSharedPreferences(
				MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		String registrationId = prefs.getString("RegId", "");
		if (registrationId.isEmpty()) {
			registrationId = "";
			return registrationId;
		}
		// Integer.MIN_VALUE as the default ensures an id saved without a version never matches a
		// real versionCode.
		int registeredVersion = prefs.getInt("AppVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) {
			registrationId = "";
			return registrationId;
		}
		return registrationId;
	}
	public static int getAppVersion() {
		try {
			PackageInfo packageInfo = GC.context.getPackageManager().getPackageInfo(GC.context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing own package is not expected, so it is rethrown unchecked instead of
			// returning a sentinel.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Saves the id and the app version in one commit, so getRegId can later detect an id saved by
	 * an older version.
	 */
	public static void storeRegId(String regId) {
		final SharedPreferences prefs = GC.context.getSharedPreferences(
				MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		int appVersion = getAppVersion();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("RegId", regId);
		editor.putInt("AppVersion", appVersion);
		editor.commit();
	}
	
	public static void storeBaiduUser(String userId) {
		SharedPreferences preferences = GC.context.getSharedPreferences("pushdata",
				Context.MODE_PRIVATE);
		preferences.edit().putString("user_id", userId).commit();
	}

	public static void storeBaiduChannel(String channelId) {
		SharedPreferences preferences = GC.context.getSharedPreferences("pushdata",
				Context.MODE_PRIVATE);
		preferences.edit().putString("channel_id", channelId).commit();
	}
	
	public static String getBaiduUser(){
		SharedPreferences preferences = GC.context.getSharedPreferences("pushdata",
				Context.MODE_PRIVATE);
		// "00000000" is the default when no value has been stored, and the channel getter uses the
		// same default.
		return preferences.getString("user_id", "00000000");
	}
	public static String getBaiduChannel(){
		SharedPreferences preferences = GC.context.getSharedPreferences("pushdata",
				Context.MODE_PRIVATE);
		return preferences.getString("channel_id", "00000000");
	}
	
	/**
	 * Kept as a plain string in the "pushdata" file, next to the push ids.
	 */
	public static void storeWifipassword(String password) {
		SharedPreferences preferences = GC.context.getSharedPreferences("pushdata",
				Context.MODE_PRIVATE);
		preferences.edit().putString("wifipassword", password).commit();
	}
	
	public static String getWifipassword(){
		SharedPreferences preferences = GC.context.getSharedPreferences("pushdata",
				Context.MODE_PRIVATE);
		return preferences.getString("wifipassword", "");
	}
	
	@SuppressWarnings("deprecation")
	public static void AcquireWakeLock(Context context){
		PowerManager.WakeLock m_wakeObj; 
		PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it lit a little
		// after release.
		m_wakeObj = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP| PowerManager.ON_AFTER_RELEASE, ""); 
		m_wakeObj.acquire(5000);
		// Released right after acquire; the 5000 ms timeout only bounds the hold if release is
		// never reached.
		m_wakeObj.release();
		
	}
	
	 public static boolean isNetworkAvailable() {
         ConnectivityManager connectivity = (ConnectivityManager) Meltazo
                         .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
         // No active network yields false; otherwise availability comes from the active network's
         // own flag.
         if (connectivity.getActiveNetworkInfo() != null) {
             
             return connectivity.getActiveNetworkInfo().isAvailable();
         }
         return false;
     }
	
}
