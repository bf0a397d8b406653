/*
 * Reads the system contacts provider. It counts contacts updated since a cutoff and deleted
 * contacts, joins the lookup keys of matching contacts into one ":"-separated string, and returns
 * a cursor of selected data rows sorted for comparison. Filters supply literal where and order
 * clauses, so no selection arguments are passed; a null filter means no condition. The count and
 * key methods turn any exception into a null result, while the comparison query leaves closing its
 * cursor to the caller.
 */
package jp.co.lanvebex.android.extoragelink.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.provider.ContactsContract;

import jp.co.lanvebex.android.extoragelink.util.UtilResolver;

// 機能:データベース(連絡先)
class ContactsData
{
	// 列の指定
	private static final String[] COLUMN = new String[]
	{
		ContactsContract.Contacts.LOOKUP_KEY,
	};

	// 連絡先の取得
	private static Cursor query(final ContentResolver resolver, final ContactsFilter1 filter, final CancellationSignal signal)
	{
		// The filter embeds the cutoff time directly in the clause, so the selection-argument
		// parameter below is null.
		final String where = (filter != null) ? filter.where() : null;
		final String order = (filter != null) ? filter.order() : null;
		return resolver.query(ContactsContract.Contacts.CONTENT_URI, COLUMN, where, null, order, signal);
	}

	// 連絡先の件数の取得(最終タイムスタンプより新しいもの)
	static Integer getUpdated(final ContentResolver resolver, final ContactsFilter1 filter)
	{
		Integer total = null;
		try
		{
			final String where = (filter != null) ? filter.where() : null;
			// Count comes from UtilResolver using LOOKUP_KEY as the counted column; any exception
			// yields null rather than a number.
			total = UtilResolver.getCount(resolver, ContactsContract.Contacts.CONTENT_URI, COLUMN[0], where);
		}
		catch(Exception ex)
		{
			total = null;
		}
		return total;
	}

	// 連絡先の件数の取得(削除済み)
	static Integer getDeleted(final ContentResolver resolver, final ContactsFilter2 filter)
	{
		Integer total = null;
		try
		{
			final String where = (filter != null) ? filter.where() : null;
			total = UtilResolver.getCount(resolver, ContactsContract.DeletedContacts.CONTENT_URI, ContactsContract.DeletedContacts.CONTACT_ID, where);
		}
		catch(Exception ex)
		{
			total = null;
		}
		return total;
	}

	// 連絡先のキーの取得
	static String getKeys(final ContentResolver resolver, final ContactsFilter1 filter)
	{
		String result = null;
		Cursor cursor = null;
		try
		{
			cursor = query(resolver, filter, null);
			final Column column = new Column(cursor);
			// Starts as empty, not null, so a successful query with no rows returns "" while a
			// failed one returns null; the caller relies on this difference.
			result = "";
			final int total = cursor.getCount();
			for(int counter = 0; counter < total; counter++)
			{
				if(cursor.moveToPosition(counter))
				{
					// The separator is added only between entries: keys "a", "b" and "c" become
					// "a:b:c".
					if(result.length() > 0)
					{
						result += ":";
					}
					final String data = cursor.getString(column.KEY);
					result += data;
				}
			}
		}
		catch(Exception ignore)
		{
			// Any failure, including a null cursor, discards keys already gathered.
			result = null;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return result;
	}

	// 比較用に連絡先のデータを連絡先・種別・ID 順に取得
	static Cursor queryForContractComparison(ContentResolver resolver)
	{
		// The five MIME types fill the five placeholders of the selection in order.
		final String[] MIMETYPE = {
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE // 名前
				, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE // 電話番号
				, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE // メールアドレス
				, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE // 組織
				, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE // ニックネーム
		};
		final String selection = ContactsContract.Data.MIMETYPE + " IN (?, ?, ?, ?, ?)";
		// Sorting by contact, then type, then row id keeps each contact's rows together and keeps
		// multi-valued rows such as phones in row-id order.
		final String orderBy = ContactsContract.Data.CONTACT_ID + " ASC, " + ContactsContract.Data.MIMETYPE + " ASC, " + ContactsContract.Data._ID + " ASC";

		// The cursor is returned open with all columns; the caller must close it.
		Cursor orderedCursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, selection, MIMETYPE, orderBy);
		return orderedCursor;
	}

	// 列の指定
	private static class Column
	{
		final int KEY; // 連絡先のキー

		// コンストラクタ
		Column(final Cursor cursor)
		{
			// The index is looked up once so the loop in getKeys does not repeat it per row.
			KEY = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
		}
	}
}
