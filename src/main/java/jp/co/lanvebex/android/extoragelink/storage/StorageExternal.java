/*
 * Resolves URIs for the external device's mount and its fixed media folders, and picks a
 * destination folder by MIME type. It also checks whether a USB device is attached over AOA or as
 * mass storage, and reads the capacity of the mount. Each folder getter asks MountFolder for one
 * fixed folder name. getCapacity takes one of two routes, depending on whether the mount URI
 * passes USBFileMgr.isMlfs or is read as a documents-tree URI.
 */
package jp.co.lanvebex.android.extoragelink.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.github.mjdev.libaums.UsbMassStorageDevice;

import jp.co.lanvebex.android.extoragelink.content.ContentType;
import jp.co.lanvebex.android.extoragelink.mount.MountExternal;
import jp.co.lanvebex.android.extoragelink.mount.MountFolder;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.util.UtilCapacity;
import jp.co.lanvebex.android.extoragelink.util.UtilLog;

public class StorageExternal {

    /**
     * While this is true, isConnected reports a connection without looking at any device.
     */
    private static boolean bDebug = false;
    public static Uri getFiles() {
        return MountExternal.getUri();
    }

    public static Uri getPictures() {
        return MountFolder.getUri("PHOTO");
    }

    public static Uri getMovies() {
        return MountFolder.getUri("MOVIE");
    }

    public static Uri getMusics() {
        return MountFolder.getUri("MUSIC");
    }

    public static Uri getDocuments() {
        return MountFolder.getUri("DOCUMENT");
    }

    public static Uri getContacts() {
        return MountFolder.getUri(".ADDRESSBOOK");
    }

    /**
     * An image type gives the PHOTO folder, a video type the MOVIE folder and an audio type the
     * MUSIC folder. Checks run in that order, and the first match wins. A type that none of the
     * checks accept keeps defUri.
     */
    public static Uri getTarget(String type, Uri defUri) {
        Uri ret = defUri;
        DbgMgr.output("StorageExternal.getTarget " + type + "  " + ret);
        if(ContentType.isImage(type)) {
            ret = getPictures();
            DbgMgr.output("getPictures->" + ret);
        } else if(ContentType.isVideo(type)) {
            ret = getMovies();
            DbgMgr.output("getMovies->" + ret);
        } else if(ContentType.isAudio(type)) {
            ret = getMusics();
            DbgMgr.output("getMovies->" + ret);
        }

        return ret;
    }

    public static boolean isConnected(Context context) {
        if(bDebug) return true;

        // The AOA link is checked first. When USBFileMgr has no instance, the check falls through
        // to mass storage.
        if(USBFileMgr.getInst() != null && USBFileMgr.getInst().isConnectedAOA()) {
            // AOA接続しているならＯＫ
            return true;
        }

        // MSCならＯＫ
        UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(context);
        // Finding any mass-storage device is enough; the code does not check which one.
        if(devices.length > 0) {
            UtilLog.msg("isMount : true");
            return true;
        }

        UtilLog.msg("isMount : false");
        return false;
    }

    /**
     * The AOA device is measured by its mounted volume, a picked folder by its volume's root in the
     * documents provider; null when nothing is mounted or the root gives no figures.
     */
    public static StorageCapacity getCapacity(Context context) {
        Uri uri = MountExternal.getUri();
        if (uri == null) {
            return null;
        }
        if (USBFileMgr.isMlfs(uri)) {
            jp.co.calvero.io.File root = USBFileMgr.create(uri);
            Long free = root.getFreeSpace();
            Long total = root.getTotalSpace();
            // A total of 0 or less gives null instead of a capacity.
            return total > 0 ? new StorageCapacity(UtilCapacity.getUsedBytes(free, total), free, total) : null;
        }
        // The tree document id has the form "volume:path", and splitting at the first colon keeps
        // the volume. For example, "vol:Music/Sub" gives "vol".
        String volume = DocumentsContract.getTreeDocumentId(uri).split(":", 2)[0];
        String[] columns = {DocumentsContract.Root.COLUMN_DOCUMENT_ID, DocumentsContract.Root.COLUMN_AVAILABLE_BYTES, DocumentsContract.Root.COLUMN_CAPACITY_BYTES};
        // Every root of the same authority is scanned. The first root whose document id has the
        // same volume prefix, and that reports both available and capacity bytes, is used. Roots
        // missing either figure are skipped.
        try (Cursor cursor = context.getContentResolver().query(DocumentsContract.buildRootsUri(uri.getAuthority()), columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (volume.equals(cursor.getString(0).split(":", 2)[0]) && !cursor.isNull(1) && !cursor.isNull(2)) {
                    Long free = cursor.getLong(1);
                    Long total = cursor.getLong(2);
                    return new StorageCapacity(UtilCapacity.getUsedBytes(free, total), free, total);
                }
            }
        } catch (Exception e) {
            // Any failure in the query is logged, and the method then returns null.
            UtilLog.msg(e);
        }
        return null;
    }

}
