/*
 * Shows the app's attribution page in a WebView inside the theme that Fragments.getTheme picks for
 * this fragment, and sets the activity title each time the fragment starts. Both the page and the
 * surrounding view are painted with the theme's colorBack1.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;

/**
 * Third-party notices, a page the app ships, shown like the licence screen. Other selects
 * Other_Theme; back closes it.
 */
public class Attribution extends Fragment implements Fragments.Other {

	public static Fragment newInstance() {
		return new Attribution();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return UtilStyle.getInflater(inflater, Fragments.getTheme(this)).inflate(R.layout.attribution, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		WebView webView = view.findViewById(R.id.webview1);
		// The WebView gets its own background colour as well, so its area matches the themed view
		// instead of showing the web view's default.
		webView.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack1, 0));
		// The page address comes from the attribution_url string resource.
		webView.loadUrl(view.getContext().getResources().getString(R.string.attribution_url));

		view.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack1, 0));
	}

	@Override
	public void onStart() {
		super.onStart();

		// The title is set in onStart rather than when the view is made, so it is set again
		// whenever the fragment is started after another screen held the title.
		getActivity().setTitle(R.string.attribution);
	}
}
