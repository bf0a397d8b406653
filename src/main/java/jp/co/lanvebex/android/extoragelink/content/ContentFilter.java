/*
 * Base for query filters in which every hook is permissive by default: null for where, order and
 * comparator, and true for the type, time and pattern tests. A subclass overrides only what it
 * narrows. The static helpers give subclasses shared null handling for type patterns, time ranges
 * and comparator classes.
 */
package jp.co.lanvebex.android.extoragelink.content;

import java.io.Serializable;
import java.util.Comparator;
import java.util.regex.Pattern;

import jp.co.lanvebex.android.extoragelink.util.UtilError;

public abstract class ContentFilter implements Serializable
{
	public String where()
	{
		return null;
	}

	public String order()
	{
		return null;
	}

	public boolean isEqualPattern(String pattern)
	{
		return true;
	}

	public Comparator<ContentItem> comparator()
	{
		return null;
	}

	@SuppressWarnings("unused")
	public boolean isType( String type )
	{
		return true;
	}

	@SuppressWarnings("unused")
	public boolean isTime( long time )
	{
		return true;
	}


	/**
	 * Instantiates the comparator through its no-argument constructor. A null class gives null,
	 * and a failed construction is logged and gives null.
	 */
	public static <T extends Comparator<ContentItem>> T comparator( Class<T> type )
	{
		T comparator = null;

		try
		{
			if( type != null )
				comparator = type.newInstance();
		}
		catch( Exception e )
		{
			UtilError.log( e );
		}

		return comparator;
	}

	public static boolean isType( String type, Pattern pattern )
	{
		// A null pattern accepts anything; with a pattern present, a null type is rejected.
		return pattern != null ? type != null ? pattern.matcher( type ).matches() : false : true;
	}

	/**
	 * Compares against the source text of p, so the string must match it exactly, e.g.
	 * ContentType.Regex.IMAGE against a Pattern compiled from it.
	 */
	public static boolean isEqualPattern(String pattern, Pattern p)
	{
		if (p == null)
		{
			return false;
		}
		String comp = p.toString();
		return comp.equals(pattern);
	}

	/**
	 * Both bounds are inclusive and a null bound means unbounded. For example, time 10 with after
	 * 10 and before 20 passes, while time 21 fails.
	 */
	public static boolean isTime( long time, Long after, Long before )
	{
		boolean result = true;

		if( result && after != null && time < after )
			result = false;

		if( result && before != null && before < time )
			result = false;

		return result;
	}
}
