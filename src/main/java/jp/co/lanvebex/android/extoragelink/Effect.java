/*
 * Global gate for delayed actions. busy sets a shared flag, posts the callback on the view after
 * the delay, and clears the flag just before the callback runs. A call made while the flag is set
 * returns false and its callback is dropped. The int overload reads the delay in milliseconds from
 * an integer resource.
 */
package jp.co.lanvebex.android.extoragelink;

import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public class Effect {

	///////////////////////////////////////////////////////////////////////////

	private static final AtomicBoolean _busy = new AtomicBoolean();

	static boolean isBusy() {
		return _busy.get();
	}

	public static boolean busy( View view, long millis, final Runnable callback ) {
		if ( _busy.get() ) {
			return false;
		}
		_busy.set( true );
		view.postDelayed( new Runnable() {
			@Override
			public void run() {
				_busy.set( false );
				callback.run();
			}
		}, millis );
		return true;
	}

	public static boolean busy( View view, int idRes, Runnable callback ) {
		long millis = view.getResources().getInteger( idRes );
		return busy( view, millis, callback );
	}

}
