/*
 * Runs a plain transfer of one item into _target under its own name and reports whatever code
 * TaskTransfer.transfer returns, for example EXISTS_NAME when the name is taken.
 */
package jp.co.lanvebex.android.extoragelink.task.content;

import android.content.Context;
import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.task.TaskList;

public class TaskTransfer1 extends TaskTransfer {

	private final Uri _target;

	private final Mode _mode;

	private final Uri _uri;

	public TaskTransfer1(Uri target, Mode mode, Uri uri, TaskList.Progress progress) {

		super(progress);

		_target = target;

		_mode = mode;

		_uri = uri;
	}

	@Override
	protected void onExecute(Context context) {
		DbgMgr.output("TaskTransfer1.onExecute");
		try {
			DbgMgr.output("_uri = " + _uri);
			DbgMgr.output("_target = " + _target);
			DbgMgr.output("_mode = " + _mode);
			// An exception from the lookup or the transfer skips result and passes only its
			// message to msg.
			ContentItem copy = ContentServer.getItem(context, _uri);

			// Passing null as the name makes transfer fall back to the source item's name.
			result(transfer(context, _mode, _target, null, copy));
		}
		catch(Exception exception) {

			msg(exception.getMessage());
		}
	}
}
