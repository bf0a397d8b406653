/*
 * Applies theme styles to contexts and inflaters, and reads single styled attribute values
 * (resource ids, colors, strings, drawables) from an AttributeSet. A style of 0 means no theme
 * overlay, so the input is returned as is. Each getter obtains a TypedArray, reads one index,
 * recycles the array and returns the value. The overloads that take a single attribute id wrap it
 * in a one-element array read at index 0.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

public class UtilStyle
{
	/**
	 * Wraps the context so attribute lookups use the given style on top of the context's own
	 * theme.
	 */
	public static Context getContext(final Context context, final int style)
	{
		return (style != 0) ? new ContextThemeWrapper(context, style) : context;
	}
	
	public static LayoutInflater getInflater(final LayoutInflater inflater, final int style)
	{
		// Views inflated by the clone resolve attributes through the themed context, while the
		// passed inflater stays as it was.
		return (style != 0) ? inflater.cloneInContext(getContext(inflater.getContext(), style)) : inflater;
	}
	
	public static int getResourceId(final Context context, final AttributeSet attrs, final int[] array, final int index, final int defValue)
	{
		// The value is copied into a local before recycle, because a recycled TypedArray must not
		// be read again.
		final TypedArray temp = context.obtainStyledAttributes(attrs, array);
		
		// defValue comes back when the attribute at index is not set in attrs or the theme.
		final int id = temp.getResourceId(index, defValue);
		
		temp.recycle();
		
		return id;
	}

	public static int getResourceId(final Context context, final AttributeSet attrs, final int array, final int defValue)
	{
		// The single attribute id becomes a one-element array, so its value sits at index 0.
		return getResourceId(context, attrs, new int[] { array }, 0, defValue);
	}
	
	public static int getColor(final Context context, final AttributeSet attrs, final int[] array, final int index, final int defValue)
	{
		final TypedArray temp = context.obtainStyledAttributes(attrs, array);
		
		final int color = temp.getColor(index, defValue);
		
		temp.recycle();
		
		return color;
	}

	public static int getColor(final Context context, final AttributeSet attrs, final int array, final int defValue)
	{
		return getColor(context, attrs, new int[] { array }, 0, defValue);
	}
	
	public static String getString(final Context context, final AttributeSet attrs, final int[] array, final int index)
	{
		final TypedArray temp = context.obtainStyledAttributes(attrs, array);
		
		// Unlike the resource-id and color getters, this takes no default and yields null when the
		// attribute is absent.
		final String text = temp.getString(index);
		
		temp.recycle();
		
		return text;
	}

	public static String getString(final Context context, final AttributeSet attrs, final int array)
	{
		return getString(context, attrs, new int[] { array }, 0);
	}

	public static Drawable getDrawable(final Context context, final AttributeSet attrs, final int[] array, final int index)
	{
		final TypedArray temp = context.obtainStyledAttributes(attrs, array);
		
		final Drawable drawable = temp.getDrawable(index);
		
		temp.recycle();
		
		return drawable;
	}

	public static Drawable getDrawable(final Context context, final AttributeSet attrs, final int array)
	{
		return getDrawable(context, attrs, new int[] { array }, 0);
	}
}
