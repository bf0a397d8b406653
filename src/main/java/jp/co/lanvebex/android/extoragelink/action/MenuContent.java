/*
 * Carries out a menu action by checking the runtime type of a request object and passing its
 * fields to ActionContent. The request types are Share, Transfer, Delete and Rename, and each one
 * is Serializable. A share of a USB (Mlfs) URI first goes through the USB file manager's AOA
 * action, and the result arrives later in a callback. A transfer must pass several checks in
 * order: the all-file-access prompt, then the storage connection and mount for document targets,
 * then write permission, then battery level. Only after all of these does it pick which transfer
 * call to make.
 */
package jp.co.lanvebex.android.extoragelink.action;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.Main;
import jp.co.lanvebex.android.extoragelink.content.ContentUri;
import jp.co.lanvebex.android.extoragelink.fragment.AllFileAccessMgr;
import jp.co.lanvebex.android.extoragelink.mount.MountFolder;
import jp.co.lanvebex.android.extoragelink.mountusb.ActionAOAFile;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.permission.PermissionExternal;
import jp.co.lanvebex.android.extoragelink.select.content.SelectContent;
import jp.co.lanvebex.android.extoragelink.select.content.SelectHolder;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer;
import jp.co.lanvebex.android.extoragelink.util.UtilPopup;

public class MenuContent
{
    /**
     * Request codes for permission prompts; EXTERNAL is sent with the external-storage permission
     * request in exec.
     */
    private final static class Request {
        final static int INTERNAL = 1;
        final static int EXTERNAL = 2;
    }

    /**
     * Reads the last battery broadcast without a receiver, because registerReceiver with a null
     * receiver returns the sticky intent. It returns a whole percentage; for example, level 45 and
     * scale 50 give 45/50*100 = 90.
     */
    public static int showLevel(final Fragment fragment) {
        final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        final Intent intent = fragment.getContext().registerReceiver(null, ifilter);
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Casting to float before dividing stops integer division from giving 0 for any level
        // below scale; the int cast then truncates, so 66.7 becomes 66.
        int per = (int)((float)(level) / scale * 100);
        return per;
    }

    /**
     * Returns the result of the chosen ActionContent call, or false when the request is refused,
     * when permission is being asked for, or when the object is not one of the four request types.
     */
    static boolean exec(final Fragment fragment, final Object obj, final int requestCode) {

        if (obj instanceof Share) {
            final Share data = (Share)obj;
            if (USBFileMgr.isMlfs(data.uri)) {
                // The fragment and data are passed as arg0 and arg1 so the listener gets them
                // back; exec returns true straight away, and the share only happens later if the
                // callback gets a non-null result.
                USBFileMgr.getInst().getActionAOAFile().execShare(fragment.getFragmentManager(), data.uri, fragment,  data, new ActionAOAFile.OnResultListener() {
                    @Override
                    public void onEnd(Uri result, Object arg0, Object arg1) {
                        if (result != null) {
                            Fragment f = (Fragment)arg0;
                            Share d = (Share)arg1;
                            DbgMgr.output("ActionContent.share - " + result);
                            ActionContent.share(f, result, d.type, d.name);
                        }
                    }
                });
                return true;
            } else {
                return ActionContent.share(fragment, data.uri, data.type, data.name);
            }
        }
        else if (obj instanceof Transfer) {
            // When this returns true, the transfer is dropped and exec returns false; the caller
            // has to start it again afterwards.
            if (AllFileAccessMgr.showAllFileAccessIfNeed(fragment.getContext())) {
                return false;
            }
            final Transfer data = (Transfer)obj;
            // Only document targets need external storage connected and mounted; either failure
            // shows the same toast and returns false.
            if (ContentUri.isDocument(data.target)) {
                if (!StorageExternal.isConnected(fragment.getContext())) {
                    UtilPopup.toast(fragment, R.string.top_take_msg_2);
                    return false;
                } else if (!MountFolder.isMount()) {
                    UtilPopup.toast(fragment, R.string.top_take_msg_2);
                    return false;
                }
            }
            int battery = showLevel(fragment);
            int permission = ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // When all-file access is needed, the runtime permission result is replaced with
            // granted, so the legacy write permission is never requested on that path.
            if (AllFileAccessMgr.isNeedAllFileAccess()) {
                permission = PackageManager.PERMISSION_GRANTED;
            }
            // A denied permission only starts the request with code EXTERNAL and falls through to
            // return false; no transfer starts here.
            if (permission == PackageManager.PERMISSION_DENIED) {
                PermissionExternal.request(fragment, Request.EXTERNAL);
            } else if (permission == PackageManager.PERMISSION_GRANTED) {
                // The comparison is strict: with a threshold of 20, a level of 21 makes the full
                // transfer call, while 20 makes the one-argument transfer call.
                if (battery > Main.battery_kakunin)
                {
                    return ActionContent.transfer(fragment, data.target, data.fixed, data.mode, data.select, requestCode);
                } else
                {
                    return ActionContent.transfer(fragment);
                }
            }
            return false;
        }
        else if (obj instanceof Delete) {
            final Delete data = (Delete)obj;
            return ActionContent.delete(fragment, data.select, requestCode);
        }
        else if (obj instanceof Rename) {
            final Rename data = (Rename)obj;
            return ActionContent.rename(fragment, data.uri, data.name, requestCode);
        }
        return false;
    }

    /**
     * Arguments for a share request, read back in exec and in the AOA callback.
     */
    static class Share implements Serializable {
        final Uri uri;
        final String type;
        final String name;
        Share(final Uri uri, final String type, final String name) {
            this.uri = uri;
            this.type = type;
            this.name = name;
        }
    }

    /**
     * Transfer arguments; select holds the entries to move or copy into target.
     */
    static class Transfer implements Serializable {
        final Uri target;
        final boolean fixed;
        final TaskTransfer.Mode mode;
        final SelectContent select;

        Transfer(final Uri target, final boolean fixed, final TaskTransfer.Mode mode, final SelectContent select) {
            this.target = target;
            this.fixed = fixed;
            this.mode = mode;
            this.select = select;
        }

        /**
         * Wraps a single URI in a SelectHolder so both constructors leave select set.
         */
        Transfer(final Uri target, final boolean fixed, final TaskTransfer.Mode mode, final Uri uri) {
            this.target = target;
            this.fixed = fixed;
            this.mode = mode;
            this.select = new SelectHolder(uri);
        }
    }

    /**
     * A delete request always carries a single URI, wrapped as a selection.
     */
    static class Delete implements Serializable {
        final SelectContent select;

        Delete(final Uri uri) {
            this.select = new SelectHolder(uri);
        }
    }

    static class Rename implements Serializable {
        final Uri uri;
        final String name;

        Rename(final Uri uri, final String name) {
            this.uri = uri;
            this.name = name;
        }
    }
}
