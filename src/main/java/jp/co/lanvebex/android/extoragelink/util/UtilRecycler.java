/*
 * Switches a RecyclerView's change animations on or off when its item animator is a
 * SimpleItemAnimator.
 */
package jp.co.lanvebex.android.extoragelink.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * RecyclerView関連ユーティリティ
 */
public class UtilRecycler {

    /**
     * RecyclerView 変更アニメーションを設定する
     * @param recycler recycler
     * @param flag flag
     */
    public static void setChangeAnimations(@NonNull final RecyclerView recycler, final boolean flag) {
        final SimpleItemAnimator animator = UtilClass.cast(recycler.getItemAnimator(), SimpleItemAnimator.class);
        // A null result from the cast leaves the RecyclerView untouched; the flag is applied only
        // to a SimpleItemAnimator.
        if (animator != null) {
            animator.setSupportsChangeAnimations(flag);
        }
    }
}
