package jp.co.lanvebex.android.extoragelink.file;

import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.util.UtilFile;
import jp.co.lanvebex.android.extoragelink.util.UtilStream;

/**
 * file:// Uris on internal storage, the java.io.File twin of AOAResolver.
 */
public class FileResolver {

    /**
     * The file:// root of primary storage.
     */
    public static final Uri URI = Uri.fromFile(Environment.getExternalStorageDirectory());

    private static final String AUTHORITY = "jp.co.velbemex.android.extoragelink.file";

    /*
     * クエリ
     */
    public static ContentList query(final Uri uri, final ContentFilter filter, final CancellationSignal cancel) {
        final File dir = getFile(uri);
        if (null == dir || !dir.isDirectory()) {
            return null;
        }
        // Only a FileFilter gets filtering and sorting, as in AOAResolver.
        return FileList.build(uri, dir, filter instanceof FileFilter ? filter : null, cancel);
    }

    /*
     * 個別
     */
    public static ContentItem getItem(final Uri uri) {
        return FileItem.build(getFile(uri), null);
    }

    /**
     * Returns the named child only if it exists.
     */
    public static ContentItem getChild(final Uri uri, final String name) {
        final File dir = getFile(uri);
        if (null == dir || TextUtils.isEmpty(name)) {
            return null;
        }
        return FileItem.build(new File(dir, name), null);
    }

    public static ContentItem getParent(final Uri uri) {
        final File file = getFile(uri);
        return null != file ? FileItem.build(file.getParentFile(), null) : null;
    }

    /**
     * The content Uri that another app can open, served by the app's FileProvider.
     */
    public static Uri getUri(final Context context, final Uri uri) {
        return FileProvider.getUriForFile(context, AUTHORITY, getFile(uri));
    }

    public static File getFile(final Uri uri) {
        return null != uri && null != uri.getPath() ? new File(uri.getPath()) : null;
    }

    /*
     * 編集
     */
    public static Uri add(final Uri uri, final String name) { // フォルダ
        final File dir = getFile(uri);
        if (null != dir && !TextUtils.isEmpty(name)) {
            final File sub = new File(dir, name);
            if (sub.mkdir()) {
                return Uri.fromFile(sub);
            }
        }
        return null;
    }

    /**
     * Creates a file under uri, numbered "(n)" before the extension if the name is taken, then
     * copies src into it. A null src only creates the empty file. Returns null on any failure.
     */
    public static Uri add(final Context context, final Uri uri, final String name, final Uri src, final long bytes) { // ファイル
        final File dir = getFile(uri);
        if (null == dir || TextUtils.isEmpty(name)) {
            return null;
        }
        final String base = UtilFile.getBase(name);
        final String ext = UtilFile.getExt(name);
        File file = new File(dir, name);
        for (int plus = 1; file.exists(); ++plus) {
            file = new File(dir, base + "(" + plus + ")" + (null != ext ? "." + ext : ""));
        }
        if (!UtilFile.create(file, false)) {
            return null;
        }
        final Uri dest = Uri.fromFile(file);
        if (null != src && !UtilStream.write(context.getContentResolver(), dest, src, file.getName(), bytes)) {
            return null;
        }
        return dest;
    }

    /**
     * Renames within the same folder and refuses when the new name already exists.
     */
    public static Uri rename(final Uri uri, final String name) {
        final File old = getFile(uri);
        if (null == old || TextUtils.isEmpty(name)) {
            return null;
        }
        final File neo = new File(old.getParentFile(), name);
        if (!neo.exists() && old.renameTo(neo)) {
            return Uri.fromFile(neo);
        }
        return null;
    }

    public static boolean delete(final Uri uri, final boolean recursive) {
        return delete(getFile(uri), recursive);
    }

    /**
     * With recursive set, a folder's contents go first.
     */
    static boolean delete(final File file, final boolean recursive) {
        if (null == file) {
            return false;
        }
        final File[] children = recursive ? file.listFiles() : null;
        if (null != children) {
            for (File child : children) {
                delete(child, true);
            }
        }
        return file.delete();
    }
}
