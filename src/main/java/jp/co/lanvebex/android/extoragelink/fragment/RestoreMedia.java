/*
 * Shows a tabbed pager of pictures and movies from external storage, lets the user mark items in
 * the shared SelectServer3 selection table, and starts a restore into internal storage from the
 * footer button. Each page is a StackContent built by the nested Adapter, whose item clicks come
 * back through StackContent.Listener and flip that item's selection. The selection table is
 * cleared in both onCreate and onDestroy, so selections live only as long as this screen. The
 * options menu switches between select-all and deselect-all by comparing counts read from the
 * current page's RecyclerView, and it is rebuilt after page changes, item clicks and menu actions.
 * A RESULT_OK from the transfer opens RestoreComp.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.action.ActionRestore;
import jp.co.lanvebex.android.extoragelink.aoa.AOAFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentOrder;
import jp.co.lanvebex.android.extoragelink.document.DocumentFilter;
import jp.co.lanvebex.android.extoragelink.event.EventSelect;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.select.content.SelectContent;
import jp.co.lanvebex.android.extoragelink.select.content.SelectServer3;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.storage.StorageInternal;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilPopup;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.view.FooterButton;
import jp.co.lanvebex.android.extoragelink.view.LayoutContent1;
import jp.co.lanvebex.android.extoragelink.view.LayoutContent2;
import jp.co.lanvebex.android.extoragelink.view.TabsContent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment RestoreMedia
 */
public class RestoreMedia extends Fragment
implements
        Fragments.Restore,
        StackContent.Listener,
        FooterButton.Listener,
        TransferContent.Listener {

    /* コンポーネント */
    private ViewPager _view_pager;
    /**
     * Footer action button; this fragment is its listener, and setFooter is called on start and on
     * each selection event.
     */
    private FooterButton _view_footer;

    /*==============================================================================================
    フラグメント共通処理
    ==============================================================================================*/
    /**
     * コンストラクタ
     * @return (Fragment) 自身のインスタンス
     */
    public static Fragment newInstance() {
        // No arguments are attached; the pager and footer are built later in onViewCreated.
        return new RestoreMedia();
    }

    /*==============================================================================================
    ライフサイクルイベント　（非View関連）
    ==============================================================================================*/
    /**
     * フラグメント作成時の処理
     * @param savedInstanceState (Bundle) 復元時のBundle
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        // Clearing the selection table here means the screen always opens with nothing selected,
        // even if an earlier screen left entries in SelectServer3.
        super.onCreate(savedInstanceState);
        // テーブルクリア
        SelectServer3.clear();
        // オプションメニュー有効化
        setHasOptionsMenu(true);
    }

    /**
     * フラグメント破棄時の処理
     */
    @Override
    public void onDestroy() {
        // テーブルクリア
        SelectServer3.clear();
        // Cleared before super.onDestroy so that selections made here are not seen by the next
        // screen that uses SelectServer3.
        super.onDestroy();
    }

    /*==============================================================================================
    ライフサイクルイベント　（View関連）
    ==============================================================================================*/
    /**
     * View生成時の処理
     * @param layoutInflater (LayoutInflater) レイアウトインフレータ
     * @param viewGroup (ViewGroup) View構造メンテナンス用 ViewGroup
     * @param bundle (Bundle) 復元時のBundle
     * @return (View) このフラグメントが管理するView
     */
    @Override
    public View onCreateView (LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflater is wrapped with this fragment's theme so theme attributes in restore_media,
        // and colorBack1 below, resolve against it.
        layoutInflater = UtilStyle.getInflater(layoutInflater, Fragments.getTheme(this));
        return layoutInflater.inflate(R.layout.restore_media, viewGroup, false);
    }

    /**
     * View生成完了時の処理
     * @param view (View) onCreateView()で生成したView
     * @param bundle (Bundle) 復元時のBundle
     */
    @Override
    public void onViewCreated (View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // コンポーネント取得
        final TabsContent  view_tabs = view.findViewById(R.id.tabs);
                           _view_pager = view.findViewById(R.id.pager);
                           _view_footer = view.findViewById(R.id.footer);

        // 背景設定
        view.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack1, 0));

        // リスト設定
        _view_pager.setAdapter(new Adapter(this));
        // Keeps one neighbouring page attached beside the visible one while the user switches
        // tabs.
        _view_pager.setOffscreenPageLimit(1);
        _view_pager.setCurrentItem(0);
        _view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) { }

            // The menu must be rebuilt on each page change because the select-all/deselect-all
            // choice is computed from the list on the current page only.
            public void onPageSelected (int position) {
                getActivity().invalidateOptionsMenu();
            }

            public void onPageScrollStateChanged (int state) { }
        });
        // Tabs are bound to the pager first; setTab then gives the tab at each Page index its icon
        // and label.
        view_tabs.setupWithViewPager(_view_pager);
        view_tabs.setTab(Page.PICT, R.drawable.tabicon_pict, R.string.tab_text_pict);
        view_tabs.setTab(Page.MOVIE, R.drawable.tabicon_movie, R.string.tab_text_movie);

        // フッター設定
        _view_footer.setListener(this);
        // Only the label is set here; the footer's enabled state is set in setFooter.
        _view_footer.setText(R.string.restore_media_action);

    }

    /**
     * フラグメント開始時の処理
     */
    @Override
    public void onStart () {
        // Title, footer state and event bus registration happen on every start; registration is
        // paired with the unregister in onStop, so ContentSelect events are received only while
        // started.
        super.onStart();
        // アプリタイトル設定
        getActivity().setTitle(R.string.restore_media);
        // フッター設定
        setFooter();
        // イベントバス登録
        EventServer.register(this);
    }

    /**
     * フラグメント停止時の処理
     */
    @Override
    public void onStop () {
        // イベントバス登録解除
        EventServer.unregister(this);
        super.onStop();
    }

    /**
     * コンテンツ項目クリックイベント
     * @param stack (StackContent) イベント発生元ItemStackコンテンツ
     * @param item (ContentItem) クリックされたコンテンツ項目
     */
    @Override // StackContent.Listener
    public boolean onStackClick(StackContent stack, ContentItem item) {
            // Requests a menu rebuild so the select-all/deselect-all item reflects the toggled
            // state.
            getActivity().invalidateOptionsMenu();
            // Reads the item's current state and writes the opposite; the boolean from select is
            // passed back through StackContent to the list as the click result.
            final boolean selected = SelectServer3.isSelected(item.uri());
            // 選択状態を反転する
            return SelectServer3.select(item.uri(), !selected);
    }

    /**
     * コンテンツ項目ロングクリックイベント
     * @param stack (StackContent) イベント発生元ItemStackコンテンツ
     * @param item (ContentItem) クリックされたコンテンツ項目
     */
    @Override // StackContent.Listener
    public boolean onStackLongClick (StackContent stack, ContentItem item) {
        // Long clicks are not consumed.
        return false;
    }

    /**
     * コンテンツ項目オープンイベント
     * @param stack (StackContent) イベント発生元ItemStackコンテンツ
     * @param uri (Uri) Open UriオブジェクトもUriコンテンツ
     */
    @Override // StackContent.Listener
    public void onStackOpened (StackContent stack, Uri uri) {
    }

    /**
     * コンテンツ項目戻り階層変更イベント
     * @param stack (StackContent) イベント発生元ItemStackコンテンツ
     * @param count (int) 戻り階層（0:戻り無し）
     */
    @Override // StackContent.Listener
    public void onStackUpDown (StackContent stack, int count) {
    }

    /*==============================================================================================
    フッタークリックイベント処理
    ==============================================================================================*/
    /**
     * フッタークリックイベント
     */
    @Override // FooterButton.Listener
    public void onFooterClick () {
        // コンテンツ選択数取得
        final int count = SelectServer3.getCount();
        // 選択あり
        if (count > 0) {
            // 復元
            ActionRestore.transfer(
                    this,
                    StorageInternal.getFiles(),
                    SelectServer3.getConnector()
            );
        } else {
            // With a count of zero no transfer is started and only a toast is shown; with one or
            // more, ActionRestore.transfer sends the selection to internal storage and later
            // reports through onTransferEnd.
            UtilPopup.toast(this, R.string.restore_contacts_msg);
        }
    }

    /*==============================================================================================
    イベント処理
    ==============================================================================================*/
    /**
     * 転送終了処理
     * @param result (int) result of transfer
     */
    @Override // TransferContent.Listener
    public void onTransferEnd (final int result) {
        // Only RESULT_OK changes screen; RESULT_CANCELED and any other result code leave this
        // screen and its selection as they are.
        switch(result) {
            // On success RestoreComp is opened in the R.id.stack container.
            case Activity.RESULT_OK:
            // 復元完了画面へ遷移
            UtilFragment.open(getFragmentManager(), R.id.stack, RestoreComp.newInstance(), false, null);
            break;
            case Activity.RESULT_CANCELED: /* キャンセル */
            break;
        }
    }

    /**
     * コンテンツ選択変更イベント
     * @param event (EventSelect.ContentSelect) イベント
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent (final EventSelect.ContentSelect event) {
        // Runs on the main thread for each selection change; setFooter activates the footer
        // regardless of the new count.
        setFooter();
    }

    /*==============================================================================================
    オプションメニュー
    ==============================================================================================*/
    /**
     * オプションメニュー生成
     * @param menu (Menu) オプションメニュー
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is picked from two counts on the current page, e.g. 10 content items with 4
        // selected gives select-all, 10 of 10 gives deselect-all, and an empty page (0 items)
        // still gives select-all.
        super.onCreateOptionsMenu(menu, inflater);
        // 「全選択」項目：すべての項目が選択状態で無ければ表示、０項目時も表示する。
        boolean b_menu_select   = (getContentsCount() > getSelectedContentsCount() || getContentsCount() == 0);   // 「全選択」項目表示フラグ
        // オプションメニュー生成
        inflater.inflate(b_menu_select ? R.menu.menu_selectall : R.menu.menu_deselectall, menu);
    }

    /**
     * Called when a menu item has been invoked.
     * 
     * @param item
     *            The menu item that was selected.
     * @return true if handled here, otherwise the result of the superclass
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both select items report handled; any other id is left to super, and the menu is
        // invalidated in every case so the select/deselect item is recomputed.
        boolean result = true;
        final int id = item.getItemId();
        if (id == R.id.selectall) {
            selectAllItem(true);
        } else if (id == R.id.deselectall) {
            selectAllItem(false);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        getActivity().invalidateOptionsMenu();
        return result;
    }

    /**
     * 表示コンテンツの全リスト項目選択状態を変更する。
     * @param b_select (boolean) true:選択する　false:選択解除する
     */
    private void selectAllItem(final boolean b_select) {
        // The pager's current index is used to pick the child fragment at that position; if the
        // list is shorter, the entry is null, or no RecyclerView with an adapter exists, nothing
        // is changed.
        final int index = _view_pager.getCurrentItem();
        // フラグメント取得
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null || index >= fragments.size()) {
            return;
        }
        // ページフラグメント取得
        final Fragment fragment = fragments.get(index);
        if (fragment == null) {
            return;
        }
        // リストビュー取得
        final RecyclerView recycler_view = fragment.getView().findViewById(R.id.list);
        // A list without an adapter has no items to select, so the method stops here.
        if (recycler_view == null || recycler_view.getAdapter() == null) {
            return;
        }

        // Every adapter position is visited, items with a null uri are skipped, and only items
        // whose state differs from b_select are written; notifyDataSetChanged then redraws all
        // rows with their new state.
        int i = 0;
        // リスト項目
        ContentItem item;
        // リスト項目数取得
        final int item_count = recycler_view.getAdapter().getItemCount();
        // リスト全項目検索
        for (i = 0; i < item_count; i++) {
            // 項目取得
            item =  ListContent.getContentItem(recycler_view, i);
            // コンテンツ項目取得
            if (item != null && item.uri() != null && SelectServer3.isSelected(item.uri()) != b_select) {
                // 選択状態変更
                SelectServer3.select(item.uri(), b_select);
            }
        }
        // 選択状態表示
        recycler_view.getAdapter().notifyDataSetChanged();
    }

    /**
     * ListViewに表示しているコンテンツ項目数を取得します。
     * @return (int) コンテンツ項目数
     */
    private int getContentsCount() {
        // Counts positions whose adapter view type is 1; positions of any other view type are left
        // out of the total.
        int content_count = 0;
        int i;
        // Same page lookup as selectAllItem; any missing fragment, list or adapter yields 0.
        final int index = _view_pager.getCurrentItem();
        // フラグメント取得
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null || index >= fragments.size()) {
            return 0;
        }
        // ページフラグメント取得
        final Fragment fragment = fragments.get(index);
        if (fragment == null) {
            return 0;
        }
        // リストビュー取得
        final RecyclerView recycler_view = fragment.getView().findViewById(R.id.list);
        if (recycler_view == null || recycler_view.getAdapter() == null) {
            return 0;
        }
        // リスト項目数取得
        final int item_count = recycler_view.getAdapter().getItemCount();
        // リスト全項目検索
        for (i = 0; i < item_count; i++) {
            // コンテンツ項目（ViewType 1）のみ数える
            if (recycler_view.getAdapter().getItemViewType(i) == 1) {
                // Each view-type-1 position adds one, e.g. 12 positions of which 10 are type 1
                // gives 10.
                content_count++;
            }
        }
        // Compared in onCreateOptionsMenu against getSelectedContentsCount for the same page.
        return content_count;
    }

    /**
     * ListViewに表示しているコンテンツ選択項目数を取得します。
     * @return (int) コンテンツ項目数
     */
    private int getSelectedContentsCount() {
        // Same page lookup as getContentsCount; any missing fragment, list or adapter yields 0.
        final int index = _view_pager.getCurrentItem();
        // フラグメント取得
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null || index >= fragments.size()) {
            return 0;
        }
        // ページフラグメント取得
        final Fragment fragment = fragments.get(index);
        if (fragment == null) {
            return 0;
        }
        int i;
        // リストビュー取得
        final RecyclerView recycler_view = fragment.getView().findViewById(R.id.list);
        if (recycler_view == null || recycler_view.getAdapter() == null) {
            return 0;
        }
        // リスト項目
        ContentItem item;
        // 選択数
        int select_count = 0;
        // リスト項目数取得
        final int item_count = recycler_view.getAdapter().getItemCount();
        // リスト全項目検索
        for (i = 0; i < item_count; i++) {
            // 項目取得
            item =  ListContent.getContentItem(recycler_view, i);
            // コンテンツ項目取得
            if (item != null && item.uri() != null && SelectServer3.isSelected(item.uri())) {
                // 選択数カウント
                select_count++;
            }
        }
        // Counts items on the current page whose uri is in SelectServer3, not selections made on
        // the other page.
        return select_count;
    }

    /**
     * フッターボタン状態設定
     */
    private void setFooter () {
        // The footer is always made active; an empty selection is instead handled in onFooterClick
        // with a toast.
        _view_footer.setActive(true);
    }

    /*==============================================================================================
    固定値管理
    ==============================================================================================*/

    /**
     * ページID
     */
    private static class Page extends ActionRestore.Page {

    }

    /*==============================================================================================
    ViewPager
    ==============================================================================================*/
    /**
     * アダプタ
     */
    private static class Adapter extends FragmentPagerAdapter {
        /**
         * Theme taken from the parent fragment once, then passed to every page layout.
         */
        final private int _theme;
        /**
         * Connector to the same SelectServer3 table that this fragment reads, so selections made
         * in the page lists land there.
         */
        final private SelectContent _select;

        /**
         * コンストラクタ
         * @param fragment (Fragment) 親Fragment
         */
        Adapter (final Fragment fragment) {
            // Uses the parent's child fragment manager, so the pages are child fragments that
            // selectAllItem and the count methods later read from getChildFragmentManager.
            super(fragment.getChildFragmentManager());

            _theme = Fragments.getTheme(fragment);
            _select = SelectServer3.getConnector();
        }

        /**
         * フラグメント取得
         * @param i (int) インデックス（0:画像 1:動画）
         * @return (Fragment) フラグメント
         */
        @Override // FragmentPagerAdapter
        public Fragment getItem (final int i) {

            // The page source depends on USBFileMgr.isEnable: AOAFilter when it is enabled,
            // DocumentFilter otherwise; in both branches pictures use LayoutContent2 and movies
            // use LayoutContent1, with newest-first TimeDesc order and no path display.
            final USBFileMgr mFileMgr = USBFileMgr.getInst();
            Fragment newinstance = null;

            // Debug trace of the requested page index through DbgMgr.
            DbgMgr.output("RestoreMedia.getItem( "+i+"  )");

            if(mFileMgr.isEnable()) {
                DbgMgr.output("RestoreMedia.getItem --- aoa");
                if (i == Page.PICT) {
                    DbgMgr.output("RestoreMedia.getItem --- aoa --Page.PICT");
                    LayoutContent2 layout = new LayoutContent2(_theme);
                    // The pattern "^image/.+" accepts types such as "image/jpeg" but not a bare
                    // "image/"; movies use "^video/.+" the same way.
                    AOAFilter<ContentOrder.TimeDesc> filter = new AOAFilter<>("^image/.+", null, ContentOrder.TimeDesc.class);
                    DbgMgr.output("RestoreMedia.getItem --- filter = "+filter);
                    DbgMgr.output("RestoreMedia.getItem --- StorageExternal.getPictures() = "+StorageExternal.getPictures());
                    newinstance =  StackContent.newInstance(StorageExternal.getPictures(), layout, filter, _select, false);
                    DbgMgr.output("RestoreMedia.getItem --- newInstance = "+newinstance);
                }
                else if (i == Page.MOVIE) {
                    DbgMgr.output("RestoreMedia.getItem --- aoa --Page.MOVIE");
                    LayoutContent1 layout = new LayoutContent1(_theme, true);
                    AOAFilter<ContentOrder.TimeDesc> filter = new AOAFilter<>("^video/.+", null, ContentOrder.TimeDesc.class);
                    DbgMgr.output("RestoreMedia.getItem --- filter = "+filter);
                    DbgMgr.output("RestoreMedia.getItem --- StorageExternal.getMovies() = "+StorageExternal.getMovies());
                    newinstance =  StackContent.newInstance(StorageExternal.getMovies(), layout, filter, _select, false);
                    DbgMgr.output("RestoreMedia.getItem --- newInstance = "+newinstance);
                }


            } else {
                if (i == Page.PICT) {
                    LayoutContent2 layout = new LayoutContent2(_theme);
                    DocumentFilter<ContentOrder.TimeDesc> filter = new DocumentFilter<>("^image/.+", null, ContentOrder.TimeDesc.class);
                    newinstance =  StackContent.newInstance(StorageExternal.getPictures(), layout, filter, _select, false);
                } else if (i == Page.MOVIE) {
                    LayoutContent1 layout = new LayoutContent1(_theme, true);
                    DocumentFilter<ContentOrder.TimeDesc> filter = new DocumentFilter<>("^video/.+", null, ContentOrder.TimeDesc.class);
                    newinstance =  StackContent.newInstance(StorageExternal.getMovies(), layout, filter, _select, false);
                }
            }

            // An index matching neither Page.PICT nor Page.MOVIE returns null.
            return newinstance;

        }

        /**
         * ページ数取得
         * @return (int) ページ数
         */
        @Override // FragmentPagerAdapter
        public int getCount() {
            // Page count comes from the inherited ActionRestore.Page constants.
            return Page.COUNT;

        }
    }

}
