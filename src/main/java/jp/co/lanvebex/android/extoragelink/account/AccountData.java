/*
 * Pairs a device account with one authenticator description of its type; Pick values are bit flags
 * for AccountServer.getList, where ALL (0) applies no filter.
 */
package jp.co.lanvebex.android.extoragelink.account;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;

public class AccountData {

	public static class Pick {
		public static final int ALL = 0;
		public static final int CONTACTS = 1;
	}

	public final Account account;
	public final AuthenticatorDescription auth;

	AccountData(Account account, AuthenticatorDescription auth) {
		this.account = account;
		this.auth = auth;
	}

}
