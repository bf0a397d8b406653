/*
 * Shares a file from a source that USBFileMgr.isMlfs accepts. The file is copied on a background
 * thread into a tmpfile folder under the app's external files directory, and the copy is exposed
 * as a FileProvider content URI. execShare shows a cancelable progress dialog, starts a CopyThread
 * with the source and caller parameters, and returns at once. The thread copies, dismisses its
 * dialog and posts onEnd through the Handler created in the constructor. The constructor must run
 * on a thread with a Looper, since new Handler() binds to the current thread's Looper, and the
 * dialog and listener calls run on that thread.
 */
package jp.co.lanvebex.android.extoragelink.mountusb;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilStream;

public class ActionAOAFile {

    // 共有ファイル実行

    private Context mContext = null;
    private Handler mHandler = null;

    /**
     * Dialog of the most recent share; it is cleared when that share's copy ends without cancel.
     */
    private CopyDlgFragment mCopyDlgFragment = null;

    public ActionAOAFile(Context context) {

        mContext = context;
        mHandler = new Handler();
    }

    public interface OnResultListener {
        /**
         * Called on the Handler's thread. The first argument is the copied file's content URI, or
         * null when nothing was copied, and param1 and param2 come back unchanged.
         */
        public void onEnd(Uri uriSrc, Object param1, Object param2);
    }

    private class CopyThread extends Thread {

        public Uri mUriSrc = null;
        public Uri mUriOut = null;
        public OnResultListener mOnResultListener = null;
        public Object mParam1 = null;
        public Object mParam2 = null;
        // The dialog of this copy; a later share replaces mCopyDlgFragment with its own.
        public CopyDlgFragment mCopyDlg = null;

        public void run() {

            DbgMgr.output("CopyThread--start");
            DbgMgr.output("CopyThread-- mUriSrc = " + mUriSrc);

            // Labelled block: break copy skips the rest of the copy but still runs the dialog and
            // listener steps below.
            copy:
            if ( USBFileMgr.isMlfs(mUriSrc) && mCopyDlg!=null ) {

                String fname = Funcs.getFName(mUriSrc.toString());

                DbgMgr.output("CopyThread-- fname = " + fname);

                if ( fname!=null ) {

                    File d_dir = new File(mContext.getExternalFilesDir(null), "tmpfile");

                    if ( !d_dir.exists() ) {
                        try {
                            d_dir.mkdirs();
                        } catch(Exception e) {
                            DbgMgr.output("CopyThread-- Exception! mkdirs " + e);
                            break copy;
                        }
                    }

                    // 既存のファイルを削除

                    File[] delFiles = d_dir.listFiles();
                    // Every plain file already in tmpfile is deleted, so only the newest shared
                    // copy is kept; subfolders stay.
                    if ( delFiles!=null ) {
                        for ( File f : delFiles ) {
                            if ( f!=null && !f.isDirectory() ) {
                                try {
                                    f.delete();
                                } catch (Exception e) {
                                    // 処理なし
                                }
                            }
                        }
                    }
                    File d_file = new File(d_dir, fname);

                    if ( d_file.exists() ) {
                        d_file.delete();
                    }

                    DbgMgr.output("CopyThread-- dir = " + d_dir);
                    DbgMgr.output("CopyThread-- file = " + d_file);

                    // The authority must match a FileProvider declared for the app, and d_file
                    // must sit in a path it exposes; otherwise getUriForFile throws
                    // IllegalArgumentException.
                    Uri uriOut = FileProvider.getUriForFile(mContext, "jp.co.velbemex.android.extoragelink.file", d_file);
                    DbgMgr.output("CopyThread-- uriOut = " + uriOut);

                    if ( uriOut!=null ) {

                        ContentResolver r = mContext.getContentResolver();
                        // The dialog's cancel flag object is handed to the copy. mUriOut is set
                        // only when write returns true, so a failed copy leaves the listener's URI
                        // null.
                        boolean result = UtilStream.write(r, uriOut, mUriSrc, mCopyDlg.mCancelFlag);

                        DbgMgr.output("CopyThread-- result = " + result);

                        if (result) {

                            mUriOut = uriOut;
                        }
                    }
                }
            }

            if(mCopyDlg!=null ) {
                try {
                    // A cancelled dialog has already been dismissed by its Cancel button, so only
                    // an uncancelled one is dismissed here, on the Handler's thread.
                    if ( !mCopyDlg.mCancelFlag.get() ) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCopyDlg.dismiss();
                                // Clears the shared field only if no newer share has replaced it.
                                if (mCopyDlgFragment == mCopyDlg) mCopyDlgFragment = null;
                            }
                        });
                    }
                } catch( Exception e) {
                }
            }

            if ( mOnResultListener!=null ) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs whether or not the copy succeeded, passing mUriOut as the first
                        // argument.
                        mOnResultListener.onEnd(mUriOut, mParam1, mParam2);
                    }
                });
            }

            DbgMgr.output("CopyThread--end");
        }
    }

    /**
     * Returns false and does nothing for sources isMlfs rejects; otherwise it returns true at once
     * and delivers the result later through resultListener.
     */
    public boolean execShare(FragmentManager fm, Uri uriSrc, Object p1, Object p2, OnResultListener resultListener) {

        boolean result = false;

        if ( USBFileMgr.isMlfs(uriSrc)) {
            mCopyDlgFragment = new CopyDlgFragment();
            mCopyDlgFragment.mCancelFlag.set(false);
            mCopyDlgFragment.show(fm, "");

            CopyThread  thread = new CopyThread();
            thread.mUriSrc = uriSrc;
            thread.mOnResultListener = resultListener;
            thread.mParam1 = p1;
            thread.mParam2 = p2;
            thread.mCopyDlg = mCopyDlgFragment;
            thread.start();

            result = true;
        }
        return result;
    }

    /**
     * Progress dialog whose Cancel button sets mCancelFlag, the flag CopyThread passes to the copy
     * and checks before dismissing.
     */
    public static class CopyDlgFragment extends DialogFragment {

        public AtomicBoolean mCancelFlag = new AtomicBoolean();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(R.string.executing)
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mCancelFlag.set(true);
                        }
                    })
            ;
            return builder.create();
        }
    }
}
