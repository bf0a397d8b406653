/*
 * Rebuilds the cached list of all URIs by clearing it and creating it again, then reports SUCCESS;
 * failures go to msg.
 */
package jp.co.lanvebex.android.extoragelink.task.content;

import android.content.Context;

import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.task.Task;

public class TaskUriList extends Task {

	@Override
	protected void onExecute(Context context) {

		try {
			ContentServer.clearExtorageAllUriListCache();
			ContentServer.createExtorageAllUriListCache(context, null );
			result(Result.SUCCESS);
		}
		catch(Exception exception) {

			msg(exception.getMessage());
		}
		// The pause runs after either outcome.
		sleep(500);
	}

	public static class Result extends Task.Result {
	}
}
