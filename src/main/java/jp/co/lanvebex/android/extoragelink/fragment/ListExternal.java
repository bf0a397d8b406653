/*
 * A fragment that lists external storage content in a ViewPager with picture, movie, music and
 * file tabs, plus footers for deleting, editing and creating folders. The Adapter builds one
 * StackContent per page. It uses an AOAFilter when USBFileMgr reports it is enabled and a
 * DocumentFilter otherwise, each with a MIME pattern and a sort order. Selection state lives at
 * class level in SelectServer1, and its connector is handed to every page. Menu items, the back
 * key, page changes and stack events switch that state, and the EventBus handlers redraw the menu
 * and footers when it changes. close() removes the fragment once the folder is no longer mounted,
 * but it waits while a dialog is showing.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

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
import jp.co.lanvebex.android.extoragelink.Back;
import jp.co.lanvebex.android.extoragelink.action.ActionContent;
import jp.co.lanvebex.android.extoragelink.action.ActionExternal;
import jp.co.lanvebex.android.extoragelink.aoa.AOAFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentOrder;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.dialog.DialogMenu;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;
import jp.co.lanvebex.android.extoragelink.document.DocumentFilter;
import jp.co.lanvebex.android.extoragelink.event.EventMount;
import jp.co.lanvebex.android.extoragelink.event.EventSelect;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.imgview.ImageFileList;
import jp.co.lanvebex.android.extoragelink.imgview.ImageViewActivity;
import jp.co.lanvebex.android.extoragelink.mount.MountFolder;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.Funcs;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.select.content.SelectContent;
import jp.co.lanvebex.android.extoragelink.select.content.SelectServer1;
import jp.co.lanvebex.android.extoragelink.setting.SettingExternal;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilLog;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.util.UtilView;
import jp.co.lanvebex.android.extoragelink.view.FooterContent1;
import jp.co.lanvebex.android.extoragelink.view.FooterContent2;
import jp.co.lanvebex.android.extoragelink.view.LayoutContent1;
import jp.co.lanvebex.android.extoragelink.view.LayoutContent2;
import jp.co.lanvebex.android.extoragelink.view.PageChanged;
import jp.co.lanvebex.android.extoragelink.view.TabsContent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * External一覧Fragment
 */
public class ListExternal extends Fragment
    implements
        Fragments.List,
        Back.Listener,
        PageChanged.Listener,
        StackContent.Listener,
        FooterContent1.Listener,
        FooterContent2.Listener,
        DialogMenu.Listener,
        DialogTask.Listener,
        TransferContent.Listener {

    /**
     * Factory with no arguments; the fragment keeps no arguments and reads its state from
     * SettingExternal and SelectServer1.
     */
    public static Fragment newInstance() {
        return new ListExternal();
    }

    // -----------------------------------------------------------------------------------------
    // [Fragment]
    // -----------------------------------------------------------------------------------------
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        // SelectServer1 state is held at class level, so clearing it on create and on destroy
        // stops one screen's selection from leaking into the next.
        SelectServer1.active(false); // 選択モードを解除
    }
    @Override
    public void onDestroy() {
        SelectServer1.active(false); // 選択モードを解除
        super.onDestroy();
    }
    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflating through a themed inflater makes attributes such as colorBack1 in the layout
        // resolve against this fragment's theme.
        final LayoutInflater inflater_style = UtilStyle.getInflater(inflater, Fragments.getTheme(this));
        return inflater_style.inflate(R.layout.list_external, container, false);
    }
    @Override
    public void onViewCreated(
            final View view, final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        final TabsContent view_tabs = view.findViewById(R.id.tabs);
        _view_pager = view.findViewById(R.id.pager);
        _view_footer1 = view.findViewById(R.id.footer1);
        _view_footer2_1 = view.findViewById(R.id.footer2_1);
        _view_footer2_2 = view.findViewById(R.id.footer2_2);

        view.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack1, 0));

        _view_pager.setAdapter(new Adapter(this));
        // With four tabs a limit of 3 keeps every page attached. getContentsCount, onSelAll and
        // onStackClick look up child fragments by the current page position, so all pages must
        // exist.
        _view_pager.setOffscreenPageLimit(3); // 全てのフラグメントをアクティブ化
        // Restores the tab saved by onPageChanged. The change listener is added after this call,
        // so restoring the page does not clear the selection or write the setting back.
        _view_pager.setCurrentItem(SettingExternal.getPage());
        _view_pager.addOnPageChangeListener(new PageChanged(this));
        view_tabs.setupWithViewPager(_view_pager);
        view_tabs.setTab(Page.PICT, R.drawable.tabicon_pict, R.string.tab_text_pict);
        view_tabs.setTab(Page.MOVIE, R.drawable.tabicon_movie, R.string.tab_text_movie);
        view_tabs.setTab(Page.MUSIC, R.drawable.tabicon_music, R.string.tab_text_music);
        view_tabs.setTab(Page.FILE, R.drawable.tabicon_file, R.string.tab_text_file);

        // The three footers start hidden or shown only once setFooter runs in onStart.
        _view_footer1.setListener(this);
        _view_footer2_1.setListener(this);
        _view_footer2_2.setListener(this);
    }
    @Override
    public void onStart() {
        super.onStart();

        // If storage was unmounted while the fragment was stopped, it closes as soon as it becomes
        // visible again.
        close(); // マウントされていなければ閉じる

        getActivity().setTitle(R.string.list_external);
        // Rebuilds the menu so it matches SelectServer1's current mode, which may have changed
        // while stopped.
        getActivity().invalidateOptionsMenu();
        setFooter();

        // These registrations are undone in onStop in the reverse order, so events and back
        // presses reach this fragment only while it is started.
        Back.register(this, this);
        UtilDialog.register(this, _dialog);
        EventServer.register(this);
    }
    @Override
    public void onStop() {
        EventServer.unregister(this);
        UtilDialog.unregister(this, _dialog);
        Back.unregister(this, this);

        super.onStop();
    }
    @Override
    public void onCreateOptionsMenu(
            final Menu menu, final MenuInflater inflater_menu) {

        super.onCreateOptionsMenu(menu, inflater_menu);
        // Two menu resources are used, one for selection mode and one for normal mode; the
        // ContentActive handlers call invalidateOptionsMenu so this method runs again when the
        // mode flips.
        if (SelectServer1.isActive()) {
            inflater_menu.inflate(R.menu.list_external_select, menu);
        } else {
            inflater_menu.inflate(R.menu.list_external, menu);
        }
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final boolean result;
        final int item_id = item.getItemId();

        // Only select and cancel are handled here and both return true. Every other id is passed
        // to the superclass, which gives other handlers in the chain a chance at it.
        if (item_id == R.id.select) {
            SelectServer1.active(true);
        }
        else if (item_id == R.id.cancel) {
            SelectServer1.active(false);
        }
        else {
            result = super.onOptionsItemSelected(item);
            return result;
        }

        result = true;
        return result;
    }

    // -----------------------------------------------------------------------------------------
    // [Listener]
    // -----------------------------------------------------------------------------------------

    // ----- [Back.Listener] -----
    @Override
    public boolean onBackPressed() {
        final boolean result;

        // The back key is consumed only to leave selection mode. Outside selection mode false is
        // returned, so normal back handling goes on.
        if (SelectServer1.isActive()) {
            result = SelectServer1.active(false);
        } else {
            result = false;
        }

        return result;
    }

    // ----- [PageChanged.Listener] -----
    @Override
    public void onPageChanged(final int page) {
        // Saving first lets the next onViewCreated reopen this tab. Selection is then dropped, so
        // a selection never carries from one tab to another.
        SettingExternal.setPage(page);
        SelectServer1.active(false);
        setFooter();
    }

    // ----- [StackContent.Listener] -----
    @Override
    public void onStackUpDown(final StackContent fragment, final int count) {
        // Moving up or down the folder stack ends selection mode, since the selected items belong
        // to the previous folder.
        SelectServer1.active(false);
    }
    @Override
    public void onStackOpened(final StackContent fragment, final Uri uri) {
    }
    @Override
    public boolean onStackClick(final StackContent fragment, final ContentItem item) {
        final boolean result;

        // In selection mode a tap flips the item's selected state instead of opening it.
        if (SelectServer1.isActive()) {
            final boolean is_selected = SelectServer1.isSelected(item.uri());
            result = SelectServer1.select(item.uri(), !is_selected);
        } else if (item.isDirectory() == false) {
            // Pictures first try the image viewer. If that fails, or the item is not a picture,
            // the code falls through to ActionContent.open; directories return false.
            if (Funcs.isPicture(item.uri().toString())) { // 画像

                // 画像の表示リスト作成（写真タブの現在のリスト・現在表示している画像順）
                final ImageFileList list_image = ImageViewActivity.startCall();
                // Stays 0 when the current page cannot be reached or the tapped item is not among
                // the collected paths.
                int index = 0;

                // The labeled block works as an early exit. Any lookup that fails jumps to
                // setCurrentIndex with whatever list has been built so far.
                _startFolder: {
                    final int currentPage = _view_pager.getCurrentItem();
                    final List<Fragment> fragments = getChildFragmentManager().getFragments();
                    if (fragments == null || currentPage >= fragments.size()) {
                        break _startFolder;
                    }
                    final Fragment stackFragment = fragments.get(currentPage);
                    if (stackFragment == null) {     // ここに到達しない想定
                        break _startFolder;
                    }
                    final RecyclerView list = stackFragment.getView().findViewById(R.id.list); // ListContent内のRecycleViewを取得
                    if ((list == null) || (list.getAdapter() == null)) {
                        break _startFolder; // 何もしない
                    }

                    final int count = list.getAdapter().getItemCount();
                    for (int pos = 0; pos < count; pos++) {
                        final ContentItem item_node = ListContent.getContentItem(list, pos);
                        if (item_node == null || item_node.uri() == null) {
                            continue;
                        }
                        // Only items that are both MLFS and pictures are added. For example, with
                        // rows [folder, a.jpg (MLFS), b.mp4, c.jpg (MLFS)], tapping c.jpg gives
                        // the list [a, c] and index 1.
                        if (USBFileMgr.isMlfs(ContentServer.getUri(getActivity(), item_node.uri())) == true
                            && Funcs.isPicture(item_node.uri().toString())) {   // プリロード対象なら、写真タブに表示されてる写真MLFSパスをリストに追加

                            ImageViewActivity.addPath(
                                    list_image, USBFileMgr.getMLFSPath(item_node.uri()), 1);
                            if (item_node.uri().equals(item.uri()) == true) {   // タップした写真に一致
                                index = list_image.size() - 1;
                            }

                        }
                    }
                }
                // The viewer opens on the tapped picture and can still page through the rest of
                // the tab's pictures.
                list_image.setCurrentIndex(index);   // 選択した画像に設定

                // Returns straight away on success. If the viewer does not start, the item is
                // opened through ActionContent below.
                if (ImageViewActivity.showActivity(getActivity(), list_image)) {     // プレビュー画像のMLFSパスとリストを渡して、画像ビューワー起動
                    return true;
                }

            }
            result = ActionContent.open(this, item.uri(), item.type());
        } else {
            result = false;
        }

        return result;
    }
    @Override
    public boolean onStackLongClick(final StackContent fragment, final ContentItem item) {
        final boolean result;

        if (SelectServer1.isActive()) {
            result = false;
        } else {
            // The menu depends on the current tab, so the page index is passed along with the
            // item.
            result = ActionExternal.showMenu(this, _view_pager.getCurrentItem(), item);
        }

        return result;
    }

    // ----- [FooterContent*.Listener] -----
    @Override
    public void onFooterDelete() {
        // Deletes whatever is selected through the shared connector; the selection is reset later
        // by onTaskEnd or onTransferEnd using their result codes.
        ActionContent.delete(this, SelectServer1.getConnector(), 0);
    }
    @Override
    public void onFooterEdit() {
        final int page = _view_pager.getCurrentItem();
        final SelectContent connector = SelectServer1.getConnector();
        // Edit works on the whole selection through the connector rather than on a single item.
        ActionExternal.showMenu(this, page, connector);
    }
    @Override
    public void onSelAll() {
        // Works as a toggle. If fewer items are selected than getContentsCount reports, everything
        // is selected; otherwise everything is deselected. For example, 3 of 5 selected gives
        // select all, and 5 of 5 gives deselect all.
        if (SelectServer1.isActive() == true) {
            // Each select() call may post a ContentSelect event, and setFooter would then run once
            // per item. The flag blocks those calls until the loop ends.
            _flag_cancel_setfooter = true;

            boolean select;
            if (SelectServer1.getCount() < getContentsCount()) {
                select = true;
            } else {
                select = false;
            }

            // The do-while(false) runs exactly once and only wraps the labeled block.
            do {
                final int currentPage = _view_pager.getCurrentItem();

                List<Fragment> fragments;
                Fragment stackFragment;
                RecyclerView list;

                _selectAll: {
                    fragments = getChildFragmentManager().getFragments();
                    if (fragments == null || currentPage >= fragments.size()) {
                        break _selectAll;
                    }
                    stackFragment = fragments.get(currentPage);
                    if (stackFragment == null) {     // ここに到達しない想定
                        break _selectAll;
                    }
                    list = stackFragment.getView().findViewById(R.id.list); // ListContent内のRecycleViewを取得
                    if ((list == null) || (list.getAdapter() == null)) {
                        break _selectAll; // 何もしない
                    }

                    final int count = list.getAdapter().getItemCount();
                    for (int i = 0; i < count; i++) {
                        final ContentItem info = ListContent.getContentItem(list, i);
                        if (info == null || info.uri() == null) {
                            continue;
                        }
                        // Only items whose state differs are changed, so items already in the
                        // target state are left alone.
                        if (SelectServer1.isSelected(info.uri()) != select) {
                            SelectServer1.select(info.uri(), select);
                        }
                    }

                    // Redraws all rows so the check marks match the new selection.
                    list.getAdapter().notifyDataSetChanged();
                    // Selecting all from the footer also makes sure selection mode is on.
                    SelectServer1.active(true);
                }

            } while (false);

            // The flag must be cleared before calling setFooter, or that call would return at
            // once.
            _flag_cancel_setfooter = false;

            // Passing true shows the selection footer even when SelectServer1 is not active after
            // a deselect-all.
            setFooter(true);
        }

    }
    @Override
    public void onFooterFolderAdd() {

        final int page = _view_pager.getCurrentItem();
        // New folders always go to the FILE page's current folder. If UtilView.getPage returns
        // null, nothing is created.
        final int target_index = Page.FILE;
        final StackContent fragment;
        {
            fragment = UtilView.getPage(StackContent.class, _view_pager, page, target_index);
        }
        if (fragment != null) {
            ActionContent.add(this, fragment.getUri(), null, true, 0);
        }
    }

    // ----- [DialogMenu.Listener] -----
    @Override
    public void onMenuSelected(
            final DialogMenu.Item item) {

        // Menu choices are ignored once the folder is no longer mounted, because the target
        // content is then gone.
        if ( MountFolder.isMount() ) {
            ActionExternal.onMenuSelected(this, item);
        }
    }

    // ----- DialogTask.Listener -----
    @Override
    public void onTaskEnd(
            final DialogTask dialog, final int result) {
        // Result -1 leaves selection mode fully, and 1 goes through activeForDelete(false); any
        // other result keeps the current selection.
        if (result == -1) {
            SelectServer1.active(false);
        } else if (result == 1) {
            SelectServer1.activeForDelete(false);
        }
    }

    // ----- TransferContent.Listener -----
    @Override
    public void onTransferEnd(final int result) {
        // Same result mapping as onTaskEnd, so copy or move and dialog tasks end the selection in
        // the same way.
        if (result == -1) {
            SelectServer1.active(false);
        } else if (result == 1) {
            SelectServer1.activeForDelete(false);
        }
    }

    // ----- 外部ストレージ状態変化通知 -----
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventMount.Folder event) {
        DbgMgr.output("ListExternal.onEvent(EventMount.Folder");
        // A mount change re-checks the mount through close(), which removes the fragment only if
        // the folder is gone and no dialog is open.
        this.close();
    }

    // ----- 選択モード（SelectServer1.ListenerのBus版） -----
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventSelect.ContentActive event) {
        DbgMgr.output("ListExternal.onEvent(EventSelect.ContentActive");
        // A mode change affects both the menu layout and which footer is visible.
        getActivity().invalidateOptionsMenu();
        setFooter();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventSelect.ContentActiveForDelete event) {
        DbgMgr.output("ListExternal.onEvent(EventSelect.ContentActiveForDelete");
        getActivity().invalidateOptionsMenu();
        setFooter();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventSelect.ContentSelect event) {
        DbgMgr.output("ListExternal.onEvent(EventSelect.ContentSelect");
        // A change in the selected count changes only the footer counts, so the menu is left as it
        // is.
        setFooter();
    }

    // -----------------------------------------------------------------------------------------
    // [Private]
    // -----------------------------------------------------------------------------------------
    private boolean _flag_cancel_setfooter = false;
    /**
     * The view fields are set in onViewCreated. setFooter and the page lookups read them, so those
     * must not run before the view exists.
     */
    private ViewPager			_view_pager = null;
    private FooterContent1		_view_footer1 = null;	// 選択削除
    private FooterContent1		_view_footer2_1 = null;	// ファイル選択削除
    private FooterContent2		_view_footer2_2 = null;	// ファイル新規フォルダ作成

    /**
     * Reuses ActionExternal.Page's constants so tab positions here match the ones
     * ActionExternal.showMenu receives.
     */
    private static class Page
            extends ActionExternal.Page {
    }

    /**
     * When a dialog closes, close() runs again, which finishes a close that was put off while the
     * dialog was showing.
     */
    private final UtilDialog.Listener _dialog =
            new UtilDialog.Listener() {
                @Override
                protected void onDialogClosed            () {close();}
            };

    private static class Adapter
            extends FragmentPagerAdapter {

        /**
         * Theme and connector are read once when the adapter is built, so every page shares the
         * same SelectContent and theme.
         */
        private final int _theme;
        private final SelectContent _select;

        Adapter(final Fragment fragment) {
            super(fragment.getChildFragmentManager());
            _theme = Fragments.getTheme(fragment);
            _select = SelectServer1.getConnector();
        }

        @Override
        public int getCount() {
            return Page.COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            final Fragment fragment;


            // The filter type is chosen when each page is first created. FragmentPagerAdapter
            // reuses a page it has already created, so a later change in USB state does not
            // rebuild existing pages.
            if (USBFileMgr.getInst().isEnable()) {
                if (position == Page.PICT) {
                    final LayoutContent2 layout = new LayoutContent2(_theme);
                    final AOAFilter filter = new AOAFilter(
                            "^image/.+", null, ContentOrder.TimeDesc.class);
                    // The last argument is true only for the FILE page, on both branches.
                    fragment = StackContent.newInstance(StorageExternal.getFiles(), layout, filter, _select, false);

                } else if (position == Page.MOVIE) {
                    // Movies use LayoutContent1 with the extra true argument, while pictures use
                    // LayoutContent2; both sort by newest time first.
                    final LayoutContent1 layout = new LayoutContent1(_theme, true);
                    final AOAFilter filter = new AOAFilter(
                            "^video/.+", null, ContentOrder.TimeDesc.class);
                    fragment = StackContent.newInstance(StorageExternal.getFiles(), layout, filter, _select, false);

                } else if (position == Page.MUSIC) {
                    final LayoutContent1 layout = new LayoutContent1(_theme);
                    final AOAFilter filter = new AOAFilter(
                            "^audio/.+", null, ContentOrder.NameAsc.class);
                    fragment = StackContent.newInstance(StorageExternal.getFiles(), layout, filter, _select, false);

                } else if (position == Page.FILE) {
                    final LayoutContent1 layout = new LayoutContent1(_theme);
                    final AOAFilter filter = new AOAFilter(
                            null, null, ContentOrder.NameAsc.class);
                    fragment = StackContent.newInstance(StorageExternal.getFiles(), layout, filter, _select, true);

                } else {
                    // Positions outside the four known pages produce no fragment.
                    fragment = null;
                }
            }
            else {
                if (position == Page.PICT) {
                    final LayoutContent2 layout = new LayoutContent2(_theme);
                    final DocumentFilter filter = new DocumentFilter(
                            "^image/.+", null, ContentOrder.TimeDesc.class);
                    fragment = StackContent.newInstance(StorageExternal.getFiles(), layout, filter, _select, false);

                } else if (position == Page.MOVIE) {
                    final LayoutContent1 layout = new LayoutContent1(_theme, true);
                    final DocumentFilter filter = new DocumentFilter(
                            "^video/.+", null, ContentOrder.TimeDesc.class);
                    fragment = StackContent.newInstance(StorageExternal.getFiles(), layout, filter, _select, false);

                } else if (position == Page.MUSIC) {
                    final LayoutContent1 layout = new LayoutContent1(_theme);
                    final DocumentFilter filter = new DocumentFilter(
                            "^audio/.+", null, ContentOrder.NameAsc.class);
                    fragment = StackContent.newInstance(StorageExternal.getFiles(), layout, filter, _select, false);

                } else if (position == Page.FILE) {
                    final LayoutContent1 layout = new LayoutContent1(_theme);
                    final DocumentFilter filter = new DocumentFilter(
                            null, null, ContentOrder.NameAsc.class);
                    fragment = StackContent.newInstance(StorageExternal.getFiles(), layout, filter, _select, true);

                } else {
                    fragment = null;
                }
            }

            return fragment;
        }

        /**
         * Pictures and movies use the overlay footer (footer1); music and files use footer2_1.
         */
        static boolean isOverlayFooter(final int page) {
            return (page == Page.PICT) || (page == Page.MOVIE);
        }
    }

    /**
     * While a dialog is showing, closing is skipped and only logged. The _dialog listener calls
     * this again when the dialog closes.
     */
    private void close() {
        if (UtilDialog.isShow(this)) {
            UtilLog.msg(getClass().getSimpleName() + ": close cancel.");
        } else {
            if (MountFolder.isMount() == false) {
                UtilFragment.close(getFragmentManager(), false);
            }
        }
    }

    private void setFooter() {
        setFooter(false);
    }
    private void setFooter(boolean fcOn) {
        // Returns at once while onSelAll is changing many items, so the footer is worked out just
        // once at the end.
        if (_flag_cancel_setfooter == true) return;

        final int page = _view_pager.getCurrentItem();
        final boolean overlay = Adapter.isOverlayFooter(page);

        final boolean isFileTab = (page == Page.FILE);

        final boolean active = SelectServer1.isActive();

        final int c1 = SelectServer1.getCount();
        final int c2 = getContentsCount();

        // Example: on MUSIC with selection active, overlay is false, so footer2_1 shows c1 of c2
        // and footer1 is hidden. On FILE with selection off, only footer2_2 (new folder) shows.
        _view_footer1.setData(overlay && (active || fcOn), c1, c2);
        _view_footer2_1.setData(!overlay && (active || fcOn), c1, c2);
        _view_footer2_2.setData(isFileTab && !active);
    }

    /**
     * Counts the rows of the visible page's RecyclerView whose view type is 1, and returns 0 when
     * the page, its list or its adapter cannot be reached.
     */
    private int getContentsCount() {
        final int currentPage = _view_pager.getCurrentItem();
        List<Fragment> fragments;
        Fragment stackFragment;
        RecyclerView list;

        _getContentsCount: {
            final int count;
            fragments = getChildFragmentManager().getFragments();
            if (fragments == null || currentPage >= fragments.size()) {
                count = 0;
                return count;
            }
            stackFragment = fragments.get(currentPage);
            if (stackFragment == null) {     // ここに到達しない想定
                count = 0;
                return count;
            }
            list = stackFragment.getView().findViewById(R.id.list); // ListContent内のRecycleViewを取得
            if ((list == null) || (list.getAdapter() == null)) {
                count = 0;
                return count;
            }

            final int nCount = list.getAdapter().getItemCount();
            int viewCount = 0;
            for (int i = 0; i < nCount; i++) {
                int type = list.getAdapter().getItemViewType(i);
                // Rows of any other view type are skipped. For example, 7 rows of which 4 are type
                // 1 give 4, and that number is what onSelAll compares with the selected count.
                if (type == 1) {    // アイテムタイプ=1はファイル
                    viewCount++;
                }
            }
            count = viewCount;
            return count;
        }
    }
}
