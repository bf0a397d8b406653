/*
 * Records a video with the camera app into an empty file made under a mount URI, then keeps or
 * deletes that file by the result code. start makes the file with ContentServer and launches
 * ACTION_VIDEO_CAPTURE, then returns the file URI. The caller must hand that URI and the result
 * code to finish, which rescans the file on success and deletes it otherwise.
 */
package jp.co.lanvebex.android.extoragelink.take;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.util.UtilActivity;
import jp.co.lanvebex.android.extoragelink.util.UtilFile;

public class TakeVideo {
    public static boolean check(Context context) {
        return UtilActivity.isStart(context, new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
    }

    /**
     * Returns the file URI only once capture has been launched. On any failure, the file is
     * removed and null is returned.
     */
    public static Uri start(Fragment fragment, Uri mount, int request) {
        // ダミーファイルを作成
        Uri ret = null;
        Uri file = null;
        try {
            // The name joins the take_prefix string, the current time in Format.NAME, and the
            // video/mp4 type.
            String name = UtilFile.getName(fragment.getString(R.string.take_prefix), System.currentTimeMillis(), Format.NAME, "video/mp4");
            file = ContentServer.add(fragment.getActivity(), mount, name, null, null, 0L);
            // A null from add is turned into an exception, so cleanup runs in the catch block.
            if(file == null) {
                throw new RuntimeException();
            }
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // EXTRA_OUTPUT makes the recorder write into the prepared file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
            fragment.startActivityForResult(intent, request);
            ret = file;
        } catch(Exception e) {
            clear(fragment.getActivity(), file);
        }

        return ret;
    }

    /**
     * A null file is ignored. RESULT_OK rescans the file so it gets indexed, and any other result
     * deletes it.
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

    /**
     * Deletes the file, then rescans so the index drops it; any exception is swallowed.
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
         * The pattern gives a year, month and day, an underscore, then hour, minute and second, as
         * digits.
         */
        final static SimpleDateFormat NAME = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
    }
    //endregion
}
