/*
 * Moves the progress counter forward without touching any files, either by the step count of one
 * item under the given mode or by a fixed count, and then reports SUCCESS.
 */
package jp.co.lanvebex.android.extoragelink.task.content;

import android.content.Context;
import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.task.TaskList;

public class TaskTransfer5 extends TaskTransfer {

	private final int _count;

	private final Uri _uri;

	private final Mode _mode;

	public TaskTransfer5(Mode mode, Uri uri, TaskList.Progress progress) {

		super(progress);

		_mode = mode;

		_uri = uri;

		_count = 0;
	}

	public TaskTransfer5(Mode mode, int count, TaskList.Progress progress) {

		super(progress);

		_mode = mode;

		_uri = null;

		_count = count;
	}

	@Override
	protected void onExecute(Context context) {

		try {

			// A non-null _uri means the item constructor was used, and its count is computed from
			// the item at run time; otherwise the fixed _count is added.
			if(_uri != null) {

				ContentItem item = ContentServer.getItem(context, _uri);

				skip(context, _mode, item);
			}
			else {

				skip(_count);
			}

			result(Result.SUCCESS);
		}
		catch(Exception exception) {

			msg(exception.getMessage());
		}
	}
}
