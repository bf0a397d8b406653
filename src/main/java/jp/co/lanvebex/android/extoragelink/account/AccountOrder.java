/*
 * Builds a TreeSet that orders accounts by type, then by name, and never merges two accounts even
 * when both keys match.
 */
package jp.co.lanvebex.android.extoragelink.account;

import android.accounts.Account;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

class AccountOrder {

	static Collection<Account> build(Comparator<Account> comparator) {
		return new TreeSet<>(comparator);
	}

	private static int type(Account lhs, Account rhs) {
		int result;
		String lhs__type = lhs.type;
		String rhs__type = rhs.type;
		// If either type is null, this key counts as equal and the order falls to the name; e.g.
		// types "com.a" and "com.b" give a negative result.
		result = ((lhs__type != null) && (rhs__type != null)) ? lhs__type.compareTo(rhs__type) : 0;
		return result;
	}

	private static int name(Account lhs, Account rhs) {
		int result;
		String lhs__name = lhs.name;
		String rhs__name = rhs.name;
		result = ((lhs__name != null) && (rhs__name != null)) ? lhs__name.compareTo(rhs__name) : 0;
		return result;
	}

	static class NameAsc implements Comparator<Account> {

		@Override
		public int compare(Account lhs, Account rhs) {
			int result = type(lhs, rhs);
			if(result == 0) {
				result = name(lhs, rhs);
			}
			// never report equality so the TreeSet keeps every account
			if(result == 0) {
				result = -1;
			}
			return result;
		}

	}

}
