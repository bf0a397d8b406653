/*
 * Hosts one directory level browser: a ListContent child in R.id.stack whose navigation into
 * deeper folders is tracked by this fragment's child back stack. Creation arguments are packed by
 * newInstance and read once in onViewCreated; the root view is cached in _view so that a later
 * view rebuild reuses it and skips the setup. The Back key (through Stack.onPopBack) and the up
 * button both pop the child back stack, and onBackStackChanged reports the new depth to the
 * parent. List clicks, long clicks and opened folders are forwarded to a parent fragment
 * implementing Listener, and setView shows the up button by depth and the current folder path when
 * path display was requested.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.select.content.SelectContent;
import jp.co.lanvebex.android.extoragelink.util.UtilClass;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilView;
import jp.co.lanvebex.android.extoragelink.view.LayoutContent;

/**
 * コンテンツ階層スタック
 */
public class StackContent extends Stack
implements
        FragmentManager.OnBackStackChangedListener,
        ListContent.Listener,
        View.OnClickListener {

    /**
     * 引数キー
     */
    private static class Argument {
        /**
         * Key for the path-display flag; the other argument keys are written as literals in
         * newInstance and onViewCreated.
         */
        static final String PATH  = "path";     // パス表示有無
    }

    /* コンポーネント */
    private View _view;
    /**
     * Up button; shown only when the child back stack has at least one entry.
     */
    private View _view_up;      // 戻るボタン
    /**
     * Shows the file path of _uri when path display was requested.
     */
    private TextView _view_path; // パス表示

    /* アプリ情報 */
    private Uri _uri;           // 階層ディレクトリ Uri

    /*==============================================================================================
    フラグメント共通処理
    ==============================================================================================*/
    public static Fragment newInstance (final Uri uri, final LayoutContent layout, final ContentFilter filter, final SelectContent select, final boolean path) {
        // The uri is stored as a Parcelable while layout, filter and select are stored as
        // Serializable, so any values passed here must support that.
        Bundle bundle = new Bundle();

        bundle.putParcelable("uri", uri);
        bundle.putSerializable("layout", layout);
        bundle.putSerializable("filter", filter);
        bundle.putSerializable("select", select);
        bundle.putBoolean(Argument.PATH, path);     // パス表示

        Fragment fragment = new StackContent();

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same arguments as the other overload plus an int stored under "position".
     */
    public static Fragment newInstance (final Uri uri, final LayoutContent layout, final ContentFilter filter, final SelectContent select, final boolean path, int position) {
        Bundle bundle = new Bundle();

        bundle.putParcelable("uri", uri);
        bundle.putSerializable("layout", layout);
        bundle.putSerializable("filter", filter);
        bundle.putSerializable("select", select);
        bundle.putBoolean(Argument.PATH, path);     // パス表示
        bundle.putInt("position", position);

        Fragment fragment = new StackContent();

        fragment.setArguments(bundle);
        return fragment;
    }

    /*==============================================================================================
    ライフサイクルイベント　(View)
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
        // 復元済みのViewは復元
        View view = _view;

        // A cached view still belongs to its old parent, and a View can have only one parent, so
        // it is removed from that parent before being returned.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.stack_content, viewGroup, false);
        } else {
            // 復元済みのViewは取り出してクリア
            UtilView.removeFromParent(view);
        }

        return view;
    }

    /**
     * View生成完了時の処理
     * @param view (View) onCreateView()で生成したView
     * @param bundle (Bundle) 復元時のBundle
     */
    @Override
    public void onViewCreated (View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // A reused cached view has already been set up and already has its ListContent child;
        // running the setup again would add another list.
        if (view == _view) {
            return;
        }

        // 引数取得
        final Bundle arguments = getArguments();
        // Arguments are the ones packed by newInstance; the casts assume the same types were
        // stored.
        final Uri uri = arguments.getParcelable("uri");
        final LayoutContent layout = (LayoutContent) arguments.getSerializable("layout");
        final ContentFilter filter = (ContentFilter) arguments.getSerializable("filter");
        final SelectContent select = (SelectContent) arguments.getSerializable("select");
        final boolean path = arguments.getBoolean(Argument.PATH);

        // super で保存・復元するView以外初期値適用
        _view = view;
        _view_path = view.findViewById(R.id.path);
        _view_up = view.findViewById(R.id.up);
        _view_path.setVisibility(path ? View.VISIBLE : View.GONE);
        // A fresh stack starts at the top directory, where there is no level to go up to.
        _view_up.setVisibility(View.GONE);  // 初回表示時は表示ディレクトリが最上位なので 戻る ボタン非表示

        _view_up.setOnClickListener(this);

        // コンテンツ リスト生成
        Fragment fragment = ListContent.newInstance(R.id.stack, uri, layout, filter, select);
        // The first list is placed without a back stack entry, so popping stops at this top level.
        UtilFragment.set(getChildFragmentManager(), R.id.stack, fragment, false);
    }

    /**
     * フラグメント開始時の処理
     */
    @Override
    public void onStart() {
        // setView runs before the back stack listener is added, so the up button and path are
        // correct on start; the listener stays registered only while started.
        super.onStart();
        setView();
        getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * フラグメント停止時の処理
     */
    @Override
    public void onStop() {
        getChildFragmentManager().removeOnBackStackChangedListener(this);
        super.onStop();
    }

    /*==============================================================================================
    Back ボタンイベント処理
    ==============================================================================================*/
    /**
     * Back ボタンクリックイベント処理
     * @return (boolean) 処理ハンドリング済みの場合は true を返却。未処理の場合は false。
     */
    @Override // Stack
    protected boolean onPopBack () {
        // 戻る（ディレクトリ階層→上位）
        return UtilFragment.close(getChildFragmentManager(), false);
    }

    /*==============================================================================================
    BackStack 変更イベント処理
    ==============================================================================================*/
    /**
     * Directory BackStack 変更イベント処理
     */
    @Override // FragmentManager.OnBackStackChangedListener
    public void onBackStackChanged() {
        // The parent fragment is cast to Listener; a null result means no depth change is
        // reported.
        final Listener listener = UtilClass.cast(getParentFragment(), Listener.class);

        // ディレクトリ階層がもどったときも通知する。
        if (listener != null) {
            // The depth is the child back stack count, e.g. 0 at the top directory and 2 after
            // opening two folders.
            listener.onStackUpDown(this, getChildFragmentManager().getBackStackEntryCount());
        }
    }

    /*==============================================================================================
    ListContent イベント処理
    ==============================================================================================*/
    /**
     * 指定コンテンツ項目オープンイベント
     * @param uri (Uri) Open UriオブジェクトもUriコンテンツ
     */
    @Override // ListContent.Listener
    public void onListOpened (Uri uri) {
        // _uri is stored before setView so the path text shows the folder just opened.
        _uri = uri;
        setView();

        final Listener listener = UtilClass.cast(getParentFragment(), Listener.class);

        if (listener != null) {
            listener.onStackOpened(this, uri);
        }
    }

    /*==============================================================================================
    ContentList クリック/ロングクリック イベント処理
    ==============================================================================================*/
    /**
     * コンテンツ項目クリックイベント
     * @param item (ContentItem) クリックされたコンテンツ項目
     */
    @Override // ListContent.Listener
    public boolean onListClick (final ContentItem item) {
        final Listener listener = UtilClass.cast(getParentFragment(), Listener.class);

        // Without a Listener parent the click is reported as not consumed.
        return (listener != null) && listener.onStackClick(this, item);
    }

    /**
     * コンテンツ項目ロングクリックイベント
     * @param item (ContentItem) クリックされたコンテンツ項目
     */
    @Override // ListContent.Listener
    public boolean onListLongClick (final ContentItem item) {
        final Listener listener = UtilClass.cast(getParentFragment(), Listener.class);

        // Long clicks likewise return false when there is no Listener parent.
        return (listener != null) && listener.onStackLongClick(this, item);
    }

    /*==============================================================================================
    onClick イベント処理
    ==============================================================================================*/
    /**
     * OnClickクリックイベント
     * @param view (View) クリックされたView
     */
    @Override // View.OnClickListener
    public void onClick (View view) {
        // Only the up button is handled; the pop runs in the Runnable passed to UtilView.open,
        // using the same close call as the Back key.
        final int id = view.getId();
        if (id == R.id.up) {
            UtilView.open(view, true, new Runnable() {
                @Override
                public void run() {
                    UtilFragment.close(getChildFragmentManager(), false);
                }
            });
        }
    }

    /*==============================================================================================
    アプリロジック（内部ロジック処理）
    ==============================================================================================*/
    /**
     * コンテンツ表示
     * return (Uri) コンテンツ URI
     */
    public Uri getUri () {
        // Last folder reported by onListOpened; null until the list opens one.
        return _uri;
    }

    /*==============================================================================================
    アプリ共通画面表示ロジック
    ==============================================================================================*/
    /**
     * 画面表示Update
     */
    private void setView () {
        DbgMgr.output("StackContent.setView--------");
        DbgMgr.output("StackContent.setView-------- _uri = "+_uri);
        // Path display is read back from the visibility set in onViewCreated rather than from the
        // arguments.
        final boolean path = _view_path.getVisibility() == View.VISIBLE;
        final int count = getChildFragmentManager().getBackStackEntryCount();

        // Cleared first, so when no file can be resolved for _uri the text stays empty instead of
        // showing the previous path.
        _view_path.setText(null);

        // Depth above zero shows the up button with stack_up_in, e.g. count 1 gives VISIBLE; count
        // 0 hides it with stack_up_out.
        UtilView.show2(_view_up, count > 0 ? View.VISIBLE : View.GONE, count > 0 ? R.anim.stack_up_in : R.anim.stack_up_out);

        if (path) {
            // The folder Uri is turned into a File through ContentServer, and the File's string
            // form becomes the shown path.
            final File file = ContentServer.getFile(getActivity(), _uri);
            DbgMgr.output("StackContent.setView-------- ContentServer.getFile-> "+file);
            if (file != null) {
                _view_path.setText(file.toString());
            }
        }
    }

    /**
     * Stack Listener
     */
    public interface Listener {

        /**
         * コンテンツ項目クリックイベント
         * @param stack (StackContent) クリックイベントが発生したスタック
         * @param item (ContentItem) クリックした アイテム
         */
        boolean onStackClick (final StackContent stack, final ContentItem item);

        /**
         * コンテンツ項目ロングクリックイベント
         * @param stack (StackContent) クリックイベントが発生したスタック
         * @param item (ContentItem) クリックした アイテム
         */
        boolean onStackLongClick (final StackContent stack, final ContentItem item);

        /**
         * コンテンツ項目オープンイベント
         * @param stack (StackContent) イベントを送信したスタック
         * @param uri (Uri) 開いた コンテンツ URI
         */
        void onStackOpened (final StackContent stack, final Uri uri);

        /**
         * コンテンツ項目戻り階層変更イベント
         * @param stack (StackContent) イベントを送信したスタック
         * @param count (int) 戻り階層（0:戻り無し）
         */
        void onStackUpDown (final StackContent stack, final int count);

    }

}
