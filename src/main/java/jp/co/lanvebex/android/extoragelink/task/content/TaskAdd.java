/*
 * Creates a folder or empty file named _name under _target, refusing a name already taken, then
 * scans the new item, sends a change notification and reports SUCCESS; failures go to msg.
 */
package jp.co.lanvebex.android.extoragelink.task.content;

import android.content.Context;
import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.task.Task;

public class TaskAdd extends Task {

	private final String _name;

	private final Uri _target;

	private final boolean _dir;

	public TaskAdd(Uri target, String name, boolean dir) {

		_target = target;

		_name = name;

		_dir = dir;
	}

	@Override
	protected void onExecute(Context context) {

		try {

			// EXISTS_NAME is recorded before the throw, because the catch block only passes on the
			// message and SUCCESS is never reached.
			if(ContentServer.getChild(context, _target, _name) != null) {

				result(Result.EXISTS_NAME);

				throw new RuntimeException();
			}

			Uri uri = _dir
				? ContentServer.add(context, _target, _name)
				: ContentServer.add(context, _target, _name, null, null, 0L);

			if(uri == null) {

				throw new RuntimeException();
			}

			ContentServer.scan(context, uri, true);

			ContentServer.notify(context);

			result(Result.SUCCESS);
		}
		catch(Exception exception) {

			msg(exception.getMessage());
		}

		// The pause runs after both success and failure.
		sleep(500);
	}

	public static class Result extends Task.Result {

		public static final int EXISTS_NAME = 1;
	}
}
