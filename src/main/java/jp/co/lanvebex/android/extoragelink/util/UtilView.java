/*
 * Helpers for walking view trees, fetching ViewPager pages, animated visibility changes, delayed
 * opening, and the soft keyboard. show2 calls show1 only when a view moves between visible and
 * hidden. show1 plays the animation, and when hiding it keeps the view visible for the start of
 * the animation.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.viewpager.widget.ViewPager;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.Effect;

public class UtilView
{
	/**
	 * Walks up the parent chain until the runtime class equals targetClass exactly, so subclasses
	 * do not match; reaching the top of the tree yields null.
	 */
	public static <T extends View> T getAncestor(final Class<T> targetClass, final ViewParent root)
	{
		T view = null;

		if(root != null)
		{
			/**
			 * 完全一致
			 */
			if(root.getClass() == targetClass)
			{
				view = targetClass.cast(root);
			}

			/**
			 * 再帰
			 */
			else
			{
				view = getAncestor(targetClass, root.getParent());
			}
		}
		
		return view;
	}

	public static <T> T getPage(final Class<T> targetClass, final ViewPager container, final int position, final Integer item)
	{
		// With a non-null item, null comes back unless position equals item; with a null item the
		// adapter is always asked for the page at position.
		return (item != null && position != item) ? null : UtilClass.cast(container.getAdapter().instantiateItem(container, position), targetClass);
	}

	public static void show1(final View view, final int visibility, final int resId)
	{
		final Animation anim = AnimationUtils.loadAnimation(view.getContext(), resId);
		
		if(visibility == View.VISIBLE)
		{
			view.setVisibility(visibility);
			view.startAnimation(anim);
		}
		else
		{
			// The view is made visible first so the animation can be seen, and the requested
			// visibility is posted to the next animation frame.
			view.setVisibility(View.VISIBLE);
			view.startAnimation(anim);
			
			view.postOnAnimation(new Runnable()
			{
				@Override
				public void run()
				{
					view.setVisibility(visibility);
				}
			});
		}
	}

	public static void show2(final View view, final int visibility, final int resId)
	{
		// Only a change between visible and not visible animates; going from INVISIBLE to GONE
		// does nothing, since both count as hidden.
		if(view.getVisibility() == View.VISIBLE)
		{
			
			if(visibility != View.VISIBLE)
			{
				show1(view, visibility, resId);
			}
		}
		else
		{
			if(visibility == View.VISIBLE)
			{
				show1(view, visibility, resId);
			}
		}
	}

	/**
	 * focus is made visible last, so it ends up visible even when it is also listed in views.
	 */
	public static void toggle(final View focus, final View... views)
	{
		for(final View view : views)
		{
			view.setVisibility(View.GONE);
		}
		
		focus.setVisibility(View.VISIBLE);
	}

	public static void open(final View view, final boolean delay, final Runnable callback)
	{
		// With delay, the callback runs through Effect.busy with the view_open_delay integer
		// resource; otherwise it runs at once on the calling thread.
		if(delay)
		{
			Effect.busy(view, R.integer.view_open_delay, new Runnable()
			{
				@Override
				public void run()
				{
					callback.run();
				}
			});
		}
		else
		{
			callback.run();
		}
	}
	
	public static void removeFromParent(final View view)
	{
		// Removal happens only when the cast yields a non-null ViewGroup.
		final ViewGroup parent = UtilClass.cast(view.getParent(), ViewGroup.class);
		
		if(parent != null)
		{
			parent.removeView(view);
		}
	}
	
	public static void showSoftInput(final View view, final boolean visible)
	{
		final InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(visible)
		{
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
		else
		{
			// Hiding goes by the view's window token rather than the view itself.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
