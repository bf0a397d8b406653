/*
 * Records a selection relative to a cutoff time without listing every selected item. clear sets
 * the cutoff and empties both sets. select and isSelected each choose which set to use by
 * comparing the item's time with the cutoff, and getAfter tells callers whether the cutoff alone
 * still describes the selection.
 */
package jp.co.lanvebex.android.extoragelink.select.content;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * 選択バックアップ
 *
 * _after 以降の項目は選択状態とし
 * 含まない方のリスト (_unsel) を保持する
 * ブラックリスト方式
 *
 * _after より前の項目は
 * 追加で選択されたリスト (_added) を保持する
 */
public class SelectBackup {

    //######################################################################
    private final Set<Uri> _unsel;
    private final Set<Uri> _added;

    // 選択状態の基準時間 0 はすべてが対象
    private long _after = 0;

    //######################################################################
    SelectBackup() {

        _unsel = new HashSet<>();
        _added = new HashSet<>();
    }

    public SelectBackup(SelectBackup backup) {

        // コピーを内部に持つので
        // 外からの変更は影響しない
        _unsel = new HashSet<>(backup._unsel);
        _added = new HashSet<>(backup._added);

        // Copying _after as well keeps the copy's answers from isSelected identical to those of
        // the source.
        _after = backup._after;
    }

    //######################################################################
    // 記録をすべて消去し、基準時間を設定する
    // after 以降の項目はすべて選択状態になる
    //######################################################################
    boolean clear(long after) {

        _unsel.clear();
        _added.clear();
        // With after 0, every item with a non-negative time counts as selected until it is
        // deselected.
        _after = after;

        return true;
    }

    //######################################################################
    boolean select(Uri uri, long time, boolean select) {

        // Example with _after at 100: select(u, 150, false) adds u to _unsel, and select(u, 50,
        // true) adds u to _added. The result is true only when a set actually changed, so
        // repeating a call returns false.
        if (time >= _after) {
            if          (select) return _unsel.remove(uri);
            else                return _unsel.add(uri);

        } else if   (select) return _added.add(uri);
        else                return _added.remove(uri);
    }

    public boolean isSelected(Uri uri, long time) {

        //--------------------------------------------------
        // _after 以降は除外リストで判定する
        //--------------------------------------------------
        if      (time >= _after)
                return ! _unsel.contains(uri);

        //--------------------------------------------------
        // _after より前は追加リストで判定する
        //--------------------------------------------------
        else    return _added.contains(uri);
    }

    //######################################################################
    public long getAfter() {

        // 追加分がある場合は
        // Uriで判断しないといけないので 0 を返す
        return (_added.isEmpty())
                ? _after
                : 0;
    }
}
