/*
 * Shows the license text in a non-cancelable alert dialog. Its single close button tells the
 * parent fragment that the dialog was closed.
 */
package jp.co.lanvebex.android.extoragelink.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilClass;

public class DialogLicense extends DialogFragment implements DialogInterface.OnClickListener {

    public interface Listener {

        void onLicenseClose();
    }

    public static DialogFragment newInstance(){

        return new DialogLicense();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.license_msg);
        builder.setNegativeButton(R.string.dialog_close, this);

        // Back presses and outside taps do not close it, so the close button is the only way out.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the parent fragment is asked for a Listener, not the activity; without one the
        // button still closes the dialog without notifying anyone.
        Listener listener = UtilClass.cast(getParentFragment(), Listener.class);
        if(listener != null) {
            listener.onLicenseClose();
        }
    }
}
