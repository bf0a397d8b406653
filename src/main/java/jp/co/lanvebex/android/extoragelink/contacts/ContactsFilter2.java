/*
 * Builds a deleted-contacts condition that keeps entries whose deletion timestamp is at or after
 * the given time; a null time gives no condition.
 */
package jp.co.lanvebex.android.extoragelink.contacts;

import android.provider.ContactsContract;

// 機能:抽出条件(連絡先[削除済み])
public class ContactsFilter2 extends ContactsFilter
{
	// 抽出条件
	private final String _where;

	// 初期化
	public ContactsFilter2(final Long time)
	{
		_where = where(time);
	}

	// 抽出条件の取得
	public String where()
	{
		return _where;
	}

	// 抽出条件の取得
	private static String where(final Long time)
	{
		String result = null;
		if(time != null)
		{
			result = "(" + ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP + ">=" + time + ")";
		}
		return result;
	}
}
