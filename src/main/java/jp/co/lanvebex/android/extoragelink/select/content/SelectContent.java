/*
 * Common read interface over a selection state, implemented by SelectHolder and by the Connector
 * classes of the three select servers. It lets callers test, list and count selected URIs without
 * knowing which store backs them.
 */
package jp.co.lanvebex.android.extoragelink.select.content;

import android.net.Uri;

import java.io.Serializable;
import java.util.Collection;

/**
 * 選択状態へのアクセス基本インターフェース
 */
public interface SelectContent extends Serializable {

    //######################################################################
    // 動的特性
    //######################################################################
    // 選択判定には項目の時間を渡す
    boolean isSelected(Uri uri, long time);

    //######################################################################
    // 静的特性
    //######################################################################
    Collection<Uri> getUris();

    /**
     * SelectServer2's connector throws UnsupportedOperationException for this method and for
     * getUris.
     */
    int getCount();

    //######################################################################
    // 補助特性
    //######################################################################
    // 選択が有効かどうか
    boolean isActive();
}
