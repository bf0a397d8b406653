/*
 * Routes the back key to fragments. A static map gives each activity its own listener list.
 * Fragments add themselves to their host activity's list, and dispatch asks the listeners in
 * registration order until one returns true. create must run before register, because register and
 * unregister do nothing for an activity that has no list. destroy drops the list so the map stops
 * holding the activity.
 */
package jp.co.lanvebex.android.extoragelink;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Back {

	///////////////////////////////////////////////////////////////////////////

	public interface Listener {

		boolean onBackPressed();

	}

	///////////////////////////////////////////////////////////////////////////

	private static final HashMap< Context, List< Listener > > _map = new HashMap<>();

	static void create( FragmentActivity view ) {
		if ( !_map.containsKey( view ) ) {
			_map.put( view, new ArrayList<>() );
		}
	}

	static void destroy( FragmentActivity view ) {
		_map.remove( view );
	}

	static boolean dispatch( FragmentActivity view ) {
		List< Listener > listeners = _map.get( view );
		if ( listeners != null ) {
			for ( Listener listener : listeners ) {
				if ( listener.onBackPressed() ) {
					return true;
				}
			}
		}
		return false;
	}

	public static void register( Fragment view, Listener listener ) {
		List< Listener > listeners = _map.get( view.getActivity() );
		if ( listeners != null ) {
			// Registering the same listener twice is ignored, so it is asked only once per press.
			if ( !listeners.contains( listener ) ) {
				listeners.add( listener );
			}
		}
	}

	public static void unregister( Fragment view, Listener listener ) {
		List< Listener > listeners = _map.get( view.getActivity() );
		if ( listeners != null ) {
			listeners.remove( listener );
		}
	}

}
