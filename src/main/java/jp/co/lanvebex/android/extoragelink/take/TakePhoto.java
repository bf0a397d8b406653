/*
 * Launches a camera app to take a photo into an empty file made beforehand, then keeps or removes
 * that file depending on the result. start and finish work with a file made by ContentServer under
 * a mount URI. start2 and finish2 work with a file in the app's external files directory, exposed
 * through a FileProvider URI, whose path is kept in static mPhotoPath. On success, finish2 copies
 * that file to the external PHOTO folder. Callers keep the returned URI and pass it, with the
 * result code, to the matching finish method.
 */
package jp.co.lanvebex.android.extoragelink.take;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.util.UtilActivity;
import jp.co.lanvebex.android.extoragelink.util.UtilFile;

public class TakePhoto {
    //region 変数
    private static String mPhotoPath;
    //endregion

    public static boolean check(Context context) {
        return UtilActivity.isStart(context, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    /**
     * Returns the file URI only after the camera has been launched. On any failure, the new file
     * is removed and null is returned.
     */
    public static Uri start(Fragment fragment, Uri mount, int request) {
        // ダミーファイルを作成
        Uri ret = null;
        Uri file = null;
        try {
            // The name joins the take_prefix string, the current time in Format.NAME, and the
            // image/jpeg type.
            String name = UtilFile.getName(fragment.getString(R.string.take_prefix), System.currentTimeMillis(), Format.NAME, "image/jpeg");
            file = ContentServer.add(fragment.getActivity(), mount, name, null, null, 0L);
            // A null from add is turned into an exception, so the catch block does the same
            // cleanup as for other failures.
            if(file == null) {
                throw new RuntimeException();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image into this URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
            fragment.startActivityForResult(intent, request);
            ret = file;
        } catch(Exception e) {
            // file is still null here if add failed; clear ignores any error this causes.
            clear(fragment.getActivity(), file);
        }
        return ret;
    }

    public static Uri start2(Fragment fragment, int request) {
        // ダミーファイルを作成
        Uri ret = null;
        Uri file = null;
        try {
            String name = UtilFile.getName(fragment.getString(R.string.take_prefix), System.currentTimeMillis(), Format.NAME, "image/jpeg");
            File myDir = fragment.getContext().getExternalFilesDir(null);
            File newFile = new File(myDir, name);

            newFile.createNewFile();

            // The authority must match a FileProvider that serves this directory; otherwise
            // getUriForFile throws, and the catch block runs.
            file = FileProvider.getUriForFile(fragment.getContext(), "jp.co.velbemex.android.extoragelink.file", newFile);
            if(file == null) {
                throw new RuntimeException();
            }

            mPhotoPath = newFile.getAbsolutePath();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
            fragment.startActivityForResult(intent, request);
            ret = file;
        } catch(Exception e) {
            clear(fragment.getActivity(), file);
        }
        return ret;
    }

    /**
     * A null file does nothing. RESULT_OK rescans the file so the media index picks it up, and any
     * other result deletes it.
     */
    public static void finish(Context context, int result, Uri file) {
        if(file != null) {
            if(result == Activity.RESULT_OK) {
                ContentServer.scan(context, file, true);
            } else {
                clear(context, file);
            }
        }
    }

    public static void finish2(Context context, int result, Uri file) {
        if(file != null) {
            if(result == Activity.RESULT_OK) {
                USBFileMgr.copyFile(mPhotoPath, file, StorageExternal.getPictures());
            } else {
                // A cancelled or failed capture deletes the local file and resets mPhotoPath.
                if(mPhotoPath != null) {
                    File f0 = new File(mPhotoPath);
                    f0.delete();
                    mPhotoPath = null;
                }
            }
        }
    }

    /**
     * Deletes the file, then rescans so the index drops it. Errors are ignored, so the cleanup
     * itself never throws.
     */
    private static void clear(Context context, Uri file) {
        try {
            ContentServer.delete(context, file);
            ContentServer.scan(context, file, false);
        } catch(Exception e) { }
    }

    //region クラス
    private static class Format {
        /**
         * The pattern gives a year, month and day, an underscore, then hour, minute and second,
         * all as digits. The English locale keeps the digits ASCII.
         */
        final static SimpleDateFormat NAME = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
    }
    //endregion
}
