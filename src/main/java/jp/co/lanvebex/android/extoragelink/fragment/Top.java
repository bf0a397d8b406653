/*
 * Builds the top screen from three child panels, TopSave, TopList and TopTake, each placed in its
 * own container inside a PercentFrameLayout. After the panels are attached, setLayout sizes and
 * positions the containers by percent for the current orientation, and it runs again on each
 * configuration change so the arrangement follows rotation. The title is reset to the app name on
 * each start.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.percentlayout.widget.PercentLayoutHelper;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilDisplay;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;

/**
 * トップ画面フラグメント
 */
public class Top extends Fragment implements Fragments.Top, Fragments.Navi {

    /**
     * _view_save :(View) 保存パネル配置先
     * _view_list :(View) 一覧パネル配置先
     * _view_take :(View) 取り込みパネル配置先
     */
    private View    _view_save;
    /**
     * Container for the TopList panel.
     */
    private View    _view_list;
    /**
     * Container for the TopTake panel.
     */
    private View    _view_take;


    /*==============================================================================================
    フラグメント共通処理
    ==============================================================================================*/
    /**
     * コンストラクタ
     * @return (Fragment) フラグメント
     */
    public static Fragment newInstance() {
        // No arguments; the panels are added in onViewCreated.
        return new Top();
    }

    /*==============================================================================================
    ライフサイクルイベント　（非View関連）
    ==============================================================================================*/
    /**
     * フラグメント作成時の処理
     * @param bundle (Bundle) 復元時のBundle
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /*==============================================================================================
    ライフサイクルイベント　（View関連）
    ==============================================================================================*/
    /**
     * View生成時の処理
     * @param layoutInflater (LayoutInflater) インフレータ
     * @param viewGroup (ViewGroup) 親View
     * @param bundle (Bundle) 復元時のBundle
     * @return (View) 生成されたView
      */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // レイアウトを設置し、View を返します。
        layoutInflater = UtilStyle.getInflater(layoutInflater, Fragments.getTheme(this));
        // The inflater is themed first so the top_panel layout picks up this fragment's theme.
        return layoutInflater.inflate(R.layout.top_panel, viewGroup, false);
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
                   _view_save = view.findViewById(R.id.save);
                   _view_list = view.findViewById(R.id.list);
                   _view_take = view.findViewById(R.id.take);

        // 背景設定
        view.setBackgroundColor(UtilStyle.getColor(getActivity(), null, R.attr.colorBack2, 0));

        // View配置
        UtilFragment.set(getChildFragmentManager(), _view_save.getId(), TopSave.newInstance(), false);
        // Each panel goes into its container's id through the child fragment manager without a
        // back stack entry.
        UtilFragment.set(getChildFragmentManager(), _view_list.getId(), TopList.newInstance(), false);
        UtilFragment.set(getChildFragmentManager(), _view_take.getId(), TopTake.newInstance(), false);

        // Must run after the three container fields are assigned, since setLayout reads their
        // layout params.
        setLayout();
    }

    /**
     * フラグメント開始時の処理
     */
    @Override
    public void onStart() {
        super.onStart();
        // The title is reset on each start, so it is restored when returning from a deeper screen.
        getActivity().setTitle(R.string.app_name);
    }

    /*==============================================================================================
    イベント処理　（Configuration）
    ==============================================================================================*/

    /**
     * Configuration 変更イベント
     * @param newConfig (Configuration) Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies percentages for the new orientation without rebuilding the panels.
        setLayout();
    }

    /*==============================================================================================
    アプリロジック （画面遷移・コンポーネント特有のロジック処理）
    ==============================================================================================*/
    /**
     * 画面レイアウト設定
     */
    private void setLayout() {
        // Values are fractions of the parent (1.0F means 100%): portrait stacks save (48% high),
        // list (26% at 48%) and take (26% at 74%) down the full width, filling 100%; landscape
        // puts save on the left half at full height and splits the right half between list (top
        // 50%) and take (bottom 50%).
        if (UtilDisplay.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            setLayout(_view_save, 1.0F, 0.48F, 0.0F, 0.00F);
            setLayout(_view_list, 1.0F, 0.26F, 0.0F, 0.48F);
            setLayout(_view_take, 1.0F, 0.26F, 0.0F, 0.74F);
        } else {
            setLayout(_view_save, 0.5F, 1.00F, 0.0F, 0.00F);
            setLayout(_view_list, 0.5F, 0.50F, 0.5F, 0.00F);
            setLayout(_view_take, 0.5F, 0.50F, 0.5F, 0.50F);
        }
    }

    /**
     * Layout設定
     * @param view (View) View
     * @param width (float) 幅 %
     * @param height (float) 高さ %
     * @param left (float) 左 %
     * @param top (float) 頂点 %
     */
    private static void setLayout (View view, float width, float height, float left, float top) {
        // The cast requires the view's parent to be a PercentFrameLayout so its params carry
        // percent info.
        PercentFrameLayout.LayoutParams param = (PercentFrameLayout.LayoutParams) view.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = param.getPercentLayoutInfo();
        info.widthPercent = width;
        info.heightPercent = height;
        info.leftMarginPercent = left;
        info.topMarginPercent = top;
        // Setting the params again triggers a new layout pass with the changed percentages.
        view.setLayoutParams(param);
    }

}
