/*
 * Shows the closing screen of a backup with the Backup theme and a single close button. Clicking
 * close hands UtilFragment.close to UtilView.open as a Runnable, so the screen leaves the fragment
 * stack through that helper rather than directly.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

/**
 * Fragments.NoBack is only a marker. Fragments.hasFeature lets other code test for it, and the
 * Backup marker makes getTheme return the Backup theme.
 */
public class BackupComp extends Fragment implements Fragments.Backup, Fragments.NoBack, View.OnClickListener {

	public static Fragment newInstance() {
		return new BackupComp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return UtilStyle.getInflater(inflater, Fragments.getTheme(this)).inflate(R.layout.backup_comp, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		View close = view.findViewById(R.id.close);

		view.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack2, 0));

		close.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		getActivity().setTitle(R.string.backup_comp);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.close) {
			UtilView.open(view, true, new Runnable() {
				@Override
				public void run() {
					UtilFragment.close(getFragmentManager(), true);
				}
			});
		}
	}
}
