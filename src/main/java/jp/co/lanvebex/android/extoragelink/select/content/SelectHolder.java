/*
 * Fixed selection over the given URIs. It is always active and ignores item times, so membership
 * alone decides.
 */
package jp.co.lanvebex.android.extoragelink.select.content;

import android.net.Uri;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * 指定された URI を保持する選択状態
 */
public class SelectHolder  implements SelectContent {

    //######################################################################
    private final Collection<Uri> _uris;

    //######################################################################
    public SelectHolder(Collection<Uri> uris) {

        // Keeps the caller's collection itself rather than a copy, so later changes by the caller
        // show through isSelected, getUris and getCount.
        _uris = uris;
    }

    public SelectHolder(Uri uri) {

        _uris = new HashSet<>();
        // A HashSet holds the single URI, so containment checks use Uri equality.
        _uris.add(uri);
    }

    //######################################################################
    // time は使わず
    // 指定された URI のみを選択とする
    //--------------------------------------------------
    @Override
    public boolean isSelected(Uri uri, long time) {

        return _uris.contains(uri);
    }

    //######################################################################
    @Override
    public Collection<Uri> getUris() {

        // A read-only view: it blocks writes made through it, but it still reflects changes to the
        // underlying collection.
        return Collections.unmodifiableCollection(_uris);
    }

    @Override
    public int getCount() {

        return _uris.size();
    }

    //######################################################################
    // 常に有効
    //######################################################################
    @Override
    public boolean isActive() {

        return true;
    }
}
