/*
 * Carries one device account in memory and names the database columns it maps to. The string
 * constants give the table name and column keys, while the fields hold a wider set of values, such
 * as connection, online and schedule data, that have no column constant here. Implementing
 * BaseColumns brings in the _ID and _COUNT names. Every field is read and written through its own
 * accessor pair without validation, and AccountManager keys its lookups on getGid.
 */
package com.selnevik.database;

import android.provider.BaseColumns;

public class Account implements BaseColumns {

	/**
	 * Column keys all begin with an underscore, matching the _ID convention from BaseColumns.
	 */
	public final static String ACCOUNT_TABLE_NAME = "ppcam_table";

	public static final String GID = "_gid";
	public static final String USERNAME = "_username";
	public static final String PASSWD = "_passwd";
	public static final String SELECTED = "_selected";
	public static final String ATTRIBUTE = "_attribute";
	public static final String POSITION = "_position";
	public static final String MODEL = "_model";
	public static final String NICKNAME = "_nickname";
			
	private String mGid;
	private String mUsername;
	private String mPasswd;
	/**
	 * Zero until setSelected is called; the no-arg constructor leaves every other field at null,
	 * zero or false.
	 */
	private int mSelected = 0;
	private String mAttribute;
	private int mPosition;
	private String mModel;
	private String mNickName;
	/**
	 * Reached only through setAuth and getAuth, and printed as mAuth by toString.
	 */
	private int Auth;
	private String mProductID;
	private String mCmdDomain;
	private String mCmdIP;
	private int mOnline;
	private String mClientId;
	private String mArm;
	private String mPeriod;
	private String mTime;
	private String mDay;
	/**
	 * Starts false, so isP2PConnect reports no connection until setP2PConnect(true) is called.
	 */
	private boolean mP2PConnect = false;
	private int mMqttStatus;
	public Account() {

	}
	/**
	 * Sets only username and password; gid stays null, so AccountManager would file the account
	 * under a null key until setGid is called.
	 */
	public Account(String m_Username, String m_Passwd) {
		this.mUsername = m_Username;
		this.mPasswd = m_Passwd;
	}

	public String getGid() {
		return mGid;
	}

	public void setGid(String m_Gid) {
		this.mGid = m_Gid;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String m_Username) {
		this.mUsername = m_Username;
	}

	public String getPasswd() {
		return mPasswd;
	}

	public void setPasswd(String m_Passwd) {
		this.mPasswd = m_Passwd;
	}
	
	public int getSelected() {
		return mSelected;
	}

	public void setSelected(int m_Selected) {
		this.mSelected = m_Selected;
	}

	public void setAttribute(String m_Attribute) {
		this.mAttribute = m_Attribute;
	}

	public String getAttribute() {
		return mAttribute;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int Position) {
		this.mPosition = Position;
	}

	public void setModel(String m_Model) {
		this.mModel = m_Model;
	}
	
	public String getModel(){
		return mModel;
	}
	
	public void setNickName(String m_NickName) {
		this.mNickName=m_NickName;
	}

	public String getNickName(){
		return mNickName;
	}
	
	/**
	 * Covers gid through nickname plus auth; product, command, online, client, schedule, P2P and
	 * MQTT fields are left out.
	 */
	@Override
	public String toString() {
		return "Account [mGid=" + mGid + ", mUsername=" + mUsername
				+ ", mPasswd=" + mPasswd + ", mAuth=" + Auth + ", mSelected=" + mSelected
				+ ", mAttribute=" + mAttribute + ", mPosition=" + mPosition
				+ ", mModel=" + mModel + ", mNickName=" + mNickName + "]";
	}

	public void setAuth(int m_Auth) {
		this.Auth = m_Auth;
	}
	public int getAuth() {
		return Auth;
	}
	public void setProductID(String m_ProductID) {
		this.mProductID = m_ProductID;
	}
	public String getProductID() {
		return mProductID;
	}
	public void setCmdDomain(String resultValue) {
		this.mCmdDomain = resultValue;
	}
	public String getCmdDomain() {
		return mCmdDomain;
	}
	public void setCmdIP(String resultValue) {
		mCmdIP =resultValue;		
	}
	public String getCmdIP(){
		return mCmdIP;
	}
	public void setOnline(int status) {
		mOnline=status;
	}
	public int getOnline() {
		return mOnline;
	}
	public void setClientId(String clientId) {
		this.mClientId = clientId;
	}
	public String getClientId() {
		return mClientId;
	}
	public void setArmRecord(String arm) {
		mArm = arm;
	}
    public String getArmRecord() {
    	return mArm;
    }
	public String getmPeriod() {
		return mPeriod;
	}

	public void setmPeriod(String mPeriod) {
		this.mPeriod = mPeriod;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public String getmDay() {
		return mDay;
	}

	public void setmDay(String mDay) {
		this.mDay = mDay;
	}
	public void setP2PConnect(boolean b) {
		this.mP2PConnect = b;
	}
	
	public boolean isP2PConnect() {
		return this.mP2PConnect;
	}
	public void setMqttStatus(int status) {
		this.mMqttStatus = status;
	}
	public int getMqttStatus() {
		return mMqttStatus;
	}
	
}
