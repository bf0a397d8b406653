/*
 * Start screen for restoring: the media and contacts views lead to their restore flows only when a
 * storage source is available and the battery level is above Main.battery_kakunin. onClick picks
 * one of two paths. In USB accessory mode, USBFileMgr.initMgr asks for device permission and the
 * routing runs in its callback. Otherwise a mounted folder is checked and the routing runs at
 * once. Choosing contacts shows a RestoreContacts1 dialog, which calls back into onRestoreContacts
 * to push the RestoreContacts fragment onto R.id.stack. The illustration is shown only in portrait
 * and is re-evaluated on each configuration change.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.Main;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.dialog.restore.RestoreBatterycheck;
import jp.co.lanvebex.android.extoragelink.dialog.restore.RestoreContacts1;
import jp.co.lanvebex.android.extoragelink.mount.MountFolder;
import jp.co.lanvebex.android.extoragelink.mountusb.Funcs;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;
import jp.co.lanvebex.android.extoragelink.util.UtilDisplay;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.vcard.VCardCounter;

public class Restore extends Fragment implements Fragments.Restore, RestoreContacts1.Listener, View.OnClickListener {

    /**
     * Illustration toggled by setLayout; it is assigned in onViewCreated, so setLayout must not
     * run before then.
     */
    private View _view_illust;

    /**
     * Time of the last accepted tap in the USB path, in System.currentTimeMillis units;
     * Funcs.checkTapTime compares against it to drop rapid repeat taps, and the permission
     * callback refreshes it so the wait is also measured from the permission answer.
     */
    private long  _taptime = 0;

    public static Fragment newInstance() {
        return new Restore();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Reset on both create and destroy, so each visit to this screen starts from, and leaves
        // behind, a cleared counter.
        VCardCounter.clear();
    }

    @Override
    public void onDestroy() {
        VCardCounter.clear();

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return UtilStyle.getInflater(inflater, Fragments.getTheme(this)).inflate(R.layout.restore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        _view_illust = view.findViewById(R.id.illust);
        View view_media = view.findViewById(R.id.media);
        View view_contacts = view.findViewById(R.id.contacts);

        view.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack2, 0));

        view_media.setOnClickListener(this);
        view_contacts.setOnClickListener(this);

        // Applied here as well as on configuration change, so the first layout already matches the
        // current orientation.
        setLayout();
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(R.string.restore);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setLayout();
    }

    @Override
    public void onRestoreContacts(ContentItem item) {
        // Callback from the RestoreContacts1 dialog shown in onClick; the chosen item's URI
        // becomes the argument of the new RestoreContacts fragment.
        UtilFragment.open(getFragmentManager(), R.id.stack, jp.co.lanvebex.android.extoragelink.fragment.RestoreContacts.newInstance(item.uri()), false, getView());
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Battery is read once per tap, before any permission prompt, and the USB callback
        // captures that value, so the gate uses the level at tap time. Example: scale 100 and
        // level 30 give 30, which passes only if 30 is strictly greater than Main.battery_kakunin.
        int battery = showLevel(this);

        // USB accessory mode takes the permission route below; otherwise the mounted folder is
        // checked directly.
        boolean isUsbMode=USBFileMgr.getInst().isEnable();
        if(isUsbMode){
            if (USBFileMgr.getInst().isConnectedAOA()) {
                //二重起動防止
                if (UtilDialog.isShow(this)) {
                    return;
                }
                //TAPチェック
                if (!Funcs.checkTapTime(_taptime))return ;
                // Recorded only after the dialog and tap-time guards pass, so taps they reject
                // don't move the window forward.
                _taptime = System.currentTimeMillis();
                //ダイアログ表示禁止チェック
                if (USBFileMgr.getInst().isExecute_initMgr()) {
                    return;
                }
                //USB権限確認後の処理
                USBFileMgr.getInst().initMgr(new USBFileMgr.OnDevPermit() {
                    @Override
                    public void onPermission(boolean bPermission, int kind) {
                        //TAP時間更新
                        _taptime = System.currentTimeMillis();
                        // A refused permission does nothing; with permission, the same battery
                        // gate and routing as the mounted-folder branch apply.
                        if (bPermission) {
                            if (battery > Main.battery_kakunin) {
                                if (id == R.id.media) {
                                    UtilFragment.open(getFragmentManager(), R.id.stack, RestoreMedia.newInstance(), false, v);
                                } else if (id == R.id.contacts) {
                                    UtilDialog.show(Restore.this, RestoreContacts1.newInstance(StorageExternal.getContacts()));
                                }
                            } else {
                                UtilDialog.show(Restore.this, RestoreBatterycheck.newInstance());
                            }
                        }
                    }
                });
            }else{
                // A missing accessory connection is reported with the same mount_check message as
                // an unmounted folder.
                Toast.makeText(getActivity(), R.string.mount_check, Toast.LENGTH_SHORT).show();
                return ;
            }

        }else {
            boolean isMount = MountFolder.isMount();
            if (isMount) {
                // Strict comparison: a level equal to the threshold shows the battery warning
                // instead.
                if (battery > Main.battery_kakunin) {
                        if (id == R.id.media) {
                            UtilFragment.open(getFragmentManager(), R.id.stack, RestoreMedia.newInstance(), false, v);
                        } else if (id == R.id.contacts) {
                            UtilDialog.show(this, RestoreContacts1.newInstance(StorageExternal.getContacts()));
                        }
                } else {
                    UtilDialog.show(this, RestoreBatterycheck.newInstance());
                }
            } else {
                Toast.makeText(getActivity(), R.string.mount_check, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setLayout() {
        int ori = UtilDisplay.getOrientation();

        // GONE rather than INVISIBLE, so in landscape the illustration takes no layout space.
        _view_illust.setVisibility(ori == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
    }

    /*************************************************************************
     *
     *  バッテリー残量測定
     *
     *************************************************************************/
    public int showLevel(Fragment fragment) {

        //戻り値セット
        int result = 0;

        //インテントフィルタ作成
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing; the call just returns the sticky
        // ACTION_BATTERY_CHANGED intent with the latest battery state.
        Intent batteryStatus = fragment.getContext().registerReceiver(null, intentFilter);

        //バッテリー最大値読み込み
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        //バッテリー残り値読み込み
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        //バッテリー残り値％計算
        result = (int) (((float) level / (float) scale) * 100.0f);

        // Level over scale as a truncated percentage: level 150 with scale 200 gives 75, and a
        // ratio of 0.456 becomes 45.
        return result;
    }


}
