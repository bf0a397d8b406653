/*
 * Shows an internal-storage usage summary in a navigation drawer panel, loading the figures only
 * while the drawer is open. Opening the drawer starts loader 0, its result fills the panels and
 * capacity bar through setView, and closing the drawer destroys that loader. The drawer listener
 * is attached in onViewCreated and removed in onDestroyView, both only when a DrawerLayout
 * ancestor is found.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.loader.LoaderNavi;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.util.UtilView;
import jp.co.lanvebex.android.extoragelink.view.BarCapacity1;
import jp.co.lanvebex.android.extoragelink.view.PanelNavi2;

public class NaviInfo extends Fragment implements LoaderManager.LoaderCallbacks<LoaderNavi.Info>, DrawerLayout.DrawerListener {
    public static Fragment newInstance() {
        return new NaviInfo();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        inflater = UtilStyle.getInflater(inflater, R.style.NaviInfo_Theme);
        return inflater.inflate(R.layout.navi_info, parent, false);
    }

    @Override public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        view.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack3, 0));

        _view_app  = view.findViewById(R.id.app);
        _view_pict = view.findViewById(R.id.pict);
        _view_movie = view.findViewById(R.id.movie);
        _view_music = view.findViewById(R.id.music);
        _view_other = view.findViewById(R.id.other);
        _view_free_internal = view.findViewById(R.id.free_internal);
        _view_bar_internal  = view.findViewById(R.id.bar_internal);

        // Without a DrawerLayout ancestor no listener is added, so the loader never starts and the
        // panels stay empty.
        _view_drawer = UtilView.getAncestor(DrawerLayout.class, view.getParent());
        if (_view_drawer != null) {
            _view_drawer.addDrawerListener(this);
        }
        // Starts from the cleared state until the first load finishes.
        setView(null);
    }

    @Override public void onDestroyView() {
        if (_view_drawer != null) {
            _view_drawer.removeDrawerListener(this);
        }
        super.onDestroyView();
    }

    @Override public Loader<LoaderNavi.Info> onCreateLoader(int id, Bundle args) {
        return new LoaderNavi(getActivity());
    }

    @Override public void onLoadFinished(Loader<LoaderNavi.Info> loader, LoaderNavi.Info data) {
        setView(data);
    }

    @Override public void onLoaderReset(Loader<LoaderNavi.Info> loader) {
    }

    @Override public void onDrawerOpened(View drawerView) {
        // Reuses or starts loader id 0 each time the drawer opens; its result reaches
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override public void onDrawerClosed(View drawerView) {
        // Destroys the loader on close, so the next open begins a new load and the shown figures
        // are refreshed.
        getLoaderManager().destroyLoader(0);
    }

    @Override public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override public void onDrawerStateChanged(int newState) {
    }

    /**
     * Always resets every panel and the bar first, so a null info leaves them empty and non-null
     * data replaces everything. The bar receives the five category sizes plus the storage total,
     * and the free panel shows free space.
     */
    private void setView(LoaderNavi.Info info) {
        _view_app.setCapacity(null);
        _view_pict.setCapacity(null);
        _view_movie.setCapacity(null);
        _view_music.setCapacity(null);
        _view_other.setCapacity(null);
        _view_free_internal.setCapacity(null);
        _view_bar_internal.clear();

        if (info != null) {
            _view_bar_internal.set(info.internal.app, info.internal.pict, info.internal.movie, info.internal.music, info.internal.other, info.internal.storage.total);
            _view_app.setCapacity(info.internal.app);
            _view_pict.setCapacity(info.internal.pict);
            _view_movie.setCapacity(info.internal.movie);
            _view_music.setCapacity(info.internal.music);
            _view_other.setCapacity(info.internal.other);
            _view_free_internal.setCapacity(info.internal.storage.free);
        }
    }

    private PanelNavi2 _view_app;
    private PanelNavi2 _view_pict;
    private PanelNavi2 _view_movie;
    private PanelNavi2 _view_music;
    private PanelNavi2 _view_other;
    private PanelNavi2 _view_free_internal;
    private DrawerLayout _view_drawer;
    private BarCapacity1 _view_bar_internal;
}
