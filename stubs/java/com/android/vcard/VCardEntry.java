/*
 * Stand-in for com.android.vcard (Android's vCard library, which no registry serves): one contact
 * of a vCard file, parsed by ez-vcard, with the members vcard/VCardPhoto and vcard/VCardReader
 * use.
 */
package com.android.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

public class VCardEntry
{
	public static class PhotoData
	{
		private final byte[] bytes;

		PhotoData(byte[] bytes)
		{
			this.bytes = bytes;
		}

		public boolean isEmpty()
		{
			return bytes == null || bytes.length == 0;
		}

		public byte[] getBytes()
		{
			return bytes;
		}
	}

	private final VCard card;

	private VCardEntry(VCard card)
	{
		this.card = card;
	}

	/**
	 * Every entry of the text in file order. Quoted-printable values without a CHARSET parameter
	 * are decoded with the given charset. Text that holds no vCard at all fails, as Android's
	 * parser does.
	 */
	public static List<VCardEntry> parse(String text, Charset charset) throws IOException
	{
		List<VCardEntry> entries = new ArrayList<>();
		try (VCardReader reader = new VCardReader(text))
		{
			reader.setDefaultQuotedPrintableCharset(charset);
			for (VCard card; (card = reader.readNext()) != null; )
			{
				entries.add(new VCardEntry(card));
			}
		}
		if (entries.isEmpty() && !text.trim().isEmpty())
		{
			throw new IOException("no vCard");
		}
		return entries;
	}

	public List<PhotoData> getPhotoList()
	{
		List<PhotoData> list = new ArrayList<>();
		for (Photo photo : card.getPhotos())
		{
			list.add(new PhotoData(photo.getData()));
		}
		return list;
	}

	/**
	 * The formatted name, else the structured one, else the organization, phone number or e-mail
	 * address; null when the entry has none of them.
	 */
	public String getDisplayName()
	{
		if (card.getFormattedName() != null && !isEmpty(card.getFormattedName().getValue()))
		{
			return card.getFormattedName().getValue();
		}
		StructuredName name = card.getStructuredName();
		if (name != null)
		{
			String text = join(" ", name.getGiven(), name.getFamily()).trim();
			if (!text.isEmpty())
			{
				return text;
			}
		}
		if (card.getOrganization() != null && !card.getOrganization().getValues().isEmpty())
		{
			return card.getOrganization().getValues().get(0);
		}
		if (!card.getTelephoneNumbers().isEmpty())
		{
			return card.getTelephoneNumbers().get(0).getText();
		}
		if (!card.getEmails().isEmpty())
		{
			return card.getEmails().get(0).getValue();
		}
		return null;
	}

	/**
	 * Appends the operations that insert this entry as one raw contact of the account (the
	 * device's local contacts when account is null).
	 */
	public ArrayList<ContentProviderOperation> constructInsertOperations(Account account, ArrayList<ContentProviderOperation> operations)
	{
		int back = operations.size();
		operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account != null ? account.type : null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account != null ? account.name : null)
				.build());
		StructuredName name = card.getStructuredName();
		String display = getDisplayName();
		if (name != null || display != null)
		{
			ContentProviderOperation.Builder row = data(back, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, display);
			if (name != null)
			{
				row.withValue(CommonDataKinds.StructuredName.FAMILY_NAME, name.getFamily())
						.withValue(CommonDataKinds.StructuredName.GIVEN_NAME, name.getGiven());
			}
			operations.add(row.build());
		}
		for (Telephone phone : card.getTelephoneNumbers())
		{
			// Every number is stored as TYPE_OTHER, whereas the library maps the vCard TYPE
			// parameters, such as home, work or cell, to phone types.
			operations.add(data(back, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Phone.NUMBER, phone.getText())
					.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_OTHER).build());
		}
		for (Email email : card.getEmails())
		{
			// Every address is stored as TYPE_OTHER here, whereas the library maps the vCard
			// types.
			operations.add(data(back, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Email.ADDRESS, email.getValue())
					.withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_OTHER).build());
		}
		for (Address address : card.getAddresses())
		{
			// Postal rows carry no TYPE in this stub, unlike the library's rows, which set one
			// from the vCard types.
			operations.add(data(back, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.StructuredPostal.STREET, address.getStreetAddress())
					.withValue(CommonDataKinds.StructuredPostal.CITY, address.getLocality())
					.withValue(CommonDataKinds.StructuredPostal.REGION, address.getRegion())
					.withValue(CommonDataKinds.StructuredPostal.POSTCODE, address.getPostalCode())
					.withValue(CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry()).build());
		}
		for (Organization organization : card.getOrganizations())
		{
			if (!organization.getValues().isEmpty())
			{
				// Only the first organization value is written as the company, whereas the library
				// also stores department, title and type.
				operations.add(data(back, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Organization.COMPANY, organization.getValues().get(0)).build());
			}
		}
		for (Note note : card.getNotes())
		{
			operations.add(data(back, CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Note.NOTE, note.getValue()).build());
		}
		for (PhotoData photo : getPhotoList())
		{
			if (!photo.isEmpty())
			{
				operations.add(data(back, CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Photo.PHOTO, photo.getBytes()).build());
				// Only the first non-empty photo is inserted, whereas the library inserts a row
				// for each photo and marks the primary one.
				break;
			}
		}
		return operations;
	}

	private static ContentProviderOperation.Builder data(int back, String type)
	{
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
				.withValue(ContactsContract.Data.MIMETYPE, type);
	}

	private static String join(String separator, String... parts)
	{
		StringBuilder text = new StringBuilder();
		for (String part : parts)
		{
			if (!isEmpty(part))
			{
				text.append(text.length() > 0 ? separator : "").append(part);
			}
		}
		return text.toString();
	}

	private static boolean isEmpty(String text)
	{
		return text == null || text.isEmpty();
	}
}
