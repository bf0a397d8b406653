/*
 * Adds up, for every given URI, the step count TaskTransfer.getCount gives under the chosen mode,
 * keeps the total for count() and reports SUCCESS.
 */
package jp.co.lanvebex.android.extoragelink.task.content;

import android.content.Context;
import android.net.Uri;

import java.util.Collection;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.task.Task;

public class TaskCount extends Task {

	private final Collection<Uri> _uris;

	/**
	 * Stays 0 until a run completes, because the total is stored only after every item has been
	 * counted.
	 */
	private int _count;

	private final TaskTransfer.Mode _mode;

	public TaskCount(TaskTransfer.Mode mode, Collection<Uri> uris) {

		_mode = mode;

		_uris = uris;
	}

	public int count() {

		return _count;
	}

	@Override
	protected void onExecute(Context context) {

		try {

			int count = 0;

			for(Uri uri : _uris) {

				ContentItem item = ContentServer.getItem(context, uri);

				count += TaskTransfer.getCount(context, _mode, item);
			}

			_count = count;

			result(Result.SUCCESS);
		}
		catch(Exception exception) {

			msg(exception.getMessage());
		}
	}
}
