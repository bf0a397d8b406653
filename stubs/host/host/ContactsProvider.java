/*
 * Stand-in for Android's contacts provider, which Robolectric does not have: raw contacts and their
 * data rows in SQLite, the Contacts view with LOOKUP_KEY and the last-updated time, DeletedContacts,
 * and CONTENT_VCARD_URI / CONTENT_MULTI_VCARD_URI serving the vCards of the contacts whose keys it
 * is given, built from its own rows (written by ez-vcard); a query on them answers, as the system's
 * does, with the OpenableColumns whatever the projection. It takes the inserts that restoring
 * contacts makes. The tests and the start register it; it is the host's part, not the app's.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.provider.ContactsContract.CommonDataKinds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.ImageType;
import ezvcard.property.Address;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;

public class ContactsProvider extends ContentProvider {

    private SQLiteOpenHelper db;

    /** Registers the provider under ContactsContract.AUTHORITY of the running app. */
    public static ContactsProvider register() {
        return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT,"
                        + " account_name TEXT, contact_last_updated_timestamp INTEGER)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT,"
                        + " data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data15 BLOB)");
                db.execSQL("CREATE TABLE deleted_contacts (contact_id INTEGER, contact_deleted_timestamp INTEGER)");
                // One contact per raw contact: the contact's _id is the raw contact's.
                db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, 'r' || r._id AS lookup,"
                        + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                        + CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                        + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                        + CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS sort_key,"
                        + " r.contact_last_updated_timestamp AS contact_last_updated_timestamp FROM raw_contacts r");
                db.execSQL("CREATE VIEW data_view AS SELECT d.*, d.raw_contact_id AS contact_id FROM data d");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** contacts, raw_contacts, data or deleted_contacts: the first path segment. */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        return "data".equals(table) ? "data_view" : table;
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] args(Uri uri, String[] args) {
        if (uri.getPathSegments().size() < 2) {
            return args;
        }
        String[] all = java.util.Arrays.copyOf(args == null ? new String[0] : args, (args == null ? 0 : args.length) + 1);
        all[all.length - 1] = uri.getPathSegments().get(1);
        return all;
    }

    /** CONTENT_VCARD_URI/<key> or CONTENT_MULTI_VCARD_URI/<key:key:…>. */
    private static boolean isVcards(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() == 3 && "contacts".equals(path.get(0))
                && ("as_vcard".equals(path.get(1)) || "as_multi_vcard".equals(path.get(1)));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (isVcards(uri)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{"contacts.vcf", vcards(uri).getBytes(StandardCharsets.UTF_8).length});
            return cursor;
        }
        return db.getReadableDatabase().query(table(uri), projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase write = db.getWritableDatabase();
        long id;
        if ("raw_contacts".equals(table(uri))) {
            values.put("contact_last_updated_timestamp", System.currentTimeMillis());
            id = write.insert("raw_contacts", null, values);
        } else {
            id = write.insert("data", null, values);
            touch(values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        }
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = db.getWritableDatabase().update(table(uri).equals("data_view") ? "data" : table(uri), values, where(uri, selection), args(uri, args));
        // In this stub only an update through a raw contact's own Uri refreshes its last-updated
        // time; the system provider also refreshes it when the contact's data rows change.
        if (uri.getPathSegments().size() >= 2 && "raw_contacts".equals(table(uri))) {
            touch(Long.parseLong(uri.getPathSegments().get(1)));
        }
        return count;
    }

    /** Deleting a contact or raw contact removes its rows and records it in deleted_contacts. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        SQLiteDatabase write = db.getWritableDatabase();
        List<String> ids = new ArrayList<>();
        // The selection is always applied to raw_contacts, so a delete through a data Uri removes
        // whole raw contacts here, whereas the system provider removes only the matching data
        // rows.
        try (Cursor cursor = write.query("raw_contacts", new String[]{"_id"}, where(uri, selection), args(uri, args), null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        for (String id : ids) {
            write.delete("data", "raw_contact_id=?", new String[]{id});
            write.delete("raw_contacts", "_id=?", new String[]{id});
            ContentValues deleted = new ContentValues();
            deleted.put("contact_id", Long.parseLong(id));
            deleted.put("contact_deleted_timestamp", System.currentTimeMillis());
            write.insert("deleted_contacts", null, deleted);
        }
        return ids.size();
    }

    private void touch(Long rawContactId) {
        if (rawContactId != null) {
            ContentValues values = new ContentValues();
            values.put("contact_last_updated_timestamp", System.currentTimeMillis());
            db.getWritableDatabase().update("raw_contacts", values, "_id=?", new String[]{String.valueOf(rawContactId)});
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri other than the vCard ones gets null in this stub, while the system provider
        // names a MIME type for contacts, raw contact and data Uris.
        return isVcards(uri) ? "text/x-vcard" : null;
    }

    /** The vCards of the contacts whose keys the Uri names, one after the other. */
    private String vcards(Uri uri) {
        List<VCard> cards = new ArrayList<>();
        for (String key : uri.getLastPathSegment().split(":")) {
            if (key.startsWith("r")) {
                cards.add(card(key.substring(1)));
            }
        }
        return Ezvcard.write(cards).version(VCardVersion.V3_0).go();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!isVcards(uri)) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            File file = File.createTempFile("contacts", ".vcf", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(vcards(uri).getBytes(StandardCharsets.UTF_8));
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private VCard card(String rawContactId) {
        VCard card = new VCard();
        try (Cursor cursor = db.getReadableDatabase().query("data", null, "raw_contact_id=?", new String[]{rawContactId}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
                String data1 = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
                if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
                    card.setFormattedName(data1);
                    StructuredName name = new StructuredName();
                    name.setGiven(cursor.getString(cursor.getColumnIndexOrThrow("data2")));
                    name.setFamily(cursor.getString(cursor.getColumnIndexOrThrow("data3")));
                    card.setStructuredName(name);
                } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
                    // Phone numbers and emails are written without their type from data2, and
                    // kinds not handled here (nicknames, websites, events and others) are left
                    // out, unlike the system's vCard export, which includes them.
                    card.addTelephoneNumber(data1);
                } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type)) {
                    card.addEmail(data1);
                } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(type)) {
                    card.setOrganization(data1);
                } else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(type)) {
                    card.addNote(data1);
                } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(type)) {
                    Address address = new Address();
                    address.setStreetAddress(cursor.getString(cursor.getColumnIndexOrThrow("data4")));
                    address.setLocality(cursor.getString(cursor.getColumnIndexOrThrow("data7")));
                    address.setRegion(cursor.getString(cursor.getColumnIndexOrThrow("data8")));
                    address.setPostalCode(cursor.getString(cursor.getColumnIndexOrThrow("data9")));
                    address.setCountry(cursor.getString(cursor.getColumnIndexOrThrow("data10")));
                    card.addAddress(address);
                } else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(type)) {
                    card.addPhoto(new Photo(cursor.getBlob(cursor.getColumnIndexOrThrow("data15")), ImageType.JPEG));
                }
            }
        }
        return card;
    }
}
