/*
 * Entry point for contact operations used by the backup code. Counting delegates to ContactsData
 * with the context's resolver. export fetches the lookup keys of matching contacts and copies
 * their combined vCard stream to a destination Uri. findAll reads the sorted data-row cursor and
 * groups rows into one ContactsDto per contact id, keyed in a map while reading.
 */
package jp.co.lanvebex.android.extoragelink.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.lanvebex.android.extoragelink.util.UtilLang;
import jp.co.lanvebex.android.extoragelink.util.UtilStream;

// 機能:リゾルバ(連絡先)
public class ContactsResolver
{
	// 連絡先の件数の取得(最終タイムスタンプより新しいもの)
	public static Integer getUpdated(final Context context, final ContactsFilter1 filter)
	{
	    return ContactsData.getUpdated(context.getContentResolver(), filter);
	}

	// 連絡先の件数の取得(削除済み)
	public static Integer getDeleted(final Context context, final ContactsFilter2 filter)
	{
		return ContactsData.getDeleted(context.getContentResolver(), filter);
	}

	// 連絡先の連結
	public static boolean export(final Context context, final Uri destination, final ContactsFilter1 filter)
	{
		boolean result = false;
		final ContentResolver resolver = context.getContentResolver();
		final String keys = ContactsData.getKeys(resolver, filter);
		// Null keys mean the key query failed, so the result stays false; an empty string means no
		// contacts matched, which counts as success with nothing written.
		if(!TextUtils.isEmpty(keys))
		{
			// The ":"-joined lookup keys are encoded into one path segment of the multi-vCard Uri,
			// so the provider returns every matching contact in a single stream.
			final Uri source = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_MULTI_VCARD_URI, Uri.encode(keys));
			result = UtilStream.write(resolver, destination, source, null, 0);
		}
		else if(keys != null)
		{
			result = true;
		}
		return result;
	}

	/**
	 * 連絡先を全件取得
	 */
	public static List<ContactsDto> findAll(final ContentResolver resolver) {

		/**
		 * 主キーの contact_id をキーとする連絡先情報の辞書
		 */
		Map<Long, ContactsDto> allContacts = new HashMap<>();

		Cursor cursor = null;
		try {
			// No exception is caught in this method; anything thrown by the query or cursor
			// reaches the caller after the finally block closes the cursor.
			cursor = ContactsData.queryForContractComparison(resolver);

			while (cursor.moveToNext()) {
				final long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				ContactsDto contacts;
				// The first row seen for a contact id creates its DTO; later rows with that id add
				// to the same object.
				if (allContacts.containsKey(contactId)) {
					contacts = allContacts.get(contactId);
				} else {
					contacts = new ContactsDto();
					contacts.contact_id = contactId;
					allContacts.put(contactId, contacts);
				}

				final String mime_type = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
				// Only the five MIME types selected by the query reach this switch; no default
				// branch is needed for them.
				switch (mime_type) {
					// A later name row for the same contact overwrites every field here; the
					// organization and nickname cases below behave the same way.
					case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
						contacts.structured_name.display_name = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA1)));
						contacts.structured_name.given_name = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA2)));
						contacts.structured_name.family_name = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA3)));
						contacts.structured_name.prefix = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA4)));
						contacts.structured_name.middle_name = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA5)));
						contacts.structured_name.suffix = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA6)));
						contacts.structured_name.phonetic_given_name = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA7)));
						contacts.structured_name.phonetic_middle_name = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA8)));
						contacts.structured_name.phonetic_family_name = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA9)));
						break;

					// Each phone row adds a new entry, so a contact with two numbers gets two
					// Phone objects in row-id order; email rows work the same way.
					case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
						ContactsDto.Phone phone = new ContactsDto.Phone();
						phone.number = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)));
						phone.type = UtilLang.nullTo0(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2)));
						phone.label = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA3)));
						contacts.phones.add(phone);
						break;

					case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
						ContactsDto.Email email = new ContactsDto.Email();
						email.address = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)));
						email.type = UtilLang.nullTo0(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA2)));
						email.label = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA3)));
						contacts.emails.add(email);
						break;

					case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
						contacts.organization.company = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA1)));
						contacts.organization.type = UtilLang.nullTo0(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA2)));
						contacts.organization.label = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA3)));
						contacts.organization.title = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA4)));
						contacts.organization.department = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA5)));
						contacts.organization.job_description = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA6)));
						contacts.organization.symbol = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA7)));
						contacts.organization.phonetic_name = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA8)));
						contacts.organization.office_location = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA9)));
						contacts.organization.phonetic_name_style = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA10)));
						break;

					case ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE:
						contacts.nickname.name = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.DATA1)));
						contacts.nickname.type = UtilLang.nullTo0(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.DATA2)));
						contacts.nickname.label = UtilLang.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.DATA3)));
						break;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The list follows the HashMap's iteration order, not the cursor's contact-id order, so
		// callers must not rely on its order.
		final List<ContactsDto> allContactsList = new ArrayList<>();
		for (Map.Entry<Long, ContactsDto> entry : allContacts.entrySet()) {
			allContactsList.add(entry.getValue());
		}
		return allContactsList;
	}

}
