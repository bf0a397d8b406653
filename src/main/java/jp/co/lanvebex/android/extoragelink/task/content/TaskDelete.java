/*
 * Deletes every given item with its contents and reports progress per step. It first counts the
 * steps for all items to set the progress maximum. It then deletes each item in order, with itself
 * as listener, so each callback advances the counter. Finally it forces progress to max of max and
 * reports DELETE_SUCCESS. A change notification is sent in the finally block whether or not
 * deletion fails.
 */
package jp.co.lanvebex.android.extoragelink.task.content;

import android.content.Context;
import android.net.Uri;

import java.util.Collection;

import jp.co.lanvebex.android.extoragelink.content.ContentDepth;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.task.Task;

public class TaskDelete extends Task implements ContentDepth.Listener {

	private final Collection<Uri> _uris;

	private int _max;

	private int _current;

	public TaskDelete(Collection<Uri> uris) {

		_uris = uris;
	}

	@Override
	protected void onExecute(Context context) {

		try {

			_max = getCount(context, _uris);

			delete(context, _uris, this);

			progress(_max, _max);

			result(Result.DELETE_SUCCESS);
		}
		catch(Exception exception) {

			msg(exception.getMessage());
		}
		finally {

			ContentServer.notify(context);
		}

		sleep(500);
	}

	@Override
	public void onContentAction(ContentDepth.Action action, Uri uri) {

		// Pre-increments, so the first step reports 1 of _max.
		progress(++_current, _max);
	}

	private static int getCount(Context context, Collection<Uri> uris) {

		int count = 0;

		for(Uri uri : uris) {

			ContentItem item = ContentServer.getItem(context, uri);

			Integer depth = ContentDepth.getCount(context, item, null);

			// A null count adds nothing to the total.
			if(depth != null) {

				count += depth;
			}
		}

		return count;
	}

	private static void delete(Context context, Collection<Uri> uris, ContentDepth.Listener listener) {

		for(Uri uri : uris) {

			ContentItem item = ContentServer.getItem(context, uri);

			// A failure stops the loop, so later items are neither deleted nor scanned.
			if(!ContentDepth.delete(context, item, listener, null)) {

				throw new RuntimeException();
			}

			ContentServer.scan(context, uri, false);
		}
	}

	public static class Result {

		public static final int FAILED = 0;

		public static final int SUCCESS = -1;

		public static final int DELETE_SUCCESS = 1;
	}
}
