/*
 * Backup setup screen: it shows how much media and how many contacts would be backed up, checks
 * the result against free space, and starts the transfer. onViewCreated marks the figures as
 * loading and asks ActionBackup.calc for them. The answer comes back through onBackupCalcd, which
 * stores it and redraws through setData. The contacts choice comes back through onBackupContacts.
 * The footer button checks the battery, then either hands ActionBackup.transfer the parts that
 * have work to do or calls the one-argument ActionBackup.open. A task result of -1 replaces this
 * screen with BackupComp.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.Main;
import jp.co.lanvebex.android.extoragelink.action.ActionBackup;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;
import jp.co.lanvebex.android.extoragelink.dialog.backup.BackupCalc;
import jp.co.lanvebex.android.extoragelink.dialog.backup.BackupContacts;
import jp.co.lanvebex.android.extoragelink.dialog.backup.BackupTransfer;
import jp.co.lanvebex.android.extoragelink.select.content.SelectServer2;
import jp.co.lanvebex.android.extoragelink.setting.SettingBackup;
import jp.co.lanvebex.android.extoragelink.task.backup.DataCalc;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.view.ButtonBackup;
import jp.co.lanvebex.android.extoragelink.view.FooterBackup;
import jp.co.lanvebex.android.extoragelink.view.FooterButton;
import jp.co.lanvebex.android.extoragelink.view.PanelBackup;

/**
 * Backup entry screen, the mirror of Restore. Media newer than the last media backup start out
 * selected; the figures are calculated whenever the view is made, so they follow the choices made
 * in BackupMedia.
 */
public class Backup extends Fragment implements Fragments.Backup, BackupCalc.Listener, BackupContacts.Listener, DialogTask.Listener, FooterButton.Listener, View.OnClickListener {

    /**
     * Bound in onViewCreated. setData returns early while getView() is null, so it never touches
     * these before they are bound.
     */
    private ButtonBackup _view_media;
    private ButtonBackup _view_contacts;
    private PanelBackup _view_size;
    private PanelBackup _view_free;
    private FooterBackup _view_capacity;
    private FooterButton _view_footer;

    /**
     * Whether contacts are backed up too; on until the user turns it off.
     */
    private boolean _contacts = true;
    /**
     * Both stay null until the first calculation reports. setData passes null counts and sizes on
     * to the views, and isMedia treats null as no media.
     */
    private DataCalc.Media _data1;
    private DataCalc.Contacts _data2;

    public static Fragment newInstance() {
        return new Backup();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // This runs once per fragment instance, not each time the view is made. Returning from
        // BackupMedia therefore keeps the selection made there, and the next calculation counts
        // that selection.
        SelectServer2.clear(SettingBackup.getMedia());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return UtilStyle.getInflater(inflater, Fragments.getTheme(this)).inflate(R.layout.backup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        _view_media = view.findViewById(R.id.media);
        _view_contacts = view.findViewById(R.id.contacts);
        _view_size = view.findViewById(R.id.size);
        _view_free = view.findViewById(R.id.free);
        _view_capacity = view.findViewById(R.id.footer_backup);
        _view_footer = view.findViewById(R.id.footer);

        view.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack2, 0));

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        _view_media.setOnClickListener(this);
        _view_contacts.setOnClickListener(this);
        _view_footer.setText(R.string.backup_action);
        _view_footer.setListener(this);

        // Contacts are exported whole, so they are counted from time 0.
        setData(true);
        // Until onBackupCalcd arrives, the setData(true) call above keeps the footer inactive, so
        // no transfer can start on figures that are not there yet.
        ActionBackup.calc(this, new BackupCalc.Media(SelectServer2.getConnector()), new BackupCalc.Contacts(0L));
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(R.string.backup);
    }

    @Override
    public void onClick(View v) {
        // The media page gets the last calculated media figures and the tapped view. The contacts
        // dialog gets the current on/off flag as its starting choice.
        if (v.getId() == R.id.media) {
            ActionBackup.open(this, ActionBackup.Page.PICT, _data1, v);
        } else if (v.getId() == R.id.contacts) {
            ActionBackup.open(this, _contacts);
        }
    }

    @Override
    public void onFooterClick() {
        // The battery must be strictly above Main.battery_kakunin, as for restore.
        if (showLevel() > Main.battery_kakunin) {
            // A part with nothing to do is passed as null: media only when the calculation counted
            // at least one item, contacts only while turned on. setData keeps the footer inactive
            // when both would be null.
            ActionBackup.transfer(this, isMedia() ? new BackupTransfer.Media(SelectServer2.getConnector()) : null, _contacts ? new BackupTransfer.Contacts() : null);
        } else {
            // Example: level 30 with scale 100 gives 30. When that is not above
            // Main.battery_kakunin, the transfer is not started and only the one-argument open is
            // called.
            ActionBackup.open(this);
        }
    }

    @Override
    public void onBackupCalcd(DataCalc.Media media, DataCalc.Contacts contacts) {
        _data1 = media;
        _data2 = contacts;
        // Passing false ends the loading state that onViewCreated began, so the views show the new
        // figures and the footer can become active.
        setData(false);
    }

    @Override
    public void onBackupContacts(boolean flag) {
        // Redrawing here matters: with no media counted, turning contacts off also makes the
        // footer inactive.
        _contacts = flag;
        setData(false);
    }

    @Override
    public void onTaskEnd(DialogTask dialog, int result) {
        // Only a finished backup (-1) moves on to the completion screen.
        if (result == -1) {
            UtilFragment.open(getFragmentManager(), R.id.stack, BackupComp.newInstance(), false, null);
        }
    }

    /**
     * A count of 0 is handled like no data at all, so an empty media result leaves the media part
     * out of the transfer.
     */
    private boolean isMedia() {
        return _data1 != null && _data1.count > 0;
    }

    /**
     * The backup size turns to the error colour when it is over the free space of the external
     * storage; an unknown free space is no error.
     */
    private void setData(boolean loading) {
        if (getView() == null) {
            return;
        }
        // Example: select 5,000,000 with free 4,000,000 gives over true. Free null gives over
        // false, whatever select is.
        Long select = _data1 != null ? _data1.select : null;
        Long free = _data1 != null ? _data1.free : null;
        boolean over = select != null && free != null && select > free;

        _view_media.setData(_data1 != null ? _data1.count : null, loading);
        _view_contacts.setData(_data2 != null ? _data2.count : null, loading);
        // Called after setData so the off label replaces the contacts count that setData just
        // wrote.
        if (!_contacts) {
            _view_contacts.setText(getString(R.string.backup_contacts_off));
        }
        _view_size.setData(select, over, loading);
        _view_free.setData(free, false, loading);
        _view_capacity.setCapacity(select, free, over);
        // Active only once the figures are in and at least one part, media or contacts, has
        // something to back up.
        _view_footer.setActive(!loading && (isMedia() || _contacts));
    }

    /**
     * Battery level in percent, from the sticky ACTION_BATTERY_CHANGED intent.
     */
    private int showLevel() {
        // Registering with a null receiver only returns the current sticky battery intent; nothing
        // stays registered.
        Intent batteryStatus = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // The cast truncates. Example: level 199 with scale 200 gives 99.5, returned as 99.
        return (int) (((float) level / (float) scale) * 100.0f);
    }

}
