/*
 * Reports a ViewPager page change only once the scroll has settled on the page, not at the moment
 * the page is selected.
 */
package jp.co.lanvebex.android.extoragelink.view;

import androidx.viewpager.widget.ViewPager;

// PageChangeListener
public class PageChanged extends ViewPager.SimpleOnPageChangeListener {

    private final Listener _listener;
    private boolean _changed;

    // コンストラクタ
    public PageChanged(Listener listener) {
        _listener = listener;
    }

    // ページのスクロール
    @Override
    public void onPageScrolled(int position, float offset, int px) {

        // For example, a swipe to page 1 calls onPageSelected(1) and sets the flag. The scroll
        // callbacks that follow have non-zero px, and the final onPageScrolled(1, 0, 0) fires the
        // listener once and clears the flag.
        if( ( px == 0 ) && ( _changed == true ) ) {
            _listener.onPageChanged(position);
            _changed = false;
        }
    }

    // ページの表示
    @Override
    public void onPageSelected(int position) {

        // Only records that a change is pending. The notice is deferred to onPageScrolled.
        _changed = true;
    }


    public interface Listener {

        void onPageChanged(int position);
    }
}
