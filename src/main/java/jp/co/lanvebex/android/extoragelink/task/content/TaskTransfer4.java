/*
 * Transfers one item into _target under a name chosen by the caller and reports transfer's result
 * code.
 */
package jp.co.lanvebex.android.extoragelink.task.content;

import android.content.Context;
import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.task.TaskList;

public class TaskTransfer4 extends TaskTransfer {

	private final String _name;

	private final Uri _target;

	private final Mode _mode;

	private final Uri _uri;

	public TaskTransfer4(Uri target, String name, Mode mode, Uri uri, TaskList.Progress progress) {

		super(progress);

		_target = target;

		_name = name;

		_mode = mode;

		_uri = uri;
	}

	@Override
	protected void onExecute(Context context) {

		try {

			ContentItem copy = ContentServer.getItem(context, _uri);

			// A null or empty _name falls back to the source's own name inside transfer.
			int transfer = transfer(context, _mode, _target, _name, copy);

			// A taken name is reported as EDIT_NAME, the same as an over-long path, instead of
			// EXISTS_NAME.
			if(transfer == Result.EXISTS_NAME) {

				transfer = Result.EDIT_NAME;
			}

			result(transfer);
		}
		catch(Exception exception) {

			msg(exception.getMessage());
		}
	}
}
