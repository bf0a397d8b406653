/*
 * Shows the items under one URI in a grid and opens a nested instance of itself when a directory
 * is tapped; column count, item look, filter and selection state come from its arguments.
 * onViewCreated wires a GridLayoutManager and adapter, then starts loader 0. The loader's
 * LoaderContent result reaches the adapter's set, where mergeData turns it into dataList: sorted
 * by date with date header rows for LayoutContent2, otherwise by name with directories first.
 * While started, the fragment receives selection events on the main thread and redraws only
 * matching visible rows. A parent implementing Listener is told when a list opens and gets first
 * say over clicks and long clicks.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.content.HeaderItem;
import jp.co.lanvebex.android.extoragelink.event.EventSelect;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.loader.LoaderContent;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.select.content.SelectContent;
import jp.co.lanvebex.android.extoragelink.util.UtilClass;
import jp.co.lanvebex.android.extoragelink.util.UtilDisplay;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilRecycler;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.view.ItemContent;
import jp.co.lanvebex.android.extoragelink.view.LayoutContent;
import jp.co.lanvebex.android.extoragelink.view.LayoutContent2;
import jp.co.lanvebex.android.extoragelink.view.LayoutContent3;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListContent extends Fragment implements LoaderManager.LoaderCallbacks<ContentList> {
    // 引数
    static class Argument {
        /**
         * Id of the container view into which open places the child list for a tapped directory.
         */
        static final String CONTAINER = "container";
        static final String URI = "uri";
        static final String LAYOUT = "layout";
        static final String FILTER = "filter";
        static final String SELECT = "select";
    }

    // コンストラクター
    public static Fragment newInstance(int container, Uri uri, LayoutContent layout, ContentFilter filter, SelectContent select) {
        // All five values are stored in the arguments Bundle, so layout, filter and select must be
        // Serializable; open later copies them unchanged to a child list.
        Bundle args = new Bundle();
        args.putInt(Argument.CONTAINER, container);
        args.putParcelable(Argument.URI, uri);
        args.putSerializable(Argument.LAYOUT, layout);
        args.putSerializable(Argument.FILTER, filter);
        args.putSerializable(Argument.SELECT, select);
        Fragment result = new ListContent();
        result.setArguments(args);
        return result;
    }

    // メンバ
    private RecyclerView _view_list;
    private View _view_empty;
    private View _view_progress;
    private LayoutContent _layout;
    private SelectContent _select;
    /**
     * Layout manager state saved in onDestroyView and applied once by the next onLoadFinished; it
     * lives only in this fragment instance, not in a saved-instance Bundle.
     */
    private Parcelable _state;

    // onCreate
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        // Layout and select are read once here; onCreateView, the adapter and setLayout all call
        // methods on _layout.
        _layout = (LayoutContent) argument.getSerializable(Argument.LAYOUT);
        _select = (SelectContent) argument.getSerializable(Argument.SELECT);
    }

    // onCreateView
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflater = UtilStyle.getInflater(inflater, _layout.theme());
        return inflater.inflate(R.layout.list_content, container, false);
    }

    // onViewCreated
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int padding = _layout.padding(getResources());
        boolean divider = _layout.isDivider();

        _view_list = view.findViewById(R.id.list);
        _view_empty = view.findViewById(R.id.empty);
        _view_progress = view.findViewById(R.id.progress);
        final Adapter adapter = new Adapter(this, view, _layout, _select);
        // リストの追加
        _view_list.setAdapter(adapter);
        // Starts with one column; setLayout at the end of onViewCreated sets the real count for
        // the current orientation.
        final GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 1);
        _view_list.setLayoutManager(layoutManager);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows fill the whole row and other items take one cell; with 3 columns a
                // date header uses 3 spans and the items under it sit 3 per row.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        _view_list.setPadding(padding, padding, padding, padding);
        UtilRecycler.setChangeAnimations(_view_list, false);
        if (divider)
            _view_list.addItemDecoration(new DividerItemDecoration(view.getContext(), LinearLayout.VERTICAL));

        _view_empty.setVisibility(View.GONE);
        _view_progress.setVisibility(View.GONE);

        // Started only after the views are found, because onCreateLoader shows the progress view.
        getLoaderManager().initLoader(0, null, this);

        setLayout();
    }

    // onDestroyView
    @Override
    public void onDestroyView() {
        getLoaderManager().destroyLoader(0);
        // Captured after the loader is destroyed and before the views are released, so coming back
        // to this fragment can restore the scroll position once data reloads.
        _state = _view_list.getLayoutManager().onSaveInstanceState();
        super.onDestroyView();
    }

    // onStart
    @Override
    public void onStart() {
        super.onStart();
        DbgMgr.output("ListContent.onStart---------------------");
        // Tells a parent implementing Listener which URI is now shown, then redraws every row so
        // selection state changed while stopped is picked up, and registers for events, which are
        // received only between onStart and onStop.
        Listener listener = UtilClass.cast(getParentFragment(), Listener.class);

        if (listener != null)
            listener.onListOpened(getArguments().getParcelable(Argument.URI));

        // 全アイテムの表示を更新する
        ((Adapter) _view_list.getAdapter()).update(null);
        // EventBusの開始
        EventServer.register(this);
    }

    // onStop
    @Override
    public void onStop() {
        // EventBusの停止
        EventServer.unregister(this);
        super.onStop();
    }

    // onConfigurationChanged
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count for the new orientation without reloading data.
        setLayout();
    }

    // onCreateLoader
    @Override
    public Loader<ContentList> onCreateLoader(int id, Bundle args) {
        _view_empty.setVisibility(View.GONE);
        _view_progress.setVisibility(View.VISIBLE);

        Bundle argument = getArguments();
        Uri uri = argument.getParcelable(Argument.URI);
        // The filter comes straight from the arguments; a null filter is passed to LoaderContent
        // as is.
        ContentFilter filter = (ContentFilter) argument.getSerializable(Argument.FILTER);

        return new LoaderContent(getActivity(), uri, filter);
    }

    // onLoadFinished
    @Override
    public void onLoadFinished(Loader<ContentList> loader, ContentList list) {
        DbgMgr.output("onLoadFinished");
        // リストの追加
        ((Adapter)_view_list.getAdapter()).set(list);

        // Applied only after set has filled the adapter, then cleared so later reloads keep the
        // current scroll position.
        if (_state != null) {
            _view_list.getLayoutManager().onRestoreInstanceState(_state);
            _state = null;
        }

        // A null list counts as zero items, so the empty view appears.
        int count = list != null ? list.count() : 0;
        _view_empty.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        _view_progress.setVisibility(View.GONE);
    }

    // onLoaderReset
    @Override
    public void onLoaderReset(Loader<ContentList> loader) {
        ((Adapter)_view_list.getAdapter()).set(null);
    }

    // onEvent
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSelect.ContentSelect e) {
        DbgMgr.output("ListContent.onEvent---------------------");
        // 選択状態変化
        List<ItemContent> holders = getHolders(_view_list);
        // Only rows currently attached to the RecyclerView are checked; a row whose URI equals the
        // event's URI gets a partial update through update(holder).
        for (ItemContent holder : holders) {
            ContentItem data = holder.getData();
            if (e.uri.equals(data.uri())) {
                ((Adapter) _view_list.getAdapter()).update(holder);
            }
        }
    }

    // onEvent
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSelect.ContentActiveForDelete e) {
    }

    // onEvent
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSelect.ContentActive e) {
        DbgMgr.output("ListContent.onEvent2---------------------");
        // 選択モードOFF化
        if (!e.flag) {
            // Acts only when the event's flag is false; then each visible row whose URI is in the
            // event's collection is redrawn with a partial update.
            List<ItemContent> holders = getHolders(_view_list);
            for (ItemContent holder : holders) {
                ContentItem data = holder.getData();
                if (e.uris.contains(data.uri())) {
                    ((Adapter)_view_list.getAdapter()).update(holder);
                }
            }
        }
    }

    /**
     * Span count comes from the layout for the current orientation; called from onViewCreated and
     * onConfigurationChanged.
     */
    private void setLayout() {
        // カラム数
        int column = _layout.column(UtilDisplay.getOrientation());
        ((GridLayoutManager)_view_list.getLayoutManager()).setSpanCount(column);
    }

    // 次画面表示
    private static void open(FragmentManager fragmentManager, ItemContent holder, ContentItem item, Bundle args) {
        // Copies container, layout, filter and select from this list's arguments, so the child
        // list for the directory's URI looks and filters the same and goes into the same
        // container.
        int container = args.getInt(Argument.CONTAINER);
        LayoutContent layout = (LayoutContent) args.getSerializable(Argument.LAYOUT);
        ContentFilter filter = (ContentFilter) args.getSerializable(Argument.FILTER);
        SelectContent select = (SelectContent) args.getSerializable(Argument.SELECT);
        Fragment fragment = ListContent.newInstance(container, item.uri(), layout, filter, select);
        UtilFragment.open(fragmentManager, container, fragment, false, holder.itemView);
    }

    // 選択しているか
    private static boolean isSelected(SelectContent select, ContentItem item) {
        // Selection is reported only while select exists and is active; otherwise every item draws
        // unselected. The lookup uses both the URI and the time of the item.
        if (select != null && select.isActive()) {
            return select.isSelected(item.uri(), item.time());
        }

        return false;
    }
    // ContentItemの取得
    public static ContentItem getContentItem(RecyclerView list, int adapterPosition) {
        // The list must use this class's Adapter; positions outside 0 to size-1, such as
        // RecyclerView.NO_POSITION (-1), return null. Positions index dataList, so header rows
        // count.
        List<ContentItem> dataList = ((Adapter)list.getAdapter()).getDataList();
        if (dataList != null && adapterPosition >= 0 && adapterPosition < dataList.size())
            return dataList.get(adapterPosition);

        return null;
    }


    // ItemContentの取得（全て）
    private static List<ItemContent> getHolders(RecyclerView view) {
        List<ItemContent> list = new ArrayList<>();
        // Only children attached to the RecyclerView are visited, so off-screen rows are never
        // returned.
        final int num = view.getChildCount();
        for (int i = 0; i < num; i++) {
            View v = view.getChildAt(i);
            RecyclerView.ViewHolder holder = view.getChildViewHolder(v);
            // Holders are skipped when the cast yields null.
            ItemContent item = UtilClass.cast(holder, ItemContent.class);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    // アダプタ
    private static class Adapter extends RecyclerView.Adapter<ItemContent> implements ItemContent.Listener {
        private final Fragment _fragment;
        private final LayoutInflater _inflater;
        private final FragmentManager _manager;
        private final Bundle _bundle;
        private final LayoutContent _layout;
        private final SelectContent _select;
        private ContentList _list;
        /**
         * Rows actually shown, rebuilt by mergeData from _list; header rows exist only here, so
         * adapter positions refer to this list, not to _list.
         */
        private List<ContentItem>  dataList = new ArrayList<>();
        private static final int VIEWTYPE_HEADER = 0;       // ヘッダー
        private static final int VIEWTYPE_CONTENT = 1;       // コンテンツ
        // コンストラクタ
        Adapter(Fragment fragment, View view, LayoutContent layout, SelectContent select) {
            _inflater = LayoutInflater.from(view.getContext());
            _fragment = fragment;
            // The fragment manager and arguments are captured once here and reused by open on each
            // directory click.
            _manager = fragment.getFragmentManager();
            _bundle = fragment.getArguments();
            _layout = layout;
            _select = select;
        }

        @NonNull
        @Override
        public ItemContent onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Header rows get their holder from a LayoutContent3 built with the fragment's theme;
            // every other row uses the list's own layout.
            if (viewType == VIEWTYPE_HEADER) {
                LayoutContent layout = new LayoutContent3(Fragments.getTheme(_fragment));
                return layout.newItem(_inflater, parent);
            }
            return _layout.newItem(_inflater, parent);
        }

        @Override
        public int getItemViewType(int position) {
            // A row is a header exactly when its entry is a HeaderItem; isHeader applies the same
            // test for span sizes.
            ContentItem info = dataList.get(position);
            if ( info instanceof HeaderItem)
                return VIEWTYPE_HEADER;
            else
                return VIEWTYPE_CONTENT;
        }

        /**
         * All binding is done in the payload overload below.
         */
        @Override
        public void onBindViewHolder(@NonNull ItemContent holder, int position) {
        }

        @Override
        public void onBindViewHolder(@NonNull ItemContent holder, int position, @NonNull List<Object> payloads) {
            int type = getItemViewType(position);
            ContentItem item = dataList.get(position);
            if (item != null) {
                // Headers get only their data: no click listener and no selection state.
                if ( type == VIEWTYPE_HEADER) {
                    // ヘッダーの表示
                    holder.setData(item);
                }else {
                    holder.setData(item);
                    holder.setListener(this);
                    // Payloads are non-empty only when update(holder) sent Changed.UPDATE, so
                    // select learns whether this is a partial redraw; a first bind or full refresh
                    // passes false.
                    holder.select(isSelected(_select, item), payloads.size() > 0);
                }
            }
        }

        @Override
        public int getItemCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public boolean onItemClick(ItemContent holder, ContentItem item) {
            // The parent listener gets first chance; a directory is opened as a child list only if
            // there is no listener or it returns false. The return value reports whether the click
            // was handled.
            boolean result = false;
            // Listenerがあるか
            Listener listener = UtilClass.cast(_fragment.getParentFragment(), Listener.class);
            if (listener != null) {
                result = listener.onListClick(item);
            }


            if (!result && item.isDirectory()) {
                // 次画面表示
                open(_manager, holder, item, _bundle);
                result = true;
            }
            return result;
        }

        @Override
        public boolean onItemLongClick(ItemContent holder, ContentItem item) {
            // Long clicks go only to the parent listener; with no listener the result is false.
            boolean result = false;
            // Listenerがあるか
            Listener listener = UtilClass.cast(_fragment.getParentFragment(), Listener.class);
            if (listener != null) {
                result = listener.onListLongClick(item);
            }
            return result;
        }

        /**
         * リスト更新
         * @param list リスト
         */
        void set(ContentList list) {
            DbgMgr.output("■ ListContent.set  --start" + list);
            _list = list;

            // dataList must be rebuilt before notifyDataSetChanged, because getItemCount,
            // getItemViewType and binding all read it.
            mergeData();

            notifyDataSetChanged();
            DbgMgr.output("■ ListContent.set  --end" + list);

        }

        /**
         * リスト部分更新
         * @param holder 部分更新の対象アイテム
         */
        void update(ItemContent holder) {
            DbgMgr.output("update---------------------" + holder);
            if (holder != null) {
                // The Changed.UPDATE payload makes this a partial bind, which onBindViewHolder
                // passes on to select as true.
                notifyItemChanged(holder.getAdapterPosition(), Changed.UPDATE);
            } else {
                // A null holder means every row is rebound, as onStart requests.
                notifyDataSetChanged();
            }
        }

        /**
         * ヘッダーの生成
         */
        void mergeData() {
            List<ContentItem> tempList = new ArrayList<>();
            // With no list this returns early and leaves dataList unchanged.
            if (_list == null)
                return;

            // 一時リストに入れる
            for (int i = 0; i < _list.count(); i++) {
                tempList.add(_list.get(i));
            }

            // A fresh list is built each time, so a list obtained earlier from getDataList keeps
            // its old contents.
            dataList = new ArrayList<>();

            // Date grouping applies only to LayoutContent2; every other layout sorts by name and
            // gets no headers.
            if ( _layout instanceof LayoutContent2 ) {
                // 日付でソート
                Collections.sort(tempList, new ItemDateComparator());
                // A header is added whenever an item's formatted date differs from the previous
                // item's; after sorting newest first, items formatted A, A, B become header A,
                // item, item, header B, item.
                String currentDate = "";
                for (int i = 0; i < tempList.size(); i++) {
                    ContentItem item = tempList.get(i);
                    String date = dateToString(item.time());
                    if (!date.equals(currentDate)) {
                        if ( _layout instanceof LayoutContent2 ) {
                            // ヘッダーのセット
                            ContentItem header = new HeaderItem(null, "", date, 0, 0);
                            // The header entry carries the date string and is inserted before the
                            // item that started the new date.
                            dataList.add(header);
                        }
                        currentDate = date;
                    }
                    dataList.add(item);
                }
            }else {
                // 名前でソート
                Collections.sort(tempList, new ItemNameComparator());

                // Name order puts directories before files, then orders by name within each group.
                for (int i = 0; i < tempList.size(); i++) {
                    ContentItem item = tempList.get(i);
                    dataList.add(item);
                }
            }

        }
        /**
         * Formats in the default time zone and locale with the pattern from the date_format string
         * resource, making a new formatter on each call.
         */
        String dateToString(long time) {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTimeInMillis(time);
            SimpleDateFormat dateFormat = new SimpleDateFormat(_fragment.getString(R.string.date_format));
            return dateFormat.format(calendar.getTime());
        }

        // 変化の種類
        private enum Changed { UPDATE }
        public boolean isHeader(int position) {
            ContentItem item = dataList.get(position);
            if (item instanceof HeaderItem)
                return true;
            return false;
        }

        /**
         * Returns the adapter's own list rather than a copy; set replaces it with a new instance.
         */
        public List<ContentItem> getDataList() {
            return dataList;
        }

        class ItemNameComparator implements Comparator<ContentItem> {
            //比較メソッド
            @Override
            public int compare(ContentItem i1, ContentItem i2) {
                // Null entries compare as equal to anything.
                if (i1 == null || i2 == null)
                    return 0;
                // 同じ種類同士は名前で比較
                if ( (i1.isDirectory() && i2.isDirectory()) || (!i1.isDirectory() && !i2.isDirectory()) ){
                    // Items of the same kind are ordered by name().compareTo; otherwise the
                    // directory sorts first, e.g. a directory named z still comes before a file
                    // named a.
                    return i1.name().compareTo(i2.name());
                }
                if ( i1.isDirectory() && !i2.isDirectory() ){
                    return -1;
                }
                return 1;
            }
        }
        class ItemDateComparator implements Comparator<ContentItem> {
            //比較メソッド
            @Override
            public int compare(ContentItem i1, ContentItem i2) {
                // Null entries compare as equal to anything.
                if (i1 == null || i2 == null)
                    return 0;

                // Larger times come first: with times 200 and 100, compare(item100, item200)
                // returns 1, so the 200 item sorts ahead; equal times keep their input order
                // because Collections.sort is stable.
                if ( i1.time() < i2.time() )
                    return 1;
                if ( i1.time() == i2.time() )
                    return 0;
                return -1;
            }
        }
    }

    // リスナ
    public interface Listener {
        /**
         * onListOpened is called from onStart with this list's URI; onListClick and
         * onListLongClick return true when they handle the item, and a true click result stops a
         * directory from being opened.
         */
        void onListOpened(Uri uri);
        boolean onListClick(ContentItem item);
        boolean onListLongClick(ContentItem item);
    }
}
