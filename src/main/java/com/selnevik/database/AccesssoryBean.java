/*
 * Holds one accessory's numeric id, name, type and sensor type, all set together by the
 * constructor and each replaceable later through its own setter, with no checks on any value.
 */
package com.selnevik.database;

public class AccesssoryBean {
	private int mPid;
	private String mAcName;
	private int mAcType;
	private int mSenosrType;
	
	/**
	 * The first argument is stored as mPid and read back through getmPid.
	 */
	public AccesssoryBean(int mAcPid, String mAcName, int mAcType,
			int senosrType) {
		super();
		this.mPid = mAcPid;
		this.mAcName = mAcName;
		this.mAcType = mAcType;
		this.mSenosrType = senosrType;
	}


	public int getmPid() {
		return mPid;
	}


	public void setmPid(int mPid) {
		this.mPid = mPid;
	}

	public String getmAcName() {
		return mAcName;
	}


	public void setmAcName(String mAcName) {
		this.mAcName = mAcName;
	}


	public int getmAcType() {
		return mAcType;
	}


	public void setmAcType(int mAcType) {
		this.mAcType = mAcType;
	}


	public int getmSenosrType() {
		return mSenosrType;
	}


	public void setmSenosrType(int mSenosrType) {
		this.mSenosrType = mSenosrType;
	}

	
}
