/*
 * Shows a title-less dialog that displays the installed app's version name and opens an
 * attribution screen when its attribution view is tapped. onCreate picks the style, onCreateView
 * inflates the layout, and onViewCreated fills in the version and wires the click handler. The
 * click handler hands the attribution fragment to the stack container and then dismisses the
 * dialog.
 */
package jp.co.lanvebex.android.extoragelink.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.fragment.Attribution;
import jp.co.lanvebex.android.extoragelink.util.UtilError;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

public class DialogVersion
	extends DialogFragment
	implements View.OnClickListener
{
	
	
	
	
	public static DialogFragment newInstance ()
	{
		return new DialogVersion();
	}
	
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		// The style has to be set here, before the dialog is built; its theme id is resolved from
		// the activity's alertDialogTheme attribute.
		setStyle( DialogFragment.STYLE_NO_TITLE, UtilStyle.getResourceId( getActivity(), null, R.attr.alertDialogTheme, 0 ) );
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate( jp.co.velbemex.android.extoragelink.R.layout.dialog_version, container, false );
	}
	
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState)
	{
		super.onViewCreated( view, savedInstanceState );
		final TextView	version = view.findViewById( jp.co.velbemex.android.extoragelink.R.id.version );
		final View		info = view.findViewById( jp.co.velbemex.android.extoragelink.R.id.attribution );
		
		// getVersion returns null when the lookup fails, and TextView treats null as empty text,
		// so the version field just stays blank.
		version.setText( getVersion( getActivity() ) );
		info.setOnClickListener( this );
	}
	
	
	@Override	//View.OnClickListener
	public void onClick (final View view)
	{
		if ( view.getId() == jp.co.velbemex.android.extoragelink.R.id.attribution ) {
			UtilView.open( view, true, new Runnable() {
				public void run ()
				{
					// The fragment is opened inside the Runnable given to UtilView.open, and
					// dismiss runs only after the hand-off to the container with id stack.
					UtilFragment.open( getActivity(), jp.co.velbemex.android.extoragelink.R.id.stack, Attribution.newInstance(), false, view );
					dismiss();
				}
			} );
		}
	}
	
	
	private static String getVersion (final Context context)
	{
		String version = null ;
		// Reads versionName for this app's own package; any exception is logged and null is
		// returned.
		try {
			version = context.getPackageManager().getPackageInfo( context.getPackageName(), 0).versionName;
		} catch ( Exception ex ) {
			UtilError.log( ex );
		}
		return version;
	}
	
	
	
	
}
