/*
 * Shows a list of accounts in an alert dialog and reports the one tapped. The dialog first builds
 * its list, empty and progress views. Once the activity exists it starts loader 0, a LoaderAccount
 * for the requested pick value. The loader's result fills the Adapter and decides whether the
 * empty view shows. A tap looks up a Listener through the parent fragment and activity, then
 * dismisses the dialog and hands over the tapped entry's Account.
 */
package jp.co.lanvebex.android.extoragelink.dialog;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.List;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.account.AccountData;
import jp.co.lanvebex.android.extoragelink.account.AccountServer;
import jp.co.lanvebex.android.extoragelink.loader.LoaderAccount;
import jp.co.lanvebex.android.extoragelink.util.UtilClass;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

public class DialogAccount extends DialogFragment implements LoaderManager.LoaderCallbacks<List<AccountData>>, AdapterView.OnItemClickListener {

    /**
     * Bundle keys for the two ints that newInstance stores and onCreate reads back.
     */
    private static class Argument {

        static final String PICK  = "pick";
        static final String TITLE = "title";
    }

    private static class Adapter extends ArrayAdapter<AccountData> {

        private final LayoutInflater _inflater;

        Adapter(Context context){
            super(context, 0);
            _inflater = LayoutInflater.from(context);
        }

        /**
         * Each row shows the server icon and label for the entry's auth, plus the account name,
         * and reuses convertView when the list offers one.
         */
        public View getView(int position, View convertView, ViewGroup parent){
            AccountData data = getItem(position);


            Drawable icon  = AccountServer.getIcon(getContext(), data.auth);
            CharSequence label = AccountServer.getLabel(getContext(), data.auth);
            String name = data.account.name;

            if(convertView == null){
                convertView = _inflater.inflate(R.layout.item_account, parent, false);
            }

            ImageView view_img   = (ImageView)convertView.findViewById(R.id.icon);
            TextView  view_auth  = (TextView)convertView.findViewById(R.id.auth);
            TextView  view_name  = (TextView)convertView.findViewById(R.id.name);

            // Falls back to a placeholder image when AccountServer has no icon for this auth.
            if(icon != null){
                view_img.setImageDrawable(icon);
            }else{
                view_img.setImageResource(R.drawable.icon_empty);
            }



            view_auth.setText(label);
            view_name.setText(name);

            return convertView;
        }

        /**
         * Replaces the whole content: old rows are cleared first, and a null list leaves the
         * adapter empty, which onLoaderReset relies on.
         */
        void set(List<AccountData> list){

            if(getCount() > 0){
                clear();
            }

            if(list != null){
                addAll(list);
            }
        }
    }

    public interface Listener {

        void onAccountSelected(Account account);
    }

    private ListView _view_list;
    private View _view_progress;
    private View _view_empty;
    private int _pick;
    private int _title;

    /**
     * pick is handed on to LoaderAccount; title is a string resource id, where 0 means the default
     * title.
     */
    public static DialogFragment newInstance(int pick, int title){
        Bundle args = new Bundle();
        args.putInt(Argument.PICK, pick);
        args.putInt(Argument.TITLE, title);

        DialogFragment dialog = new DialogAccount();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        _pick = args.getInt(Argument.PICK, 0);
        _title = args.getInt(Argument.TITLE, 0);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = View.inflate(builder.getContext(), R.layout.dialog_account, null);
        _view_list  = (ListView)view.findViewById(R.id.list);
        _view_empty = view.findViewById(R.id.empty);
        _view_progress = view.findViewById(R.id.progress);

        _view_list.setAdapter(new Adapter(view.getContext()));
        _view_list.setOnItemClickListener(this);

        _view_empty.setVisibility(View.GONE);
        _view_progress.setVisibility(View.GONE);

        // 0 marks an unset title, e.g. newInstance(p, 0) shows R.string.dialog_account.
        builder.setTitle(_title != 0 ? _title : R.string.dialog_account);
        builder.setView(view);

        return builder.create();
    }

    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Started here because onCreateLoader touches the empty and progress views, and
        // onCreateDialog has already created them by this point.
        getLoaderManager().initLoader(0, null, this);
    }

    public void onDestroyView(){
        // Drops loader 0 along with the views, so no result is delivered once the list and status
        // views are released.
        getLoaderManager().destroyLoader(0);

        super.onDestroyView();
    }

    @Override
    public Loader<List<AccountData>> onCreateLoader(int id, Bundle args) {

        // Both status views start hidden in onCreateDialog; while loading, only the spinner shows.
        _view_empty.setVisibility(View.GONE);
        _view_progress.setVisibility(View.VISIBLE);

        return new LoaderAccount(getActivity(), _pick);
    }

    @Override
    public void onLoadFinished(Loader<List<AccountData>> loader, List<AccountData> data) {

        ((Adapter)_view_list.getAdapter()).set(data);

        // A null result counts as zero entries, e.g. null or an empty list shows the empty view,
        // while three accounts hide it.
        int size = data != null ? data.size() : 0;

        _view_empty.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
        _view_progress.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<AccountData>> loader) {

        ((Adapter)_view_list.getAdapter()).set(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Without a listener the tap is ignored and the dialog stays open.
        final Listener listener = UtilClass.pick(Listener.class, getParentFragment(), getActivity());
        if(listener == null){
            return;
        }

        final AccountData data = ((Adapter)_view_list.getAdapter()).getItem(position);
        if(data == null){
            return;
        }



        // The dialog is dismissed before the listener is called; data and listener are captured as
        // finals for the Runnable that UtilView.open receives.
        UtilView.open(view, true, new Runnable(){

            @Override
            public void run() {
                dismiss();
                listener.onAccountSelected(data.account);
            }
        });

    }
}
