/*
 * Shows the license text from a URL resource in a WebView, with agree and disagree controls.
 * Agreeing records the agreement in SettingLicense and replaces the stack with the Top screen.
 * Disagreeing opens DialogLicense, whose close callback ends the activity. Links tapped inside the
 * page are not followed in the WebView: they open in an external viewer when a network is
 * connected, or an explanatory dialog appears otherwise.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.DialogLicense;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.lanvebex.android.extoragelink.util.UtilActivity;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.util.UtilView;
import jp.co.lanvebex.android.extoragelink.view.ButtonCard;

public class License extends Fragment implements Fragments.Other, Fragments.NoBack, View.OnClickListener, DialogLicense.Listener {

	public static Fragment newInstance() {
		return new License();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return UtilStyle.getInflater(inflater, Fragments.getTheme(this)).inflate(R.layout.license, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		WebView webView = view.findViewById(R.id.webview1);
		ButtonCard button = view.findViewById(R.id.agree_and_start);
		button.setText(R.string.agree_and_start);
		button.setOnClickListener(this);
		view.findViewById(R.id.disagree).setOnClickListener(this);

		webView.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack1, 0));
		webView.setWebViewClient(new CustomWebViewClient());
		webView.loadUrl(view.getContext().getResources().getString(R.string.license_url));

		view.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack1, 0));
	}

	@Override
	public void onStart() {
		super.onStart();

		getActivity().setTitle(R.string.app_name);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// A view with id R.id.button also counts as agreeing, though onViewCreated only wires
		// agree_and_start and disagree.
		if (id == R.id.agree_and_start || id == R.id.button) {
			UtilView.open(view, true, new Runnable() {
				@Override
				public void run() {
					// The agreement is saved before the Top screen replaces this one.
					SettingLicense.setAgreed(true);
					UtilFragment.set(getActivity(), R.id.stack, Top.newInstance(), true);
				}
			});
		} else if (id == R.id.disagree) {
			UtilDialog.show(this, DialogLicense.newInstance());
		}
	}

	/**
	 * Called by DialogLicense when the user keeps refusing, so the app cannot be used without
	 * agreeing.
	 */
	@Override
	public void onLicenseClose() {
		getActivity().finish();
	}

	public class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			final AlertDialog.Builder builder;

			if(netWorkCheck(getContext())) {
				UtilActivity.start(getContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				builder = new AlertDialog.Builder(getContext());
				builder.setMessage(R.string.cannot_access_internet)
						.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
				builder.show();
			}

			return true;
		}
		/**
		 * Counts as online only when an active network exists and reports connected. With no
		 * active network the result is false.
		 */
		private boolean netWorkCheck(Context context){
			boolean ret = false;
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cm.getActiveNetworkInfo();

			if (nInfo != null){
				ret = nInfo.isConnected();
			}

			return ret;
		}
	}
}
