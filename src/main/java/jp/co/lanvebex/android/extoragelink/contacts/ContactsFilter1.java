/*
 * Builds the contacts query clauses for a last-updated cutoff and an optional sort. Both clauses
 * are computed once in the constructor and returned unchanged by where and order. A null time
 * gives no condition, and a null order gives no sort clause.
 */
package jp.co.lanvebex.android.extoragelink.contacts;

import android.provider.ContactsContract;

// 機能:抽出条件(連絡先[更新日時が最終タイムスタンプ以降のもの])
public class ContactsFilter1 extends ContactsFilter
{
	// 並べ替え
	public enum Order
	{
		NameAsc, // 名前の昇順
		NameDesc, // 名前の降順
		TimeAsc, // タイムスタンプの昇順
		TimeDesc, // タイムスタンプの降順
	}

	// 抽出条件
	private final String _where;

	// 並べ替え
	private final String _order;

	// 初期化
	public ContactsFilter1(final Long time, final Order order)
	{
		// With time 1000 the clause is the last-updated timestamp column followed by ">=1000",
		// wrapped in parentheses; contacts updated exactly at the cutoff are included.
		_where = where(time);
		_order = order(order);
	}

	// 抽出条件の取得
	public String where()
	{
		return _where;
	}

	// 並べ替えの取得
	public String order()
	{
		return _order;
	}

	// 抽出条件の取得
	private static String where(final Long time)
	{
		String result = null;
		if(time != null)
		{
			result = "(" + ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + ">=" + time + ")";
		}
		return result;
	}

	// 並べ替えの取得
	private static String order(final Order order)
	{
		String result = null;
		// Each sort adds _ID in the same direction as a tie-breaker, so contacts with equal keys
		// still come out in a fixed order; a null order matches no branch and yields null.
		if(Order.NameAsc.equals(order))
		{
			result = ContactsContract.Contacts.SORT_KEY_PRIMARY + " asc"
				+ ", " + ContactsContract.Contacts._ID + " asc";
		}
		else if(Order.NameDesc.equals(order))
		{
			result = ContactsContract.Contacts.SORT_KEY_PRIMARY + " desc"
				+ ", " + ContactsContract.Contacts._ID + " desc";
		}
		else if(Order.TimeAsc.equals(order))
		{
			result = ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " asc"
				+ ", " + ContactsContract.Contacts._ID + " asc";
		}
		else if(Order.TimeDesc.equals(order))
		{
			result = ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " desc"
				+ ", " + ContactsContract.Contacts._ID + " desc";
		}
		return result;
	}
}
