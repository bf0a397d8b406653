package jp.co.lanvebex.android.extoragelink.file;

import android.content.Context;

import java.io.File;

/**
 * One temporary folder per name in the app's cache, made on demand and removed with its contents.
 */
public class FileTemp {

    public static File getDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }

    public static void clear(Context context, String name) {
        FileResolver.delete(new File(context.getCacheDir(), name), true);
    }
}
