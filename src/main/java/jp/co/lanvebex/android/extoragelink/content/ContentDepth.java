/*
 * Works on whole trees of content entries reached through ContentServer: counting an entry and
 * everything under it, checking that a copy target does not overlap its source, copying a tree and
 * deleting a tree. Each public method wraps a private recursive walk. The walk queries one
 * directory level with ContentServer.query, checks the optional CancellationSignal before each
 * child and closes the list in a finally block. Failures and cancellation surface as exceptions
 * inside the walk and are caught only by the public method, which then reports null or false. Copy
 * and delete report each created or removed entry to an optional Listener.
 */
package jp.co.lanvebex.android.extoragelink.content;

import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;
import android.text.TextUtils;

import jp.co.lanvebex.android.extoragelink.util.UtilLog;
import jp.co.lanvebex.android.extoragelink.util.UtilPath;

public class ContentDepth
{
	/**
	 * Returns 1 for a file, or 1 plus every descendant for a directory. For example, a folder
	 * holding two files and a subfolder with one file gives 1 + (2 + 1 + 1) = 5. Any exception,
	 * including cancellation, yields null.
	 */
	public static Integer getCount( Context context, ContentItem item, CancellationSignal signal )
	{
		Integer result = null;

		try
		{
			result = item.isDirectory() ? 1 + count( context, item.uri(), signal ) : 1;
		}
		catch( Exception e )
		{
		}

		return result;
	}

	/**
	 * Returns false when the destination path for childItem under parentUri collides with its
	 * source path in a way selected by the Check bits in flags, and true otherwise.
	 */
	public static boolean check( Context context, Uri parentUri, String parentName, ContentItem childItem, int flags )
	{
		// Entries whose ContentServer.isPrimary values differ are taken as never overlapping, so
		// no paths are compared.
		if( ContentServer.isPrimary( parentUri ) != ContentServer.isPrimary( childItem.uri() ) )
			return true;

		// With no explicit name the destination keeps the child's own name, matching what copy
		// does.
		parentName = TextUtils.isEmpty( parentName ) ? childItem.name() : parentName;

		String parentPath = UtilPath.getPath( ContentServer.getFile( context, parentUri ), parentName );
		String childPath = UtilPath.getPath( ContentServer.getFile( context, childItem.uri() ), null );

		if( ( flags & Check.SELF ) != 0 && UtilPath.equals( parentPath, childPath, true ) )
		{
			UtilLog.msg( "[Content] Danger: " + childPath + " --> " + parentPath );

			return false;
		}

		// ANCESTOR tests whether the child path starts with the destination path; DESCENDANT tests
		// the reverse, a destination inside the child.
		if( ( flags & Check.ANCESTOR ) != 0 && UtilPath.startsWith( childPath, parentPath, true ) )
		{
			UtilLog.msg( "[Content] Danger: " + childPath + " --> " + parentPath );

			return false;
		}

		if( ( flags & Check.DESCENDANT ) != 0 && UtilPath.startsWith( parentPath, childPath, true ) )
		{
			UtilLog.msg( "[Content] Danger: " + childPath + " --> " + parentPath );

			return false;
		}

		return true;
	}

	/**
	 * Creates the top entry first so the recursive walk has a destination uri to fill. On failure
	 * it returns null, and entries created before the failure stay in place.
	 */
	public static Uri copy( Context context, Uri parentUri, String parentName, ContentItem childItem, Listener listener, CancellationSignal signal )
	{
		Uri result;

		try
		{
			result = copy( context, parentUri, parentName, childItem, listener );

			if( childItem.isDirectory() )
				copy( context, result, childItem.uri(), listener, signal );
		}
		catch( Exception e )
		{
			result = null;
		}

		return result;
	}

	/**
	 * Deletes the contents of a directory before the directory itself. Returns false at the first
	 * failure, and earlier deletions are kept.
	 */
	public static boolean delete( Context context, ContentItem item, Listener listener, CancellationSignal signal )
	{
		boolean result = false;

		try
		{
			if( item.isDirectory() )
				delete( context, item.uri(), listener, signal );

			delete( context, item, listener );

			result = true;
		}
		catch( Exception e )
		{
		}

		return result;
	}


	/**
	 * Counts every entry below uri: one per child, plus each subdirectory's own count.
	 */
	private static int count( Context context, Uri uri, CancellationSignal signal )
	{
		int result = 0;

		ContentList list = null;

		try
		{
			list = ContentServer.query( context, uri, null, signal );

			for( int i = 0; i < list.count(); i++ )
			{
				if( signal != null )
					signal.throwIfCanceled();

				ContentItem item = list.get( i );

				result++;

				if( item.isDirectory() )
					result += count( context, item.uri(), signal );
			}
		}
		finally
		{
			if( list != null )
				list.close();
		}

		return result;
	}

	/**
	 * Throws when ContentServer.add returns null, so the public copy stops and returns null. The
	 * listener only hears about entries that were actually created.
	 */
	private static Uri copy( Context context, Uri parentUri, String parentName, ContentItem childItem, Listener listener )
	{
		parentName = TextUtils.isEmpty( parentName ) ? childItem.name() : parentName;

		Uri result;
		if( childItem.isDirectory() )
			result = ContentServer.add( context, parentUri, parentName );
		else
			result = ContentServer.add( context, parentUri, parentName, childItem.type(), childItem.uri(), childItem.bytes() );

		if( result == null )
			throw new RuntimeException();

		if( listener != null )
			listener.onContentAction( Action.COPY, result );

		return result;
	}

	private static void copy( Context context, Uri parentUri, Uri childUri, Listener listener, CancellationSignal signal )
	{
		ContentList list = null;

		try
		{
			list = ContentServer.query( context, childUri, null, signal );

			for( int i = 0; i < list.count(); i++ )
			{
				if( signal != null )
					signal.throwIfCanceled();

				ContentItem item = list.get( i );

				// A null name makes each child keep its own name in the new directory.
				Uri uri = copy( context, parentUri, null, item, listener );

				if( item.isDirectory() )
					copy( context, uri, item.uri(), listener, signal );
			}
		}
		finally
		{
			if( list != null )
				list.close();
		}
	}

	private static void delete( Context context, ContentItem item, Listener listener )
	{
		// Throwing here aborts the whole delete walk at the first entry that cannot be removed.
		if( !ContentServer.delete( context, item.uri() ) )
			throw new RuntimeException();

		if( listener != null )
			listener.onContentAction( Action.DELETE, item.uri() );
	}

	private static void delete( Context context, Uri uri, Listener listener, CancellationSignal signal )
	{
		ContentList list = null;

		try
		{
			list = ContentServer.query( context, uri, null, signal );

			for( int i = 0; i < list.count(); i++ )
			{
				if( signal != null )
					signal.throwIfCanceled();

				ContentItem item = list.get( i );

				if( item.isDirectory() )
					delete( context, item.uri(), listener, signal );

				delete( context, item, listener );
			}
		}
		finally
		{
			if( list != null )
				list.close();
		}
	}


	public enum Action
	{
		COPY,
		DELETE
	}


	public interface Listener
	{
		void onContentAction( Action action, Uri uri );
	}


	/**
	 * Bit flags for check, combined with |; ALL sets all three.
	 */
	public static class Check
	{
		public static final int SELF       = 0b001;
		public static final int ANCESTOR   = 0b010;
		public static final int DESCENDANT = 0b100;

		public static final int ALL        = SELF | ANCESTOR | DESCENDANT;
	}
}
