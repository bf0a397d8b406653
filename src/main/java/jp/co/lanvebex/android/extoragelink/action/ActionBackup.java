/*
 * Starts the backup screens from a fragment: the size-calculation, transfer, contacts and
 * battery-check steps open as dialogs, and the media picker is pushed as a fragment into the
 * R.id.stack container. Every method returns true once the dialog or fragment is handed off.
 */
package jp.co.lanvebex.android.extoragelink.action;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.backup.BackBatterycheck;
import jp.co.lanvebex.android.extoragelink.dialog.backup.BackupCalc;
import jp.co.lanvebex.android.extoragelink.dialog.backup.BackupContacts;
import jp.co.lanvebex.android.extoragelink.dialog.backup.BackupTransfer;
import jp.co.lanvebex.android.extoragelink.fragment.BackupMedia;
import jp.co.lanvebex.android.extoragelink.task.backup.DataCalc;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;

public class ActionBackup {

	/**
	 * Page indexes for the media picker: PICT is 0, MOVIE is 1, and COUNT gives the number of
	 * pages, 2.
	 */
	public static class Page {
		public static final int PICT = 0;
		public static final int MOVIE = 1;
		public static final int COUNT = 2;
	}

	public static boolean calc(Fragment fragment, BackupCalc.Media media, BackupCalc.Contacts contacts) {
		boolean result;
		BackupCalc backup_calc = BackupCalc.newInstance(media, contacts);
		UtilDialog.show(fragment, backup_calc);
		result = true;
		return result;
	}

	public static boolean transfer(Fragment fragment, BackupTransfer.Media media, BackupTransfer.Contacts contacts) {
		boolean result;
		BackupTransfer backup_transfer = BackupTransfer.newInstance(media, contacts);
		UtilDialog.show(fragment, backup_transfer);
		result = true;
		return result;
	}

	public static boolean open(Fragment fragment, int page, DataCalc.Media media, View from) {
		boolean result;
		FragmentManager stack = fragment.getFragmentManager();
		{
			Long media__select;
			Long media__full;
			Long media__free;
			// With no calculated media, all three sizes go to BackupMedia as null rather than
			// zero.
			if(media != null) {
				media__select = media.select;
				media__full = media.full;
				media__free = media.free;
			}
			else {
				media__free = media__full = media__select = null;
			}

			Fragment next = BackupMedia.newInstance(page, media__select, media__full, media__free);
			// Opens the picker in the R.id.stack container of the caller's fragment manager.
			UtilFragment.open(stack, R.id.stack, next, false, from);
		}
		result = true;
		return result;
	}

	public static boolean open(Fragment fragment, boolean contacts_ex) {
		boolean result;
		// contacts_ex is handed to the contacts dialog unchanged; this overload differs from the
		// next one only by that argument.
		BackupContacts backup_contacts = BackupContacts.newInstance(contacts_ex);
		UtilDialog.show(fragment, backup_contacts);
		result = true;
		return result;
	}

	public static boolean open(Fragment fragment) {
		boolean result;
		BackBatterycheck fragment_batterycheck = BackBatterycheck.newInstance();
		UtilDialog.show(fragment, fragment_batterycheck);
		result = true;
		return result;
	}

}
