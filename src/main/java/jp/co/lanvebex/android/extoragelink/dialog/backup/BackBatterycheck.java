/*
 * Shows a battery-check message in a task dialog that can only be closed with its single Yes
 * button, which calls DialogTask's cancel().
 */
package jp.co.lanvebex.android.extoragelink.dialog.backup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;
import jp.co.lanvebex.android.extoragelink.dialog.content.ContentBatterycheck;

public class BackBatterycheck
	extends DialogTask
	implements DialogInterface.OnClickListener
{
	
	
	
	
	public static BackBatterycheck newInstance ()
	{
		final Bundle args = new Bundle();
		
		final BackBatterycheck dialog = new BackBatterycheck();
		dialog.setArguments( args );
		return dialog;
	}
	
	
	private TextView _view;
	
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
	}
	
	
	@Override	//DialogTask
	protected void onCreateDialog (AlertDialog dialog)
	{
		
		// The root of the battery_check layout is a TextView, so it can be cast and its text set
		// directly.
		_view = (TextView)View.inflate( dialog.getContext(), R.layout.battery_check, null );
		_view.setText( R.string.battery_check );
		
		dialog.setView( _view );
		dialog.setButton( DialogInterface.BUTTON_POSITIVE, getString( R.string.dialog_yes ), this );
		// Both outside taps and the back key are disabled, so the positive button is the only way
		// to close the dialog.
		dialog.setCanceledOnTouchOutside( false );
		dialog.setCancelable( false );
	}
	
	
	@Override	//DialogInterface.OnClickListener
	public void onClick (DialogInterface dialog, int which)
	{
		// The positive button is the only one added, so other values of which are ignored.
		if ( which == DialogInterface.BUTTON_POSITIVE ) {
			cancel();
		}
	}

	
	
	
}
