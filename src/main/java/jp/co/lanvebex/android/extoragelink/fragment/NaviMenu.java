/*
 * Builds the navigation drawer's menu as a fixed list of text entries in a RecyclerView. Clicks go
 * to the hosting activity through Listener, passing the clicked entry's string resource id. When
 * the activity does not implement Listener, rows get no click handler. Rows appear in the order
 * they are added in onViewCreated.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilClass;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

public class NaviMenu extends Fragment {
    /**
     * Receives the string resource id of the chosen entry, which is the only value identifying it.
     */
    public interface Listener {
        public void onNaviMenuSelected(int id);
    }

    public static Fragment newInstance() {
        return new NaviMenu();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        inflater = UtilStyle.getInflater(inflater, R.style.NaviMenu_Theme);
        return inflater.inflate(R.layout.navi_menu, parent, false);
    }

    @Override public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        RecyclerView list = (RecyclerView) view;
        // A null result means the activity does not implement Listener, and the rows are then
        // bound without click handling.
        Listener listener = UtilClass.cast(getActivity(), Listener.class);
        Adapter adapter = new Adapter(list.getContext(), listener);
        // Every entry passes 0 as its icon resource, and the add order is the display order.
        adapter.add(0, R.string.navi_menu_setting);
        adapter.add(0, R.string.navi_menu_help);
        adapter.add(0, R.string.privacy_policy);
        adapter.add(0, R.string.eula);
        adapter.add(0, R.string.navi_menu_version);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setBackgroundColor(UtilStyle.getColor(list.getContext(), null, R.attr.colorBack1, 0));
    }

    /**
     * Immutable row data; text serves as both label and identifier.
     */
    private static class Item {
        Item(int icon, int text) {
            this.icon = icon;
            this.text = text;
        }
        final int icon;
        final int text;
    }

    private static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView _view_icon;
        private final TextView  _view_text;
        private Item _item;
        private Listener _listener;

        Holder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_navi_menu, parent, false));
            _view_icon = itemView.findViewById(R.id.icon);
            _view_text = itemView.findViewById(R.id.text);
        }

        /**
         * Notifies the listener through UtilView.open rather than directly, reporting the bound
         * item's text id.
         */
        @Override public void onClick(View v) {
            if (_listener != null) {
                UtilView.open(v, true, new Runnable() {
                    public void run() {
                        _listener.onNaviMenuSelected(_item.text);
                    }
                });
            }
        }

        /**
         * Clears the click handler when listener is null, so a recycled holder never keeps a
         * handler from an earlier binding; _item and _listener are replaced on each bind.
         */
        void set(Item item, Listener listener) {
            itemView.setOnClickListener(listener != null ? this : null);
            _view_icon.setImageResource(item.icon);
            _view_text.setText(item.text);
            _item = item;
            _listener = listener;
        }
    }

    /**
     * Holds the entries in an ArrayList; add has no notify call, so entries must be added before
     * the adapter is attached, as onViewCreated does.
     */
    private static class Adapter extends RecyclerView.Adapter<Holder> {
        private final LayoutInflater _inflater;
        private final List<Item> _list;
        private final Listener _listener;

        Adapter(Context context, Listener listener) {
            _inflater = LayoutInflater.from(context);
            _list = new ArrayList<>();
            _listener = listener;
        }

        @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(_inflater, parent);
        }

        @Override public void onBindViewHolder(Holder holder, int position) {
            holder.set(_list.get(position), _listener);
        }

        @Override public int getItemCount() {
            return _list.size();
        }

        /**
         * Entries are appended, so the list is not checked for duplicates.
         */
        void add(int icon, int text) {
            _list.add(new Item(icon, text));
        }
    }
}
