/*
 * Gives the URIs of the device-side file and media resolvers and works out the internal capacity.
 * When getStoragePath returns a path different from the files path, that volume's figures are
 * added in. getStoragePath looks under /storage for that second volume and falls back to the
 * primary external storage directory.
 */
package jp.co.lanvebex.android.extoragelink.storage;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

import jp.co.lanvebex.android.extoragelink.file.FileResolver;
import jp.co.lanvebex.android.extoragelink.media.MediaResolver;
import jp.co.lanvebex.android.extoragelink.util.UtilCapacity;

public class StorageInternal {
    //region 定数
    private final static String[] SD_CARD_ENV = {"SECONDARY_STORAGE", "EXTERNAL_STORAGE"};
    //endregion

    public static Uri getFiles() {
        return FileResolver.URI;
    }

    public static Uri getMedia() {
        return MediaResolver.URI;
    }

    /**
     * Example: the files path has 64 total and 20 free bytes, and a separate volume has 32 and 10,
     * so total becomes 96 and free 30. Used is then worked out again from those sums by
     * UtilCapacity.
     */
    public static StorageCapacity getCapacity() {
        StatFs statFs = new StatFs(getFiles().getPath());
        Long free = statFs.getAvailableBytes();
        Long total = statFs.getTotalBytes();
        Long used = UtilCapacity.getUsedBytes(free, total);
        File path = getStoragePath();
        Log.d("path 1", getFiles().getPath());
        Log.d("path 2", path.getPath());
        Log.d("ismount", Environment.getExternalStorageState(path));
        // Equal path strings mean one volume, so its figures are counted only once.
        if (!getFiles().getPath().equals(path.getPath())) {
            statFs = new StatFs(path.getPath());
            free += statFs.getAvailableBytes();
            total += statFs.getTotalBytes();
            used = UtilCapacity.getUsedBytes(free, total);
        }
        return new StorageCapacity(used, free, total);
    }

    //外部ストレージのパスを取得
    public static File getStoragePath() {
        try {
            File folder = new File("/storage/");

            //ルート配下のフォルダ内で、Androidで指定された外部ストレージのパスに一致しないものがマウントされているかチェック
            for (File virtualFolder : folder.listFiles()) {
                // The comparison ignores case, so a path differing only in letter case is still
                // skipped.
                if (virtualFolder.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()))
                    continue;
                if ((virtualFolder.isDirectory() == true) && (virtualFolder.canRead()) && (Environment.getExternalStorageState(virtualFolder).equals(Environment.MEDIA_MOUNTED))) {
                    return virtualFolder;
                }
            }

        } catch (Exception e) {
            //一覧を取得できないときは既定のパスを使う
        }

        //見つからなかったら、Androidで外部ストレージと認識されたパスを返す。
        return Environment.getExternalStorageDirectory();
    }
}
