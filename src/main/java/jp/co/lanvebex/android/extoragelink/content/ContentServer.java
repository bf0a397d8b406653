/*
 * Routes every content operation to the resolver for the kind of uri it receives. USB storage that
 * USBFileMgr.isMlfs recognises is checked first and goes to AOAResolver; after that come document,
 * media and plain file uris, each tested through ContentUri. Kinds a resolver cannot handle fall
 * through to null, false or an unchanged uri. Two pieces of shared static state live here: the
 * list of registered observers, which notify calls directly because USB uris are never registered
 * with the ContentResolver, and a cached list of uris under the external files root that recursive
 * image, video and audio queries reuse. createExtorageAllUriListCache fills that cache from
 * whichever source is connected.
 */
package jp.co.lanvebex.android.extoragelink.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.CancellationSignal;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.lanvebex.android.extoragelink.aoa.AOAFilter;
import jp.co.lanvebex.android.extoragelink.aoa.AOAResolver;
import jp.co.lanvebex.android.extoragelink.document.DocumentFilter;
import jp.co.lanvebex.android.extoragelink.document.DocumentResolver;
import jp.co.lanvebex.android.extoragelink.file.FileResolver;
import jp.co.lanvebex.android.extoragelink.media.MediaResolver;
import jp.co.lanvebex.android.extoragelink.media.MediaScan;
import jp.co.lanvebex.android.extoragelink.mount.MountExternal;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.other.OtherResolver;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;

public class ContentServer
{
	/**
	 * The observer is always recorded for notify, even for USB uris that return before registering
	 * with the ContentResolver.
	 */
	public static void register( Context context , Uri uri, ContentObserver observer )
	{
		mObserverList.add(observer);

		if( USBFileMgr.isMlfs( uri ))
		{
			return;
		}

		// Document uris are watched through the uri that DocumentResolver.getObserve2 returns;
		// when that is null, no resolver registration happens.
		if( ContentUri.isDocument( uri ) )
			uri = DocumentResolver.getObserve2( uri );

		if( uri != null )
		{
			try
			{
				// Registration failures are ignored; the observer still receives changes through
				// notify.
				context.getContentResolver().registerContentObserver( uri, true, observer );
			}
			catch( Exception err )
			{
			}
		}
	}

	/**
	 * Unregisters from the ContentResolver and drops the observer from the notify list.
	 */
	public static void unregister( Context context, ContentObserver observer )
	{
		context.getContentResolver().unregisterContentObserver( observer );
		mObserverList.remove(observer);
	}

	/**
	 * Returns null for uri kinds that no branch handles.
	 */
	public static ContentList query( Context context, Uri uri, ContentFilter filter, CancellationSignal signal )
	{
		ContentList result = null;
		if( USBFileMgr.isMlfs( uri ) )
		{
			// A media-type filter on the external files root is answered by a recursive query that
			// uses the shared uri cache; all other queries list a single level.
			if (
					uri.toString().equals(StorageExternal.getFiles().toString()) &&
							(filter.isEqualPattern(ContentType.Regex.IMAGE) ||
							filter.isEqualPattern(ContentType.Regex.VIDEO) ||
							filter.isEqualPattern(ContentType.Regex.AUDIO)))
			{
				result = AOAResolver.queryRecursive( context, uri, filter, signal, extorageAllUriListCache);
			}
			else
			{
				result = AOAResolver.query(context, uri, filter, signal);
			}
		}
		else if( ContentUri.isDocument( uri ) )
		{
			if (uri != null && StorageExternal.getFiles() != null && uri.toString().equals(StorageExternal.getFiles().toString()) &&
					(filter.isEqualPattern(ContentType.Regex.IMAGE) ||
							filter.isEqualPattern(ContentType.Regex.VIDEO) ||
							filter.isEqualPattern(ContentType.Regex.AUDIO))
			)
			{
				// A missing document root returns null rather than an empty list.
				if ( !DocumentResolver.exists(context, uri))
				{
					return null;
				}
				else
				{
					result = DocumentResolver.queryRecursive(context, uri, filter, signal, extorageAllUriListCache);
				}
			}
			else
			{
				result = DocumentResolver.query(context, uri, filter, signal);
			}
		}
		else if( ContentUri.isMedia( uri ) )
			result = MediaResolver.query( context, uri, filter, signal );
		else if( ContentUri.isFile( uri ) )
			result = FileResolver.query( uri, filter, signal );
		return result;
	}

	/**
	 * Uris of entries under the external files root, shared by recursive queries and rebuilt by
	 * createExtorageAllUriListCache.
	 */
	private static Collection<Uri> extorageAllUriListCache = new ArrayList<Uri>();
	/**
	 * Records whether the cache was filled from USB storage, so a switch between USB and document
	 * storage discards it.
	 */
	private static boolean mExtorageAllUriListCacheIsAOA = false;

	public static void clearExtorageAllUriListCache()
	{
		if (extorageAllUriListCache != null)
		{
			extorageAllUriListCache.clear();
		}
	}

	/**
	 * Rebuilds the cache only when it is empty or its source has changed. For example, a cache
	 * filled from document storage is cleared once USB becomes connected, then refilled from USB
	 * storage sorted by name.
	 */
	public static void createExtorageAllUriListCache( Context _context, CancellationSignal _cancel )
	{
		USBFileMgr usbMgr = USBFileMgr.getInst();
		boolean connectedAOA = usbMgr.isConnectedAOA();

		if (connectedAOA)
		{
			if (!mExtorageAllUriListCacheIsAOA) clearExtorageAllUriListCache();
			mExtorageAllUriListCacheIsAOA = true;
		}
		else
		{
			if (mExtorageAllUriListCacheIsAOA) clearExtorageAllUriListCache();
			mExtorageAllUriListCacheIsAOA = false;
		}

		if (extorageAllUriListCache == null || extorageAllUriListCache.isEmpty())
		{
			if (connectedAOA)
			{
				extorageAllUriListCache = AOAResolver.getUriList( _context, usbMgr.getMountPointRootUri(), new AOAFilter<>( null, null, ContentOrder.NameAsc.class ), _cancel);
				DbgMgr.output("createExtorageAllUriListCache <-- AOAResolver.getUriList");
			}
			else
			{
				extorageAllUriListCache = DocumentResolver.getUriList( _context, StorageExternal.getFiles(), new DocumentFilter<>( null, null, ContentOrder.NameAsc.class ), _cancel);
				DbgMgr.output("createExtorageAllUriListCache <-- DocumentResolver.getUriList");
			}
		}
	}

	/**
	 * Unlike the other lookups, unknown uri kinds go to OtherResolver instead of giving null.
	 */
	public static ContentItem getItem( Context context, Uri uri )
	{
		ContentItem result;
		if( USBFileMgr.isMlfs( uri ) )
			result = AOAResolver.getItem( uri );
		else if( ContentUri.isDocument( uri ) )
			result = DocumentResolver.getItem( context, uri );
		else if( ContentUri.isMedia( uri ) )
			result = MediaResolver.getItem( context, uri );
		else if( ContentUri.isFile( uri ) )
			result = FileResolver.getItem( uri );
		else
			result = OtherResolver.getItem(context, uri);
		return result;
	}

	/**
	 * Media and other uri kinds have no child lookup and give null.
	 */
	public static ContentItem getChild( Context context, Uri uri, String name )
	{
		DbgMgr.output("ContentServer.getChild  uri=" + uri + "  name" + name);

		ContentItem result = null;

		if( USBFileMgr.isMlfs( uri ) )
		{
			DbgMgr.output("ContentServer.getChild  isMlfs!  ->getChild");
			result = AOAResolver.getChild( uri, name );
		}
		else if( ContentUri.isDocument( uri ) )
			result = DocumentResolver.getChild( context, uri, name );
		else if( ContentUri.isFile( uri ) )
			result = FileResolver.getChild( uri, name );
		return result;
	}

	public static ContentItem getParent( Context context, Uri uri )
	{
		ContentItem result = null;
		if( USBFileMgr.isMlfs( uri ) )
			result = AOAResolver.getParent( uri );
		else if( ContentUri.isDocument( uri ) )
			result = DocumentResolver.getParent( context, uri );
		else if( ContentUri.isFile( uri ) )
			result = FileResolver.getParent( uri );
		return result;
	}

	/**
	 * Only media uris can report a count; null means the count is not known here.
	 */
	public static Integer getCount( Context context, Uri uri, ContentFilter filter )
	{
		Integer result = null;
		if( !USBFileMgr.isMlfs( uri ) )
		{
			if( ContentUri.isMedia( uri ) )
				result = MediaResolver.getCount( context, uri, filter );
		}
		return result;
	}

	/**
	 * Only media uris can report a total size; null means the size is not known here.
	 */
	public static Long getBytes( Context context, Uri uri, ContentFilter filter )
	{
		Long result = null;
		if( !USBFileMgr.isMlfs( uri ) )
		{
			if( ContentUri.isMedia( uri ) )
				result = MediaResolver.getBytes( context, uri, filter );
		}
		return result;
	}

	/**
	 * Only file uris are converted; any other uri comes back unchanged.
	 */
	public static Uri getUri( Context context, Uri uri )
	{
		Uri result = uri;
		if( !USBFileMgr.isMlfs( uri ) )
		{
			if( ContentUri.isFile( uri ) )
				result = FileResolver.getUri( context, uri );
		}
		return result;
	}

	public static File getFile( Context context, Uri uri )
	{
		File result;
		if( USBFileMgr.isMlfs( uri ) )
			result = AOAResolver.getDummyFile( uri );
		else if( ContentUri.isDocument( uri ) )
			result = DocumentResolver.getFile( uri );
		else if( ContentUri.isMedia( uri ) )
			result = MediaResolver.getFile( context, uri );
		else if( ContentUri.isFile( uri ) )
			result = FileResolver.getFile( uri );
		else
			result = null;
		return result;
	}

	/**
	 * Defaults to true, and only document uris can report false. So ContentDepth.check skips path
	 * comparison only when a non-primary document uri is involved.
	 */
	public static boolean isPrimary( Uri uri )
	{
		boolean result = true;
		if( USBFileMgr.isMlfs( uri ) )
		{
		}
		else if( ContentUri.isDocument( uri ) )
			result = DocumentResolver.isPrimary( uri );
		else if( ContentUri.isMedia( uri ) )
		{
		}
		else if( ContentUri.isFile( uri ) )
		{
		}
		return result;
	}

	/**
	 * Creates a directory named name under uri; media uris give null.
	 */
	public static Uri add( Context context, Uri uri, String name )
	{
		Uri result = null;

		if( USBFileMgr.isMlfs( uri ) )
			result = AOAResolver.add( uri, name );
		else if( ContentUri.isDocument( uri ) )
			result = DocumentResolver.add( context, uri, name );
		else if( ContentUri.isFile( uri ) )
			result = FileResolver.add( uri, name );

		return result;
	}

	/**
	 * Creates a file from the content at data. Only the document resolver receives the MIME type,
	 * and media uris give null.
	 */
	public static Uri add( Context context, Uri uri, String name, String type, Uri data, long bytes  )
	{
		Uri result = null;

		if( USBFileMgr.isMlfs( uri ) )
			result = AOAResolver.add( context, uri, name, data, bytes );
		else if( ContentUri.isDocument( uri ) )
			result = DocumentResolver.add( context, uri, name, type, data, bytes );
		else if( ContentUri.isFile( uri ) )
			result = FileResolver.add( context, uri, name, data, bytes );

		return result;
	}

	public static Uri rename( Context context, Uri uri, String name )
	{
		Uri result = null;

		if( USBFileMgr.isMlfs( uri ) )
			result = AOAResolver.rename( uri, name );
		else if( ContentUri.isDocument( uri ) )
			result = DocumentResolver.rename( context, uri, name );
		else if( ContentUri.isFile( uri ) )
			result = FileResolver.rename( uri, name );

		return result;
	}

	/**
	 * Delete is the only write here that also supports media uris.
	 */
	public static boolean delete( Context context, Uri uri )
	{
		if( USBFileMgr.isMlfs( uri ) )
			return AOAResolver.delete( uri );
		if( ContentUri.isDocument( uri ) )
			return DocumentResolver.delete( context, uri );
		if( ContentUri.isMedia( uri ) )
			return MediaResolver.delete( context, uri );
		if( ContentUri.isFile( uri ) )
			return FileResolver.delete( uri, true );

		return false;
	}

	/**
	 * Adds the entry's file to, or removes it from, the media scan. Non-primary document uris and
	 * media uris have no file and are skipped.
	 */
	public static void scan( Context context, Uri uri, boolean scan )
	{
		File file = null;

		if( USBFileMgr.isMlfs( uri ) )
		{
			file = AOAResolver.getDummyFile( uri );
		}
		else if( ContentUri.isDocument( uri ) )
		{
			if( DocumentResolver.isPrimary( uri ) )
				file = DocumentResolver.getFile( uri );
		}
		else if( ContentUri.isFile( uri ) )
			file = FileResolver.getFile( uri );

		if( file != null )
		{
			if( scan )
				MediaScan.add( context, file );
			else
				MediaScan.delete( context, file );
		}
	}

	private static List<ContentObserver> mObserverList = new ArrayList<ContentObserver>();

	/**
	 * Wakes every recorded observer, then notifies the ContentResolver for the external mount uri
	 * and for the media and file roots.
	 */
	public static void notify( Context context )
	{
		DbgMgr.output("ContentServer.notify--------------------");

		ContentResolver resolver = context.getContentResolver();

		Uri mount = MountExternal.getUri();
		DbgMgr.output("ContentServer.notify---MountExternal.getUri -> " + mount);

		for (ContentObserver elm : mObserverList) {
			// A failing observer must not stop the loop from reaching the rest.
			try
			{
				elm.dispatchChange(true);
			}
			catch (Exception e)
			{
			}
		}

		// A USB mount uri is not notified through the ContentResolver; its observers were already
		// reached in the loop above.
		if( !USBFileMgr.isMlfs( mount ) )
		{
			if( mount != null )
				resolver.notifyChange( mount, null );
		}

		try
		{
			resolver.notifyChange(MediaResolver.URI, null);
			resolver.notifyChange(FileResolver.URI, null);

		}
		catch( Exception err )
		{
		}
	}
}
