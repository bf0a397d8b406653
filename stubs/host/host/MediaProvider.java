/*
 * Stand-in for Android's media provider, which Robolectric does not have: MediaStore's files table
 * (content://media/external/file) held in SQLite, with the columns and SQL that media/MediaData and
 * media/MediaFilter use (sum()/count() projections included), and the files' bytes served from
 * their _data paths; deleting an item removes its file. The tests and the start register it; it is
 * the host's part, not the app's.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

public class MediaProvider extends ContentProvider {

    private SQLiteOpenHelper db;

    /** Registers the provider under the "media" authority of the running app. */
    public static MediaProvider register() {
        return Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** A row for a file on this machine, as the media scanner would add it (times in ms). */
    public static Uri add(Context context, File file, String mimeType, long time) {
        ContentValues values = new ContentValues();
        values.put(FileColumns.DATA, file.getPath());
        values.put(FileColumns.DISPLAY_NAME, file.getName());
        values.put(FileColumns.MIME_TYPE, mimeType);
        values.put(FileColumns.SIZE, file.length());
        values.put(FileColumns.DATE_ADDED, time / 1000);
        values.put(FileColumns.DATE_MODIFIED, time / 1000);
        values.put(FileColumns.DATE_TAKEN, time);
        values.put(FileColumns.MEDIA_TYPE, mimeType.startsWith("image/") ? FileColumns.MEDIA_TYPE_IMAGE
                : mimeType.startsWith("video/") ? FileColumns.MEDIA_TYPE_VIDEO
                : mimeType.startsWith("audio/") ? FileColumns.MEDIA_TYPE_AUDIO : FileColumns.MEDIA_TYPE_NONE);
        return context.getContentResolver().insert(android.provider.MediaStore.Files.getContentUri("external"), values);
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                        + " mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                        + " media_type INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The row id of an item Uri, or null for the collection. */
    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    private static String where(Uri uri, String selection) {
        if (id(uri) == null) {
            return selection;
        }
        return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] args(Uri uri, String[] args) {
        if (id(uri) == null) {
            return args;
        }
        String[] all = java.util.Arrays.copyOf(args == null ? new String[0] : args, (args == null ? 0 : args.length) + 1);
        all[all.length - 1] = id(uri);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.getReadableDatabase().query("files", projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.getWritableDatabase().insert("files", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.getWritableDatabase().update("files", values, where(uri, selection), args(uri, args));
    }

    /** As on a phone, deleting an item removes its file as well. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        try (Cursor cursor = query(uri, new String[]{FileColumns.DATA}, selection, args, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
            }
        }
        return db.getWritableDatabase().delete("files", where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{FileColumns.MIME_TYPE}, null, null, null)) {
            return id(uri) != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{FileColumns.DATA}, null, null, null)) {
            if (id(uri) == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
