/*
 * Sort orders for content entries, plus a factory for the collection that receives query results.
 * Every comparator first puts directories before files and then compares one key: name, time or
 * size. The Desc variants reverse only that key, so directories stay first in both directions.
 * Ties never compare as 0, which lets a TreeSet built here keep entries whose keys are equal
 * instead of dropping them as duplicates.
 */
package jp.co.lanvebex.android.extoragelink.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

public class ContentOrder
{
	/**
	 * A null comparator gives an ArrayList that keeps insertion order; otherwise entries are
	 * sorted as they are added.
	 */
	public static Collection<ContentItem> build( Comparator<ContentItem> comparator )
	{
		return comparator != null ? new TreeSet<>( comparator ) : new ArrayList<>();
	}


	public static class NameAsc implements Comparator<ContentItem>
	{
		@Override
		public int compare( ContentItem c1, ContentItem c2 )
		{

			int group = group( c1, c2 );

			if( group != 0 )
				return group;


			int name = name( c1, c2 );

			if( name != 0 )
				return name;

			// Equal or null names fall through to here, so both entries are kept.
			return -1;
		}
	}

	public static class NameDesc implements Comparator<ContentItem>
	{
		@Override
		public int compare( ContentItem c1, ContentItem c2 )
		{

			int group = group( c1, c2 );

			if( group != 0 )
				return group;


			int name = name( c1, c2 );

			if( name != 0 )
				return -1 * name;

			return -1;
		}
	}

	public static class TimeAsc implements Comparator<ContentItem>
	{
		@Override
		public int compare( ContentItem c1, ContentItem c2 )
		{

			int group = group( c1, c2 );

			if( group != 0 )
				return group;


			int time = time( c1, c2 );

			if( time != 0 )
				return time;

			return -1;
		}
	}

	public static class TimeDesc implements Comparator<ContentItem>
	{
		@Override
		public int compare( ContentItem c1, ContentItem c2 )
		{

			int group = group( c1, c2 );

			if( group != 0 )
				return group;


			int time = time( c1, c2 );

			if( time != 0 )
				return -1 * time;

			return -1;
		}
	}

	public static class BytesAsc implements Comparator<ContentItem>
	{
		@Override
		public int compare( ContentItem c1, ContentItem c2 )
		{

			int group = group( c1, c2 );

			if( group != 0 )
				return group;


			int bytes = bytes( c1, c2 );

			if( bytes != 0 )
				return bytes;

			return -1;
		}
	}

	public static class BytesDesc implements Comparator<ContentItem>
	{
		@Override
		public int compare( ContentItem c1, ContentItem c2 )
		{

			int group = group( c1, c2 );

			if( group != 0 )
				return group;


			int bytes = bytes( c1, c2 );

			if( bytes != 0 )
				return -1 * bytes;

			return -1;
		}
	}


	/**
	 * Returns -1 when only c1 is a directory and 1 when only c2 is. For example, a folder versus a
	 * photo gives -1, so the folder sorts first.
	 */
	private static int group( ContentItem c1, ContentItem c2 )
	{
		boolean dir1 = c1.isDirectory();
		boolean dir2 = c2.isDirectory();

		if( dir1 && !dir2 ) return -1;
		if( !dir1 && dir2 ) return  1;

		return 0;
	}

	private static int name( ContentItem c1, ContentItem c2 )
	{
		String name1 = c1.name();
		String name2 = c2.name();

		// If either name is null, the names count as equal.
		if( name1 != null && name2 != null )
			return name1.compareTo( name2 );

		return 0;
	}

	private static int time( ContentItem c1, ContentItem c2 )
	{
		// Equal times give 1, never 0; e.g. 5 versus 5 returns 1.
		return c1.time() < c2.time() ? -1 : 1;
	}

	private static int bytes( ContentItem c1, ContentItem c2 )
	{
		return c1.bytes() < c2.bytes() ? -1 : 1;
	}
}
