/*
 * Helpers for launching activities and setting the current task's recents entry. The start
 * overloads call startActivity or startActivityForResult and turn any exception into a long toast
 * of its message, so the exception does not propagate. The overloads that take a View pass that
 * same call to Effect.busy with the button and the activity_start_delay resource, or run it at
 * once when the button is null. isStart lets callers check beforehand whether any activity
 * resolves an intent.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.util.List;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.Effect;

public class UtilActivity {
    /**
     * Builds the recents-screen entry from a string resource, a drawable decoded to a bitmap and a
     * packed ARGB color, and applies it to the activity's task.
     */
    public static void setRecent(Activity activity, @StringRes int label, @DrawableRes int icon, @ColorInt int color) {
        Resources resources = activity.getResources();
        String title = resources.getString(label);
        Bitmap  image = BitmapFactory.decodeResource(resources, icon);
        activity.setTaskDescription(new ActivityManager.TaskDescription(title, image, color));
    }
    
    public static boolean isStart(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
        // A null list and an empty list both mean that no activity can handle the intent, so a
        // start call would fail and only toast.
        return (list != null && list.size() > 0);
    }

    public static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Catches every exception, such as ActivityNotFoundException, so a failed launch only
            // shows its message.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    public static void start(Context context, Intent intent, View button) {
        if (button != null) {
            Effect.busy(button, R.integer.activity_start_delay, new Runnable() {
                @Override
                public void run() {
                    start(context, intent);
                }
            });
        } else {
            start(context, intent);
        }
    }
    
    public static void start(Activity activity, Intent intent, int request) {
        try {
            activity.startActivityForResult(intent, request);
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    public static void start(Activity activity, Intent intent, int request, View button) {
        if (button != null) {
            Effect.busy(button, R.integer.activity_start_delay, new Runnable() {
                @Override
                public void run() {
                    start(activity, intent, request);
                }
            });
        } else {
            start(activity, intent, request);
        }
    }
}
