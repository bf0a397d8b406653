/*
 * Lists the device's accounts, sorted by type then name, joined with the authenticators registered
 * for their type, and reads an authenticator's icon and label from its package. getList gathers
 * the accounts, the sync adapter types and the authenticators grouped by type. It then emits one
 * AccountData for each pairing of an account with an authenticator of its type.
 */
package jp.co.lanvebex.android.extoragelink.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AccountServer {

	public static List<AccountData> getList(Context context, int pick) {
		AccountManager account = AccountManager.get(context);
		 Collection<Account> account__account = getAccounts(account);
		 Collection<SyncAdapterType> account__sync_adapter = getAdapters();
		 Map<String, List<AuthenticatorDescription>> account__auth = getAuths(account);
		List<AccountData> result = new ArrayList<>();
		for(Account i : account__account) {
			// With the CONTACTS bit set in pick, only accounts that sync contacts are kept; ALL
			// (0) skips this test.
			if((pick & AccountData.Pick.CONTACTS) != 0) {
				if(!isContacts(i, account__sync_adapter)) {
					continue;
				}
			}
			List<AuthenticatorDescription> j_auth__list = account__auth.get(i.type);
			// An account whose type has no registered authenticator is dropped; one with two
			// authenticators of its type yields two entries.
			if(j_auth__list == null) {
				continue;
			}
			for(AuthenticatorDescription j :j_auth__list) {
				result.add(new AccountData(i, j));
			}
		}
		return result;
	}

	public static Drawable getIcon(Context context, AuthenticatorDescription auth) {
		Drawable result = null;
		try {
			// A negative icon id, or any failure in the lookup, gives null instead of throwing.
			if(auth.iconId >= 0) {
				result = context.getPackageManager().getDrawable(auth.packageName, auth.iconId, null);
			}
		}
		catch(Exception ignore) {
		}
		return result;
	}

	public static CharSequence getLabel(Context context, AuthenticatorDescription auth) {
		CharSequence result = null;
		try {
			// As in getIcon, a negative label id or a failed lookup returns null.
			if(auth.labelId >= 0) {
				result = context.getPackageManager().getText(auth.packageName, auth.labelId, null);
			}
		}
		catch(Exception ignore) {
		}
		return result;
	}

	private static Collection<Account> getAccounts(AccountManager account) {
		Collection<Account> result = AccountOrder.build(new AccountOrder.NameAsc());
		Collections.addAll(result, account.getAccounts());
		return result;
	}

	private static Collection<SyncAdapterType> getAdapters() {
		Collection<SyncAdapterType> result = new HashSet<>();
		Collections.addAll(result, ContentResolver.getSyncAdapterTypes());
		return result;
	}

	private static Map<String, List<AuthenticatorDescription>> getAuths(AccountManager account) {
		Map<String, List<AuthenticatorDescription>> result = new HashMap<>();
		AuthenticatorDescription[] account__auth__array = account.getAuthenticatorTypes();
		for(AuthenticatorDescription i : account__auth__array) {
			// Groups authenticators by account type, creating each list the first time its type is
			// seen.
			List<AuthenticatorDescription> result_i__list = result.get(i.type);
			if(result_i__list == null) {
				result_i__list = new ArrayList<>();
				result.put(i.type, result_i__list);
			}
			result_i__list.add(i);
		}
		return result;
	}

	private static boolean isContacts(Account account, Collection<SyncAdapterType> adapter) {
		boolean result;
		// getIsSyncable is above zero only when the account is marked syncable for the contacts
		// authority; zero or a negative (unknown) state fails at once. A match also needs a
		// contacts sync adapter for the account's type, found through the newKey lookup key.
		if(ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY) > 0) {
			result = adapter.contains(SyncAdapterType.newKey(ContactsContract.AUTHORITY, account.type));
		}
		else {
			result = false;
		}
		return result;
	}

}
