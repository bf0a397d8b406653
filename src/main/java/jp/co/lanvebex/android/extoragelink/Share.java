/*
 * Receives a shared stream and sends it to external storage. It waits until mounts are stable,
 * checks license agreement, resolves the shared item, then asks for a target folder for the item's
 * type. With a configured target it starts a transfer directly; otherwise it opens a menu. Every
 * failure path shows a toast and finishes.
 */
package jp.co.lanvebex.android.extoragelink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.mount.MountWaiter;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.lanvebex.android.extoragelink.share.Menu;
import jp.co.lanvebex.android.extoragelink.share.Transfer1;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.util.UtilPopup;

public class Share extends Transparent implements MountWaiter.Listener {

	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		MountWaiter.await( this );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Whatever the started transfer or menu screen returns, this activity closes, because its
		// only job was to hand the stream on.
		super.onActivityResult( requestCode, resultCode, data );
		finish();
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onMountStabled( boolean mounted ) {
		// The mounted value is ignored; sharing proceeds either way.
		start();
	}

	///////////////////////////////////////////////////////////////////////////

	private void start() {
		try {
			if ( !SettingLicense.isAgreed() ) {
				UtilPopup.toast( this, R.string.share_msg_1 );
				// The exception only jumps to the catch block, which finishes the activity after
				// the toast.
				throw new RuntimeException();
			}
			Uri uriStream = getIntent().getParcelableExtra( Intent.EXTRA_STREAM );
			ContentItem contentItem = getItem( this, uriStream );
			if ( contentItem == null ) {
				UtilPopup.toast( this, R.string.share_msg_1 );
				throw new RuntimeException();
			}
			// Uri.EMPTY is passed as the second argument. A null result is treated as an error. A
			// result that is the same Uri.EMPTY instance, compared by reference below, sends the
			// user to Menu to choose.
			Uri treeUri = StorageExternal.getTarget( contentItem.type(), Uri.EMPTY );
			if ( treeUri == null ) {
				UtilPopup.toast( this, R.string.share_msg_2 );
				throw new RuntimeException();
			}
			if ( treeUri != Uri.EMPTY ) {
				Transfer1.start( this, treeUri, uriStream, 0 );
			} else {
				Menu.start( this, uriStream, 0 );
			}
		} catch ( Exception e ) {
			finish();
		}
	}

	/**
	 * Any exception becomes null, so start reports it with the same toast as an unresolved item.
	 */
	private static ContentItem getItem( Context context, Uri uri ) {
		try {
			return ContentServer.getItem( context, uri );
		} catch ( Exception e ) {
			return null;
		}
	}

}
