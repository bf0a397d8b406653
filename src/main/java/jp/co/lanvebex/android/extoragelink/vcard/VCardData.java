/*
 * Holds the value types used for vCard handling: a set of entry positions, serializable file info
 * (version, type, charset, entry count), and serializable per-entry items with a name, photo URI
 * and number.
 */
package jp.co.lanvebex.android.extoragelink.vcard;

import android.net.Uri;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

public class VCardData
{
	/**
	 * 位置
	 */
	public static class Position extends HashSet<Integer>
	{
		public Position()
		{
		}
		
		public Position(final Collection<? extends Integer> collection)
		{
			super(collection);
		}
		
		/**
		 * Replaces the contents with 0 to count-1; set(3) gives {0, 1, 2}, and a count of zero or
		 * less leaves the set empty.
		 */
		public void set(final int count)
		{
			clear();
			
			for(int i = 0; i < count; i++)
			{
				add(i);
			}
		}
	}
	
	/**
	 * 情報
	 */
	public static class Info implements Serializable
	{
		public final int version;
		public final int type;
		public final String charset;
		public final int count;
		
		Info(final int version, final int type, final String charset, final int count)
		{
			this.version = version;
			this.type = type;
			this.charset = charset;
			this.count = count;
		}
	}

	/**
	 * 項目
	 */
	public static class Item implements Serializable
	{
		public final String name;
		
		public final Uri photo;
		
		/**
		 * number is the only mutable field and is not set by the constructor.
		 */
		public int number;
		
		Item(final String name, final Uri photo)
		{
			this.name = name;
			this.photo = photo;
		}
	}
}
