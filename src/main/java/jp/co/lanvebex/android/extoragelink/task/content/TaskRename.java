/*
 * Renames one item to _name within its own parent and fails with EXISTS_NAME when a sibling
 * already has that name. The rename result is checked, then both the old and the new location are
 * scanned before a change notification and SUCCESS.
 */
package jp.co.lanvebex.android.extoragelink.task.content;

import android.content.Context;
import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.content.ContentUri;
import jp.co.lanvebex.android.extoragelink.task.Task;

public class TaskRename extends Task {

	private final String _name;

	private final Uri _uri;

	public TaskRename(Uri uri, String name) {

		_uri = uri;

		_name = name;
	}

	public String name() {

		return _name;
	}

	@Override
	protected void onExecute(Context context) {

		try {

			// A media URI is replaced by a file URI for its backing file, so the parent lookup and
			// the rename act on that file.
			Uri from = getFrom(context, _uri);

			ContentItem parent = ContentServer.getParent(context, from);

			if(parent == null) {

				throw new RuntimeException();
			}

			if(ContentServer.getChild(context, parent.uri(), _name) != null) {

				// Recorded before the throw, because the catch block only passes on the message.
				result(Result.EXISTS_NAME);

				throw new RuntimeException();
			}

			Uri uri = ContentServer.rename(context, from, _name);

			if(uri == null) {

				throw new RuntimeException();
			}

			ContentServer.scan(context, from, false);

			ContentServer.scan(context, uri, true);

			ContentServer.notify(context);

			result(Result.SUCCESS);
		}
		catch(Exception exception) {

			msg(exception.getMessage());
		}

		sleep(500);
	}

	private static Uri getFrom(Context context, Uri uri) {

		return ContentUri.isMedia(uri)
			? Uri.fromFile(ContentServer.getFile(context, uri))
			: uri;
	}

	public static class Result extends Task.Result {

		public static final int EXISTS_NAME = 1;
	}
}
