/*
 * Immutable carrier of the Account whose state changed, held by reference and returned as is.
 */
package com.selnevik.event;

import com.selnevik.database.Account;

/**
 * A device's online state changed.
 */
public class ViewUpdatePageEvent {
	private final Account account;

	public ViewUpdatePageEvent(Account account) {
		this.account = account;
	}

	public Account getAccount() {
		return account;
	}
}
