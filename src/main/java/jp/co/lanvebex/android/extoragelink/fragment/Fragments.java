/*
 * Maps a fragment to a style resource through empty marker interfaces. Each fragment implements
 * one Theme sub-interface, and optionally Feature sub-interfaces such as Navi or NoBack that
 * callers test with hasFeature. Theme and Feature are private, so outside code can only use the
 * named sub-interfaces.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;

public class Fragments {

	// テーマエクスポート
	// ================================================================================

	private interface Theme {
	}

	interface Top extends Theme {
	}

	interface Backup extends Theme {
	}

	interface Restore extends Theme {
	}

	interface List extends Theme {
	}

	interface Other extends Theme {
	}

	public static boolean hasTheme(Fragment f) {
		return f instanceof Theme;
	}

	/**
	 * Checks run in a fixed order, so a fragment with two theme markers gets the first match. A
	 * fragment with none falls back to Main_Theme.
	 */
	public static int getTheme(Fragment f) {
		if (f instanceof Top) {
			return R.style.Top_Theme;
		} else if (f instanceof Backup) {
			return R.style.Backup_Theme;
		} else if (f instanceof Restore) {
			return R.style.Restore_Theme;
		} else if (f instanceof List) {
			return R.style.List_Theme;
		} else if (f instanceof Other) {
			return R.style.Other_Theme;
		} else {
			return R.style.Main_Theme;
		}
	}

	// 機能エクスポート
	// ================================================================================

	private interface Feature {
	}

	public interface Navi extends Feature {
	}

	public interface NoBack extends Feature {
	}

	/**
	 * The bound restricts clazz to Feature types, so Theme markers cannot be passed here.
	 */
	public static <T extends Feature> boolean hasFeature(Fragment f, Class<T> clazz) {
		return clazz.isInstance(f);
	}

}
