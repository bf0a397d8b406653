/*
 * Lists the contacts from a vCard source URI, lets the user pick entries and hands the picked ones
 * to ActionRestore.transfer together with a chosen account. The URI arrives in the arguments, and
 * a LoaderVCard fills the Adapter, which sorts items by name but keeps each item's original load
 * index so selections can be mapped back. The footer runs its steps in order: the contact
 * permission check (re-entered from onRequestPermissionsResult), then DialogAccount, then
 * onAccountSelected with the mapped positions. A RESULT_OK in onTaskEnd opens RestoreComp. The
 * temp directory named by TEMP is given to the loader and cleared when the fragment is destroyed.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.action.ActionRestore;
import jp.co.lanvebex.android.extoragelink.dialog.DialogAccount;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;
import jp.co.lanvebex.android.extoragelink.file.FileTemp;
import jp.co.lanvebex.android.extoragelink.loader.LoaderVCard;
import jp.co.lanvebex.android.extoragelink.permission.PermissionSave;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilPermission;
import jp.co.lanvebex.android.extoragelink.util.UtilPopup;
import jp.co.lanvebex.android.extoragelink.util.UtilRecycler;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.vcard.VCardData;
import jp.co.lanvebex.android.extoragelink.view.FooterButton;
import jp.co.lanvebex.android.extoragelink.view.ItemContacts2;

public class RestoreContacts extends Fragment implements Fragments.Restore, LoaderManager.LoaderCallbacks<List<VCardData.Item>>, FooterButton.Listener, DialogAccount.Listener, DialogTask.Listener {

    private static class Argument {
        static final String URI = "uri";
    }

    /**
     * Holds the loaded list in name order and a selection of positions in that sorted order;
     * sortSelect translates those positions back to load indices.
     */
    private static class Adapter extends RecyclerView.Adapter<ItemContacts2> implements ItemContacts2.Listener {

        private final LayoutInflater _inflater;
        /**
         * Positions refer to the sorted _list; onItemClick toggles them and each set call clears
         * them.
         */
        private final VCardData.Position _select;

        /**
         * Null until the first load; getItemCount reports 0 meanwhile.
         */
        private List<VCardData.Item> _list;

        Adapter(View parent) {
            _inflater = LayoutInflater.from(parent.getContext());
            _select = new VCardData.Position();
        }

        @Override
        public ItemContacts2 onCreateViewHolder(ViewGroup parent, int type) {
            return new ItemContacts2(_inflater, parent);
        }

        @Override
        public void onBindViewHolder(ItemContacts2 holder, int pos) {
            VCardData.Item item = _list.get(pos);

            // Null entries are left unbound, so the recycled holder keeps whatever it last showed.
            if (item != null) {
                holder.setData(item.name, item.photo);
                holder.setListener(this);
                holder.check(_select.contains(pos));
            }
        }

        @Override
        public int getItemCount() {
            return _list != null ? _list.size() : 0;
        }

        @Override
        public void onItemClick(int index) {
            if (_select.contains(index)) {
                _select.remove(index);
            } else {
                _select.add(index);
            }

            // Only the toggled row is rebound, which refreshes its check state from _select.
            notifyItemChanged(index);
        }

        VCardData.Position getSelect() {
            // Hands out a new Position built from _select rather than the field itself.
            return new VCardData.Position(_select);
        }

        void set(List<VCardData.Item> list, boolean is_select) {
            // The list is kept by reference and sorted in place below, so the loader's list object
            // is reordered too.
            _list = list;

            if (list != null) {
                // Each item's number is stamped with its load index before sorting; e.g. loaded
                // [Sato, Abe, Ito] get 0, 1, 2 and sort to Abe(1), Ito(2), Sato(0).
                for (int loop=0; loop<_list.size(); loop++) {
                    _list.get(loop).number = loop;
                }
                //ソートを行う
                Collections.sort(_list, new VCardDataItemComparator());
            }

            // Cleared on every set, since old positions no longer match the new order.
            _select.clear();

            if (list != null && is_select) {
                // With is_select, the selection is seeded through _select.set with the item count;
                // a null list leaves it empty.
                _select.set(list.size());
            }

            notifyDataSetChanged();
        }

        /**
         * Translates sorted positions to load indices: in the example above, a selection of {0, 2}
         * becomes {1, 0}. Positions outside the list find no match and are dropped, and each
         * selected position costs a scan of the whole list.
         */
        VCardData.Position sortSelect(VCardData.Position position) {
            VCardData.Position sortPosition = new VCardData.Position();
            for (Integer pos : position) {
                for (int loop=0; loop<_list.size(); loop++){
                    if (pos == loop) {
                        sortPosition.add(_list.get(loop).number);
                    }
                }
            }
            return sortPosition;
        }

        class VCardDataItemComparator implements Comparator<VCardData.Item> {
            public int compare(VCardData.Item item1, VCardData.Item item2) {
                // Null items compare equal to anything. Names use String.compareTo, which orders
                // by UTF-16 code units, so the sort is case-sensitive and uppercase comes before
                // lowercase.
                if (item1 != null && item2 != null) {
                    return item1.name.compareTo(item2.name); //名前順にソートを行う
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to resume the footer action.
     */
    private static final int REQ_RESTORE = 1;
    /**
     * Name of the temp directory given to the loader and cleared in onDestroy.
     */
    private static final String TEMP = "restore-vcard";

    private RecyclerView _view_list;
    private View _view_empty;
    private View _view_progress;
    private FooterButton _view_footer;

    private File _temp;
    private Uri _uri;

    public static Fragment newInstance(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable(Argument.URI, uri);

        Fragment fragment = new RestoreContacts();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        _uri = getArguments().getParcelable(Argument.URI);
        // Resolved once per fragment instance, before any view or loader exists, because
        // onCreateLoader needs both _uri and _temp.
        _temp = FileTemp.getDir(getActivity(), TEMP);
    }

    @Override
    public void onDestroy() {
        // Runs when the fragment itself goes away, not when only its view is destroyed, so the
        // temp data survives view recreation.
        FileTemp.clear(getActivity(), TEMP);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return UtilStyle.getInflater(inflater, Fragments.getTheme(this)).inflate(R.layout.restore_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        _view_list = view.findViewById(R.id.list);
        _view_empty = view.findViewById(R.id.empty);
        _view_progress = view.findViewById(R.id.progress);
        _view_footer = view.findViewById(R.id.footer);

        view.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack1, 0));

        _view_list.setAdapter(new Adapter(view));
        _view_list.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // Change animations are turned off for this list, which receives notifyItemChanged on
        // every selection toggle.
        UtilRecycler.setChangeAnimations(_view_list, false);

        _view_empty.setVisibility(View.GONE);
        _view_progress.setVisibility(View.GONE);

        _view_footer.setListener(this);
        _view_footer.setText(R.string.restore_contacts_action);
        // The footer stays inactive until onLoadFinished, so no restore can start while loading.
        _view_footer.setActive(false);

        // Loader 0 is destroyed in onDestroyView, so each new view starts a fresh load instead of
        // reusing earlier results.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        getLoaderManager().destroyLoader(0);

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(R.string.restore_contacts);
    }

    @Override
    public Loader<List<VCardData.Item>> onCreateLoader(int id, Bundle args) {
        _view_empty.setVisibility(View.GONE);
        _view_progress.setVisibility(View.VISIBLE);
        // Progress is shown and the footer locked for the duration of the load.
        _view_footer.setActive(false);

        return new LoaderVCard(getActivity(), _uri, _temp);
    }

    @Override
    public void onLoadFinished(Loader<List<VCardData.Item>> loader, List<VCardData.Item> data) {
        ((Adapter)_view_list.getAdapter()).set(data, true);

        // data may be null; the count then falls back to 0 and the empty view shows. The footer
        // becomes active whatever the count.
        int num = data != null ? data.size() : 0;

        _view_empty.setVisibility(num > 0 ? View.GONE : View.VISIBLE);
        _view_progress.setVisibility(View.GONE);
        _view_footer.setActive(true);
    }

    /**
     * On reset the adapter drops its list and clears its selection.
     */
    @Override
    public void onLoaderReset(Loader<List<VCardData.Item>> loader) {
        ((Adapter)_view_list.getAdapter()).set(null, false);
    }

    @Override
    public void onFooterClick() {
        //SDカード連絡先レジューム処理
        if (PermissionSave.requestContact(this, REQ_RESTORE)) {
            // When requestContact returns true the action stops here; it resumes through
            // onRequestPermissionsResult with REQ_RESTORE.
            return;
        }
        if (((Adapter)_view_list.getAdapter()).getSelect().size() > 0) {
            // The account choice comes back later in onAccountSelected.
            UtilDialog.show(this, DialogAccount.newInstance(1, 0));
        } else {
            UtilPopup.toast(this, R.string.restore_contacts_msg);
        }
    }

    @Override
    public void onAccountSelected(Account account) {

        //ソートする
        VCardData.Position position = ((Adapter) _view_list.getAdapter()).getSelect();
        // The selection is read fresh after the dialog closes and mapped from sorted positions
        // back to load indices, so transfer receives the entries' original indices rather than
        // their positions on screen.
        VCardData.Position sortPosition =((Adapter) _view_list.getAdapter()).sortSelect(position);

        if (sortPosition.size() > 0) {
            ActionRestore.transfer(this, _uri, sortPosition, account);
        } else {
            UtilPopup.toast(this, R.string.restore_contacts_msg);
        }
    }

    @Override
    public void onTaskEnd(DialogTask dialog, int result) {
        if (result == Activity.RESULT_OK) {
            // Only a successful task moves on to the completion screen; any other result leaves
            // this list in place.
            UtilFragment.open(getFragmentManager(), R.id.stack, RestoreComp.newInstance(), false, null);
        }
    }

    //SDカード連絡先レジューム処理
    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perms, int[] results) {
        switch (reqCode) {
            case REQ_RESTORE: {
                Log.i("tag", "onRequestPermissionsResult REQ_RESTORE");
                // The results array is not read; the permission is re-checked directly, and if it
                // is granted the footer action runs again.
                if (!UtilPermission.checkContact(getContext())) {
                    UtilPermission.showNeedContactPermission(getContext());
                } else {
                    onFooterClick();
                }
                break;
            }
            default: {
                // Request codes other than REQ_RESTORE go to the default handling.
                super.onRequestPermissionsResult(reqCode, perms, results);
                break;
            }
        }
    }
}
