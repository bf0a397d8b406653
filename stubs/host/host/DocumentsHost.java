/*
 * Stand-in for the system's external-storage documents provider and its folder picker, which
 * Robolectric does not have: a DocumentsProvider over a folder of this machine that plays a USB
 * stick or SD card (volume "1234-ABCD", document ids "<volume>:<path>" as the system gives them),
 * answering what document/DocumentResolver and its lists ask: root, children, create, rename,
 * delete, open. The tests and the start register it; it is the host's part, not the app's.
 */
package host;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * Maps document ids of the form volume, colon, path onto files under the static folder that
 * register sets, with file() and id() converting in both directions, so each query and change goes
 * straight to this machine's file system. register must run before anything else, because folder
 * and documents are static and shared with Resolved, which forwards each call to that one
 * instance.
 */
public class DocumentsHost extends DocumentsProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";
    public static final String VOLUME = "1234-ABCD";

    private static final String[] ROOT = {Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE,
            Root.COLUMN_FLAGS, Root.COLUMN_AVAILABLE_BYTES, Root.COLUMN_CAPACITY_BYTES};
    private static final String[] DOCUMENT = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};

    private static File folder;
    private static DocumentsHost documents;

    /** Registers the provider over folder, the stick's contents. */
    public static DocumentsHost register(File folder) {
        DocumentsHost.folder = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        documents = Robolectric.buildContentProvider(DocumentsHost.class).create(info).get();
        ProviderInfo resolved = new ProviderInfo();
        resolved.authority = AUTHORITY;
        Robolectric.buildContentProvider(Resolved.class).create(resolved);
        return documents;
    }

    /**
     * The provider as the system's resolver reaches it. Robolectric's resolver hands the query
     * forms with selection to the provider as they are, and a DocumentsProvider refuses those; the
     * system's resolver turns them into the Bundle form, as this does.
     */
    public static class Resolved extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
            return documents.query(uri, projection, queryArgs, signal);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return query(uri, projection, selection, selectionArgs, sortOrder, null);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal signal) {
            return query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), signal);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return documents.call(method, arg, extras);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return documents.openFile(uri, mode);
        }

        @Override
        public String getType(Uri uri) {
            return documents.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return documents.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return documents.delete(uri, selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return documents.update(uri, values, selection, selectionArgs);
        }
    }

    /** What the picker hands back when the user picks the stick's top folder. */
    public static Uri pickedTree() {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, VOLUME + ":");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File file(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith(VOLUME + ":")) {
            throw new FileNotFoundException(documentId);
        }
        String path = documentId.substring(VOLUME.length() + 1);
        return path.isEmpty() ? folder : new File(folder, path);
    }

    private static String id(File file) {
        String path = folder.toURI().relativize(file.toURI()).getPath();
        return VOLUME + ":" + (path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
    }

    private static String type(File file) {
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        }
        int dot = file.getName().lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    private static void row(MatrixCursor cursor, File file) {
        // These flags ignore whether the file can be written, and directories get
        // FLAG_SUPPORTS_WRITE as well. The platform's external storage provider grants them only
        // where writing is possible, and gives FLAG_SUPPORTS_WRITE to files only, not to
        // directories.
        int flags = Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0);
        cursor.addRow(new Object[]{id(file), file.getName(), type(file), file.lastModified(), file.length(), flags});
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : ROOT);
        cursor.newRow().add(Root.COLUMN_ROOT_ID, VOLUME).add(Root.COLUMN_DOCUMENT_ID, VOLUME + ":")
                .add(Root.COLUMN_TITLE, "USB").add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD)
                .add(Root.COLUMN_AVAILABLE_BYTES, folder.getUsableSpace()).add(Root.COLUMN_CAPACITY_BYTES, folder.getTotalSpace());
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        File file = file(documentId);
        if (!file.exists()) {
            throw new FileNotFoundException(documentId);
        }
        // The requested projection is ignored, here and in queryChildDocuments, so every row
        // carries all six DOCUMENT columns. The platform's external storage provider builds its
        // cursor from the projection it is asked for.
        MatrixCursor cursor = new MatrixCursor(DOCUMENT);
        row(cursor, file);
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(DOCUMENT);
        File[] children = file(parentDocumentId).listFiles();
        if (children == null) {
            throw new FileNotFoundException(parentDocumentId);
        }
        for (File child : children) {
            row(cursor, child);
        }
        return cursor;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.equals(parentDocumentId)
                || documentId.startsWith(parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/");
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * As the system provider does, a name whose extension does not fit the MIME type gets the
     * type's own extension, and a taken name gets " (n)" before the extension.
     */
    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File parent = file(parentDocumentId);
        String own = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        int last = displayName.lastIndexOf('.');
        if (own != null && !mimeType.equals(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                last > 0 ? displayName.substring(last + 1).toLowerCase() : ""))) {
            displayName = displayName + "." + own;
        }
        int dot = displayName.lastIndexOf('.');
        String base = dot > 0 ? displayName.substring(0, dot) : displayName;
        String ext = dot > 0 ? displayName.substring(dot) : "";
        File file = new File(parent, displayName);
        for (int n = 1; file.exists(); n++) {
            file = new File(parent, base + " (" + n + ")" + ext);
        }
        try {
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? !file.mkdir() : !file.createNewFile()) {
                throw new FileNotFoundException(displayName);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return id(file);
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        File file = file(documentId);
        File renamed = new File(file.getParentFile(), displayName);
        if (renamed.exists() || !file.renameTo(renamed)) {
            throw new FileNotFoundException(displayName);
        }
        return id(renamed);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!delete(file(documentId))) {
            throw new FileNotFoundException(documentId);
        }
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
