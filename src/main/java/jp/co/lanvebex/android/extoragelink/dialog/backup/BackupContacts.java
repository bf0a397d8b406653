/*
 * Single-choice dialog for turning contacts backup on or off. The initial selection comes from the
 * flag argument, and tapping an item dismisses the dialog and reports the choice to a parent that
 * implements Listener.
 */
package jp.co.lanvebex.android.extoragelink.dialog.backup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilClass;

public class BackupContacts
	extends DialogFragment
	implements DialogInterface.OnClickListener
{
	
	
	
	
	private static class Argument
	{
		static final String FLAG = "flag";
	}
	
	
	/**
	 * The values are indexes into the item array built in onCreateDialog, so they must follow its
	 * order.
	 */
	private static class Item
	{
		static final int ON = 0;
		static final int OFF = 1;
	}
	
	
	public interface Listener
	{
		void onBackupContacts (boolean flag);
	}


	public static BackupContacts newInstance (boolean flag)
	{
		final Bundle args = new Bundle();
		args.putBoolean( Argument.FLAG, flag );

		final BackupContacts dialog = new BackupContacts();
		dialog.setArguments( args );
		return dialog;
	}
	
	
	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState)
	{
		// A missing flag defaults to true, so ON is preselected.
		final boolean flag = getArguments().getBoolean( Argument.FLAG, true );
		final int		selected = flag ? Item.ON: Item.OFF ;
		final String[]	item = {
			getString( R.string.backup_contacts_on ),
			getString( R.string.backup_contacts_off ),
		};
		
		final AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
		builder.setTitle( R.string.backup_contacts );
		builder.setSingleChoiceItems( item, selected, this );
		
		return builder.create();
	}
	
	@Override
	public void onClick (DialogInterface dialog, int which)
	{
		
		// If the parent does not implement Listener, a tap does nothing and the dialog stays open.
		final Listener listener = UtilClass.cast( getParentFragment(), Listener.class );
		if ( listener != null ) {
			dismiss();
			// which is the index of the tapped item, so index 0 (ON) maps to true.
			listener.onBackupContacts( ( which == Item.ON ) );
		}
	}

	
	
	
}
