/*
 * Hosts a tabbed media and file browser over internal storage, with a shared selection mode that
 * drives the options menu, the footers and how list taps behave. The ViewPager builds four
 * StackContent pages that all share one SelectServer1 connector, and the tab strip follows the
 * pager. Turning selection mode on or off, selection changes, page changes and task results all
 * end in setFooter, which decides which footer is visible and with what counts. Selection mode is
 * turned off on create, on destroy, on page change and on back, so a stale selection never carries
 * between pages or fragment instances.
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
import jp.co.lanvebex.android.extoragelink.action.ActionInternal;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentOrder;
import jp.co.lanvebex.android.extoragelink.dialog.DialogMenu;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;
import jp.co.lanvebex.android.extoragelink.event.EventSelect;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.file.FileFilter;
import jp.co.lanvebex.android.extoragelink.media.MediaFilter;
import jp.co.lanvebex.android.extoragelink.select.content.SelectContent;
import jp.co.lanvebex.android.extoragelink.select.content.SelectServer1;
import jp.co.lanvebex.android.extoragelink.setting.SettingInternal;
import jp.co.lanvebex.android.extoragelink.storage.StorageInternal;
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

public class ListInternal extends Fragment implements Fragments.List, Back.Listener, PageChanged.Listener, StackContent.Listener, FooterContent1.Listener, FooterContent2.Listener, DialogMenu.Listener, DialogTask.Listener, TransferContent.Listener {
    public static Fragment newInstance() {
        return new ListInternal();
    }

    /**
     * Clears selection mode at creation so a new instance starts with the normal menu and footers.
     */
    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        setHasOptionsMenu(true);
        SelectServer1.active(false);
    }

    /**
     * Turns selection mode off before teardown so nothing stays active after this fragment is
     * gone.
     */
    @Override public void onDestroy() {
        SelectServer1.active(false);
        super.onDestroy();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        inflater = UtilStyle.getInflater(inflater, Fragments.getTheme(this));
        return inflater.inflate(R.layout.list_internal, parent, false);
    }

    @Override public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        TabsContent view_tabs = view.findViewById(R.id.tabs);
        _view_pager   = view.findViewById(R.id.pager);
        _view_footer1 = view.findViewById(R.id.footer1);
        _view_footer2_1 = view.findViewById(R.id.footer2_1);
        _view_footer2_2 = view.findViewById(R.id.footer2_2);

        view.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack1, 0));

        // The restored page from SettingInternal is applied after the adapter is set; the
        // page-change listener is attached afterwards.
        _view_pager.setAdapter(new Adapter(this));
        // Keeps three pages on each side of the current one alive, so each page's list and scroll
        // state survive tab switches.
        _view_pager.setOffscreenPageLimit(3);
        _view_pager.setCurrentItem(SettingInternal.getPage());
        _view_pager.addOnPageChangeListener(new PageChanged(this));

        view_tabs.setupWithViewPager(_view_pager);
        view_tabs.setTab(Page.PICT, R.drawable.tabicon_pict, R.string.tab_text_pict);
        view_tabs.setTab(Page.MOVIE, R.drawable.tabicon_movie, R.string.tab_text_movie);
        view_tabs.setTab(Page.MUSIC, R.drawable.tabicon_music, R.string.tab_text_music);
        view_tabs.setTab(Page.FILE, R.drawable.tabicon_file, R.string.tab_text_file);

        _view_footer1.setListener(this);
        _view_footer2_1.setListener(this);
        _view_footer2_2.setListener(this);
    }

    /**
     * Back and event registration last only from start to stop, so select events reaching this
     * fragment only while it is visible; onStop unregisters in reverse order.
     */
    @Override public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.list_internal);
        getActivity().invalidateOptionsMenu();
        setFooter();
        Back.register(this, this);
        EventServer.register(this);
    }

    @Override public void onStop() {
        EventServer.unregister(this);
        Back.unregister(this, this);
        super.onStop();
    }

    /**
     * The menu resource depends on selection mode; the select events call invalidateOptionsMenu so
     * this runs again when the mode flips.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (SelectServer1.isActive()) {
            inflater.inflate(R.menu.list_internal_select, menu);
        } else {
            inflater.inflate(R.menu.list_internal, menu);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.select) {
            SelectServer1.active(true);
        } else if (id == R.id.cancel) {
            SelectServer1.active(false);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * In selection mode the result of leaving that mode is returned; otherwise false lets the
     * press go on to other handling.
     */
    @Override public boolean onBackPressed() {
        if (SelectServer1.isActive()) {
            return SelectServer1.active(false);
        }
        return false;
    }

    /**
     * Saves the page for the next launch, drops any selection made on the previous page and
     * refreshes the footers for the new page.
     */
    @Override public void onPageChanged(int position) {
        SettingInternal.setPage(position);
        SelectServer1.active(false);
        setFooter();
    }

    @Override public void onStackOpened(StackContent stack, Uri dest) {
    }

    @Override public void onStackUpDown(StackContent stack, int count) {
        SelectServer1.active(false);
    }

    /**
     * Outside selection mode only non-directory items are opened, and directories return false. In
     * selection mode the item's selected state is flipped and the result of select is returned.
     */
    @Override public boolean onStackClick(StackContent stack, ContentItem item) {
        boolean flag;
        if (!SelectServer1.isActive()) {
            flag = (!item.isDirectory()) ? ActionContent.open(this, item.uri(), item.type()) : false;
        } else {
            flag = !SelectServer1.isSelected(item.uri());
            flag = SelectServer1.select(item.uri(), flag);
        }
        return flag;
    }

    /**
     * The item menu is only offered outside selection mode; a long click during selection returns
     * false.
     */
    @Override public boolean onStackLongClick(StackContent stack, ContentItem item) {
        if (!SelectServer1.isActive()) {
            return ActionInternal.showMenu(this, _view_pager.getCurrentItem(), item);
        }
        return false;
    }

    @Override public void onFooterDelete() {
        ActionContent.delete(this, SelectServer1.getConnector(), 0);
    }

    @Override public void onFooterEdit() {
        ActionInternal.showMenu(this, _view_pager.getCurrentItem(), SelectServer1.getConnector());
    }

    /**
     * Selects every counted row on the current page, or clears them all if every one is already
     * selected. Example: 3 of 5 selected gives select true and selects the other 2; 5 of 5 gives
     * select false and clears all five.
     */
    @Override public void onSelAll() {
        if (SelectServer1.isActive()) {
            // Blocks setFooter while the loop changes the selection one item at a time; one
            // refresh with isAll runs after the loop.
            _flag_cancel_setfooter = true;
            boolean select = SelectServer1.getCount() < getContentsCount();
            int position = _view_pager.getCurrentItem();
            // The page fragment is found by indexing the child fragment list with the pager
            // position, the same lookup getContentsCount uses.
            List<Fragment> list = getChildFragmentManager().getFragments();
            if (list != null && position < list.size()) {
                Fragment fragment = list.get(position);
                if (fragment != null) {
                    RecyclerView view = fragment.getView().findViewById(R.id.list);
                    if (view != null && view.getAdapter() != null) {
                        int count = view.getAdapter().getItemCount();
                        for (int i = 0; i < count; i++) {
                            ContentItem item = ListContent.getContentItem(view, i);
                            if (item != null && item.uri() != null) {
                                // Items already in the target state are skipped, so select is only
                                // called for items that actually change.
                                if (SelectServer1.isSelected(item.uri()) == select) {
                                    continue;
                                }
                                SelectServer1.select(item.uri(), select);
                            }
                        }
                        // One full rebind after the loop redraws every row's selection mark.
                        view.getAdapter().notifyDataSetChanged();
                        SelectServer1.active(true);
                    }
                }
            }
            _flag_cancel_setfooter = false;
            setFooter(true);
        }
    }

    @Override public void onFooterFolderAdd() {
        // A folder can only be added when the file page's stack is found; otherwise nothing
        // happens.
        StackContent stack = UtilView.getPage(StackContent.class, _view_pager, _view_pager.getCurrentItem(), Page.FILE);
        if (stack != null) {
            ActionContent.add(this, stack.getUri(), null, true, 0);
        }
    }

    @Override public void onMenuSelected(DialogMenu.Item item) {
        ActionInternal.onMenuSelected(this, item);
    }

    /**
     * Count -1 turns selection mode off, count 1 calls activeForDelete(false), and any other count
     * leaves the state as it is.
     */
    @Override public void onTaskEnd(DialogTask task, int count) {
        if (count == -1) {
            SelectServer1.active(false);

        } else if (count == 1) {
            SelectServer1.activeForDelete(false);
        }
    }

    /**
     * Only a count of -1 ends selection mode.
     */
    @Override public void onTransferEnd(int count) {
        if (count == -1) {
            SelectServer1.active(false);
        }
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onEvent(EventSelect.ContentActive event) {
        getActivity().invalidateOptionsMenu();
        setFooter();
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onEvent(EventSelect.ContentActiveForDelete event) {
        getActivity().invalidateOptionsMenu();
        setFooter();
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onEvent(EventSelect.ContentSelect event) {
        setFooter();
    }

    private void setFooter() {
        setFooter(false);
    }

    /**
     * Picture and movie pages use footer1, and all other pages use footer2_1. Each of these is
     * shown only while selection is active or when isAll is set. footer2_2 shows only on the file
     * page outside selection. Example: music page, selection active, gives footer1 hidden,
     * footer2_1 shown with both counts, footer2_2 hidden.
     */
    private void setFooter(boolean isAll) {
        // Skipped while onSelAll is updating the selection.
        if (!_flag_cancel_setfooter) {
            int page = _view_pager.getCurrentItem();
            boolean overlap = Adapter.isOverlayFooter(page);
            boolean editable = (page == Page.FILE);
            boolean active = SelectServer1.isActive();
            int count1 = SelectServer1.getCount();
            int count2 = getContentsCount();
            _view_footer1.setData((overlap && (active || isAll)), count1, count2);
            _view_footer2_1.setData((!overlap && (active || isAll)), count1, count2);
            _view_footer2_2.setData(editable && !active);
        }
    }

    /**
     * Counts only the current page's rows whose adapter view type is 1, so other row types do not
     * count toward the total. Returns 0 when the page fragment, its list or its adapter is not
     * there yet.
     */
    private int getContentsCount() {
        int position = _view_pager.getCurrentItem();
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null && position < list.size()) {
            Fragment fragment = list.get(position);
            if (fragment != null) {
                RecyclerView view = fragment.getView().findViewById(R.id.list);
                if (view != null && view.getAdapter() != null) {
                    int count1 = view.getAdapter().getItemCount();
                    int count2 = 0;
                    for (int i = 0; i < count1; i++) {
                        if (view.getAdapter().getItemViewType(i) == 1) {
                            count2++;
                        }
                    }
                    return count2;
                }
            }
        }
        return 0;
    }

    private static class Page extends ActionInternal.Page {
    }

    /**
     * Builds the page fragments. All pages share one theme and the one selection connector read
     * when the adapter is made.
     */
    private static class Adapter extends FragmentPagerAdapter {
        private final int _theme;
        private final SelectContent _select;

        Adapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
            _theme = Fragments.getTheme(fragment);
            _select = SelectServer1.getConnector();
        }

        @Override
        public Fragment getItem(int position) {
            if (position == Page.PICT) {
                LayoutContent2 item = new LayoutContent2(_theme);
                MediaFilter filter  = new MediaFilter(new MediaFilter.Type[] { MediaFilter.Type.IMAGE }, null, MediaFilter.Order.TimeDesc);
                return StackContent.newInstance(StorageInternal.getMedia(), item, filter, _select, false);

            } else if (position == Page.MOVIE) {
                LayoutContent2 item = new LayoutContent2(_theme);
                MediaFilter filter  = new MediaFilter(new MediaFilter.Type[] { MediaFilter.Type.VIDEO }, null, MediaFilter.Order.TimeDesc);
                return StackContent.newInstance(StorageInternal.getMedia(), item, filter, _select, false);

            } else if (position == Page.MUSIC) {
                LayoutContent1 item = new LayoutContent1(_theme);
                MediaFilter filter  = new MediaFilter(new MediaFilter.Type[] { MediaFilter.Type.AUDIO }, null, MediaFilter.Order.NameAsc);
                return StackContent.newInstance(StorageInternal.getMedia(), item, filter, _select, false);

            } else if (position == Page.FILE) {
                LayoutContent1 item = new LayoutContent1(_theme);
                FileFilter filter   = new FileFilter<>(null, null, ContentOrder.NameAsc.class);
                return StackContent.newInstance(StorageInternal.getFiles(), item, filter, _select, true);
            }
           return null;
        }

        @Override public int getCount() {
            return Page.COUNT;
        }

        /**
         * Chooses between footer1 (true) and footer2_1 (false) in setFooter.
         */
        static boolean isOverlayFooter(int position) {
            return (position == Page.PICT || position == Page.MOVIE);
        }
    }

    private ViewPager _view_pager;
    private FooterContent1 _view_footer1;
    private FooterContent1 _view_footer2_1;
    private FooterContent2 _view_footer2_2;
    /**
     * Set only for the length of onSelAll's loop to suppress footer refreshes.
     */
    private boolean _flag_cancel_setfooter = false;
}
