/*
 * Shows a titled list of menu entries and reports the tapped one. Callers fill an Items list, in
 * which each Item pairs a string resource id with an enabled flag and an optional payload.
 * newInstance stores the list and the title in the arguments, and onCreate reads them back. The
 * Adapter renders each id as text and blocks taps on disabled rows. onClick hands the chosen Item
 * to a Listener found through the parent fragment and activity.
 */
package jp.co.lanvebex.android.extoragelink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilClass;

public class DialogMenu extends DialogFragment implements DialogInterface.OnClickListener {

    public interface Listener {

        void onMenuSelected(Item item);
    }

    private static class Argument {

        static final String TITLE = "title";
        static final String ITEMS = "items";
    }

    public static class Items extends ArrayList<Item> {

        public void add(int id, boolean enable, Object data){
            add(new Item(id, enable, data));
        }

        /**
         * True when at least one entry is enabled, e.g. three items with only one enabled give
         * true, while none enabled or an empty list give false.
         */
        public boolean isEnable(){
            int enable = 0;
            for(Item item : this){
                if(item.enable){
                    enable++;
                }
            }

            return enable > 0;
        }
    }

    public static class Item {

        public final int id;
        private final boolean enable;
        private final Object data;

        Item(int id, boolean enable, Object data){
            this.id = id;
            this.enable = enable;
            this.data = data;
        }

        /**
         * Returns the payload through UtilClass.cast, so the caller names the type it expects.
         */
        public <T> T getData(Class<T> type){
            return UtilClass.cast(data, type);
        }
    }

    private static class Adapter extends ArrayAdapter<Item> {


        Adapter(Context context, Items items){
            super(context, R.layout.item_alert_dialog, items);
        }

        public View getView(int position, View convertView, ViewGroup parent){
            View view = super.getView(position, convertView, parent);

            Item item = getItem(position);
            if(item != null){
                TextView text = (TextView)view.findViewById(android.R.id.text1);
                // The id is used as a string resource id, so every Item id must name a string.
                text.setText(item.id);
                text.setEnabled(item.enable);
            }

            return view;
        }

        /**
         * Disabled rows, and positions with no item, are not clickable, so onClick only sees
         * enabled entries.
         */
        public boolean isEnabled(int position){
            Item item = getItem(position);
            return item != null ? item.enable : false;
        }
    }

    private String _title;
    private Items _items;

    public static DialogMenu newInstance(String title, Items items){
        Bundle args = new Bundle();
        args.putString(Argument.TITLE, title);
        args.putSerializable(Argument.ITEMS, items);

        DialogMenu dialog = new DialogMenu();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args  = getArguments();
        _title = args.getString(Argument.TITLE);
        _items = (Items)args.getSerializable(Argument.ITEMS);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(_title);
        builder.setAdapter(new Adapter(builder.getContext(), _items), this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Listener listener = UtilClass.pick(Listener.class, getParentFragment(), getActivity());

        if(listener != null){
            Item item = getItem(_items, which);
            if(item != null){
                listener.onMenuSelected(item);
            }
        }
    }

    /**
     * Bounds-checks which, so an out-of-range index or a missing list gives null and onClick
     * reports nothing.
     */
    private static Item getItem(Items items, int which){

        return items != null && which >= 0 && which < items.size() ? items.get(which) : null;
    }
}
