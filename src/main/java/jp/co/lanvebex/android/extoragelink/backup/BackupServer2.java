/*
 * Counts contacts changed since a cutoff, including deletions, and exports the changed contacts as
 * one vCard file in external contacts storage. export first creates the destination entry and then
 * streams the vCards into it. Only on success is the entry scanned so it becomes visible. On any
 * failure after the entry exists, clear removes it, so no partial file is kept.
 */
package jp.co.lanvebex.android.extoragelink.backup;

import android.content.Context;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.lanvebex.android.extoragelink.contacts.ContactsFilter1;
import jp.co.lanvebex.android.extoragelink.contacts.ContactsFilter2;
import jp.co.lanvebex.android.extoragelink.contacts.ContactsResolver;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.util.UtilFile;

// 機能:バックアップサーバ(連絡先)
public class BackupServer2
{
	public static final int COUNT = 1;

	// 形式の指定
	private static class Format
	{
		/**
		 * Pattern passed to UtilFile.getName with the current time to build the exported file's
		 * display name.
		 */
		static final SimpleDateFormat NAME = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.ENGLISH);
	}

	// 連絡先の件数の取得(最終タイムスタンプより新しいもの＋削除済み)
	public static Integer getCount(final Context context, final long time)
	{
		// Stays null when the updated-contacts count cannot be obtained.
		Integer total = null;
		try
		{
			total = ContactsResolver.getUpdated(context, new ContactsFilter1(time, null));
			// A time of 0 counts only updated contacts and skips the deleted-contacts query
			// entirely.
			if(time != 0)
			{
				// 連絡先の削除済み
				final Integer delete = ContactsResolver.getDeleted(context, new ContactsFilter2(time));
				// If either count is null, unboxing here throws a NullPointerException that is
				// swallowed below; total then keeps its earlier value, either the updated count or
				// null.
				total += delete;
			}
		}
		catch(NullPointerException ignore)
		{
		}
		return total;
	}

	// 連絡先の書き出し(最終タイムスタンプより新しいもの)
	public static boolean export(final Context context, final long time)
	{
		boolean result = false;
		final long timestamp = System.currentTimeMillis();
		final String display_name = UtilFile.getName(null, timestamp, Format.NAME, "text/x-vcard");
		// The destination entry is created before any contact data is read, so it must be removed
		// if the export does not succeed.
		final Uri destination = ContentServer.add(context, StorageExternal.getContacts(), display_name, null, null, 0);
		if(destination != null)
		{
			// 連絡先の連結
			result = ContactsResolver.export(context, destination, new ContactsFilter1(time, null));
			if(result)
			{
				// ファイルを PC から認識可能に
				ContentServer.scan(context, destination, true);
			}
		}
		// This also covers a failed export whose destination was created, so no empty or partial
		// file is left behind.
		if(!result && (destination != null))
		{
			// ファイルの削除
			clear(context, destination);
		}
		return result;
	}

	// ファイルの削除
	private static void clear(final Context context, final Uri uri)
	{
		// Deletes the entry, then scans the same Uri with false; any exception from either step is
		// ignored.
		try
		{
			ContentServer.delete(context, uri);
			ContentServer.scan(context, uri, false);
		}
		catch(Exception ignore)
		{
		}
	}
}
