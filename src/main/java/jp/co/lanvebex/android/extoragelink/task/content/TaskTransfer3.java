/*
 * Transfers one item into _target under a numbered variant of its name, built from the
 * rename_suffix string resource and UtilFile.getName, trying k = 1, 2 and so on until transfer
 * stops returning EXISTS_NAME.
 */
package jp.co.lanvebex.android.extoragelink.task.content;

import android.content.Context;
import android.net.Uri;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.task.TaskList;
import jp.co.lanvebex.android.extoragelink.util.UtilFile;

public class TaskTransfer3 extends TaskTransfer {

	private static final int MAX = 100;

	private final Uri _target;

	private final Mode _mode;

	private final Uri _uri;

	public TaskTransfer3(Uri target, Mode mode, Uri uri, TaskList.Progress progress) {

		super(progress);

		_target = target;

		_mode = mode;

		_uri = uri;
	}

	@Override
	protected void onExecute(Context context) {

		try {

			ContentItem copy = ContentServer.getItem(context, _uri);

			int k = 0;

			// Try numbered names until one is free, giving up after MAX attempts
			while(k < MAX) {

				// k is incremented before use, so the first name tried uses 1 and the last uses
				// MAX, which is 100.
				String suffix = context.getString(R.string.rename_suffix, ++k);

				String name = UtilFile.getName(copy.name(), suffix, copy.isDirectory());

				int transfer = transfer(context, _mode, _target, name, copy);

				// Only a taken name retries; EDIT_NAME, FAILED and SUCCESS all end the loop and
				// are reported as they are.
				if(transfer == Result.EXISTS_NAME) {

					continue;
				}

				result(transfer);

				return;
			}

			// Reached only when all 100 names were taken.
			result(Result.EDIT_NAME);
		}
		catch(Exception exception) {

			msg(exception.getMessage());
		}
	}
}
