/*
 * Copies or moves one item into _target under its own name after deleting any existing item of
 * that name. It reports the code from TaskTransfer.replace, which is SUCCESS or FAILED.
 */
package jp.co.lanvebex.android.extoragelink.task.content;

import android.content.Context;
import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.task.TaskList;

public class TaskTransfer2 extends TaskTransfer {

	private final Uri _target;

	private final Mode _mode;

	private final Uri _uri;

	public TaskTransfer2(Uri target, Mode mode, Uri uri, TaskList.Progress progress) {

		super(progress);

		_target = target;

		_mode = mode;

		_uri = uri;
	}

	@Override
	protected void onExecute(Context context) {

		try {

			ContentItem copy = ContentServer.getItem(context, _uri);

			// The null name means the source's own name is used.
			result(replace(context, _mode, _target, null, copy));
		}
		catch(Exception exception) {

			msg(exception.getMessage());
		}
	}
}
