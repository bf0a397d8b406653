/*
 * Gives one-call access to Storage Access Framework documents through DocumentsContract and the
 * DocumentData helpers: existence checks, one-level listings, recursive folder discovery, item and
 * parent lookup, local file paths, observer URIs, and create, rename and delete. A recursive
 * listing takes two calls. getUriList walks the tree depth-first and collects the base plus every
 * non-empty folder it reaches. queryRecursive then lists each of those folders one level deep and
 * merges their files into one list ordered by the filter's comparator. The write methods turn
 * FileNotFoundException into null or false instead of throwing.
 */
package jp.co.lanvebex.android.extoragelink.document;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.content.ContentOrder;
import jp.co.lanvebex.android.extoragelink.file.FileResolver;
import jp.co.lanvebex.android.extoragelink.util.UtilDocument;
import jp.co.lanvebex.android.extoragelink.util.UtilStream;

public class DocumentResolver {

    /**
     * Volume name that isPrimary compares, ignoring case, with the volume part of a document id.
     */
    private static final String PRIMARY = "primary";

    //region Data

    /**
     * 存在チェック
     *
     * @param context context
     * @param uri     検索対象URI(TREE)
     * @return true=ファイルが存在 / false=ファイルが存在しない
     */
    public static boolean exists(Context context, Uri uri) {

        // A URI counts as existing exactly when DocumentData can resolve a document id for it.
        final String id = DocumentData.getId(context.getContentResolver(), uri);
        return id != null;
    }

    /**
     * リスト取得
     *
     * @param context context
     * @param uri     検索対象URI(TREE)
     * @param filter  条件
     * @param signal  キャンセル
     * @return リスト
     */
    public static ContentList query(Context context, Uri uri, ContentFilter filter, CancellationSignal signal) {

        // Returns null, not an empty list, when the URI no longer resolves, so callers must
        // null-check.
        if (!exists(context, uri)) {
            return null;
        }

        Cursor cursor = null;

        try {
            cursor = DocumentData.query(context.getContentResolver(), uri, signal);
            // The filter type decides who owns the cursor: DocumentList2 gets it only for the
            // build call and the finally below closes it, while DocumentList1 keeps it for later
            // reads.
            if (filter instanceof DocumentFilter) {
                return DocumentList2.build(uri, cursor, filter, signal);
            } else {
                ContentList list = DocumentList1.build(uri, cursor);
                // カーソルはリスト側で保持するため閉じない
                cursor = null;
                return list;
            }

        } finally {
            // Runs on the DocumentList2 path and on exceptions; a cursor handed to DocumentList1
            // is already null here, so it stays open.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * リスト取得（再帰版）
     *
     * @param context context
     * @param base    検索ベースURI(TREE)
     * @param filter  条件
     * @param signal  キャンセル
     * @param uris     複数のディレクトリ
     * @return リスト
     */
    public static ContentList queryRecursive(Context context, Uri base, ContentFilter filter, CancellationSignal signal, Collection<Uri> uris) {

        // Only base is checked here; query checks each URI in uris again and returns null for a
        // missing one, which the loop skips.
        if (!exists(context, base)) {
            return null;
        }

        long bytes = 0;
        int count = 0;
        Collection<ContentItem> digging = ContentOrder.build((filter != null) ? filter.comparator() : null);

        // Each URI is listed only one level deep, so depth comes from the caller passing every
        // folder, as getUriList's result does.
        for (Uri uri : uris) {
            Log.d("DocumentResolver", uri.toString());
            ContentList list = query(context, uri, filter, signal);
            if (list != null) {
                for (int x = 0; x < list.count(); x++) {
                    ContentItem item = list.get(x);
                    if (item.isDirectory()) continue; //ディレクトリは除外
                    digging.add(item);
                    // count and bytes add up every file seen; for example, files of 100 and 250
                    // bytes in two folders give count 2 and bytes 350.
                    count++;
                    bytes += item.bytes();
                }
            }
        }
        // The ArrayList copy keeps the order in which digging iterates, which ContentOrder builds
        // from the filter's comparator.
        return new DocumentList2(base, new ArrayList<>(digging), count, bytes);
    }

    /**
     * すべてのURIリスト取得
     *
     * @param context context
     * @param uri     検索対象URI(TREE)
     * @param filter  条件
     * @param signal  キャンセル
     * @return リスト
     */
    public static Collection<Uri> getUriList(Context context, Uri uri, ContentFilter filter, CancellationSignal signal) {

        if (!exists(context, uri)) {
            return null;
        }

        if (uri == null) return null;

        Log.d("DocumentResolver", "getUriList Start");
        Collection<Uri> uris = new ArrayList<Uri>();

        // 最初はベースURIから
        uris.add(uri);

        // The folders found are gathered in digging, so after base the URIs follow that
        // collection's iteration order.
        Collection<ContentItem> digging = ContentOrder.build((filter != null) ? filter.comparator() : null);
        getContentList(context, uri, filter, signal, digging);
        for (ContentItem item : digging) {
            // The contains check keeps each URI once, but it scans the list linearly, so the cost
            // grows with the square of the folder count.
            if (!uris.contains(item.uri())) {
                uris.add(item.uri());
            }
        }
        Log.d("DocumentResolver", "getUriList End");

        return uris;
    }
    /**
     * すべてのアイテムリスト取得
     *
     * @param context context
     * @param uri     検索対象URI(TREE)
     * @param filter  条件
     * @param signal  キャンセル
     * @param list    取得したディレクトリの格納先
     * @return 件数
     */
    private static int getContentList(Context context, Uri uri, ContentFilter filter, CancellationSignal signal, Collection<ContentItem> list) {
        Cursor cursor = null;

        try {

            // The walk is depth-first, and each folder's cursor stays open while its subfolders
            // are walked, so the number of open cursors grows with tree depth; each is closed in
            // the finally on the way back up.
            cursor = DocumentData.query(context.getContentResolver(), uri, signal);
            DocumentData.Column fields = new DocumentData.Column(cursor);

            int count = cursor.getCount();
            for (int x = 0; x < count; x++) {
                // Cancellation only breaks this level's loop; each outer level sees the cancelled
                // signal on its next row and stops too, and anything already added to list stays.
                if ((signal != null) && signal.isCanceled()) {
                    break;
                }
                // A null child is neither recursed into nor recorded, so nothing beneath it is
                // visited.
                ContentItem child = DocumentData.getItem(cursor, fields, x, uri, false, filter);
                if (child != null) {
                    if (child.isDirectory()) {
                        // A folder is recorded only after its own walk, and only when its query
                        // returned at least one row, so empty folders are left out and subfolders
                        // are added before their parent.
                        int subCount = getContentList(context, child.uri(), filter, signal, list);
                        if (subCount > 0)
                            list.add(child);
                    }
                }
            }
            // Returns the folder's raw row count, not the number of items kept, even when
            // cancellation ended the loop early.
            return count;

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * アイテム取得
     *
     * @param context context
     * @param uri     検索対象URI(Document)
     * @return アイテム
     */
    public static ContentItem getItem(Context context, Uri uri) {

        return DocumentData.getItem(context.getContentResolver(), uri);
    }

    /**
     * 子アイテム取得
     *
     * @param context context
     * @param uri     検索対象URI(Tree)
     * @param id      子ID
     * @return アイテム
     */
    public static ContentItem getChild(Context context, Uri uri, String id) {

        return DocumentData.getItem(context.getContentResolver(), uri, id);
    }

    /**
     * 親アイテム取得
     *
     * @param context context
     * @param uri     検索対象URI(Document)
     * @return アイテム
     */
    public static ContentItem getParent(Context context, Uri uri) {

        // UtilDocument derives the parent id from the document id text without asking the
        // provider; when it yields null, the method returns null.
        String parentId = UtilDocument.getParentId(uri.getLastPathSegment());
        if (parentId != null) {
            // The parent URI is built inside the same tree as uri, so it falls under the same
            // grant.
            Uri parent = DocumentsContract.buildDocumentUriUsingTree(uri, parentId);
            return DocumentData.getItem(context.getContentResolver(), parent);
        }
        return null;
    }

    /**
     * ファイル取得
     *
     * @param uri     検索対象URI(Document)
     * @return ファイル
     */
    public static File getFile(Uri uri) {

        // UtilDocument maps the document id to a File; on the primary volume that path is taken
        // relative to FileResolver.URI's path, otherwise it is returned as is.
        File file = UtilDocument.getFile(uri.getLastPathSegment());
        if (isPrimary(uri)) {
            return new File(FileResolver.URI.getPath(), file.getPath());

        } else {
            return file;
        }
    }

    /**
     * ファイルワッチ１
     *
     * @param treeUri     検索対象URI(Tree)
     * @return Uri
     */
    public static Uri getObserve1(Uri treeUri) {
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme(treeUri.getScheme());
        builder.authority(treeUri.getAuthority());
        return builder.build();
    }

    /**
     * ファイルワッチ２
     *
     * @param treeUri     検索対象URI(Tree)
     * @return Uri
     */
    public static Uri getObserve2(Uri treeUri) {
        // Rebuilds the plain tree URI for the tree's root document and drops any /document/ part
        // the input carried.
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        return DocumentsContract.buildTreeDocumentUri(treeUri.getAuthority(), documentId);
    }

    /**
     * プライマリストレージか
     *
     * @param uri     検索対象URI(Document)
     * @return true=プライマリ / false=外部
     */
    public static boolean isPrimary(Uri uri) {
        // The volume is parsed from the last path segment, which holds the document id.
        final String volume = UtilDocument.getVolume(uri.getLastPathSegment());
        return PRIMARY.equalsIgnoreCase(volume);
    }

    //endregion

    //region Action

    /**
     * 作成
     *
     * @param context context
     * @param base    生成ベースURI(TREE)
     * @param name    名前
     * @return 作成URI
     */
    public static Uri add(Context context, Uri base, String name) {

        // base's last path segment serves as the document id, so the built URI addresses the
        // document base names under base's tree grant, and the new folder is created inside it.
        Uri uri = DocumentsContract.buildDocumentUriUsingTree(base, base.getLastPathSegment());
        try {
            // The provider may change the name on a clash, so the returned URI, not name,
            // identifies the new folder.
            return DocumentsContract.createDocument(context.getContentResolver(), uri, DocumentsContract.Document.MIME_TYPE_DIR, name);
        } catch (FileNotFoundException ignored) {
        }
        return null;
    }

    /**
     * 作成
     *
     * @param context context
     * @param base    生成ベースURI(TREE)
     * @param name    名前
     * @param mime    MIME TYPE
     * @param src     コピー元URI（Document URI）
     * @param size    サイズ
     * @return 作成URI
     */
    public static Uri add(Context context, Uri base, String name, String mime, Uri src, long size) {

        Uri uri = DocumentsContract.buildDocumentUriUsingTree(base, base.getLastPathSegment());
        try {
            String mimeType = mime;
            String ext = null;
            String displayName = null;
            String extBase = name;

            // For "Clip.MOV", dot is 4, ext becomes "mov", extBase becomes "Clip" and the MIME
            // type becomes video/quicktime; names like ".nomedia" or "readme" have dot <= 0, leave
            // ext null and skip the retry loop.
            try {
                // 拡張子とファイル名を個別に処理する
                int dot = name.lastIndexOf(".");
                if(dot > 0) {
                    ext = name.substring(dot + 1).toLowerCase();
                    extBase = name.substring(0, dot);

                    // MIME TYPEは必要な個所だけ対応
                    if(ext.equals("mov")) {
                        mimeType = "video/quicktime";
                    }
                }
            } catch(Exception ignored) {
                // Resetting both values sends a failed split to the single plain create below.
                ext = null;
                mimeType = mime;
            }

            Uri result = null;
            if(ext != null) {
                try {
                    int rename = 0;
                    while(true) {
                        // Attempt 0 uses name unchanged; later attempts put the counter before the
                        // extension, as in "clip(1).mov" and then "clip(2).mov".
                        displayName = ((rename == 0) ? name : (extBase + "(" + rename + ")." + ext));
                        result = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, displayName);

                        // 同名ファイルあり
                        int dot = result.toString().lastIndexOf(".");
                        if(dot > 0) {
                            String strExt = result.toString().substring(dot + 1).toLowerCase();
                            // A clash shows as a suffix after the extension ("mov (1)"). Any other
                            // extension is the provider's own, which no counter changes, so that
                            // document is kept too.
                            if(strExt.equals(ext) || !strExt.startsWith(ext)) {
                                // 拡張子が一致の場合は、そのファイル名で確定とする
                                break;
                            }
                        }
                        // 拡張子が一致しない場合は削除
                        DocumentsContract.deleteDocument(context.getContentResolver(), result);
                        // The document just removed was created by this same loop, so only after
                        // its removal does the counter rise for the next name.
                        rename++;
                    }

                } catch(Exception ignored) {
                    // Any exception in the loop, including a null result from createDocument,
                    // leaves result null so the plain create below runs.
                    result = null;
                }
            }
            if(result == null) {
                // Single create with the original name and the chosen MIME type, used when there
                // is no extension or the loop failed; here the provider alone names any clash.
                result = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, name);
            }

            if(src != null) {
                // With a src, UtilStream fills the new document from it and a failed write makes
                // the method return null; without src the empty document is returned.
                boolean write = UtilStream.write(context.getContentResolver(), result, src, name, size);
                if(!write) return null;
            }
            return result;

        } catch (FileNotFoundException ignored) {
        }
        return null;
    }

    /**
     * 名前変更
     *
     * @param context context
     * @param base    生成ベースURI(Tree)
     * @param name    名前
     * @return 作成URI
     */
    public static Uri rename(Context context, Uri base, String name) {

        // base is both the tree and the document to rename, using the same last-segment addressing
        // as add.
        Uri uri = DocumentsContract.buildDocumentUriUsingTree(base, base.getLastPathSegment());

        // 例外時はDocumentFileで存在を確認し、存在すればそのURIを返す
        try {
            // renameDocument returns the document's URI after renaming, which can differ from the
            // old one when the provider changes the id with the name.
            return DocumentsContract.renameDocument(context.getContentResolver(), uri, name);
        } catch (FileNotFoundException ignored) {
        }
        catch (Exception e)
        {
            // FileNotFoundException skips this fallback and yields null; only other exceptions
            // reach it, and an exception inside it also ends in null.
            try {
                final DocumentFile df = DocumentFile.fromTreeUri(context, base);
                if (df.exists()) {
                    return df.getUri();
                }
            } catch (Exception e2) {
            }
        }
        return null;
    }

    /**
     * 削除
     *
     * @param context context
     * @param base    生成ベースURI(TREE)
     */
    public static boolean delete(Context context, Uri base) {

        // Deletes the document base names; the provider's result is returned, and
        // FileNotFoundException yields false.
        Uri uri = DocumentsContract.buildDocumentUriUsingTree(base, base.getLastPathSegment());
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (FileNotFoundException ignored) {
        }
        return false;
    }

    //endregion
}
