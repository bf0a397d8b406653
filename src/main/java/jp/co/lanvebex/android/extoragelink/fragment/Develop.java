/*
 * Offers a test screen for two system document pickers and for the stored last-backup times of
 * media and contacts. It can clear or stamp either time with the current clock, and it can
 * broadcast to NoticeServer.Alarm by hand. Picker results come back in onActivityResult and are
 * shown as the raw Intent text. The times are re-read from SettingBackup on every start and after
 * each change.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.mount.MountExternal;
import jp.co.lanvebex.android.extoragelink.notice.NoticeServer;
import jp.co.lanvebex.android.extoragelink.setting.SettingBackup;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;

public class Develop extends Fragment implements Fragments.Other, View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to match a result to the picker that produced it.
	 */
	private static final class Request {
		static final int OPEN_DOC = 1;
		static final int OPEN_TREE = 2;
	}

	private TextView _view_open_result;
	private TextView _view_backup1_after;
	private TextView _view_backup2_after;

	public static Fragment newInstance() {
		return new Develop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return UtilStyle.getInflater(inflater, Fragments.getTheme(this)).inflate(R.layout.develop, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		_view_open_result = view.findViewById(R.id.open_result);
		_view_backup1_after = view.findViewById(R.id.backup1_after);
		_view_backup2_after = view.findViewById(R.id.backup2_after);

		View open_doc = view.findViewById(R.id.open_doc);
		View open_tree = view.findViewById(R.id.open_tree);
		View backup1_clear = view.findViewById(R.id.backup1_clear);
		View backup1_current = view.findViewById(R.id.backup1_current);
		View backup2_clear = view.findViewById(R.id.backup2_clear);
		View backup2_current = view.findViewById(R.id.backup2_current);
		View notice = view.findViewById(R.id.notice);

		view.setBackgroundColor(UtilStyle.getColor(getActivity(), null, R.attr.colorBack2, 0));

		open_doc.setOnClickListener(this);
		open_tree.setOnClickListener(this);
		backup1_clear.setOnClickListener(this);
		backup1_current.setOnClickListener(this);
		backup2_clear.setOnClickListener(this);
		backup2_current.setOnClickListener(this);
		notice.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		getActivity().setTitle(R.string.develop);

		setBackup1();
		setBackup2();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		// Both pickers display the returned Intent the same way. Cancelled or failed picks leave
		// the previous text in place.
		if(requestCode == Request.OPEN_DOC) {
			if (resultCode == Activity.RESULT_OK) {
				_view_open_result.setText(resultData.toString());
			}
		} else if(requestCode == Request.OPEN_TREE) {
			if (resultCode == Activity.RESULT_OK) {
				_view_open_result.setText(resultData.toString());
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.open_doc) {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			UtilFragment.start(this, intent, Request.OPEN_DOC);
		} else if (id == R.id.open_tree) {
			UtilFragment.start(this, MountExternal.createPickerIntent(getActivity()), Request.OPEN_TREE);
		} else if (id == R.id.backup1_clear) {
			// Storing 0 means "no backup time", which setBackup1 shows as empty text.
			SettingBackup.setMedia(0);
			setBackup1();
		} else if (id == R.id.backup1_current) {
			SettingBackup.setMedia(System.currentTimeMillis());
			setBackup1();
		} else if (id == R.id.backup2_clear) {
			SettingBackup.setContacts(0);
			setBackup2();
		} else if (id == R.id.backup2_current) {
			SettingBackup.setContacts(System.currentTimeMillis());
			setBackup2();
		} else if (id == R.id.notice) {
			// Sends an explicit broadcast to the alarm receiver, so the notice logic runs without
			// waiting for a scheduled alarm.
			Intent intent = new Intent(getActivity(), NoticeServer.Alarm.class);
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * Shows the stored media time, or clears the field when the value is 0 or negative. For
	 * example, a stored value of 0 leaves date null and the TextView empty.
	 */
	private void setBackup1() {
		CharSequence date = null;
		long time = SettingBackup.getMedia();
		if (time > 0) {
			// The kk pattern gives a 24-hour clock running 01 through 24, so midnight prints as 24
			// instead of 00.
			date = DateFormat.format("yyyy/MM/dd kk:mm:ss", time);
		}
		_view_backup1_after.setText(date);
	}

	private void setBackup2() {
		CharSequence date = null;
		long time = SettingBackup.getContacts();
		if (time > 0) {
			date = DateFormat.format("yyyy/MM/dd kk:mm:ss", time);
		}
		_view_backup2_after.setText(date);
	}

}
