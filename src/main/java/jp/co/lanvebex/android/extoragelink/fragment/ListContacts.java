/*
 * Shows the vCard entries found under one URI in a divided vertical list, and hands a tapped entry
 * to the parent fragment. newInstance stores the URI and theme as arguments. onViewCreated finds
 * the list, empty and progress views, then starts loader 0. Its onCreateLoader builds a
 * LoaderContent with a filter chosen by getFilter. onLoadFinished passes the result to the adapter
 * and switches the progress and empty views, and the adapter forwards each item tap to the
 * parent's Listener.onRestoreClick when the parent implements it.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.aoa.AOAFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.content.ContentOrder;
import jp.co.lanvebex.android.extoragelink.content.ContentUri;
import jp.co.lanvebex.android.extoragelink.document.DocumentFilter;
import jp.co.lanvebex.android.extoragelink.file.FileFilter;
import jp.co.lanvebex.android.extoragelink.loader.LoaderContent;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.util.UtilClass;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.view.ItemContacts1;

public class ListContacts extends Fragment implements LoaderManager.LoaderCallbacks<ContentList> {
    private static class Argument {
        static final String URI = "uri";
        static final String THEME = "theme";
    }

    /**
     * Callback the parent fragment may implement; the adapter looks it up on every click, so a
     * parent without it makes taps do nothing.
     */
    public interface Listener {
        void onRestoreClick(ContentItem item);
    }

    /**
     * Both values go into the arguments Bundle so they survive fragment re-creation; onCreate
     * reads the theme and onCreateLoader reads the URI.
     */
    public static Fragment newInstance(Uri uri, int theme) {
        Bundle args = new Bundle();
        args.putParcelable(Argument.URI, uri);
        args.putInt(Argument.THEME, theme);
        Fragment result = new ListContacts();
        result.setArguments(args);
        return result;
    }

    private RecyclerView _view_list;
    private View _view_empty;
    private View _view_progress;
    private int _theme;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _theme = getArguments().getInt(Argument.THEME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Wraps the inflater with the theme from the arguments so the inflated layout is drawn in
        // that theme.
        inflater = UtilStyle.getInflater(inflater, _theme);
        return inflater.inflate(R.layout.list_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _view_list = view.findViewById(R.id.list);
        _view_empty = view.findViewById(R.id.empty);
        _view_progress = view.findViewById(R.id.progress);

        _view_list.setAdapter(new Adapter(this, view));
        _view_list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        _view_list.addItemDecoration(new DividerItemDecoration(view.getContext(), LinearLayout.VERTICAL));

        // Both indicators start hidden; onCreateLoader shows the progress view and onLoadFinished
        // decides whether the empty view appears.
        _view_empty.setVisibility(View.GONE);
        _view_progress.setVisibility(View.GONE);

        // The loader is started only after the three views are found, because onCreateLoader and
        // onLoadFinished touch them.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed before the view hierarchy goes away, so no later result is
        // delivered to views that no longer exist.
        getLoaderManager().destroyLoader(0);
        super.onDestroyView();
    }

    @Override
    public Loader<ContentList> onCreateLoader(int id, Bundle args) {
        _view_empty.setVisibility(View.GONE);
        _view_progress.setVisibility(View.VISIBLE);

        Bundle argument = getArguments();
        Uri uri = argument.getParcelable(Argument.URI);
        // getFilter returns null when the URI matches none of its three kinds, and that null is
        // passed to LoaderContent unchanged.
        ContentFilter filter = getFilter(uri);

        return new LoaderContent(getActivity(), uri, filter);
    }

    @Override
    public void onLoadFinished(Loader<ContentList> loader, ContentList list) {
        ((Adapter)_view_list.getAdapter()).set(list);

        // A null list counts as zero items, so a null or empty result shows the empty view.
        int count = list != null ? list.count() : 0;
        _view_empty.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        _view_progress.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<ContentList> loader) {
        ((Adapter)_view_list.getAdapter()).set(null);
    }

    /**
     * Checks isMlfs first, then document URIs, then file URIs. Each filter accepts only the MIME
     * type text/x-vcard, matched exactly by the anchored pattern, and is given the TimeDesc order
     * class.
     */
    private static ContentFilter getFilter(Uri uri) {
        ContentFilter filter = null;

        if (USBFileMgr.isMlfs(uri)) {
            //AOA接続
            filter = new AOAFilter<>("^text/x-vcard$", null, ContentOrder.TimeDesc.class);
        } else if (ContentUri.isDocument(uri)) {
            filter = new DocumentFilter<>("^text/x-vcard$", null, ContentOrder.TimeDesc.class);
        } else if (ContentUri.isFile(uri)){
            filter = new FileFilter<>("^text/x-vcard$", null, ContentOrder.TimeDesc.class);
        }

        return filter;
    }

    private static class Adapter extends RecyclerView.Adapter<ItemContacts1> implements ItemContacts1.Listener {
        private final Fragment _fragment;
        private final LayoutInflater _inflater;
        private ContentList _list;

        Adapter(Fragment fragment, View view) {
            _inflater = LayoutInflater.from(view.getContext());
            _fragment = fragment;
        }

        @NonNull
        @Override
        public ItemContacts1 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemContacts1(_inflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemContacts1 holder, int position) {
            // getItemCount is 0 while _list is null, so binding happens only after set has
            // supplied a list; a null entry leaves the recycled holder's previous data in place.
            ContentItem item = _list.get(position);
            if (item != null) {
                holder.setData(item);
                holder.setListener(this);
            }
        }

        @Override
        public int getItemCount() {
            return _list != null ? _list.count() : 0;
        }

        @Override
        public void onItemClick(ContentItem item) {
            // Listenerがあるか
            Listener listener = UtilClass.cast(_fragment.getParentFragment(), Listener.class);
            if (listener != null) {
                listener.onRestoreClick(item);
            }
        }

        /**
         * Replaces the whole list and redraws every row; onLoaderReset passes null here to empty
         * the list.
         */
        void set(ContentList list) {
            _list = list;
            notifyDataSetChanged();
        }
    }
}
