/*
 * Base for tasks that copy or move one item into a target folder while tracking progress. transfer
 * checks path length and name, validates the destination, then copies and, for MOVE, deletes the
 * source. replace instead deletes any existing item of that name first. Every copy or delete step
 * calls onContentAction, and skip advances the same counter without touching files.
 */
package jp.co.lanvebex.android.extoragelink.task.content;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import jp.co.lanvebex.android.extoragelink.content.ContentDepth;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.content.ContentUri;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.task.Task;
import jp.co.lanvebex.android.extoragelink.task.TaskList;
import jp.co.lanvebex.android.extoragelink.util.UtilLog;
import jp.co.lanvebex.android.extoragelink.util.UtilPath;

public abstract class TaskTransfer extends Task implements ContentDepth.Listener {

	/**
	 * Seeded from the TaskList.Progress given to the constructor; without one, both values stay 0
	 * and no progress is posted.
	 */
	private final int _max;

	private final boolean _progress;

	private int _current;

	private String _name;

	TaskTransfer(TaskList.Progress progress) {

		_progress = progress != null;

		_max = progress != null ? progress.max : 0;

		_current = progress != null ? progress.current : 0;
	}

	@Override
	public void onContentAction(ContentDepth.Action action, Uri uri) {
		
		if(_progress) {

			progress(++_current, _max);
		}
	}

	public int progress() {

		return _current;
	}

	public String name() {

		return _name;
	}

	/**
	 * Returns SUCCESS when all steps succeed, FAILED when a check or copy fails, EDIT_NAME for an
	 * over-long path and EXISTS_NAME for a taken name.
	 */
	int transfer(Context context, Mode mode, Uri target, String name, ContentItem copy) {

		DbgMgr.output("transfer--- " + target + "name=" + name);

		// An empty or null name falls back to the source item's own name.
		_name = TextUtils.isEmpty(name) ? copy.name() : name;

		boolean document = isDocument(mode, target);

		// Document targets add Document.SUFFIX extra characters to the measured length.
		if(isOver(context, target, _name, document ? Document.SUFFIX : 0)) {

			return Result.EDIT_NAME;
		}

		// Document targets skip the name-taken check.
		if(!document && isExist(context, target, _name)) {

			return Result.EXISTS_NAME;
		}

		if(!ContentDepth.check(context, target, _name, copy, ContentDepth.Check.DESCENDANT)) {

			return Result.FAILED;
		}

		if(!transfer(context, target, _name, copy, mode == Mode.MOVE, this)) {

			return Result.FAILED;
		}

		return Result.SUCCESS;
	}

	int replace(Context context, Mode mode, Uri target, String name, ContentItem copy) {

		_name = TextUtils.isEmpty(name) ? copy.name() : name;

		// The source must map to a file before anything at the target is removed.
		if(ContentServer.getFile(context, copy.uri()) == null) {

			return Result.FAILED;
		}

		if(!ContentDepth.check(context, target, _name, copy, ContentDepth.Check.ALL)) {

			return Result.FAILED;
		}

		// The existing item is deleted without a listener, so its removal does not advance
		// progress.
		if(!delete(context, target, _name)) {

			return Result.FAILED;
		}

		if(!transfer(context, target, _name, copy, mode == Mode.MOVE, this)) {

			return Result.FAILED;
		}

		return Result.SUCCESS;
	}

	void skip(Context context, Mode mode, ContentItem copy) {

		_name = copy.name();

		if(_progress) {

			// Adds the steps this item would have taken, as computed by getCount, so the counter
			// moves as if the transfer had run.
			progress(_current += getCount(context, mode, copy), _max);
		}
	}

	void skip(int count) {

		if(_progress) {

			progress(_current += count, _max);
		}
	}

	static int getCount(Context context, Mode mode, ContentItem copy) {

		Integer count = ContentDepth.getCount(context, copy, null);

		int fixed = count != null ? count : 0;
		
		// MOVE doubles the count because both the copy pass and the delete pass in transfer report
		// to the listener; for example, 5 steps under COPY become 10 under MOVE.
		return mode == Mode.MOVE ? fixed * 2 : fixed;
	}

	private static boolean isDocument(Mode mode, Uri target) {

		// Targets accepted by USBFileMgr.isMlfs count as documents regardless of ContentUri.
		if(USBFileMgr.isMlfs(target)) {
			return true;
		}

		return ContentUri.isDocument(target);
	}

	private static boolean isOver(Context context, Uri target, String name, int suffix) {

		File directory = ContentServer.getFile(context, target);

		String path = new File(directory, name).getPath();

		// For example, a path measuring 250 becomes 257 for a document target and is rejected only
		// if that exceeds UtilPath.MAXLEN.
		int length = UtilPath.getLength(path) + suffix;

		UtilLog.msg("[Task] length: " + length + " --> " + path);

		if(length > UtilPath.MAXLEN) {

			return true;
		}

		return false;
	}

	private static boolean isExist(Context context, Uri target, String name) {

		return ContentServer.getChild(context, target, name) != null;
	}

	private static boolean transfer(Context context, Uri target, String name, ContentItem copy, boolean move, ContentDepth.Listener listener) {

		Uri uri = ContentDepth.copy(context, target, name, copy, listener, null);

		// A null URI from the copy ends here, so the source is not deleted.
		if(uri == null) {

			return false;
		}

		ContentServer.scan(context, uri, true);

		if(move) {

			// If deleting the source fails, the copy already made stays at the target and false is
			// returned.
			if(!ContentDepth.delete(context, copy, listener, null)) {

				return false;
			}

			ContentServer.scan(context, copy.uri(), false);
		}

		return true;
	}

	private static boolean delete(Context context, Uri target, String name) {

		ContentItem target_delete = ContentServer.getChild(context, target, name);

		// A missing item counts as success, so replace works whether or not the name is taken.
		if(target_delete != null) {

			if(!ContentDepth.delete(context, target_delete, null, null)) {

				return false;
			}

			ContentServer.scan(context, target_delete.uri(), false);
		}

		return true;
	}

	public enum Mode {

		COPY,

		MOVE,

		BACKUP,

		RESTORE,

		SHARE
	}

	private static class Document {

		static final int SUFFIX = 7;
	}

	public static class Result extends Task.Result {

		public static final int EDIT_NAME = 2;

		public static final int EXISTS_NAME = 1;
	}
}
