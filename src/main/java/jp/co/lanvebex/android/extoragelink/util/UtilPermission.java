/*
 * Runtime permission helpers. request first filters the names down to those not yet granted and
 * asks only for those, returning false with no system prompt when all are already granted. result
 * then reads the grant array that the system returns and toasts the denied names. The contact
 * variants single out three contacts permissions: checkExceptContact ignores them, and
 * showNeedContactPermission offers a dialog that opens this app's details page in system settings.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.extoragelink.R;

@SuppressWarnings({ "unused" })
public class UtilPermission {
    public static boolean check(Context context, String name) {
        return (ActivityCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED);
    }
    
    // Returns true only when every name is granted, and an empty array gives true.
    public static boolean check(Context context, String[] names) {
        for (String name : names) {
            if (!check(context, name)) return false;
        }
        
        return true;
    }
    
    public static boolean request(Activity activity, String[] names, int request) {
        names = deny(activity, names);
        // No request is made when nothing is missing, so no onRequestPermissionsResult callback
        // follows a false return.
        if (names.length > 0) {
            ActivityCompat.requestPermissions(activity, names, request);
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean request(Fragment fragment, String[] names, int request) {
        names = deny(fragment.getActivity(), names);
        if (names.length > 0) {
            // Asking through the fragment routes the result to the fragment's own
            // onRequestPermissionsResult.
            fragment.requestPermissions(names, request);
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean result(Context context, String[] names, int[] results) {
        boolean granted = true;
        String msg = "";
        // Walks only the pairs that both arrays have. Empty results, as when the request is
        // interrupted, count as granted.
        for (int i = 0; i < names.length && i < results.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                msg += "\n";
                msg += names[i];
                granted = false;
            }
        }
        
        // Each denied name goes on its own line after the permission_1 text, all in one toast.
        if (msg.length() > 0) UtilPopup.toast(context, context.getString(R.string.permission_1) + msg);
        return granted;
    }

    private static String[] deny(Context context, String[] names) {
        List <String> result = new ArrayList <String>();
        for (String name : names) {
            if (!check(context, name)) result.add(name);
        }
        // Keeps the names that are not granted, in their input order.
        return result.toArray(new String[result.size()]);
    }

    public static boolean checkContact(Context context) {
    	return check(context, Manifest.permission.WRITE_CONTACTS);
    }
    
    private static boolean isContactPermission(String str) {
    	String[] contacts = {  // Contacts 関連権限
    		Manifest.permission.WRITE_CONTACTS,
    		Manifest.permission.GET_ACCOUNTS,
    		Manifest.permission.READ_CONTACTS
    	};
    	
    	if (str != null) {
    		for (int i=0; i < contacts.length; i++) {
    			if (str.equals(contacts[i])) return true;
    		}
    	}
    	
    	return false;
    }
    
    // Contacts 関連権限以外の権限が許可されているかチェック
    public static boolean checkExceptContact(Context context, String[] list) {
    	// Contacts permissions pass whether or not they are granted, so true means every other
    	// listed permission is granted.
    	for (String str : list) {
    		if (!isContactPermission(str) &&		// Contacts 関連権限以外の権限
    			!check(context, str))				// 未許可権限があれば
    				return false;
    	}
    	return true;
    }

    public static void showNeedContactPermission(final Context context) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setMessage(R.string.msg_need_permission_contact)
            .setPositiveButton(R.string.open_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Opens the app details settings page for this package so the user can grant the
                // permission there.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
                dialog.dismiss();
            }
        })
        .setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Cancelling only dismisses the dialog, and nothing else happens.
            @Override
            public void onCancel(DialogInterface dialog) {
            }
         });
        ab.show();
    }
}
