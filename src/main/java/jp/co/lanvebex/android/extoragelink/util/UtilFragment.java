/*
 * Fragment transaction and launch helpers. set places a fragment without adding a back-stack
 * entry, and its container forms clear the back stack first. open replaces the container content
 * and records the change so that Back undoes it, and close pops that stack. Every commit uses
 * commitAllowingStateLoss, so a call made after the state is saved does not throw, but the change
 * may be lost if the activity is restored. The start overloads launch activities from a fragment
 * and show a toast on failure. Each View-taking overload passes its call to Effect.busy with the
 * button, or runs it at once when the button is null.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.Effect;

@SuppressWarnings({ "unused" })
public class UtilFragment {
    public static void set(FragmentActivity activity, Fragment fragment) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Adds the fragment with no container and no tag, so it has no view in the layout and can
        // only be reached by reference.
        transaction.add(fragment, null);
        transaction.commitAllowingStateLoss();
    }
    
    public static void set(FragmentManager manager, int container, Fragment fragment, boolean effect) {
        // Pops every back-stack entry first, so the replacing fragment becomes the new root and
        // Back cannot return to earlier screens.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(container, fragment);
        if (effect) transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();
    }
    
    public static void set(FragmentActivity activity, int container, Fragment fragment, boolean effect) {
        set(activity.getSupportFragmentManager(), container, fragment, effect);
    }
    
    public static void open(FragmentManager manager, int container, Fragment fragment, boolean reset) {
        // With reset set to true, the stack is cleared first, so the opened fragment sits one
        // entry above the root.
        if (reset) manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }
    
    public static void open(FragmentActivity activity, int container, Fragment fragment, boolean reset) {
        open(activity.getSupportFragmentManager(), container, fragment, reset);
    }
    
    public static void open(final FragmentManager manager, final int container, final Fragment fragment, final boolean reset, View button) {
        if (button != null) {
            Effect.busy(button, R.integer.fragment_open_delay, new Runnable() {
                @Override
                public void run() {
                    open(manager, container, fragment, reset);
                }
            });
        } else {
            open(manager, container, fragment, reset);
        }
    }
    
    public static void open(FragmentActivity activity, int container, Fragment fragment, boolean reset, View button) {
        // A null activity makes the call do nothing.
        if (activity != null) open(activity.getSupportFragmentManager(), container, fragment, reset, button);
    }
    
    public static boolean close(FragmentManager manager, boolean effect) {
        // The count is read before popping because popBackStack is asynchronous. The return value
        // says whether there was anything to close.
        boolean active = (manager.getBackStackEntryCount() > 0);
        if (effect) {
            // With effect set to true, every entry is popped back to the root; otherwise only the
            // top entry is popped.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            manager.popBackStack();
        }
        
        return active;
    }
    
    public static void start(final Fragment fragment, final Intent intent, String msg) {
        try {
            fragment.startActivity(intent);
        } catch (Exception e) {
            // A caller-supplied message replaces the exception text in the toast.
            if (msg != null) {
                Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    
    public static void start(final Fragment fragment, final Intent intent, View button, final String msg) {
        if (button != null) {
            Effect.busy(button, R.integer.activity_start_delay, new Runnable() {
                @Override
                public void run() {
                    start(fragment, intent, msg);
                }
            });
        } else {
            start(fragment, intent, msg);
        }
    }
    
    public static void start(Fragment fragment, Intent intent, int request) {
        try {
            fragment.startActivityForResult(intent, request);
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    public static void start(final Fragment fragment, final Intent intent, final int request, View button) {
        if (button != null) {
            Effect.busy(button, R.integer.activity_start_delay, new Runnable() {
                @Override
                public void run() {
                    start(fragment, intent, request);
                }
            });
        } else {
            start(fragment, intent, request);
        }
    }
}
