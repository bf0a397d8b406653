/*
 * A DocumentFilter subtype that adds no behaviour; AOAResolver.query checks for this type to
 * choose the filtered, sorted listing.
 */
package jp.co.lanvebex.android.extoragelink.aoa;

import java.util.Comparator;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.document.DocumentFilter;

public class AOAFilter<T extends Comparator<ContentItem>> extends DocumentFilter {

    public AOAFilter(String match, Long time, Class comparator) {
        super(match, time, comparator);
    }
}
