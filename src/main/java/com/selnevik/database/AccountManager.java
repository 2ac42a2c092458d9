/*
 * Keeps accounts in three views: an ordered list for display, a gid-keyed map for lookups, and a
 * second gid-keyed map that survives clearAccountList. Adding or updating writes all three,
 * setAccount touches only the main map, and clear empties everything. Every method locks on the
 * manager, but getAccountList hands out the live list, so callers iterating it run outside that
 * lock.
 */
package com.selnevik.database;

import android.content.Context;
import android.text.TextUtils;

import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class AccountManager {
	private static final Log LOG = Log.getLog();
	public static ArrayList<String> pt180HList = new ArrayList<String>();
	private ArrayList<Account> mAccountList = new ArrayList<Account>();
	private HashMap<String, Account> mAccountMap = new HashMap<String, Account>();
	private HashMap<String, Account> mAccountTmpMap = new HashMap<String, Account>();
	private Context mCtx;

	public AccountManager(Context ctx) {
		super();
		mCtx = ctx;

	}

	/**
	 * Drops any list entry whose gid equals the new one (TextUtils.equals treats two nulls as
	 * equal) before appending, so each gid appears once in the list; the maps simply overwrite.
	 */
	public synchronized void addAccount(Account mAccount) 
	{
		if(mAccountList!=null){
			Iterator<Account> it = mAccountList.iterator();
			while(it.hasNext()){
				Account item = it.next();
				if(TextUtils.equals(item.getGid(), mAccount.getGid())){
					it.remove();
				}
			}
		 }
		this.mAccountList.add(mAccount);
		this.mAccountMap.put(mAccount.getGid(), mAccount);
		this.mAccountTmpMap.put(mAccount.getGid(), mAccount);
	}

	public synchronized void sortAccountList() {
		if (mAccountList != null && mAccountList.size() > 0) {
			Collections.sort(mAccountList, new Comparator<Account>() {
				@Override
				public int compare(Account lhs, Account rhs) {
					int left = lhs.getPosition();
					int right = rhs.getPosition();
					// Ascending by position; Collections.sort is stable, so accounts with equal
					// positions keep their current order.
					return left > right ? 1 : left < right ? -1 : 0;
				}
			});
		}
	}

	public synchronized ArrayList<Account> getAccountList() {
		return mAccountList;
	}

	public synchronized void setAccountList(ArrayList<Account> mlist) {
		this.mAccountList = mlist;
	}

	/**
	 * List entries are matched on ac.getGid() but the maps are keyed by the gid argument, so the
	 * two must agree to keep the views in step.
	 */
	public synchronized void updateAccount(String gid, Account ac) {
		if(mAccountList!=null){
			for(int i=0;i<mAccountList.size();i++){
				if(TextUtils.equals(mAccountList.get(i).getGid(), ac.getGid())){
				  mAccountList.set(i,ac);
				}
			}
		 }
		 mAccountMap.put(gid, ac);
		 mAccountTmpMap.put(gid, ac);
	}

	/**
	 * Changes only the main map and returns the account it replaced, or null.
	 */
	public synchronized Account setAccount(String gid, Account ac) {
		return mAccountMap.put(gid, ac);
	}

	public synchronized void clearAccountList() {
		mAccountList.clear();
		mAccountMap.clear();
	}

	public synchronized void clear() {
		mAccountList.clear();
		mAccountMap.clear();
		mAccountTmpMap.clear();
	}

	public synchronized Account getAccount(String gid) {

		return mAccountMap.get(gid);
	}

	public synchronized Account getTmpAccount(String gid) {

		return mAccountTmpMap.get(gid);
	}

	public synchronized void removeAccount(Account mAccount) {
		
		if(mAccountList!=null){
			for(int i=0;i<mAccountList.size();i++){
				Account ac=mAccountList.get(i);
				if(TextUtils.equals(ac.getGid(), mAccount.getGid())){
					mAccountList.remove(ac);
					mAccountMap.remove(ac.getGid());
					mAccountTmpMap.remove(ac.getGid());
				}
			}
		 }

	}

}
