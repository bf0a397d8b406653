/*
 * Static operations on USB (Mlfs) storage built on USBFileMgr: existence checks, listing,
 * recursive gathering, item lookup, folder and file creation, rename and delete. query chooses the
 * eager filtered AOAList2 for an AOAFilter, and the lazy unfiltered AOAList1 for any other filter.
 * getUriList walks the tree through getContentList and returns the root plus the directories that
 * have entries. queryRecursive takes such a URI collection and merges the non-directory items of
 * each one. Failures are reported as null or false.
 */
package jp.co.lanvebex.android.extoragelink.aoa;

import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.content.ContentOrder;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.Funcs;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.util.UtilStream;
import jp.co.calvero.io.File;

public class AOAResolver {

    /**
     * Requires an Mlfs URI and an existing USBFileMgr instance before asking whether the path
     * exists.
     */
    public static boolean exists(final Context context, final Uri uri) {
        if (!USBFileMgr.isMlfs(uri)) {
            return false;
        }
        if (null == USBFileMgr.getInst()) {
            return false;
        }
        return USBFileMgr.isExist(uri);
    }

    /*
     * クエリ
     */
    public static ContentList query(final Context context, final Uri uri, final ContentFilter filter, final CancellationSignal cancel) {
        ContentList contents;
        DbgMgr.output("AOAResolver.query( uri=" + uri + "  filter=" + filter);
        if (!exists(context, uri)) {
            DbgMgr.output("AOAResolver.query-- not exist  ERROR");
            contents = null;
        }
        else {
            // Any filter that is not an AOAFilter, null included, gives the lazy list, which
            // ignores both the filter and the cancel signal.
            if (filter instanceof AOAFilter) {
                DbgMgr.output("AOAResolver.query-- 1");
                contents = AOAList2.build(uri, filter, cancel);
            } else {
                DbgMgr.output("AOAResolver.query-- 2");
                contents = AOAList1.build(uri);
            }
        }
        DbgMgr.output("AOAResolver.query---end--> " + contents);
        return contents;
    }

    /**
     * Only the root uri is checked for existence; each URI in uris is queried with the same
     * filter, and unreadable ones are skipped. Directories are left out, and total counts only the
     * items added, so it matches the merged item count; uris must not be null.
     */
    public static ContentList queryRecursive(final Context context, final Uri uri, final ContentFilter filter, final CancellationSignal cancel, final Collection<Uri> uris) {
        if (!exists(context, uri)) {
            return null;
        }
        final Comparator<ContentItem> comparator = null != filter ? filter.comparator() : null;
        final Collection<ContentItem> items = ContentOrder.build(comparator);
        int total = 0;
        long bytes = 0;
        Iterator<Uri> iterator = uris.iterator();
        Uri targetUri;
        while (iterator.hasNext()) {
            targetUri = iterator.next();
            DbgMgr.output("AOAResolver.queryRecursive - targetUri=" + targetUri.toString());
            final ContentList list = query(context, targetUri, filter, cancel);
            if (null == list) {
                continue;
            }
            for (int i = 0; i < list.count(); ++i) {
                final ContentItem item = list.get(i);
                if (item.isDirectory()) {
                    continue;
                }
                items.add(item);
                ++total;
                bytes += item.bytes();
            }
        }
        return new AOAList2(uri, new ArrayList<>(items), total, bytes);
    }

    /*
     * URI一覧の取得
     */
    public static Collection<Uri> getUriList(final Context context, final Uri uri, final ContentFilter filter, final CancellationSignal cancel) {
        // Returns null when uri is null or does not exist. Otherwise the root comes first,
        // followed by each directory found that has entries; the contains check keeps duplicate
        // URIs out.
        Collection<Uri> uris = null;
        DbgMgr.output("AOAResolver.getUriList( " + uri + " , " + filter);
        if (null == uri)  {
            DbgMgr.output("AOAResolver.getUriList e1");
        }
        else if (!exists(context, uri)) {
            DbgMgr.output("AOAResolver.getUriList e2");
        } else {
            uris = new ArrayList<>();
            uris.add(uri);
            final Collection<ContentItem> items = ContentOrder.build(null != filter ? filter.comparator() : null);
            getContentList(context, uri, filter, cancel, items);
            final Iterator<ContentItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                final ContentItem item = iterator.next();
                if (!uris.contains(item.uri())) {
                    uris.add(item.uri());
                }
            };
        }
        DbgMgr.output("AOAResolver.getUriList  -end-> " + uris);
        return uris;
    }

    /**
     * Recurses depth-first and adds only directories to items, never files. It returns the raw
     * entry count of dir before filtering, so a subdirectory is added only if its own listing is
     * not empty. For example, root/a holding x.txt and an empty root/b leave only a in items. A
     * directory that the filter rejects is never descended into.
     */
    private static int getContentList(final Context context, final Uri uri, final ContentFilter filter, final CancellationSignal cancel, final Collection<ContentItem> items) {
        DbgMgr.output("AOAResolver.getContentList( " + uri + " , " + filter);
        int total = 0;
        final File dir = USBFileMgr.create(uri);
        if (null != dir) {
            final String[] list = USBFileMgr.list(dir);
            if (null != list) {
                total = list.length;
                for (String str : list) {
                    if (null != cancel) {
                        if (cancel.isCanceled()) {
                            break;
                        }
                    }
                    if (null != str) {
                        final Uri item = USBFileMgr.getUri(dir, str);
                        if (null != item) {
                            final ContentItem content = AOAItem.build(item, filter);
                            if (null != content) {
                                if (content.isDirectory()) {
                                    // The subdirectory is visited before it is added, so its own
                                    // subdirectories go into items first.
                                    final int subtotal = getContentList(context, content.uri(), filter, cancel, items);
                                    if (subtotal > 0) {
                                        items.add(content);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        DbgMgr.output("AOAResolver.getContentList --end--> " + total);
        return total;
    }

    /*
     * 個別
     */
    public static ContentItem getItem(final Uri uri) {
        return AOAItem.build(uri, null);
    }

    /**
     * Returns null for a null uri, a name that fails checkStr, an unresolvable directory or child
     * URI, or a child that does not exist.
     */
    public static ContentItem getChild(final Uri uri, final String name) {
        DbgMgr.output("AOAResolver.getChild( " + uri + " , " + name);
        if (null == uri) {

        } else if (!Funcs.checkStr(name)) {

        } else {
            final File dir = USBFileMgr.create(uri);
            DbgMgr.output("AOAResolver.getChild - dir =" + dir);
            if (null == dir) {

            } else {
                final Uri uriChild = USBFileMgr.getUri(dir, name);
                DbgMgr.output("AOAResolver.getChild - uriChild =" + uriChild);
                if (null == uriChild) {

                } else {
                    if (!USBFileMgr.isExist(uriChild)) {
                        DbgMgr.output("AOAResolver.getChild - not exist " + uriChild);
                    } else {
                        DbgMgr.output("AOAResolver.getChild -end-> new AOAItem.build");
                        return AOAItem.build(uriChild, null);
                    }
                }
            }
        }
        DbgMgr.output("AOAResolver.getChild -end-> null");
        return null;
    }

    /**
     * Returns null when uri is null, cannot be resolved, or has no parent file; the parent URI
     * comes from the one-argument USBFileMgr.getUri.
     */
    public static ContentItem getParent(final Uri uri) {
        DbgMgr.output("AOAResolver.getParent( " + uri);
        if (null != uri) {
            final File item = USBFileMgr.create(uri);
            if (null != item) {
                final File dir = item.getParentFile();
                if (null != dir) {
                    final Uri parent = USBFileMgr.getUri(dir);
                    DbgMgr.output("AOAResolver.getParent  --end--> AOAItem.build");
                    return AOAItem.build(parent, null);
                }
            }
        }
        DbgMgr.output("AOAResolver.getParent  --end--> null");
        return null;
    }

    /**
     * Returns the URI unchanged; context is not used.
     */
    public static Uri getUri(final Context context, final Uri uri) {
        DbgMgr.output("AOAResolver.getUri( uri=" + uri);
        return uri;
    }

    /**
     * Unlike the other methods this one is an instance method, so it needs an AOAResolver object.
     */
    public File getFile(final Uri uri) {
        if (null != uri) {
            return USBFileMgr.create(uri);
        }
        return null;
    }

    /*
     * 編集
     */
    public static java.io.File getDummyFile(final Uri uri) {
        final String path = USBFileMgr.getAbsPath(uri);
        if (Funcs.checkStr(path)) {
            return new java.io.File(path);
        }
        return null;
    }

    /**
     * Creates a single folder with mkdir, so it fails and returns null when the parent is missing
     * or the name is already taken; on success it returns the new folder's URI.
     */
    public static Uri add(final Uri uri, final String name) { // フォルダ
        DbgMgr.output("AOAResolver.add( " + uri + " , " + name + " )");
        if (null != uri && Funcs.checkStr(name)) {
            final File dir = USBFileMgr.create(uri);
            DbgMgr.output("AOAResolver.add dir-> " + dir);
            if (null != dir) {
                final File sub = new File(dir, name);
                if (sub.mkdir()) {
                    final Uri uriSub = USBFileMgr.getUri(sub);
                    DbgMgr.output("AOAResolver.add -end-> uri=" + uri);
                    return uriSub;
                } else {
                    DbgMgr.output("AOAResolver.add dir-> ERROR subdir.mkdir");
                }
            }
        }
        DbgMgr.output("AOAResolver.add ERROR -> null");
        return null;
    }

    /**
     * Creates the target directory if it is missing, then a new file under a name that does not
     * clash. With a null src it creates only an empty file; otherwise it copies src into it. It
     * returns the new URI, or null if creation or the copy fails.
     */
    public static Uri add(final Context context, final Uri uri, final String name, final Uri src, final long size) { // ファイル
        Uri dest = null;
        DbgMgr.output("AOAResolver.add( " + uri + " , " + name + " )(file)");
        if (null != uri && Funcs.checkStr(name)) {
            File dir = USBFileMgr.create( uri);
            if (null != dir) {
                if (!dir.exists()) {
                    dir.mkdir();
                }
                DbgMgr.output("AOAResolver.add(file)--- dir=" + dir);
                boolean success = false;
                File subfile = null;
                try {
                    // unique is true, so an existing name is not overwritten and the file may get
                    // a numbered name.
                    subfile = createNewFile(dir, name, true);
                    success = subfile.createNewFile();
                    if (!success) {
                        DbgMgr.output("AOAResolver.add(file)--- ERROR createNewFile");
                    }
                } catch (Exception e) {
                    DbgMgr.output("AOAResolver.add(file)--- createNewFile ERROR ");
                }
                if (success) {
                    dest = USBFileMgr.getUri(subfile);
                    DbgMgr.output("AOAResolver.add(file)--- uriFile=" + dest);
                    if (null != dest) {
                        if (null == src) {
                            DbgMgr.output("AOAResolver.add(file)--- (2)");
                            success = true; // ※作成のみ
                        } else {
                            DbgMgr.output("AOAResolver.add(file)--- UtilStream.write->");
                            // subfile.getName() is passed because it can differ from name after
                            // the unique-name search.
                            success = UtilStream.write(context.getContentResolver(), dest, src, subfile.getName(), size);
                        }
                        if (!success) {
                            dest = null;
                        }
                    }
                }
            }
        }
        DbgMgr.output("AOAResolver.add( " + uri + " , " + name + " )(file) --end--> " + dest);
        return dest;
    }

    /**
     * With unique false it returns dir/name as given. Otherwise it tries the name unchanged, then
     * base(1).ext, base(2).ext and so on until no file exists. For example, if photo.jpg and
     * photo(1).jpg exist, it returns photo(2).jpg; a name with no extension, such as notes,
     * becomes notes(1).
     */
    private static File createNewFile(final File dir, final String name, final boolean unique) {
        if (null == dir) {
            return null;
        }
        if (!Funcs.checkStr(name)) {
            return null;
        }
        if (unique) {

        } else {
            return new File(dir, name);
        }
        // 拡張子
        final String  ext    = Funcs.getExt(name);
        final boolean ext_ok = Funcs.checkStr(ext);
        // Uses the last occurrence of "." + ext. An index of 0 keeps the whole name as the base.
        final int     index  = ext_ok ? name.lastIndexOf("." + ext) : -1;
        final String  format = index > 0 ? name.substring(0, index) : name;
        int plus = 0;
        String  nameEx;
        File    file;
        // 重複チェック & リネーム
        do {
            if (plus > 0) {
                nameEx = format + "(" + plus + ")" +
                        (ext_ok ? ("." + ext) : "");
            } else {
                nameEx = name; // そのまま
            }
            file = new File(dir, nameEx);
            // plus rises after each try, so the first pass uses the name unchanged and the next
            // one uses (1).
            ++plus;
        } while (file.exists());
        // 完了
        return file;
    }

    /**
     * Renames within the same parent directory and refuses when an entry with the new name already
     * exists; every failure returns null, and success returns the URI of the new path.
     */
    public static Uri rename(final Uri uri, final String name) {
        if (null == uri) {

        } else if (!Funcs.checkStr(name)) {

        } else {
            final File old = USBFileMgr.create(uri);
            if (null == old) {

            } else {
                final File parent = old.getParentFile();
                if (null == parent) {

                } else {
                    final File neo = new File(parent, name);
                    if (!neo.exists()) {
                        if (old.renameTo(neo)) {
                            final Uri after = USBFileMgr.getUri(neo);
                            return after; // 成功
                        }
                    }
                }
            }
        }
        return null; // 失敗
    }

    /**
     * Returns false for a null URI or one that cannot be resolved; otherwise it returns the result
     * of the file's delete.
     */
    public static boolean delete(final Uri uri) {
        if (null == uri) {
            return false;
        }
        final File file = USBFileMgr.create(uri);
        return delete(file);
    }

    public static boolean delete(final File file) {
        if (null == file) {
            return false;
        }
        return file.delete();
    }
}
