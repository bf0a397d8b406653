/*
 * Shows dialog fragments under one fixed tag and reports their closing through fragment lifecycle
 * callbacks. Callers register a Listener on the same fragment manager that show uses, which is a
 * fragment's child manager or an activity's support manager, and later unregister that same
 * instance. Because every dialog shown here carries TAG, isShow can find one by tag. The Window
 * helpers cover dialogs that have no window.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

@SuppressWarnings({ "unused" })
public class UtilDialog {
    private static final String TAG = "jp.co.lanvebex.android.extoragelink.util.UtilDialog";
    
    public static abstract class Listener extends FragmentManager.FragmentLifecycleCallbacks {
        protected abstract void onDialogClosed();
        
        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
            // Fires for any DialogFragment in the registered manager whose view is destroyed, not
            // only for one shown through show.
            if (f instanceof DialogFragment) onDialogClosed();
        }
    }
    
    public static void register(Fragment fragment, Listener callback) {
        // With recursive set to false, only fragments held directly by this manager reach the
        // listener, not their own children.
        fragment.getChildFragmentManager().registerFragmentLifecycleCallbacks(callback, false);
    }
    
    public static void register(FragmentActivity activity, Listener callback) {
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(callback, false);
    }
    
    public static void unregister(Fragment fragment, Listener callback) {
        fragment.getChildFragmentManager().unregisterFragmentLifecycleCallbacks(callback);
    }
    
    public static void unregister(FragmentActivity activity, Listener callback) {
        activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(callback);
    }
    
    public static void show(Fragment fragment, DialogFragment dialog) {
        dialog.show(fragment.getChildFragmentManager(), TAG);
    }
    
    public static void show(FragmentActivity activity, DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }
    
    public static boolean isShow(Fragment fragment) {
        Fragment dialog = fragment.getChildFragmentManager().findFragmentByTag(TAG);
        // A fragment that is found by tag but is no longer added counts as not showing.
        return (dialog != null) ? dialog.isAdded() : false;
    }
    
    public static View getView(Dialog dialog) {
        Window window = dialog.getWindow();
        // Returns null when the dialog has no window.
        return (window != null) ? window.getDecorView() : null;
    }
    
    public static void setSoftInputMode(Dialog dialog, int mode) {
        Window window = dialog.getWindow();
        if (window != null) window.setSoftInputMode(mode);
    }
}
