/*
 * Base filter whose null where and order mean no condition and no sort.
 */
package jp.co.lanvebex.android.extoragelink.contacts;

import java.io.Serializable;

// 機能:抽出条件の基本(連絡先)
abstract class ContactsFilter implements Serializable
{
	// 抽出条件の取得
	public String where()
	{
		return null;
	}

	// 並べ替えの取得
	public String order()
	{
		return null;
	}
}
