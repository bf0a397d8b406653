/*
 * Imports contacts from the vCard file at _uri into the given account. _select tells the import
 * which entry to take. The task reports SUCCESS or passes an error message to msg, and in both
 * cases it waits 500 ms before returning.
 */
package jp.co.lanvebex.android.extoragelink.task.restore;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.task.Task;
import jp.co.lanvebex.android.extoragelink.vcard.VCardData;
import jp.co.lanvebex.android.extoragelink.vcard.VCardReader;

//
// インポート処理タスク
//

public class ContactsTransfer extends Task {

	private final Uri					_uri;
	private final VCardData.Position	_select;
	private final Account				_account;

	public ContactsTransfer(Uri uri, VCardData.Position select, Account account) {
		_uri = uri;
		_select = select;
		_account = account;
	}



	@Override
	protected void onExecute(Context context) {

		try {
			// A false return is turned into an exception so that failure reaches msg and skips
			// result(Result.SUCCESS).
			if (!VCardReader.import_(context, _uri, null, _select, _account))
				throw new RuntimeException();

			result(Result.SUCCESS);
		} catch (Exception e) {
			// When the import returns false, the exception thrown has no message, so msg receives
			// null.
			msg(e.getMessage());
		}

		// ちょっと待つ
		sleep(500);
	}

}
